/*
 * Plays a stream in QnapPlayListPlayerFragment that starts 60 s in and checks how the fragment
 * handles a user seek. A proxy IPlayerCallback records every host call, so the test can tell
 * whether a seek went to the host or stayed local. After updateSeekControl(false, true),
 * seekByUser is passed to the host and the reported time stays at the start offset; after
 * updateSeekControl(false, false), the fragment seeks by itself.
 */
package com.zendavel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QnapPlayListPlayerFragmentTest {

    /** A transcoded stream that started 60 s in: positions count from there, seeks go to the host. */
    @Test
    public void seekOnHostSeekingStreamGoesToHost() {
        // Each entry is a host method name with its single argument appended, for example
        // "seek90000".
        final ArrayList<String> calls = new ArrayList<>();
        IPlayerCallback host = (IPlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IPlayerCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
                        calls.add(m.getName() + (args != null && args.length == 1 ? args[0] : ""));
                        // Returns zero-like values for boolean and int methods, since returning
                        // null there would throw a NullPointerException on unboxing.
                        return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                    }
                });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QnapPlayListPlayerFragment player = QnapPlayListPlayerFragment.newInstance(host, new DefaultPlayListPlayerPanel(), "", "", null, 0, null);
        // commitNow attaches the fragment at once, so getView() below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();

        // The last argument, 60000 ms, matches the stream's "&ss=60" start, and
        // getPlayTimeWithSeekTime counts from it.
        player.playLocation("http://127.0.0.1/video.mp4&ss=60", "Title", null, 0, null, 60000);
        ShadowVideoView video = shadowOf((VideoView) player.getView().findViewById(R.id.player_surface));
        assertEquals("http://127.0.0.1/video.mp4&ss=60", video.getVideoURIString());
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getPlayTimeWithSeekTime());

        player.updateSeekControl(false, true);
        player.seekByUser(90000);
        assertTrue(calls.contains("seek90000"));
        // The host seek leaves the fragment's own time at the 60000 start offset.
        assertEquals(60000, player.getPlayTimeWithSeekTime());

        player.updateSeekControl(false, false);
        player.seekByUser(90000);
        // With the host routing off, the same seek moves the reported time to 90000.
        assertEquals(90000, player.getPlayTimeWithSeekTime());
    }
}
