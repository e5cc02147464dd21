package com.zendavel.tutkcontroller;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in: the client of the cloud link relay (TUTK P2P). The relay can't be had here and has no
 * devices, so every fetch fails and the device stays unknown: no vlink id, device id, LAN IPs or
 * service ports.
 */
public class VlinkController {
    protected Context mContext;
    protected volatile boolean mCancelled = false;
    private String mVlinkId = "";
    private String mDeviceId = "";

    public VlinkController(Context context) {
        mContext = context;
    }

    public void cancelRequest() {
        mCancelled = true;
    }

    /** @return false: the relay has no device named cloudLinkUrl. */
    public boolean fetchVlinkInfo(String cloudLinkUrl) {
        return false;
    }

    public boolean fetchDeviceId(String cloudLinkUrl) {
        return false;
    }

    public boolean fetchServicePorts(String deviceId) {
        return false;
    }

    public String getVlinkId() {
        return mVlinkId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public HashMap<String, String> getLanIPs() {
        return new HashMap<String, String>();
    }

    public int getHttpInternalServicePort() {
        return 0;
    }

    public int getHttpsInternalServicePort() {
        return 0;
    }

    public int getHttpExternalServicePort() {
        return 0;
    }

    public int getHttpsExternalServicePort() {
        return 0;
    }
}
