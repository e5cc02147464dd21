package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.media.QnapPlayerFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A video with transcoded copies on the NAS: the quality picked in the dialog when it is tapped, then another picked
 * in the player's Settings → Select play quality, is the stream the player asks for (vt=…) and the NAS sends that copy.
 */
public class PlayQualityJobTest extends PlayJobBase {
    @Test
    public void pickedQualityIsStreamed() throws Exception {
        new File(root, "Multimedia/.transcode").mkdirs();
        Files.write(new File(root, "Multimedia/.transcode/holiday.mp4.360p.mp4").toPath(), new byte[360]);
        Files.write(new File(root, "Multimedia/.transcode/holiday.mp4.720p.mp4").toPath(), new byte[720]);
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        tap(withText(decor, "holiday"));
        waitFor(() -> confirm() != null);
        withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "360p").performClick();
        confirm().performClick();
        QnapPlayerFragment player = play(main);
        assertEquals(360, stream(main, player, "360p"));

        settings(main, player, 1);
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        withText(quality.getWindow().getDecorView(), "720P").performClick();
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(videoView(player)).getVideoURIString().contains("vt=720p"));
        assertEquals(720, stream(main, player, "720p"));
    }

    /** The player's stream, checked to be the NAS video at the quality given; the size of what the NAS sends for it. */
    private int stream(Activity main, QnapPlayerFragment player, String vt) throws Exception {
        String sid = ((QCL_Session) get(main, "mSession")).getSid();
        String url = "http://127.0.0.1:" + nas.port() + "/video/api/video.php?a=display&f=1&vt=" + vt + "&sid=" + sid + "&from=gphone";
        assertEquals(url, shadowOf(videoView(player)).getVideoURIString());
        return new java.net.URL(url).openStream().readAllBytes().length;
    }
}
