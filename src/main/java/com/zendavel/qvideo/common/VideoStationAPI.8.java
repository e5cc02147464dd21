package com.zendavel.qvideo.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.qmediacs.MCStatusResult;
import com.zendavel.qdk.qtshttp.videostationpro.VSShareFolderInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSVolumeInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.lanmetro.base.ui.activity.mmc.QBU_UserHomeFolderVolumePoolItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks, installs and enables the Video Station QPKG. On firmware that passes the 4.4.1 check, it
 * first installs and enables MMC. It also reads volumes and share folders through the session's
 * VideoStation object.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI {
    private Context mContext = null;
    private QCL_Server mServer = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Each install, enable or status call reloads this field from the command controller it is
     * given.
     */
    private QtsHttpSystem mHttpSystem = null;
    /**
     * This one cancel controller is passed to every request the class makes.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    /**
     * Reports the install progress of the given QPKG to the controller, if the network is available.
     *
     * @return the QPKG status reported by the NAS, or -1 on failure.
     */
    private int getQpgkInstallStatus(QBW_CommandResultController cmdController, int option) {
        DebugLog.log("[QNAP]---video station getQpgkInstatllStatus()");
        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        SYSAppCenterQPKGEntry info = null;

        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry optionEntry = new SYSAppCenterQPKGEntry();
                optionEntry.setQpkgType(option);

                // This first lookup is built from the QPKG type alone. The status query below then
                // uses the entry it returns.
                info = mHttpSystem.getQPKGStatus(optionEntry, mControl);
                if (info != null) {
                    try {
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            info = mHttpSystem.getQPKGStatus(info, mControl);
                            // NAS status codes 0 to 3 map to controller install states 2 to 5. For
                            // example, NAS status 1 (download) becomes state 3. Any other code
                            // resets the state to 0. installQPKG uses the same mapping.
                            switch (info.getQpkgStatus()) {
                                case 0:
                                    DebugLog.log("getQpgkInstatllStatus: queue");
                                    cmdController.setStationInstallStatus(2);
                                    break;
                                case 1:
                                    DebugLog.log("getQpgkInstatllStatus: download: " + info.getQpkgDownloadPercent() + "%");
                                    cmdController.setStationInstallStatus(3);
                                    // A percent of -1 carries no figure, so the last reported
                                    // progress is kept.
                                    if (info.getQpkgDownloadPercent() != -1)
                                        cmdController.setStationDownloadingProgress(info.getQpkgDownloadPercent());
                                    break;
                                case 2:
                                    DebugLog.log("getQpgkInstatllStatus: download complete");
                                    cmdController.setStationInstallStatus(4);
                                    break;
                                case 3:
                                    DebugLog.log("getQpgkInstatllStatus: install: " + info.getQpkgInstallPercent() + "%");
                                    cmdController.setStationInstallStatus(5);
                                    if (info.getQpkgInstallPercent() != -1)
                                        cmdController.setStationInstallingProgress(info.getQpkgInstallPercent());
                                    break;
                                default:
                                    DebugLog.log("getQpgkInstatllStatus: unknown");
                                    cmdController.setStationInstallStatus(0);
                                    break;
                            }
                            DebugLog.log("[QNAP]---video station getQpgkInstatllStatus() status: " + info.getQpkgStatus());
                            // This returns the raw NAS status, not the mapped controller state.
                            return info.getQpkgStatus();
                        } else {
                            // Error 104 marks a lost network. Error 82 is set when no QDK system
                            // is available or the request throws.
                            cmdController.setErrorCode(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cmdController != null)
                    cmdController.setErrorCode(82);
            }
        } else {
            if (cmdController != null)
                cmdController.setErrorCode(82);
        }

        return -1;
    }


    private void updateLoginStatusToUI(QBW_LoginStatusListener view, String url, String mac, int connectVersion, int connectType) {

        if (view == null) {
            return;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mac) || view == null) {
            return;
        }

        try {

            // Cloud link markers become the loopback address. The displayed text then comes from
            // the connect version and type instead of an address.
            if (url.equalsIgnoreCase("my_qnap_cloud_link") || url.equalsIgnoreCase("my_qnap_cloud_link_retry"))
                url = "127.0.0.1";


            DebugLog.log("0916 ------------------------------");
            DebugLog.log("0916 addr : " + url);
            DebugLog.log("0916 connectVersion : " + connectVersion);
            DebugLog.log("0916 connectType : " + connectType);


            String displayUrl = "";
            if (url.equalsIgnoreCase("127.0.0.1"))
                displayUrl = QCL_CloudLinkUtil.getConnectTypeDisplayString(connectVersion, connectType);
            else
                displayUrl = url;

            displayUrl = QCL_BoxServerUtil.transferHostNameToIP(displayUrl);

            DebugLog.log("0916 display : " + displayUrl);
            view.notifyConnectionTypeChange(displayUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Get the installation status of VideoStation.
     *
     * @param cmdController : receives the install progress.
     * @return int : the QPKG status reported by the NAS, or -1 on failure.
     */
    @Override
    public int getStationInstallStatus(QBW_CommandResultController cmdController) {

        // Type 0 is the same QPKG type that installStation and enableStation use for the station
        // itself.
        return getQpgkInstallStatus(cmdController, 0);
    }

    public boolean enableMMC(Object qnapServer, QBW_CommandResultController cmdController, final Handler handler) {

        boolean result = false;

        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();

        DebugLog.log("[QNAP]--- enableMMC()");

        if (mHttpSystem != null) {
            try {

                // Message 12 is sent before the request is made, not after it returns.
                handler.sendEmptyMessage(12);
                MCStatusResult res = mHttpSystem.enableOrDisableMultimediaConsole(true, mControl);

                if (res != null && res.getGlobalInfo() != null) {
                    // Success means the global info reports hf_enable as 1. A null result counts
                    // as failure.
                    if (res.getGlobalInfo().getHf_enable() == 1)
                        result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DebugLog.log("[QNAP]--- enableMMC() result: " + result);

        return result;
    }

    private boolean installQPKG(QBW_CommandResultController cmdController, final Handler handler, int option, String installFile, int type) {

        boolean result = false;
        final int DELAY_TIME = 3000;

        DebugLog.log("[QNAP]--- QPKG installStation() qpkgType: " + option);

        long startTime = System.currentTimeMillis();

        SYSAppCenterQPKGEntry info = null;
        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();

        if (mHttpSystem != null) {
            boolean installStarted = false;
            try {

                // State 1 (preparing) is set before the first request, so it remains if the
                // install never starts.
                cmdController.setStationInstallStatus(1);
                DebugLog.log(" installQPKG: preparing");

                SYSAppCenterQPKGEntry optionEntry = new SYSAppCenterQPKGEntry();
                optionEntry.setQpkgType(option);

                info = mHttpSystem.getQPKGStatus(optionEntry, mControl);
                installStarted = mHttpSystem.installQPKG(info, installFile, mControl);

            } catch (Exception e) {
                e.printStackTrace();
                if (cmdController != null)
                    cmdController.setErrorCode(82);
            }

            // If the install request is refused or throws, no polling happens and false is
            // returned.
            if (installStarted) {
                // Poll the NAS until the package is installed or leaves the download/install states.
                while (true) {
                    SYSAppCenterQPKGEntry current;
                    try {
                        // A lost network stops polling with error 104 and a false result.
                        if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            cmdController.setErrorCode(104);
                            break;
                        }

                        current = mHttpSystem.getQPKGStatus(info, mControl);
                        DebugLog.log("[QNAP]--- installQPKG() status: " + current.getQpkgStatus());


                        // Status 5 is the only finished state. It is checked before the progress
                        // mapping, so no state update or handler message is sent for it.
                        if (current.getQpkgStatus() == 5) {
                            result = true;
                            break;
                        }


                        switch (current.getQpkgStatus()) {
                            case 0:
                                DebugLog.log(" installQPKG: queue");
                                cmdController.setStationInstallStatus(2);
                                break;
                            case 1:
                                DebugLog.log(" installQPKG: download: " + current.getQpkgDownloadPercent() + "%");
                                cmdController.setStationInstallStatus(3);
                                if (current.getQpkgDownloadPercent() != -1)
                                    cmdController.setStationDownloadingProgress(current.getQpkgDownloadPercent());
                                break;
                            case 2:
                                DebugLog.log(" installQPKG: download complete");
                                cmdController.setStationInstallStatus(4);
                                break;
                            case 3:
                                DebugLog.log(" installQPKG: install: " + current.getQpkgInstallPercent() + "%");
                                cmdController.setStationInstallStatus(5);
                                if (current.getQpkgInstallPercent() != -1)
                                    cmdController.setStationInstallingProgress(current.getQpkgInstallPercent());
                                break;
                            default:
                                DebugLog.log(" installQPKG: unknown");
                                cmdController.setStationInstallStatus(0);
                                break;
                        }

                        // The message goes out after the controller state is updated, so the
                        // handler reads the new values.
                        handler.sendEmptyMessage(type);

                        // One poll every 3000 ms.
                        Thread.sleep(DELAY_TIME);
                    } catch (Exception e) {
                        break;
                    }

                    try {
                        DebugLog.log("installQPKG qpkg status:" + current.getQpkgStatus());
                        // Statuses 0 to 3 mean queued, downloading or installing, so polling
                        // continues. Any other status except 5 ends the loop with false. The loop
                        // has no attempt or time limit of its own.
                        if (current.getQpkgStatus() != 1
                                && current.getQpkgStatus() != 3
                                && current.getQpkgStatus() != 0
                                && current.getQpkgStatus() != 2) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cmdController != null)
                            cmdController.setErrorCode(82);
                        break;
                    }
                }
            }
        } else {
            if (cmdController != null)
                cmdController.setErrorCode(82);
        }

        DebugLog.log("[QNAP]--- installQPKG() time: " + (System.currentTimeMillis() - startTime) + "ms ,result: " + result);


        return result;
    }

    public boolean installMMC(Object qnapServer, String installPath, QBW_CommandResultController cmdController, final Handler handler) {
        // MMC is QPKG type 10, installed with no install file. Message 11 goes out after each
        // status poll.
        return installQPKG(cmdController, handler, 10, "", 11);
    }

    @Override
    public boolean installStation(Object qnapServer, String installPath, QBW_CommandResultController cmdController, final Handler handler) {

        boolean checkingInstalledMMC = false;
        boolean result = false;
        final int DELAY_TIME = 1000;

        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        if (mHttpSystem != null) {
            // MMC preparation runs only on firmware that passes the 4.4.1 check, and only when the
            // type 10 entry can be read. Otherwise the station is installed directly.
            if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", mHttpSystem.getFWversion())) {
                SYSAppCenterQPKGEntry info = null;
                info = getQpkgStatus(mControl, 10);
                if (info != null) {
                    DebugLog.log("[QNAP]--- installStation MMC install status> " + info.isInstalled());
                    if (!info.isInstalled()) {
                        checkingInstalledMMC = true;
                        // If installing or enabling MMC fails, the station install is never
                        // attempted.
                        if (false == installMMC(qnapServer, installPath, cmdController, handler))
                            return false;
                    }

                    // Any enable status other than 6 leads to enableMMC.
                    if (6 != getMMCEnableStatus(cmdController)) {
                        checkingInstalledMMC = true;
                        if (false == enableMMC(qnapServer, cmdController, handler))
                            return false;
                    }
                }
            }
        }
        try {
            // The station is QPKG type 0, and message 10 is sent after each poll. The 10000 ms
            // wait below runs after the install ends, whatever its result.
            result = installQPKG(cmdController, handler, 0, installPath, 10);
            if (checkingInstalledMMC) {
                // Give the newly installed or enabled MMC time to get ready.
                Thread.sleep(DELAY_TIME * 10);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return result;
    }

    @Override
    public boolean enableStation(Object qnapServer, QBW_CommandResultController cmdController, final Handler handler) {

        boolean checkingInstalledMMC = false;
        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        if (mHttpSystem != null) {
            if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", mHttpSystem.getFWversion())) {
                SYSAppCenterQPKGEntry info = null;
                info = getQpkgStatus(mControl, 10);
                if (info != null) {
                    DebugLog.log("[QNAP]--- enableStation MMC install status> " + info.isInstalled());
                    if (!info.isInstalled()) {
                        checkingInstalledMMC = true;
                        if (false == installMMC(qnapServer, "", cmdController, handler))
                            return false;
                    }

                    if (6 != getMMCEnableStatus(cmdController)) {
                        checkingInstalledMMC = true;
                        if (false == enableMMC(qnapServer, cmdController, handler))
                            return false;
                    }

                    // Message 13 is sent only after MMC is installed and enabled.
                    handler.sendEmptyMessage(13);
                }
            }

        }

        final int DELAY_TIME = 1000;
        boolean result = false;

        DebugLog.log("[QNAP]---video station enableStation()");

        long startTime = System.currentTimeMillis();

        mHttpSystem = (QtsHttpSystem) cmdController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry optionEntry = new SYSAppCenterQPKGEntry();
                optionEntry.setQpkgType(0);
                // Only the enableQPKG result decides the return value. MMC preparation just
                // decides whether this point is reached.
                result = mHttpSystem.enableQPKG(optionEntry, mControl);

                if (checkingInstalledMMC) {
                    // Give the newly installed or enabled MMC time to get ready.
                    Thread.sleep(DELAY_TIME * 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cmdController != null)
                    cmdController.setErrorCode(82);
            }
        } else {
            if (cmdController != null)
                cmdController.setErrorCode(82);
        }

        DebugLog.log("[QNAP]---videoStationEnable() time: " + (System.currentTimeMillis() - startTime) + "ms ,result: " + result);

        return result;
    }

    @Override
    public boolean enableWebServer(Object qnapServer, QBW_CommandResultController cmdController) {
        DebugLog.log("[QNAP]---enableWebService()");
        // This always reports failure, and no request is sent.
        return false;
    }

    public boolean setMMCStationSource(ArrayList<String> pathList, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---setMMCStationSource()");
        boolean result = false;
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            // If the session holds no VideoStation, the result stays false.
            if (apiVideoStation != null) {
                //Iterate through list of paths, set values for each path.
                result = true;
                // Every path is tried even after one fails. The result is true only if all
                // succeed, and it is also true for an empty list.
                Iterator<String> iter = pathList.iterator();
                while (iter.hasNext()) {
                    if (!apiVideoStation.setMMCSource(iter.next(), control)) {
                        result = false;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean createShareFolder(String name, boolean isDLNA, int dbType, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---setMMCStationSource()");
        boolean result = false;
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                result = apiVideoStation.addShareFolder(name, isDLNA, dbType, control);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<QBU_UserHomeFolderVolumePoolItem> getDiskVolumeList(QtsHttpCancelController control) {
        // This never returns null. Volumes come first, then pools. On failure the list is empty or
        // partly filled.
        List<QBU_UserHomeFolderVolumePoolItem> list = new ArrayList<QBU_UserHomeFolderVolumePoolItem>();
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                VSVolumeInfo result = apiVideoStation.getVolumeList(control);
                if (result != null) {
                    if (result.volume_info != null && result.volume_info.size() > 0) {
                        for (int i = 0; i < result.volume_info.size(); i++) {
                            list.add(CommonResource.convertVolumeItem(result.volume_info.get(i).volume));
                        }
                    }
                    if (result.pool_info != null && result.pool_info.size() > 0) {
                        for (int i = 0; i < result.pool_info.size(); i++) {
                            list.add(CommonResource.convertPoolItem(result.pool_info.get(i).pool));
                        }
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<VSShareFolderInfo.dataItem> getMMCShareFolder(QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---getMMCShareFolder()");
        try {
            VideoStation apiVideoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
            if (apiVideoStation != null) {
                VSShareFolderInfo result = apiVideoStation.getShareFolderList(control);
                if (result != null && result.DataList != null) {
                    return result.DataList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike getDiskVolumeList, a failure here returns null rather than an empty list.
        return null;
    }

}
