package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.media.QnapPlayerFragment;

import org.junit.Test;

/** A NAS video tapped in the main list, after the quality and player dialogs, plays in the mini player with its title and its video.php address with the session id. */
public class PlayVideoJobTest extends PlayJobBase {
    @Test
    public void tappedVideoReachesPlayer() throws Exception {
        Activity main = main();
        QnapPlayerFragment player = play(main, "holiday");
        String sid = ((QCL_Session) get(main, "mSession")).getSid();
        assertEquals("holiday", title(player));
        String url = "http://127.0.0.1:" + nas.port() + "/video/api/video.php?a=display&f=1&vt=default&sid=" + sid + "&from=gphone";
        assertEquals(url, shadowOf(videoView(player)).getVideoURIString());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(1024, c.getInputStream().readAllBytes().length);
    }
}
