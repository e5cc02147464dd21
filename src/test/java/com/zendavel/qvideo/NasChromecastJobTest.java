package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A Chromecast the NAS lists as a renderer is picked in the output device list: one the NAS has no
 * multimedia extension pack for is refused, the installed one gets the video tapped next through the
 * NAS, and the mini player's pause and close reach the renderer's state on the NAS.
 */
public class NasChromecastJobTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        nas = DmcOutputJobTest.startNas("Den TV|Chromecast,Attic TV|Chromecast|0", "5.1.0");
    }

    @Test
    public void pickedNasChromecastPlaysPausesAndStops() throws Exception {
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        DmcOutputJobTest.pick(main, "Attic TV");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.to_stream_media_via_chromecast_please_install_multimedia_extension_pack_from_app_center),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();

        tap(withText(decor, "Den TV"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(withText(decor, "holiday"));
        assertState(main, "PLAY");
        assertTrue(DmcOutputJobTest.status(nas, main).contains("<trackContent>1</trackContent>"));

        main.onBackPressed(); // the full-screen player down to the mini player
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_play").performClick();
        assertState(main, "PAUSE");
        AppStart.find(main, "mini_player_close").performClick();
        assertState(main, "STOP");
    }

    private void assertState(Activity main, String state) throws Exception {
        waitFor(() -> DmcOutputJobTest.status(nas, main).contains("<playerState>" + state + "<"));
        assertTrue(DmcOutputJobTest.status(nas, main), DmcOutputJobTest.status(nas, main).contains("<playerState>" + state + "<"));
    }
}
