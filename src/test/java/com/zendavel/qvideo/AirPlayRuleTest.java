package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zendavel.qvideo.multizone.MultiZoneManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * An AirPlay device is played to only when the NAS can drive it: a video app of 5.3.0 or later without
 * the AirPlay support bit gets the "needs the media server" message, and the device is left alone; an older one plays.
 */
public class AirPlayRuleTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        nas = DmcOutputJobTest.startNas("Apple TV|Airplay", "5.3.0");
    }

    @Test
    public void airPlayWithoutNasSupportIsRefused() throws Exception {
        Activity main = main();
        DmcOutputJobTest.pick(main, "Apple TV");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        String refused = main.getString(id(main, "qbu_airplay_need_dms", "string"));
        waitFor(() -> refused.equals(shown()));
        assertEquals(refused, shown());
        String status = DmcOutputJobTest.status(nas, main);
        assertTrue(status, status.contains("<playerState>STOP<") && status.contains("<totalTracks>0<"));
    }

    @Test
    public void airPlayWithVideoAppOlderThan530Plays() throws Exception {
        nas.stop();
        nas = DmcOutputJobTest.startNas("Apple TV|Airplay", "5.2.10");
        if (MultiZoneManager.getInstance() != null) {
            MultiZoneManager.getInstance().destroy(); // a new app process: no output list from an earlier test
        }
        Activity main = main();
        DmcOutputJobTest.pick(main, "Apple TV");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        waitFor(() -> DmcOutputJobTest.status(nas, main).contains("<playerState>PLAY<"));
        String status = DmcOutputJobTest.status(nas, main);
        assertTrue(status, status.contains("<playerState>PLAY<"));
    }

    /** The message of the dialog showing, or null. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
