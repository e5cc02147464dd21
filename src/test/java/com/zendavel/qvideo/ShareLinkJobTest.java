package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** A video's detail makes a share link; the LAN link it offers opens, on the NAS, the shared video. */
public class ShareLinkJobTest extends BrowseJob {
    @Test
    public void shareLinkOpensSharedVideo() throws Exception {
        info("zulu");
        AppStart.more(main, "Share link");
        Activity setting = AppStart.next(main).get(0);
        // the chosen video shows its thumbnail from the NAS (landscape), not the square grey placeholder
        ImageView thumb = setting.findViewById(R.id.imgVideo);
        BooleanSupplier thumbnail = () -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > thumb.getDrawable().getIntrinsicHeight();
        waitFor(thumbnail);
        assertTrue(thumbnail.getAsBoolean());
        // beside it its title, date and "duration | size" take room to be read
        for (int id : new int[] {R.id.txtTitle, R.id.txtDate, R.id.txtFileSize}) {
            TextView text = setting.findViewById(id);
            assertTrue(text.isShown() && text.length() > 0 && text.getWidth() > 0);
        }
        AppStart.action(setting, "Confirm");
        waitFor(setting::isFinishing);
        Intent copy = shadowOf(setting).getNextStartedActivity();
        List<String> lan = copy.getStringArrayListExtra("LanUrlList");
        try (InputStream in = new URL(lan.get(0)).openStream()) {
            assertEquals("zulu\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
