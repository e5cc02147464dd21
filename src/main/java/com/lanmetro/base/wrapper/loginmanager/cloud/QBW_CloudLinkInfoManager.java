/*
 * Keeps, for the whole process, one cloud link controller per server, together with a copy of the
 * server that carries the service ports the controller last fetched. Entries are keyed by a
 * SHA-256 hash of the server's unique ID followed by its host. getVlinkInfo finds or creates the
 * entry and replaces the controller when the server's cloud device name has changed. It then calls
 * updateVlinkPortInfo, which fetches the link info, device id and service ports, and copies
 * positive ports onto the cached server. The map lock guards only lookup and insertion, while each
 * entry's own lock serialises its name check and refresh.
 */
package com.lanmetro.base.wrapper.loginmanager.cloud;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Newer form of CloudLinkInfoManager: a process-wide cache of one cloud link controller per
 * server, with the service ports it fetched. An entry is refetched when asked, when never
 * verified, or when older than VERIFY_INTERVAL_IN_SECONDS.
 */
public class QBW_CloudLinkInfoManager {
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * 600 seconds. It is compared in whole seconds against uptime milliseconds, so time spent in
     * deep sleep does not count.
     */
    public static final int VERIFY_INTERVAL_IN_SECONDS = 10 * 60;

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static QBW_CloudLinkInfoManager mThis = new QBW_CloudLinkInfoManager();

    /**
     * Set once, from the first configuration that has a context, and stored as the application
     * context so that the cache holds no screen.
     */
    private Context mContext = null;
    /**
     * Keyed by getUniqueKey, so servers with the same unique ID and host share one entry.
     */
    private ConcurrentHashMap<String, ServerCloudLinkInfo> mServerUidToCloudLinkInfoMap = new ConcurrentHashMap<>();

    public static QBW_CloudLinkInfoManager getInstance() {
        return mThis;
    }

