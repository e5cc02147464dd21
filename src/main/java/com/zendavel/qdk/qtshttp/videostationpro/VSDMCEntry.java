/*
 * Copies a renderer's identity, address, model and volume limit from a RenderDeviceInfo into plain
 * fields. It turns the active and installed text into booleans and wraps any player status the
 * device carries in a VSDMCPlayerStatusEntry.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.common.multizone.RenderDeviceInfo;

/**
 * A media renderer the NAS can play to.
 */
public class VSDMCEntry {

    public VSDMCEntry() {
    }

    /**
     * A renderer as the render list reports it; active and installed for "1".
     */
    public VSDMCEntry(RenderDeviceInfo device) {
        mDeviceID = device.getDeviceID();
        mDeviceName = device.getDeviceName();
        mDeviceType = device.getDeviceType();
        mIp = device.getIp();
        mMac = device.getMac();
        mMaxVolume = device.getMaxVolume();
        mModel = device.getModel();
        // Only the exact text "1" counts, so "0", "true" or null all give false.
        mActive = "1".equals(device.getActive());
        mInstalled = "1".equals(device.getInstalled());
        // With no reported status the field stays null, so callers of getPlayerStatusEntry must
        // handle null.
        if (device.getDmcPlayerStatus() != null) {
            mPlayerStatusEntry = new VSDMCPlayerStatusEntry(device.getDmcPlayerStatus());
        }
    }

    private boolean mActive;

    public boolean isActive() {
        return mActive;
    }

    private String mAuthMethod = "";

    public String getAuthMethod() {
        return mAuthMethod;
    }

    /**
     * The only field with a setter, so an entry made with the empty constructor can still be given
     * an id.
     */
    private String mDeviceID = "";

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String value) {
        mDeviceID = value;
    }

    private String mDeviceName = "";

    public String getDeviceName() {
        return mDeviceName;
    }

    private String mDeviceType = "";

    public String getDeviceType() {
        return mDeviceType;
    }

    private boolean mInstalled;

    public boolean isInstalled() {
        return mInstalled;
    }

    private String mIp = "";

    public String getIp() {
        return mIp;
    }

    private String mMac = "";

    public String getMac() {
        return mMac;
    }

    private String mMaxVolume = "";

    public String getMaxVolume() {
        return mMaxVolume;
    }

    private String mModel = "";

    public String getModel() {
        return mModel;
    }

    private VSDMCPlayerStatusEntry mPlayerStatusEntry;

    public VSDMCPlayerStatusEntry getPlayerStatusEntry() {
        return mPlayerStatusEntry;
    }
}
