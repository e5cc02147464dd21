/* Stand-in for Google Play services' cast API (not the real library, which is not served on Maven Central):
 * a cast device, carried in a media route's extras. */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    private static final String KEY_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    private static final String KEY_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_NAME";

    private final String mDeviceId;
    private final String mFriendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(KEY_ID) == null) {
            return null;
        }
        return new CastDevice(extras.getString(KEY_ID), extras.getString(KEY_NAME));
    }

    public void putInBundle(Bundle extras) {
        extras.putString(KEY_ID, mDeviceId);
        extras.putString(KEY_NAME, mFriendlyName);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