    /**
     * Returns the cached controller for the server, refreshing its ports as needed. A new
     * controller is made on the first call for a server or when its cloud device name changed.
     */
    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration config, QBW_CommandResultController ctl, boolean getCloudLinkInfoAgain) {
        QCL_Server server = config.server;
        if (mContext == null && config.context != null) {
            mContext = config.context.getApplicationContext();
        }

        ServerCloudLinkInfo info;
        // Lookup and insert happen under one lock, so two first calls for a server create a single
        // entry. A new entry forces a refresh.
        synchronized (mServerUidToCloudLinkInfoMap) {
            info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
            if (info == null) {
                info = new ServerCloudLinkInfo();
                info.setServer(server);
                info.setVlinkController(new VlinkController1_1(mContext));
                mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), info);
                getCloudLinkInfoAgain = true;
            }
        }

        // Per-entry lock: two logins to the same server can't fetch at the same time, while
        // different servers can.
        synchronized (info) {
            String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
            // A changed device name means the cached controller belongs to the old name, so the
            // server and controller are both replaced and refetched.
            if (!deviceName.equals(QCL_QNAPCommonResource.getDeviceNameFromServer(info.getServer()))) {
                info.setServer(server);
                info.setVlinkController(new VlinkController1_1(mContext));
                getCloudLinkInfoAgain = true;
            }
            updateVlinkPortInfo(config, info, ctl, getCloudLinkInfoAgain);
            // The cached controller itself is returned and shared by every caller for this server.
            return info.getVlinkController();
        }
    }

    /**
     * The server as last refreshed through the cloud link (with its service ports), or null when
     * none is cached.
     */
    public QCL_Server getServerCloudLinkInfo(QCL_Server server) {
        // Returns a copy, so callers can't change the cached ports.
        ServerCloudLinkInfo info = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
        return info == null ? null : info.getServer();
    }

    /**
     * Forgets the cached cloud link of each server, as when the QID account they came from signs
     * out.
     */
    public void clearServerCloudLinkInfoByQid(ArrayList<QCL_Server> serverList) {
        // A null list does nothing; a server with no entry is simply skipped.
        if (serverList == null) {
            return;
        }
        for (QCL_Server server : serverList) {
            mServerUidToCloudLinkInfoMap.remove(getUniqueKey(server));
        }
    }

    private void updateVlinkPortInfo(QBW_VlinkInfoConfiguration config, ServerCloudLinkInfo info, QBW_CommandResultController ctl, boolean getCloudLinkInfoAgain) {
        QBW_LoginStatusListener listener = config.listener;
        try {
            QCL_Server server = info.getServer();
            VlinkController1_1 vlinkController = info.getVlinkController();
            // Example: verified at uptime 1,000,000 ms. At 1,600,999 ms the integer division gives
            // 600, which is not above 600, so no fetch. At 1,601,000 ms it gives 601, so the entry
            // is fetched again.
            boolean doUpdate = getCloudLinkInfoAgain || info.getVerfiedPeriod() < 0
                    || (SystemClock.uptimeMillis() - info.getVerfiedPeriod()) / 1000 > VERIFY_INTERVAL_IN_SECONDS;
            String cloudLinkName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
            // With no device name or no controller nothing is fetched, and the verified time stays
            // as it was.
            if (!doUpdate || cloudLinkName.isEmpty() || vlinkController == null) {
                return;
            }

            // A failed link-info fetch is only reported; isSuc is overwritten by the device id
            // step below.
            boolean isSuc = vlinkController.fetchVlinkInfo(cloudLinkName);
            if (!isSuc && listener != null) {
                listener.sendInformation("TUTK fetchVlinkInfo fail");
            }
            // Ports can only be fetched once the device id is known.
            isSuc = vlinkController.fetchDeviceId(cloudLinkName);
            if (isSuc) {
                isSuc = vlinkController.fetchServicePorts(vlinkController.getDeviceId());
                if (!isSuc && listener != null) {
                    listener.sendInformation("TUTK fetchServicePorts fail");
                }
            } else if (listener != null) {
                listener.sendInformation("TUTK fetchDeviceId fail");
            }
            if (ctl != null) {
                // The controller is stored on ctl even when a fetch failed.
                ctl.setVlinkController(vlinkController);
            }

            // Only a full success moves the verified time, so after a failure the next call
            // fetches again.
            if (isSuc) {
                // A zero or negative port keeps the server's existing value.
                if (vlinkController.getHttpsInternalServicePort() > 0) {
                    server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
                }
                if (vlinkController.getHttpInternalServicePort() > 0) {
                    server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
                }
                if (vlinkController.getHttpsExternalServicePort() > 0) {
                    server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
                }
                if (vlinkController.getHttpExternalServicePort() > 0) {
                    server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
                }
                // server is a copy made by getServer, so it must be stored back for the new ports
                // to stay in the cache.
                info.setServer(server);
                info.setVerfiedPeriod(SystemClock.uptimeMillis());
            }
        } catch (Exception e) {
            // Any exception is logged, and the entry keeps its old server and verified time.
            DebugLog.log(e);
        }
    }

    private String getUniqueKey(QCL_Server server) {
        // A null server maps to the empty key, so all null servers share one entry.
        return server == null ? "" : QCL_HashUtil.computeSha256HexString(String.valueOf(server.getUniqueID()) + server.getHost());
    }

    /**
     * The server is stored and returned as a copy, so callers never hold the cached instance.
     */
    private static class ServerCloudLinkInfo {
        private QCL_Server server;
        private VlinkController1_1 vlinkController;
        /**
         * -1 means never verified, which forces a fetch; any other value is the uptime in
         * milliseconds of the last successful refresh.
         */
        private long verfiedPeriod = -1;

        public synchronized QCL_Server getServer() {
            return new QCL_Server(server);
        }

        public synchronized void setServer(QCL_Server server) {
            this.server = new QCL_Server(server);
        }

        public synchronized VlinkController1_1 getVlinkController() {
            return vlinkController;
        }

        public synchronized void setVlinkController(VlinkController1_1 vlinkController) {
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
