/*
 * Fills a QCL_Server through its long constructor and several setters, puts it in an Intent,
 * writes the Intent to a Parcel and reads it back as a new Intent, as happens when a server is
 * handed to another screen. It then checks that values of each kind come back equal: strings,
 * ports, flags, derived lists, function bits, the MAC list and the metadata.
 */
package com.lanmetro.common.library.datastruct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_ServerParcelTest {

    @Test
    public void serverHandedOnInIntentArrivesWhole() {
        QCL_Server server = new QCL_Server("7", "Home NAS", "nas.local", "admin", "1", "8080", "1", "secret",
                "192.168.1.2;10.0.0.2", "", "home.example.net", "203.0.113.9", "30", "80", "2024/01/02 03:04:05",
                "/Photos", "uid", "5.1.0", "00:11:22:33:44:55", 8080, 443, 18080, 10443, "192.168.1.2", "8080",
                "192.168.1.2:8080", "192.168.1.2;home.example.net", 1, true, 2);
        server.setUniqueID("u-1");
        server.setMacList(new ArrayList<String>(Arrays.asList("00:11:22:33:44:55")));
        server.setFunctionBit(0x5L);
        server.setQtsHeroServer(true);
        HashMap<String, String> meta = new HashMap<String, String>();
        meta.put("k", "v");
        server.setMetaData(meta);

        // Sending it inside an Intent covers its Parcelable code as a nested extra, not only on
        // its own.
        Intent intent = new Intent().putExtra("server", server);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The received extras need a class loader that can find QCL_Server before
        // getParcelableExtra unparcels them.
        received.setExtrasClassLoader(QCL_Server.class.getClassLoader());
        QCL_Server got = received.getParcelableExtra("server");

        assertEquals("u-1", got.getUniqueID());
        assertEquals("Home NAS", got.getName());
        assertEquals("secret", got.getPassword());
        assertEquals(8080, got.getPortInt());
        assertTrue(got.isSSL());
        assertEquals("192.168.1.2;10.0.0.2", got.getLocalIPstring());
        assertEquals(Arrays.asList("home.example.net"), got.getDdnsList());
        assertTrue(got.isAlreadyTry("192.168.1.2", "8080"));
        assertEquals(Arrays.asList("192.168.1.2", "home.example.net"), got.getConnectList());
        assertEquals(10443, got.getExternalHttpsPort());
        assertTrue(got.isRememberLoginFirstPriority());
        // Function bits 0x5 include 0x4, so isSupport(0x4L) holds only if the bits survive the
        // trip.
        assertTrue(got.isSupport(0x4L));
        assertTrue(got.isQtsHeroServer());
        assertEquals(Arrays.asList("00:11:22:33:44:55"), got.getMacList());
        // The metadata map is compared through its byte form on both sides.
        assertArrayEquals(server.getBytesFromMetaData(), got.getBytesFromMetaData());
    }
}
