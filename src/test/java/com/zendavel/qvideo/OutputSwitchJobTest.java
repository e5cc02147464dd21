/*
 * Plays holiday on the Den TV renderer of a NAS listing two DLNA renderers. choose() then moves
 * playback through the player's output device list, first to Garage box and then to This device.
 * The renderer's state is read back from the NAS after each switch.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** While a video plays on a renderer, the player's output device list moves it to another renderer and back to this device. */
public class OutputSwitchJobTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        // Two renderers, so a renderer-to-renderer switch can be made.
        nas = DmcOutputJobTest.startNas("Den TV|DLNA,Garage box|DLNA", "5.1.0");
    }

    @Test
    public void switchesOutputWhileAVideoPlays() throws Exception {
        Activity main = main();
        // The output is picked before the tap, so holiday starts on Den TV rather than on the
        // device.
        DmcOutputJobTest.pick(main, "Den TV");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        waitFor(() -> DmcOutputJobTest.status(nas, main).contains("<playerState>PLAY<"));
        assertTrue(DmcOutputJobTest.status(nas, main), DmcOutputJobTest.status(nas, main).contains("<playerState>PLAY<"));

        choose(main, "Garage box");
        // Garage box is read through the status queried as renderer-2; it must be playing track 1.
        waitFor(() -> DmcOutputJobTest.status(nas, main, "renderer-2").contains("<playerState>PLAY<"));
        String garage = DmcOutputJobTest.status(nas, main, "renderer-2");
        assertTrue(garage, garage.contains("<playerState>PLAY<") && garage.contains("<trackContent>1</trackContent>"));
        assertTrue(((MainVideoActivityWithCommon) main).getMiniPlayerFragment().isExpand()); // the full-screen player is back

        choose(main, "This device");
        // play(main) answers any prompts and waits until the local player has loaded the video
        // again.
        assertEquals("holiday", title(play(main)));
        assertTrue(AppStart.find(main, "mini_player_frame_main") != null && ((MainVideoActivityWithCommon) main).getMiniPlayerFragment().isExpand());
    }

    /** The player's toolbar: Select output device, the page listing every device, the one named, Yes to playing the list there. */
    private static void choose(Activity main, String device) throws Exception {
        View decor = main.getWindow().getDecorView();
        AppStart.action(main, "Select output device");
        // The device list fills asynchronously; both renderers must be present before one is
        // tapped.
        waitFor(() -> withText(decor, "Garage box") != null && withText(decor, "Den TV") != null);
        assertTrue(withText(decor, "This device") != null && withText(decor, "Den TV") != null && withText(decor, "Garage box") != null);
        tap(withText(decor, device));
        // Yes to playing the list on the chosen device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
