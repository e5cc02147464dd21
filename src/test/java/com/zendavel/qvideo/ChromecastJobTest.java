package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zendavel.chromecast.ChromeCastManager;

import java.io.File;
import java.nio.file.Files;

import nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The Chromecast picked from the toolbar's cast button gets the NAS video tapped next: it plays the stream
 * the video's NAS address gives (relayed by the phone), and the app reads its state back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastJobTest {
    private NasStandIn nas;

    @Before
    public void startNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        new File(root, "Multimedia").mkdirs();
        Files.write(new File(root, "Multimedia/holiday.mp4").toPath(), new byte[1024]);
        nas = NasStandIn.start(0, root, "admin", "admin123");
        AppStart.newProcess();
        AppStart.bindServices();
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    @Test
    public void pickedChromecastPlaysTappedVideo() throws Exception {
        Activity main = logIn(nas);
        View decor = main.getWindow().getDecorView();
        waitFor(() -> withText(decor, "holiday") != null);

        AppStart.menuItem(main, "media_route_menu_item").getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View chooser = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                chooser = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        View row = withText(chooser, "Stand-in Chromecast");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> routes = (AdapterView<?>) row.getParent();
        routes.performItemClick(row, routes.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();

        tap(withText(decor, "holiday"));
        RemoteMediaClient device = CastContext.getSharedInstance(main).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        waitFor(() -> device.getMediaInfo() != null);
        MediaInfo media = device.getMediaInfo();
        assertEquals("holiday", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(1024, new java.net.URL(media.getContentId()).openStream().readAllBytes().length);
        ChromeCastManager cast = UILApplication.getCastManager(main);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlayerState());

        // the mini player's pause button pauses the device, and the app reads that back
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.find(main, "mini_player_play").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getMediaStatus().getPlayerState());
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, cast.getPlayerState());
    }

    /** Adds the NAS by hand on the server list and logs in, as LoginJobTest does; the main screen. */
    static Activity logIn(NasStandIn nas) throws Exception {
        Activity list = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        AppStart.next(list);
        AppStart.find(list, "addServer").performClick();
        Activity search = AppStart.next(list).get(0);
        AppStart.find(search, "btn_add_nas_manually").performClick();
        Activity edit = AppStart.next(search).get(0);
        type(edit, "server_host_edit", "127.0.0.1");
        type(edit, "port_simple", String.valueOf(nas.port()));
        type(edit, "user_name_edit", "admin");
        type(edit, "user_password_edit", "admin123");
        edit.onOptionsItemSelected(new RoboMenuItem(edit.getResources().getIdentifier("server_edit_done", "id", edit.getPackageName())));
        waitFor(edit::isFinishing);
        return AppStart.next(edit).get(0);
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View u = withText(((ViewGroup) v).getChildAt(i), text);
                if (u != null) return u;
            }
        }
        return null;
    }

    /** Taps the list item holding v. */
    static void tap(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
    }

    private static void type(Activity a, String view, String text) {
        ((TextView) a.findViewById(a.getResources().getIdentifier(view, "id", a.getPackageName()))).setText(text);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
