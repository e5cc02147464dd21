package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;

/** A video playing on a DLNA renderer: the player's volume bar shows the renderer's volume, and a drag of it sets the renderer's. */
public class DmcVolumeJobTest extends PlayJobBase {
    @Before
    @Override
    public void startNas() throws Exception {
        nas = DmcOutputJobTest.startNas("Living room|DLNA", "5.1.0");
    }

    @Test
    public void volumeBarFollowsAndSetsTheRenderer() throws Exception {
        Activity main = main();
        DmcOutputJobTest.pick(main, "Living room");
        tap(withText(main.getWindow().getDecorView(), "holiday"));
        waitFor(() -> DmcOutputJobTest.status(nas, main).contains("<playerState>PLAY<"));
        SeekBar volume = player(main).getView().findViewById(id(main, "player_overlay_volume"));
        waitFor(() -> volume.getProgress() == 50); // the renderer starts at 50
        assertEquals(50, volume.getProgress());
        volume.setProgress(30);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        waitFor(() -> DmcOutputJobTest.status(nas, main).contains("<volume>30<"));
        assertTrue(DmcOutputJobTest.status(nas, main).contains("<volume>30<"));
    }
}
