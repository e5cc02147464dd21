package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendavel.media.QnapPlayerFragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** An HD video tapped in the main list warns before play: the warning shows its message and one "do not show again" box, and its OK goes on to the player. */
public class HighQualityWarningJobTest extends PlayJobBase {
    @Test
    public void warningOkGoesOnToPlay() throws Exception {
        Files.write(new File(root, "Multimedia/concert.mp4").toPath(), mp4(1280, 720));
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "concert") != null);
        tap(withText(decor, "concert"));
        String warning = main.getString(R.string.str_open_high_quality_video_message);
        waitFor(() -> warning.equals(message()) || confirm() != null);
        if (confirm() != null) {
            confirm().performClick();
            waitFor(() -> warning.equals(message()));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> boxes = new ArrayList<>();
        controls(dialog.getWindow().getDecorView(), boxes);
        assertEquals(1, boxes.size());
        assertEquals(main.getString(R.string.str_do_not_show_this_message_again), ((CheckBox) boxes.get(0)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        QnapPlayerFragment player = play(main);
        assertEquals("concert", title(player));
        assertNotNull(shadowOf(videoView(player)).getVideoURIString());
    }

    /** The check boxes and text fields the dialog shows. */
    static void controls(View v, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof CheckBox || v instanceof EditText) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                controls(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** An MP4 head (moov, trak, tkhd) of a width x height video, as the NAS reads its size. */
    static byte[] mp4(int width, int height) {
        ByteBuffer b = ByteBuffer.allocate(108);
        b.putInt(108).put("moov".getBytes()).putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
        b.position(100);
        b.putInt(width << 16).putInt(height << 16);
        return b.array();
    }
}
