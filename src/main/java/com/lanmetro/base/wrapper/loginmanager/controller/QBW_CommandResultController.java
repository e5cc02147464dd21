/*
 * Holds the per-request state that a login run shares between threads, on top of the inherited
 * cancel and error handling. That state covers the redirect target, the ports the user entered,
 * cloud link details, station progress and the volumes found. Every accessor locks this object, so
 * a value one thread writes is seen by the next read on another thread. A read followed by a write
 * is still two separate locked steps. Cancel callbacks sit in their own list under a separate
 * lock, and cancel() runs the inherited cancel before it calls them.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;

/**
 * Newer form of CommandResultController: the same error code, cancel flag and two-step fields,
 * plus what the login manager keeps between its probe and login threads (redirect target, ports
 * the user typed, station status, cancel callbacks).
 */
public class QBW_CommandResultController extends CommandResultController {

    /**
     * Code run when cancel() is called, on the thread that cancels, after the inherited cancel has
     * finished and with no lock held.
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Guarded by its own monitor rather than by this object, so adding or removing a callback
     * never waits on the synchronized accessors. Duplicates are kept, and a callback added twice
     * runs twice.
     */
    private final ArrayList<CancelCallback> mCancelCallbacks = new ArrayList<CancelCallback>();
    private boolean returnNow = false;
    private boolean getNewIPs = false;
    private boolean callByUi = false;
    private boolean continueLogin = false;
    private boolean adminUser = false;
    private int errorCodeTemp = 0;
    private String redirectIpAddress = "";
    private String redirectPort = "";
    private String orgInternalPort = "";
    private String orgExternalPort = "";
    private long startTime = 0;
    private int lastMyQNAPcloudLinkVersion = 0;
    private int lastMyQNAPcloudLinkConnectType = 0;
    /**
     * Starts at -1 while the other numeric fields start at 0, so a read before any setter call can
     * be told apart from a stored 0.
     */
    private int lastConnectIPType = -1;
    private int stationStatus = 0;
    private int stationInstallStatus = 0;
    private int stationDownloadingProgress = 0;
    private int stationInstallingProgress = 0;
    /**
     * Stored as Object, so callers must cast it back to the type they put in.
     */
    private Object qdkSystem = null;
    private final ArrayList<QCL_VolumeInfo> volumeInfoArrayList = new ArrayList<QCL_VolumeInfo>();

    /**
     * Cancels as CommandResultController does, then tells every registered callback.
     */
    @Override
    public void cancel() {
        super.cancel();
        ArrayList<CancelCallback> callbacks;
        // Takes a snapshot under the lock and calls the callbacks outside it. A callback that adds
        // or removes callbacks then neither changes the list being iterated, which would throw
        // ConcurrentModificationException, nor runs while holding the lock.
        synchronized (mCancelCallbacks) {
            callbacks = new ArrayList<CancelCallback>(mCancelCallbacks);
        }
        // A callback registered after the snapshot is not called for this cancel, and one removed
        // after the snapshot still is.
        for (CancelCallback callback : callbacks) {
            callback.onCancel();
        }
    }

    public void addCancelCallback(CancelCallback callback) {
        synchronized (mCancelCallbacks) {
            mCancelCallbacks.add(callback);
        }
    }

    /**
     * Removes only the first entry equal to the argument and does nothing if the callback is not
     * registered.
     */
    public void removeCancelCallback(CancelCallback callback) {
        synchronized (mCancelCallbacks) {
            mCancelCallbacks.remove(callback);
        }
    }

    /**
     * Clears the cancel flag and the return-now flag, so the controller can run a new request.
     */
    public synchronized void resetCancelRelatedFlag() {
        resetCancel();
        returnNow = false;
    }

    @Override
    public synchronized VlinkController1_1 getVlinkController() {
        // The cast lets null through, which getCloudWithVlinkStatus relies on. A stored controller
        // of any other type makes this throw ClassCastException.
        return (VlinkController1_1) super.getVlinkController();
    }

