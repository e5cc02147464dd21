package com.zendavel.qvideo.common;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAvailableAppEntry;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.StorageSnapshotsPoolInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.controller.ListController;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <h1>VideoStationAPI</h1>
 * This class makes the Get request to the server.
 */


public class VideoStationAPI implements QBW_AuthenticationAPI {

    private Context mContext = null;
    private QCL_Server mServer = null;
    private QCL_Session mSession = null; // always keep current session which is active to perform data access.

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Set through updateLoginResultInfo. Until then, version queries return "" or -2.
     */
    private VSStationInfo mVideoLoginInfo = null;
    
    private QtsHttpSystem mHttpSystem  = null;
    /**
     * One cancel controller is shared by every volume and pool query in
     * isInstallStationVolumeSelectable.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();


    //DMC command
    public boolean dmcPlay(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPlay()");
        // Each DMC call fetches the VideoStation object from the shared session at call time. If
        // none is attached under "VideoStation", nothing is sent and the method returns false.
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playOnDMCPlayer(vsdmcEntry, controller);
                // True only means the library call returned without throwing. Any exception gives
                // false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcStop(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcStop()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.stopOnDMCPlayer(vsdmcEntry, controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean dmcPause(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPause()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.pauseOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean dmcNext(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcNext()");

        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playNextOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcPrevious(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPrevious()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playPreviousOnDMCPlayer(vsdmcEntry, controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcSeek(String deviceID, long offset, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcSeek()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.playSeekOnDMCPlayer(vsdmcEntry,(int) offset,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcJump(String deviceID, String jumpStep, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcJump()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                // jumpStep must be a decimal integer string. Null or non-numeric input throws
                // NumberFormatException, which is caught, so the call returns false and nothing is
                // sent.
                vs.jumpToMediaOnDMCPlayer(vsdmcEntry,Integer.parseInt(jumpStep),controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcChangeVolume(String deviceID, int value, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcChangeVolume()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setVolumeOnDMCPlayer(vsdmcEntry,value,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcRepeatMode(String deviceID, int repeatMode, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcRepeatMode()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setPlayModeOnDMCPlayer(vsdmcEntry,1,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcRemovePlayList(String deviceID, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcRemovePlayList()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                // Unlike the other DMC calls, this one passes the raw device ID rather than a
                // VSDMCEntry.
                vs.removePlaylistOnDMCPlayer(deviceID,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcEnableAutoSubtitle(String deviceID, int subtitleType, boolean enable, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcEnableAutoSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                vs.setAutoSubtitleOnDMCPlayer(vsdmcEntry,subtitleType,enable,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean dmcSetSubtitle(String deviceID, VSMediaEntry vsMediaEntry, VSSubtitleEntry vsSubtitleEntry, int type, int index, String language, int enableSub, String fontName, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcSetSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");

        if (vs != null) {
            try {
                VSDMCEntry vsdmcEntry = new VSDMCEntry();
                vsdmcEntry.setDeviceID(deviceID);
                // All subtitle parameters are passed through unchanged. The returned boolean
                // reports only whether the library call threw.
                vs.setSubtitleOnDMCPlayer(vsdmcEntry,vsMediaEntry,vsSubtitleEntry,type,index,language,enableSub,fontName,controller);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }



    /**
     * Both version methods read this value, so it must be set after login before they give a real
     * answer.
     */
    public void updateLoginResultInfo(VSStationInfo videoLoginInfo) {
        mVideoLoginInfo = videoLoginInfo;
    }

    /**
     * Returns an empty string, never null, when no login info has been recorded.
     */
    public String getAppVersion() {
        if (null != mVideoLoginInfo) {
            return mVideoLoginInfo.getAppVersion();
        } else
            return "";
    }

    public int checkAppVersion(String APPVersion) {
        // -2 is returned whenever no login info is held or the reported version is null or empty.
        // Any other value comes from compareAPPversion.
        int result = -2;
        String libVersion = "";

        if (null != mVideoLoginInfo) {
            libVersion = mVideoLoginInfo.getAppVersion();

            if (libVersion != null) {
                if (!libVersion.equals("")) {
                    // Argument order matters: the caller's version is compared against the version
                    // reported at login.
                    result = QCL_FirmwareParserUtil.compareAPPversion(APPVersion, libVersion);
                } else {
                    result = -2;
                }
            } else {
                result = -2;
            }

        } else {
            result = -2;
        }

        return result;
    }

