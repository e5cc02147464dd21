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

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.Test;

/** A video cast to the Chromecast at its full volume: the player's volume bar shows it full, and a drag of it sets the device's. */
public class ChromecastVolumeJobTest extends PlayJobBase {
    @Test
    public void volumeBarShowsAndSetsTheDeviceVolume() throws Exception {
        Activity main = main();
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);
        AppStart.menuItem(main, "media_route_menu_item").getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                row = withText(((DialogFragment) f).getDialog().getWindow().getDecorView(), "Stand-in Chromecast");
            }
        }
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        ((AdapterView<?>) row.getParent()).performItemClick(row, ((AdapterView<?>) row.getParent()).getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
        tap(withText(decor, "holiday"));
        CastSession session = CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession();
        waitFor(() -> session.getRemoteMediaClient().getMediaInfo() != null && player(main) != null);
        SeekBar volume = player(main).getView().findViewById(id(main, "player_overlay_volume"));
        waitFor(() -> volume.getProgress() == 100); // the stand-in device starts at full volume
        assertEquals(100, volume.getProgress());
        volume.setProgress(30);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(0.3, session.getVolume(), 0.001);
    }
}
