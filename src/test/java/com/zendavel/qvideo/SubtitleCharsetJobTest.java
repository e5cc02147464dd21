package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A NAS video whose subtitle is stored in a Cyrillic character set, tapped and played with MX Player: on the
 * subtitle screen before it, that set is picked in the character-set dialog, and the player is handed the
 * subtitle as the NAS reads it in that set, with the right letters.
 */
public class SubtitleCharsetJobTest extends PlayJobBase {
    @Test
    public void pickedCharacterSetDecodesSubtitle() throws Exception {
        String srt = "1\n00:00:01,000 --> 00:00:03,000\nПривет\n";
        Files.write(new File(root, "Multimedia/holiday.ru.srt").toPath(), srt.getBytes("windows-1251"));
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
        Activity main = main();
        // the NAS remembers the video was last watched with that subtitle
        String sid = ((QCL_Session) get(main, "mSession")).getSid();
        new java.net.URL("http://127.0.0.1:" + nas.port() + "/video/api/video.php?a=setPlayProgress&f=1&progress=0&subtitle=holiday.ru.srt&sid=" + sid).openStream().close();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        tap(withText(decor, "holiday"));
        waitFor(() -> confirm() != null);
        confirm().performClick(); // the original file
        waitFor(() -> confirm() != null && withText(dialog(), main.getString(R.string.mx_player)) != null);
        withText(dialog(), main.getString(R.string.mx_player)).performClick();
        confirm().performClick();
        Activity screen = AppStart.started(main).get(0); // opened once the saved subtitle is fetched
        waitFor(() -> AppStart.find(screen, "subtitle_mx_charset_layout") != null);
        AppStart.find(screen, "subtitle_mx_charset_layout").performClick();
        AlertDialog charsets = ShadowAlertDialog.getLatestAlertDialog();
        withText(charsets.getWindow().getDecorView(), main.getString(R.string.charset_cyrillic) + "(Windows-1251)").performClick();
        charsets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.action(screen, "Confirm");
        Intent[] play = new Intent[1];
        waitFor(() -> (play[0] = shadowOf(screen).getNextStartedActivity()) != null);
        Uri sub = (Uri) play[0].getParcelableArrayExtra("subs")[0];
        assertEquals(srt, new String(new java.net.URL(sub.toString()).openStream().readAllBytes(), "UTF-8"));
    }

    private static View dialog() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }
}