    /**
     * Whether a cloud link controller is attached to this request.
     */
    public boolean getCloudWithVlinkStatus() {
        // Goes through the locked getter, so it waits while another thread holds this object's
        // lock.
        return getVlinkController() != null;
    }

    public synchronized boolean isReturnNow() {
        return returnNow;
    }

    public synchronized void setReturnNow(boolean returnNow) {
        this.returnNow = returnNow;
    }

    public synchronized boolean isGetNewIPs() {
        return getNewIPs;
    }

    public synchronized void setGetNewIPs(boolean getNewIPs) {
        this.getNewIPs = getNewIPs;
    }

    public synchronized boolean isCallByUi() {
        return callByUi;
    }

    public synchronized void setCallByUi(boolean callByUi) {
        this.callByUi = callByUi;
    }

    public synchronized boolean isContinueLogin() {
        return continueLogin;
    }

    public synchronized void setContinueLogin(boolean continueLogin) {
        this.continueLogin = continueLogin;
    }

    public synchronized void setAdminUser(boolean adminUser) {
        this.adminUser = adminUser;
    }

    public synchronized int getErrorCodeTemp() {
        return errorCodeTemp;
    }

    public synchronized void setErrorCodeTemp(int errorCodeTemp) {
        this.errorCodeTemp = errorCodeTemp;
    }

    public synchronized String getRedirectIpAddress() {
        return redirectIpAddress;
    }

    public synchronized void setRedirectIpAddress(String redirectIpAddress) {
        this.redirectIpAddress = redirectIpAddress;
    }

    public synchronized String getRedirectPort() {
        return redirectPort;
    }

    public synchronized void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }

    public synchronized String getOrgInternalPort() {
        return orgInternalPort;
    }

    public synchronized void setOrgInternalPort(String orgInternalPort) {
        this.orgInternalPort = orgInternalPort;
    }

    public synchronized String getOrgExternalPort() {
        return orgExternalPort;
    }

    public synchronized void setOrgExternalPort(String orgExternalPort) {
        this.orgExternalPort = orgExternalPort;
    }

    public synchronized void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public synchronized int getLastMyQNAPcloudLinkVersion() {
        return lastMyQNAPcloudLinkVersion;
    }

    public synchronized void setLastMyQNAPcloudLinkVersion(int version) {
        this.lastMyQNAPcloudLinkVersion = version;
    }

    public synchronized int getLastMyQNAPcloudLinkConnectType() {
        return lastMyQNAPcloudLinkConnectType;
    }

    public synchronized void setLastMyQNAPcloudLinkConnectType(int connectType) {
        this.lastMyQNAPcloudLinkConnectType = connectType;
    }

    public synchronized int getLastConnectIPType() {
        return lastConnectIPType;
    }

    public synchronized void setLastConnectIPType(int lastConnectIPType) {
        this.lastConnectIPType = lastConnectIPType;
    }

    public synchronized int getStationStatus() {
        return stationStatus;
    }

    public synchronized void setStationStatus(int stationStatus) {
        this.stationStatus = stationStatus;
    }

    public synchronized void setStationInstallStatus(int stationInstallStatus) {
        this.stationInstallStatus = stationInstallStatus;
    }

    public synchronized void setStationDownloadingProgress(int progress) {
        this.stationDownloadingProgress = progress;
    }

    public synchronized void setStationInstallingProgress(int progress) {
        this.stationInstallingProgress = progress;
    }

    /**
     * The NAS system API object of the last login, kept for the station install calls.
     */
    public synchronized Object getQdkSystem() {
        return qdkSystem;
    }

    public synchronized void setQdkSystem(Object qdkSystem) {
        this.qdkSystem = qdkSystem;
    }

    /**
     * Adds one volume the station can be installed on.
     */
    public synchronized void setVolumeInfoArrayList(QCL_VolumeInfo volumeInfo) {
        // Appends rather than replaces, despite the name. Each call adds one entry, duplicates
        // included, and nothing in this class clears the list.
        volumeInfoArrayList.add(volumeInfo);
    }
}
