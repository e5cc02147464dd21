/*
 * Holds music-station results on top of the shared QTS HTTP result: render devices, DMC players
 * and their status, and Bluetooth devices and status. The class exposes only getters over
 * protected fields, so subclasses or other code in this package set the values. Counts are kept as
 * strings apart from the lists and are not derived from list sizes.
 */
package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.multizone.BluetoothDeviceInfo;
import com.zendavel.common.multizone.DmcPlayerStatus;
import com.zendavel.common.multizone.DmcPlayersList;
import com.zendavel.common.multizone.RenderDeviceInfo;
import com.zendavel.common.qtshttpapi.util.QTSHttpAPIResult;

import java.util.ArrayList;

public class QTSHttpMusicAPIResult extends QTSHttpAPIResult {


    protected String renderDeviceCount = "";
    /**
     * The getters return this list itself rather than a copy, so a caller's changes show up in
     * this result.
     */
    protected ArrayList<RenderDeviceInfo> renderDeviceList = new ArrayList<RenderDeviceInfo>();

    /**
     * Stays null until something assigns it, unlike the empty-string and empty-list defaults.
     */
    protected DmcPlayerStatus dmcPlayerStatus = null;
    protected String dmcPlayerCount = "";
    protected ArrayList<DmcPlayersList> dmcPlayersList = new ArrayList<DmcPlayersList>();

    protected String bluetoothDeviceCount = "";
    protected ArrayList<BluetoothDeviceInfo> bluetoothDeviceList = new ArrayList<BluetoothDeviceInfo>();

    protected BluetoothDeviceInfo bluetoothDeviceStatus = null;

    public String getRenderDeviceCount() {
        return renderDeviceCount;
    }

    public ArrayList<RenderDeviceInfo> getRenderDeviceList() {
        return renderDeviceList;
    }

    public DmcPlayerStatus getDmcPlayerStatus() {
        return dmcPlayerStatus;
    }

    public ArrayList<DmcPlayersList> getDmcPlayersList() {
        return dmcPlayersList;
    }

    public String getDmcPlayerCount() {
        return dmcPlayerCount;
    }

    public String getBluetoothDeviceCount() {
        return bluetoothDeviceCount;
    }

    public ArrayList<BluetoothDeviceInfo> getBluetoothDeviceList() {
        return bluetoothDeviceList;
    }

    public BluetoothDeviceInfo getBluetoothDeviceStatus() {
        return bluetoothDeviceStatus;
    }
}
