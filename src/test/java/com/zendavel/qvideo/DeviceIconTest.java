/*
 * Saves one server with a display model name through ServerControlManager, then opens the server
 * login list with the navigatelogin intent. It waits until the first row's icon holds a bitmap
 * with at least one pixel that is not fully transparent. The drawn helper is both the wait
 * condition and the final assertion, so the test fails if the wait ends before that pixel appears.
 */
package com.zendavel.qvideo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qvideo.common.ServerControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The server list draws a saved NAS's icon from its model's icon data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceIconTest {

    @Test
    public void theServerListDrawsTheNasIconFromItsIconData() throws Exception {
        // A fresh process and bound services come first, so the saved server goes into the store
        // that the list activity reads.
        AppStart.newProcess();
        AppStart.bindServices();
        QCL_Server server = new QCL_Server();
        server.setName("Home NAS");
        server.setHost("127.0.0.1");
        server.setPort("8080");
        server.setDisplayModelName("TS-453D");
        ServerControlManager.getInstance(RuntimeEnvironment.getApplication()).newServer(server);

        Activity list = AppStart.open(new Intent("navigatelogin").setClassName("com.zendavel.qvideo", "com.zendavel.qvideo.login.ServerLogin"));
        ListView rows = list.findViewById(R.id.realServerListView);
        AppStart.waitFor(() -> drawn(rows));

        assertTrue(drawn(rows));
    }

    /** The first row's icon is a bitmap with some pixels painted. */
    private static boolean drawn(ListView rows) {
        // An empty list counts as not drawn, and so does a null drawable, which also fails the
        // instanceof check below.
        Drawable d = rows.getChildCount() == 0 ? null : ((ImageView) rows.getChildAt(0).findViewById(R.id.IDIV_SERVER_ICON)).getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The top byte of an ARGB pixel is its alpha, which >>> 24 isolates: 0x80FF0000
                // gives 0x80 and counts as painted, while 0x00FFFFFF gives 0 and is skipped.
                if (b.getPixel(x, y) >>> 24 != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
