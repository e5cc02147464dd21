package com.zendavel.qvideo.player.nativeplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zendavel.media.IPlayerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoViewCustomTest {

    /** The player callback hears of playback once when it starts, and not at all while it was never started. */
    @Test
    public void playIsReportedOnceAndOnlyWhenStarted() {
        final ArrayList<String> calls = new ArrayList<>();
        VideoViewCustom view = new VideoViewCustom(RuntimeEnvironment.getApplication());
        view.setPlayerCb((IPlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IPlayerCallback.class},
                (proxy, m, args) -> {
                    calls.add(m.getName());
                    return null;
                }));

        // start asked for before the stream is prepared: once prepared, the view starts it (as VideoView does)
        view.setVideoURI(Uri.parse("http://127.0.0.1/a.mp4"), "nas");
        view.start();
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        view.start();
        assertEquals(1, calls.stream().filter("onPlayerPlay"::equals).count());

        // opened without a start: prepared alone is no playback
        calls.clear();
        view.setVideoURI(Uri.parse("http://127.0.0.1/b.mp4"), "nas");
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(0, calls.stream().filter("onPlayerPlay"::equals).count());
    }
}
