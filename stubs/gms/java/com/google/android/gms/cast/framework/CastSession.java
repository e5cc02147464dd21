/* Stand-in for Google Play services' cast framework (not the real library, which is not served on Maven Central):
 * a session with one stand-in device, which holds the device volume and the receiver's media
 * player (RemoteMediaClient). */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

public class CastSession {
    private final CastDevice mDevice;
    private final String mSessionId;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private boolean mConnected = true;
    private double mVolume = 1.0;

    CastSession(CastDevice device, String sessionId) {
        mDevice = device;
        mSessionId = sessionId;
    }

    public CastDevice getCastDevice() {
        return mDevice;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mConnected ? mRemoteMediaClient : null;
    }

    public double getVolume() {
        return mVolume;
    }

    public void setVolume(double volume) throws IOException {
        if (!mConnected) {
            throw new IOException("session ended");
        }
        mVolume = Math.max(0, Math.min(1, volume));
    }

    void end() {
        mConnected = false;
        mRemoteMediaClient.stop();
    }
}
