/*
 * Drives one cast session from start to finish. It opens the media-route chooser from the
 * toolbar's cast button, clicks the route row inside the chooser's list, and taps a video. It then
 * checks the remote client's media, the bytes of the relayed stream, the player's volume bar and
 * the mini player's pause. The main looper is idled after each click, because dialogs and session
 * callbacks are posted rather than run at once. Order matters: the route has to be chosen before
 * the video is tapped, or there is no current cast session to read the media from.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zendavel.chromecast.ChromeCastManager;

import org.junit.Test;

/**
 * The Chromecast picked from the toolbar's cast button gets the NAS video tapped next: it plays the stream
 * the video's NAS address gives (relayed by the phone), and the app reads its state back.
 */
public class ChromecastJobTest extends PlayJobBase {
    @Test
    public void pickedChromecastPlaysTappedVideo() throws Exception {
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        // The list has to hold the video before the chooser opens, so the later tap finds it.
        waitFor(() -> withText(decor, "holiday") != null);

        AppStart.menuItem(main, "media_route_menu_item").getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View chooser = null;
        // Of the dialog fragments that have a dialog, the last one in the manager's list is taken
        // as the chooser.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                chooser = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        View row = withText(chooser, "Stand-in Chromecast");
        // performItemClick needs the row that is a direct child of the AdapterView and that row's
        // position, so the walk goes up from the matched label until its parent is the list.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> routes = (AdapterView<?>) row.getParent();
        routes.performItemClick(row, routes.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();

        tap(withText(decor, "holiday"));
        RemoteMediaClient device = CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        waitFor(() -> device.getMediaInfo() != null);
        MediaInfo media = device.getMediaInfo();
        assertEquals("holiday", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // Reading the content URL from the test JVM proves the address handed to the device serves
        // the whole 1024-byte video.
        assertEquals(1024, new java.net.URL(media.getContentId()).openStream().readAllBytes().length);
        ChromeCastManager cast = UILApplication.getCastManager(main);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlayerState());

        // the player's volume bar shows the device's full volume, and a drag of it sets the device's
        waitFor(() -> player(main) != null);
        SeekBar volume = player(main).getView().findViewById(id(main, "player_overlay_volume"));
        // Progress 100 is full device volume, so the bar maps 0–100 onto 0.0–1.0. Setting 30 below
        // should give 30 / 100 = 0.3, checked within 0.001.
        waitFor(() -> volume.getProgress() == 100);
        volume.setProgress(30);
        // setProgress alone does not end a drag, so the stop-tracking callback is invoked by hand,
        // as a real drag's release would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(0.3, CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getVolume(), 0.001);

        // the mini player's pause button pauses the device, and the app reads that back
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_play").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the remote client's status and ChromeCastManager's own player state must show the
        // pause.
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getMediaStatus().getPlayerState());
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, cast.getPlayerState());
    }
}
