package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A video watched part way is played on a Chromecast the NAS lists: Yes at the resume prompt goes on at the saved time there. */
public class NasChromecastResumeJobTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        ByteBuffer mp4 = ByteBuffer.allocate(36); // an MP4 head: moov with mvhd, timescale 1, duration 600 s
        mp4.putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1).putInt(600);
        nas = DmcOutputJobTest.startNas("Den TV|Chromecast", "5.1.0", mp4.array(), "id.1=Multimedia/holiday.mp4\nnext.id=2\nm.1.progress=200\n");
    }

    @Test
    public void resumeYesGoesOnAtTheSavedTime() throws Exception {
        Activity main = main();
        DmcOutputJobTest.pick(main, "Den TV");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.resume_or_restart_play), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DmcOutputJobTest.status(nas, main).contains("<currTime>0:03:2"));
        assertTrue(DmcOutputJobTest.status(nas, main), DmcOutputJobTest.status(nas, main).contains("<currTime>0:03:2"));
    }
}