    /**
     * Returns null when no VideoStation object is attached or the request throws. Callers must
     * handle null.
     */
    public VSSearchSubtitleSetting getSubtitleSettings(QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---getSubtitleSettings()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getSearchSubtitleSettings(controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, on failure, so an empty list means the server reported no
     * subtitles.
     */
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry entry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---getSubtitleInfoList()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getSubtitleInfoList(entry,controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * On failure this returns an empty string rather than null, unlike the other subtitle getters.
     */
    public String getDownloadSubtitleUrl(VSMediaEntry entry, VSSubtitleEntry subtitleEntry, long mid, String language){
        DebugLog.log("[QNAP]---getDownloadSubtitleUrl()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getDownloadSubtitleUrl(entry, subtitleEntry, mid,language);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return "";
    }

    /**
     * Returns null when no VideoStation object is attached or the download throws.
     */
    public File downloadSubtitle(VSMediaEntry entry, VSSubtitleEntry subtitleEntry, String language, long mid, String downloadPath, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---downloadSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.downloadSubtitle(entry,subtitleEntry,language,mid, downloadPath, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, on failure, in the same way as getSubtitleInfoList.
     */
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry entry, String language, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---getSearchSubtitleInfoList()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                return vs.getSearchSubtitleInfoList(entry,language, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Failures are only logged, so the caller gets no indication of whether the subtitle was
     * fetched.
     */
    public void downloadSearchSubtitle(VSMediaEntry entry, VSSearchSubtitleEntry subtitleEntry, QtsHttpCancelController controller){
        DebugLog.log("[QNAP]---downloadSearchSubtitle()");
        VideoStation vs = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo("VideoStation");
        if(vs != null) {
            try {
                vs.downloadSearchSubtitle(entry,subtitleEntry, controller);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
    }

    @Override
    public boolean verify(QCL_Session qcl_session, QBW_CommandResultController qbw_commandResultController) {
        DebugLog.log("[QNAP]---verify()");
        String verify_url;
        try {
            String ssl = qcl_session.getSSL().equals("https://") ? "https" : "http";

            // The query asks for a single video (c=1) on page 1. It only needs a status tag back,
            // not the list itself.
            verify_url = String.format(ssl + "://%s:%s/video/api/list.php?sid=%s&t=videos&h=0&s=name&sd=ASC&p=1&c=1"
                        , qcl_session.getServerHost()
                        , qcl_session.getPortInt()
                        , qcl_session.getSid()
                        );


            DebugLog.log("[QNAP]---verify mServer getEnableQsync:" + qcl_session.getServer().isQsyncFolderEnable());
            DebugLog.log("[QNAP]---destUrl: " + verify_url);
            
            String result = ListController.getRequest(verify_url, qcl_session, qbw_commandResultController);

            DebugLog.log("[QNAP]---verify response: " + result);


            if (result != null && result.length() > 0) {
                QCL_CommonFunctions mFunction = new QCL_CommonFunctions(result);

                String statusTag = mFunction.getTagValue("status");
                DebugLog.log("[QNAP]---VideoStationAPI verify status:" + statusTag);

                // Only status 0 counts as a valid session. A non-numeric or missing status makes
                // parseInt throw, which falls through to the catch and then to error code 2.
                if (Integer.parseInt(statusTag) == 0) {
                    // SystemClock.uptimeMillis() counts from boot and stops during deep sleep, so
                    // the verified period is boot-relative, not wall-clock time.
                    qcl_session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    if (qbw_commandResultController != null) {
                        qbw_commandResultController.setErrorCode(0);
                    }
                    // The session is stored only after a successful check, so mSession always
                    // holds the last session the server accepted.
                    mSession = qcl_session;
                    return true;
                } else {
                    DebugLog.log("[QNAP]---VideoStationAPI verify false, start to login() again");
                    if (qbw_commandResultController != null) {
                        // Error code 3 means the server answered but rejected the sid. This is
                        // kept apart from code 2 below, which covers no response, an empty
                        // response, or any exception.
                        int errorCode = 3;
                        qbw_commandResultController.setErrorCode(errorCode);
                    }
                    return false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a null or empty response, or on any exception, including a null SSL prefix or
        // an unparsable status.
        if (qbw_commandResultController != null) {
            qbw_commandResultController.setErrorCode(2);
        }

        return false;
    }

    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController qbw_commandResultController) {
        DebugLog.log("[QNAP]---video station getVolumeForInstallStation()");
        int volumeNum = 0;
        // Without a system handle, or on a non-HAL system, volume selection is never offered.
        if(mHttpSystem == null || !mHttpSystem.getSystemInfo().isHAL())
        {
            return  false;
        }
        try {
            ArrayList<SYSAvailableAppEntry> mAppList = mHttpSystem.getAvailableAppsList(mControl);
            for(int i =0; i < mAppList.size(); i++)
            {
                // The loop stops at the first VideoStationPro entry. If the package is absent from
                // the list, the check is skipped and the volume count alone decides.
                if(mAppList.get(i).getQpkgName().equalsIgnoreCase("VideoStationPro")){

                    // 1 and 3 are the install-to-volume selectable states
                    if(mAppList.get(i).getInstallToVolumeSelectable() == 1 ||mAppList.get(i).getInstallToVolumeSelectable() == 3)
                    {
                        break;
                    }
                    return false;
                }
            }

            if(mHttpSystem.isZfsSupport())
            {
                ArrayList<StorageSnapshotsPoolInfo> poolInfoList = mHttpSystem.getStorageSnapshotsPoolInfoList(mControl);
                if(poolInfoList != null)
                {
                    Iterator<StorageSnapshotsPoolInfo> ite = poolInfoList.iterator();
                    while(ite.hasNext())
                    {
                        StorageSnapshotsPoolInfo poolInfo = ite.next();
                        QCL_VolumeInfo tempInfo = new QCL_VolumeInfo(true);
                        // If the string lookup fails, for example with no context set, the label
                        // stays empty but the pool is still counted and added.
                        String storagePoolLabel = "";
                        try{
                            storagePoolLabel = mContext.getString(R.string.storage_pool);
                            // Example: pool ID 2 gives the storage pool string followed by " :2".
                            storagePoolLabel = storagePoolLabel + " :"+ poolInfo.getPoolID();
                        }catch (Exception e){

                        }
                        tempInfo.setVolumeLabel(storagePoolLabel);
                        tempInfo.setVolumeNumber(poolInfo.getPoolID());
                        // Entries are appended to the controller even when the method later
                        // returns false, such as when only one pool exists. The controller must be
                        // non-null here; a null one throws inside the try and the method returns
                        // false.
                        qbw_commandResultController.setVolumeInfoArrayList(tempInfo);
                        volumeNum++;
                    }
                }
            }
            else {
                ArrayList<SYSVolumeInfo> volumeInfo = mHttpSystem.getVolumeInfo(mControl);
                // A single-volume list adds nothing. With one volume there is nothing to choose,
                // so volumeNum stays 0.
                if (volumeInfo != null && volumeInfo.size() > 1) {

                    for (int i = 0; i < volumeInfo.size(); i++) {
                        // Only volumes with a non-negative status are counted. If, of three
                        // reported volumes, only one has status >= 0, the result is false.
                        if (volumeInfo.get(i).getVolumeStatus() >= 0) {//If status<0, this volume doesn't exist or can't be used.
                            QCL_VolumeInfo tempInfo = new QCL_VolumeInfo();
                            tempInfo.setVolumeLabel(volumeInfo.get(i).getVolumeLabel());
                            tempInfo.setVolumeNumber(volumeInfo.get(i).getVolumeNumber());
                            qbw_commandResultController.setVolumeInfoArrayList(tempInfo);
                            volumeNum++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True only when at least two usable volumes or pools were added.
        if (volumeNum > 1) {
            return true;
        }
        return false;
    }

}
