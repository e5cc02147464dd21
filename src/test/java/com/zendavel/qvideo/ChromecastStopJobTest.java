/*
 * Casts a video through the route chooser and leaves the full player. It then ends the session
 * from the same cast button and taps the mini player's play, checking that the phone's own video
 * view gets a readable stream and plays. castDialog is called twice. First it opens the route
 * list. Then, with a session running, it opens the dialog that offers "Stop casting".
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zendavel.media.QnapPlayerFragment;

import org.junit.Test;

/** A video cast to the Chromecast, then Stop casting from the cast button: the mini player's play plays it on the phone. */
public class ChromecastStopJobTest extends PlayJobBase {
    @Test
    public void playAfterStopCastingPlaysHere() throws Exception {
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        View row = withText(castDialog(main), "Stand-in Chromecast");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> routes = (AdapterView<?>) row.getParent();
        routes.performItemClick(row, routes.getPositionForView(row), 0);
        // Idling lets the selected route start its session before the video is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(withText(decor, "holiday"));
        RemoteMediaClient device = CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        waitFor(() -> device.getMediaInfo() != null);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        withText(castDialog(main), "Stop casting").performClick();
        // idleFor moves the looper's clock forward two seconds, so callbacks that the session
        // teardown posts with a delay run too. A plain idle() would run only tasks that are
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppStart.find(main, "mini_player_play").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QnapPlayerFragment player = player(main);
        // The URI comes from the shadow of the player's VideoView, so reading it shows that
        // playback moved to the phone with a working 1024-byte stream.
        String url = shadowOf(videoView(player)).getVideoURIString();
        assertEquals(1024, new java.net.URL(url).openStream().readAllBytes().length);
        assertTrue(player.isPlaying());
    }

    /** Taps the toolbar's cast button; the dialog it opens. */
    private static View castDialog(Activity main) {
        AppStart.menuItem(main, "media_route_menu_item").getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Only a dialog that is still showing counts, so a chooser that has been dismissed but
            // is still held by the fragment manager is skipped. The last match wins, and the
            // result is null if none is showing.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                dialog = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return dialog;
    }
}
