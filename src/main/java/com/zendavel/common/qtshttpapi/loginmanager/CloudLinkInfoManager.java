/*
 * Caches, per server, a copy of the server and a VlinkController, and refreshes the controller's
 * cloud link info, device ID and service ports. A refresh runs when the entry is new, when the
 * server's cloud link name or MAC address check fails, or when the last successful check is over
 * ten minutes old. getVlinkInfo finds or creates the entry while holding a lock on the map, then
 * calls updateVlinkPortInfo while holding a lock on the entry and returns that entry's controller.
 * On success, positive ports are written onto the stored server copy along with an uptime
 * timestamp. New controllers get the Context set by init, or the first context carried by a
 * configuration.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.util.HashUtil;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.tutkcontroller.VlinkController;

import java.util.concurrent.ConcurrentHashMap;

public class CloudLinkInfoManager {
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

    /**
     * Compared against the whole seconds elapsed since the last successful check; 600 seconds is
     * ten minutes.
     */
    public static final int VERIFY_INTERVAL_IN_SECONDS = 10 * 60; // in seconds

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CloudLinkInfoManager mThis = new CloudLinkInfoManager();

    private Context mContext = null;
    /**
     * Keys come from getUniqueKey. The get-then-put in getVlinkInfo is still wrapped in a
     * synchronized block so that two threads cannot create separate entries for one key.
     */
    private ConcurrentHashMap<String, ServerCloudLinkInfo> mServerUidToCloudLinkInfoMap = new ConcurrentHashMap<>();

    public static CloudLinkInfoManager getInstance() {
        return mThis;
    }

    public void init(Context context) {
        mContext = context;
    }

    public VlinkController getVlinkInfo(VlinkInfoConfiguration config, CommandResultController ctl) {
        return getVlinkInfo(config, ctl, false);
    }

    /**
     * Passing true runs the full fetch sequence whatever the timer says; a newly created entry or
     * a changed server also forces it.
     */
    public VlinkController getVlinkInfo(VlinkInfoConfiguration config, CommandResultController ctl, boolean getCloudLinkInfoAgain) {
        Server server = config.server;
        if (mContext == null && config.context != null) {
            mContext = config.context;
        }

        ServerCloudLinkInfo info;
        // Holding the map lock makes the lookup, creation and insert one step per key.
        synchronized (mServerUidToCloudLinkInfoMap) {
            info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
            if (info == null) {
                DebugLog.log("~info == null!");
                info = new ServerCloudLinkInfo();
                info.setServer(server);
                info.setVlinkController(new VlinkController(mContext));
                mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), info);
                // A new entry has never been fetched, so the full sequence must run.
                getCloudLinkInfoAgain = true;
            }
        }

        // Locking the entry serializes the network fetches for one server while other servers
        // proceed in parallel.
        synchronized (info) {
            Server _server = info.getServer();
            // If either check against the stored copy fails, the entry is treated as a different
            // device and gets a fresh controller, so old ports are not reused.
            if (!server.hasSameCloudLinkName(_server) || !server.hasEmptyOrSameMacAddress(_server)) {
                DebugLog.log("~server.hasSameCloudLinkName(savedServer) == false || server.hasSameMacAddress(savedServer) == false!");
                info.setServer(server);
                info.setVlinkController(new VlinkController(mContext));
                getCloudLinkInfoAgain = true;
            }

            updateVlinkPortInfo(config, info, ctl, getCloudLinkInfoAgain);
            // Returns the controller instance held in the cache entry, which is the same one that
            // was just refreshed.
            return info.getVlinkController();
        }
    }

    private void updateVlinkPortInfo(VlinkInfoConfiguration config, ServerCloudLinkInfo info, CommandResultController ctl, boolean getCloudLinkInfoAgain) {
        LoginStatusListener listener = config.listener;
        try {
            Server server = info.getServer();
            VlinkController vlinkController = info.getVlinkController();
            long verifyTime = SystemClock.uptimeMillis();
            boolean doUpdate = false;
            boolean doForceUpdate = false;
            boolean isSuc = false;
            // A negative value means no fetch has succeeded yet, so every call keeps trying.
            if (info.getVerfiedPeriod() < 0) {
                doUpdate = true;
            } else {
                // Uses uptime, which does not count deep sleep; for example, a last check at
                // 1,000,000 ms and now 1,700,000 ms gives 700 s, which is over 600, so a forced
                // update runs.
                int verifyInterval = (int)((verifyTime - info.getVerfiedPeriod()) / 1000.f);
                if (verifyInterval > VERIFY_INTERVAL_IN_SECONDS) {
                    doUpdate = true;
                    doForceUpdate = true;
                }
            }

            // The full host name is used if it contains the marker in any case, otherwise the
            // getMycloudnas value is checked; with neither, the address stays empty and every
            // fetch is skipped.
            String availableCloudlinkURL = "";
            String fullHostName = QNAPCommonResource.getFullHostName(server);
            if (fullHostName.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
                availableCloudlinkURL = fullHostName;
            } else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
                availableCloudlinkURL = server.getMycloudnas();
            }

            // Full sequence: fetchVlinkInfo, then fetchDeviceId, then fetchServicePorts only if
            // the device ID succeeded. A failed first step is only reported, because isSuc is then
            // overwritten, so isSuc ends as the result of the last step tried.
            if (getCloudLinkInfoAgain) {
                if (availableCloudlinkURL != null && availableCloudlinkURL.length() != 0 && vlinkController != null) {
                    isSuc = vlinkController.fetchVlinkInfo(availableCloudlinkURL);
                    if (!isSuc && listener != null){
                        listener.sendInformation("TUTK fetchVlinkInfo fail");
                    }
                    isSuc = vlinkController.fetchDeviceId(availableCloudlinkURL);
                    if (isSuc) {
                        String dID = vlinkController.getDeviceId();
                        isSuc = vlinkController.fetchServicePorts(dID);
                        if (!isSuc && listener != null){
                            listener.sendInformation("TUTK fetchServicePorts fail");
                        }
                    } else {
                        if (listener != null){
                            listener.sendInformation("TUTK fetchDeviceId fail");
                        }
                    }
                }
            } else if (doUpdate) {
                // Without force, this branch is reached only while the check period is still
                // negative, meaning no earlier success.
                DebugLog.log("~doUpdate is true!");
                if (availableCloudlinkURL != null && availableCloudlinkURL.length() != 0) {
                    if (vlinkController != null) {
                        if (doForceUpdate) {
                            DebugLog.log("~doForceUpdate is true!");
                            isSuc = vlinkController.fetchVlinkInfo(availableCloudlinkURL);
                            if (!isSuc && listener != null) {
                                listener.sendInformation("TUTK fetchVlinkInfo fail");
                            }

                            isSuc = vlinkController.fetchDeviceId(availableCloudlinkURL);
                            if (isSuc) {
                                String dID = vlinkController.getDeviceId();
                                isSuc = vlinkController.fetchServicePorts(dID);
                                if (!isSuc && listener != null) {
                                    listener.sendInformation("TUTK fetchServicePorts fail");
                                }
                            } else {
                                if (listener != null) {
                                    listener.sendInformation("TUTK fetchDeviceId fail");
                                }
                            }
                        } else {
                            // Vlink info is fetched again only when the stored ID is empty, and
                            // ports are fetched whenever a device ID is present, even if
                            // fetchDeviceId just returned false.
                            String vlinkID = vlinkController.getVlinkId();
                            if (vlinkID == "" || vlinkID.isEmpty()) {
                                isSuc = vlinkController.fetchVlinkInfo(availableCloudlinkURL);
                            }

                            if (!isSuc && listener != null) {
                                listener.sendInformation("TUTK fetchVlinkInfo fail");
                            }

                            isSuc = vlinkController.fetchDeviceId(availableCloudlinkURL);
                            if (!isSuc && listener != null) {
                                listener.sendInformation("TUTK fetchDeviceId fail");
                            }

                            if (vlinkController.getDeviceId().length() > 0) {
                                String dID = vlinkController.getDeviceId();
                                isSuc = vlinkController.fetchServicePorts(dID);
                            }

                            if (!isSuc && listener != null) {
                                listener.sendInformation("TUTK fetchServicePorts fail");
                            }
                        }

                        // Only the timer-driven branch passes the controller to ctl.
                        if (ctl != null) {
                            ctl.setVlinkController(vlinkController);
                        }

                    } else {
                        listener.sendInformation("vlinkController is null");
                    }
                }
            }

            // Ports are applied only when the last step tried reported success.
            if (isSuc && vlinkController != null) {
                int tsHttpsEPort = vlinkController.getHttpsExternalServicePort();
                DebugLog.log("Https External Service Port: " + tsHttpsEPort);
                int tsHttpsIPort =vlinkController.getHttpsInternalServicePort();
                DebugLog.log("Https Internal Service Port: " + tsHttpsIPort);
                int tsHttpEPort = vlinkController.getHttpExternalServicePort();
                DebugLog.log("Http External Service Port: " + tsHttpEPort);
                int tsHttpIPort = vlinkController.getHttpInternalServicePort();
                DebugLog.log("Http Internal Service Port: " + tsHttpIPort);

                // Only positive ports overwrite; zero or negative values leave the server's
                // existing port unchanged.
                if (vlinkController.getHttpsInternalServicePort()>0) {
                    server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
                }

                if(vlinkController.getHttpInternalServicePort()>0){
                    server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
                }

                if (vlinkController.getHttpsExternalServicePort()>0) {
                    server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
                }

                if(vlinkController.getHttpExternalServicePort()>0){
                    server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
                }

                // server came from info.getServer(), which builds a new Server, so the port
                // updates reach the cache through this call.
                info.setServer(server);
                info.setVlinkController(vlinkController);
                // A success restarts the ten-minute window. A failure leaves the old time in
                // place, so an expired entry is retried on every call.
                info.setVerfiedPeriod(SystemClock.uptimeMillis());
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, and getVlinkInfo still returns the entry's
            // controller.
            DebugLog.log(e);
        }
    }

    /**
     * Creates or replaces the entry for the server's key using the given controller; this locks
     * the manager instance, not the map.
     */
    private synchronized void saveCloudLinkInfo(Server server, VlinkController vlinkController) {
        ServerCloudLinkInfo info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
        if (info == null) {
            info = new ServerCloudLinkInfo();
        }
        info.setServer(server);
        info.setVlinkController(vlinkController);
        mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), info);
    }

    /**
     * A null server gives an empty key; otherwise the key is the SHA-256 hex of the unique ID text
     * followed by the host, so ID 5 and host "nas.local" hash "5nas.local".
     */
    private String getUniqueKey(Server server) {
        return server == null ? "" : HashUtil.computeSha256HexString(String.valueOf(server.getUniqueID()) + server.getHost());
    }

    /**
     * Per-server cache entry; every accessor synchronizes on the entry itself.
     */
    private static class ServerCloudLinkInfo {
        private Server server;
        private VlinkController vlinkController;
        /**
         * Holds -1 until the first success, then the uptime in milliseconds of the latest success.
         */
        private long verfiedPeriod = -1;

        /**
         * Returns a new Server built from the stored one, so edits by the caller do not change the
         * cache until setServer is called.
         */
        public synchronized Server getServer() {
            return new Server(server);
        }

        public synchronized void setServer(Server server) {
            this.server = new Server(server);
        }

        public synchronized VlinkController getVlinkController() {
            return vlinkController;
        }

        public synchronized void setVlinkController(VlinkController vlinkController) {
            this.vlinkController = vlinkController;
        }

        public synchronized long getVerfiedPeriod() {
            return verfiedPeriod;
        }

        public synchronized void setVerfiedPeriod(long verfiedPeriod) {
            this.verfiedPeriod = verfiedPeriod;
        }
    }
}
