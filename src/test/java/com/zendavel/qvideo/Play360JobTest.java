/*
 * Restarts the NAS server with the same root and login but with the funcBits property set. It
 * plays holiday, taps the video to bring up the toolbar and picks the 360 item. It then checks
 * that the mini player's video frame holds a VRFragment. That fragment's media player must be
 * playing the NAS display URL for file 1, built with this session's sid.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qvideo.fragment.miniplayer.VRFragment;

import java.util.Properties;

import nasstandin.NasStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** On a NAS whose station reports function bit 2 (360° videos), the player's 360 item opens the tapped video's stream in the VR view. */
public class Play360JobTest extends PlayJobBase {
    @Test
    public void item360OpensVrView() throws Exception {
        // The server from setup is replaced, so one with the funcBits property can be started on
        // the same root.
        nas.stop();
        Properties p = new Properties();
        p.setProperty("root", root.getPath());
        p.setProperty("user", "admin");
        p.setProperty("password", "admin123");
        p.setProperty("funcBits", "2");
        nas = NasStandIn.start(p);
        // Any source reports 60000 ms and prepares at once, so the VR view's MediaPlayer can reach
        // playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device plays any stream
        Activity main = main();
        View video = play(main, "holiday").getView();
        // a tap on the video shows the toolbar with the player's items
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The toolbar appears only after the tap is handled.
        waitFor(() -> AppStart.find(main, "qbu_tb_toolbar") != null);
        assertTrue(AppStart.menuItem(main, "action_select_360").isVisible());
        AppStart.action(main, "360 view");
        Fragment mini = ((MainVideoActivityWithCommon) main).getMiniPlayerFragment();
        // The VR fragment replaces the video frame's content asynchronously.
        waitFor(() -> mini.getChildFragmentManager().findFragmentById(R.id.miniplayer_videoframe) instanceof VRFragment);
        Object vrView = get(mini.getChildFragmentManager().findFragmentById(R.id.miniplayer_videoframe), "videoWidgetView");
        waitFor(() -> get(vrView, "mPlayer") != null && ((MediaPlayer) get(vrView, "mPlayer")).isPlaying());
        // The sid of the app's current session, read through reflection so the expected URL can be
        // built.
        String sid = ((QCL_Session) get(main, "mSession")).getSid();
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + nas.port() + "/video/api/video.php?a=display&f=1&vt=default&sid=" + sid + "&from=gphone"),
                shadowOf((MediaPlayer) get(vrView, "mPlayer")).getDataSource());
    }
}
