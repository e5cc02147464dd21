package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPlayOnAirplayException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpRenderNotFoundException;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCPlayerStatusEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSUserQuota;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

/**
 * Thin wrapper over the VideoStation object stored in the session under the key "VideoStation".
 * Every call acquires the session again. If that object is absent, methods return false, null or
 * an empty list. Library exceptions are caught and logged, never rethrown.
 */
public class VideoStationAPI implements QBW_AuthenticationAPI
{
    /**
     * Result of the last getDmcPlaybackStatus call, reset to 0 at the start of each call.
     */
    private int mRet = 0;
    private QCL_Server mServer = null;

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Playlist that add, remove and reorder act on. It is set by dmcPlay and refreshed by
     * getDmcPlaybackStatus. Add and remove refuse to run while it is null or empty.
     */
    private String dmcPlaylistTitle = "";

    //AirPlay
    private int dmcPlayErrorOnAirplay = -1;

    /**
     * Returns true only when the library call returned without throwing. Returns false when there
     * is no VideoStation object or any exception occurs.
     */
    public boolean keepHlsAlive(VSMediaEntry mediaData, long currentBitrate, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI keepHlsAlive()");
        boolean result = false;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.keepHlsAlive(mediaData, currentBitrate, cancelController);
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean stopHlsAlive(VSMediaEntry mediaData, long currentBitrate, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI stopHlsAlive()");
        boolean result = false;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.stopHlsAlive(mediaData, currentBitrate, cancelController);
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Failures are only printed, so the caller gets no indication whether the folder was added.
     */
    public void addFolder(String addFolderPath, String rootPath, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI addFolder()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null) {
            try {
                libVideoStation.addFolder(addFolderPath, rootPath, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches fresh station info from the server, then copies only the video shares, Qsync and
     * user home into the info object cached by the session's VideoStation. If the fetch returns
     * null, the cached info is left untouched. Any exception is swallowed.
     */
    public void updateMMCRelatedInfo(QtsHttpCancelController cancelController){
        try{
            VSStationInfo stationInfo = getStationInfo(cancelController);
            if(stationInfo != null){
                QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
                VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
                if(libVideoStation != null){
                    VSStationInfo vsStationInfo = libVideoStation.getStationInformation();
                    vsStationInfo.setVideoShares(stationInfo.getVideoShares());
                    vsStationInfo.setQsync(stationInfo.getQsync());
                    vsStationInfo.setUserHome(stationInfo.getUserHome());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when there is no VideoStation object or the request throws.
     */
    public VSStationInfo getStationInfo(QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getStationInfo()");
        VSStationInfo stationInfo = null;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                stationInfo = libVideoStation.getStationInformation(cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stationInfo;
    }

    /**
     * Returns null when there is no VideoStation object or the request throws.
     */
    public VSUserQuota getUserQuota(String user, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI getUserQuota()");
        VSUserQuota quotaInfo = null;
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                quotaInfo = libVideoStation.getUserQuota(user, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return quotaInfo;
    }

    /**
     * Never returns null. On failure the list holds whatever devices were converted before the
     * exception. For example, if the third entry throws, two devices come back.
     */
    public ArrayList<QCL_RenderDeviceInfo> getDmcRenderList(QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---getDmcRenderlist() mServer:" + mServer.getHost());

        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");

        ArrayList<QCL_RenderDeviceInfo> renderList = new ArrayList<QCL_RenderDeviceInfo>();
        if(libVideoStation != null){
            try{
                ArrayList<VSDMCEntry> remoteList = libVideoStation.getDMCRemoteDeviceList(cancelController);
                for (int i=0; i<remoteList.size(); i++){
                    QCL_RenderDeviceInfo renderDeviceInfo = new QCL_RenderDeviceInfo();
                    renderDeviceInfo.setDeviceID(remoteList.get(i).getDeviceID());
                    renderDeviceInfo.setDeviceName(remoteList.get(i).getDeviceName());
                    renderDeviceInfo.setDeviceType(remoteList.get(i).getDeviceType());
                    renderDeviceInfo.setIp(remoteList.get(i).getIp());
                    renderDeviceInfo.setMac(remoteList.get(i).getMac());
                    renderDeviceInfo.setMaxVolume(remoteList.get(i).getMaxVolume());
                    // Active and installed flags are stored as the strings "true" and "false", not
                    // as booleans.
                    renderDeviceInfo.setActive(remoteList.get(i).isActive()? "true":"false");
                    renderDeviceInfo.setInstalled(remoteList.get(i).isInstalled()? "true":"false");
                    renderDeviceInfo.setModel(remoteList.get(i).getModel());
                    renderDeviceInfo.setAuthMethod(remoteList.get(i).getAuthMethod());

                    // Player status is filled only for active devices.
                    if(remoteList.get(i).isActive()){
                        QCL_DmcPlayerStatus dmcStatus = null;
                        if(renderDeviceInfo.getDmcPlayerStatus() == null)
                            dmcStatus = new QCL_DmcPlayerStatus();
                        else
                            dmcStatus = renderDeviceInfo.getDmcPlayerStatus();
                        VSDMCPlayerStatusEntry status = remoteList.get(i).getPlayerStatusEntry();
                        // "0" marks a status that was read successfully; getDmcPlaybackStatus uses
                        // "-4" when the renderer is not found.
                        dmcStatus.setStatus("0");
                        dmcStatus.setAppType(status.getAppType());
                        dmcStatus.setCurrTime(status.getCurrentTime());
                        dmcStatus.setCurrTrack(status.getCurrTrack());
                        dmcStatus.setDeviceName(status.getDeviceName());
                        dmcStatus.setMute(status.isMute()? "on":"off");
                        // Player state codes: 0 is play, 1 is stop, 2 is pause. Any other code
                        // leaves the player state unset.
                        switch (status.getPlayerState()){
                            case 0:
                                dmcStatus.setPlayerState("play");
                                break;
                            case 1:
                                dmcStatus.setPlayerState("stop");
                                break;
                            case 2:
                                dmcStatus.setPlayerState("pause");
                                break;
                        }
                        dmcStatus.setPlayerType(status.getPlayerType());
                        dmcStatus.setPlayListOwner(status.getPlaylistOwner());
                        dmcStatus.setPlayListTag(status.getPlaylistTag());
                        dmcStatus.setPlaylistTitle(status.getPlaylistTitle());
                        // Play mode 0 is normal and 1 is repeat. Other codes leave the play mode
                        // unset.
                        switch (status.getPlayMode()){
                            case 0:
                                dmcStatus.setPlayMode("normal");
                                break;
                            case 1:
                                dmcStatus.setPlayMode("repeat");
                                break;
                        }
                        dmcStatus.setTotalTime(status.getTotalTime());
                        dmcStatus.setTotalTracks(status.getTotalTracks());
                        dmcStatus.setTrackContent(status.getTrackContent());
                        dmcStatus.setTrackContentType(status.getTrackContentType());
                        dmcStatus.setTrackType(status.getTrackType());
                        dmcStatus.setVolume(status.getVolume());
                        renderDeviceInfo.setDmcPlayerStatus(dmcStatus);
                    }
                    renderList.add(renderDeviceInfo);
                }
                DebugLog.log("[QNAP]---getDmcRenderlist() renderList size:" + renderList.size());
            }catch(Exception ex){
                DebugLog.logE(ex.toString());
            }
        }
        return renderList;
    }

    /**
     * start and limit are passed straight to the library as paging values. Never returns null. If
     * an element is not a VSMediaEntry, the cast throws, and the entries converted before it are
     * returned.
     */
    public ArrayList<VideoEntry> getDmcPlayList(String deviceId, int start, int limit, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---getDmcPlayList() mServer:" + mServer.getHost());

        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");

        ArrayList<VideoEntry> playList = new ArrayList<VideoEntry>();
        if(libVideoStation != null){
            try{
                ArrayList mediaList = libVideoStation.getPlaylistOnDMCPlayer(deviceId, start, limit, cancelController);
                for(int i=0; i<mediaList.size(); i++){
                    VideoEntry entry = new VideoEntry((VSMediaEntry) mediaList.get(i));
                    playList.add(entry);
                }
                DebugLog.log("[QNAP]---getDmcPlayList() playList size:" + mediaList.size());
            }catch(Exception ex){
                DebugLog.logE(ex.toString());
            }
        }
        return playList;
    }

    /**
     * Returns 0 on success and also when the renderer is not found. Returns -1 on any other
     * exception. Also returns 0 with playbackStatus untouched when there is no VideoStation
     * object. playbackStatus receives the new status only after every field has been copied.
     */
    public int getDmcPlaybackStatus(String deviceId, QCL_DmcPlayerStatus playbackStatus, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---getDmcPlaybackStatus()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        mRet = 0;

        QCL_DmcPlayerStatus status = new QCL_DmcPlayerStatus();

        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try{
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                VSDMCPlayerStatusEntry playbackStatusEntry = libVideoStation.getPlayerStatusOnDMCPlayer(device, cancelController);
                status.setStatus("0");
                status.setAppType(playbackStatusEntry.getAppType());
                status.setCurrTime(playbackStatusEntry.getCurrentTime());
                status.setCurrTrack(playbackStatusEntry.getCurrTrack());
                status.setDeviceName(playbackStatusEntry.getDeviceName());
                status.setMute(playbackStatusEntry.isMute()? "on":"off");
                switch (playbackStatusEntry.getPlayerState()){
                    case 0:
                        status.setPlayerState("play");
                        break;
                    case 1:
                        status.setPlayerState("stop");
                        break;
                    case 2:
                        status.setPlayerState("pause");
                        break;
                }
                status.setPlayerType(playbackStatusEntry.getPlayerType());
                status.setPlayListOwner(playbackStatusEntry.getPlaylistOwner());
                status.setPlayListTag(playbackStatusEntry.getPlaylistTag());
                status.setPlaylistTitle(playbackStatusEntry.getPlaylistTitle());
                // Keeps the device's current playlist title so later add, remove and reorder calls
                // target the playlist actually playing.
                dmcPlaylistTitle = playbackStatusEntry.getPlaylistTitle();
                switch(playbackStatusEntry.getPlayMode()){
                    case 0:
                        status.setPlayMode("normal");
                        break;
                    case 1:
                        status.setPlayMode("repeat");
                        break;
                }

                status.setTotalTime(playbackStatusEntry.getTotalTime());
                status.setTotalTracks(playbackStatusEntry.getTotalTracks());
                status.setTrackContent(playbackStatusEntry.getTrackContent());
                status.setTrackContentType(playbackStatusEntry.getTrackContentType());
                status.setTrackType(playbackStatusEntry.getTrackType());
                status.setVolume(playbackStatusEntry.getVolume());
                // Subtitle paths are reduced to their file name. A null or empty path leaves the
                // field unset.
                if(playbackStatusEntry.getCurrentExtSubtitle() != null && !(playbackStatusEntry.getCurrentExtSubtitle().isEmpty())){
                    status.setCurrentExtSubtitle(CommonResource.getFileName(playbackStatusEntry.getCurrentExtSubtitle()));
                }
                if(playbackStatusEntry.getCurrentAutoSubtitle() != null && !(playbackStatusEntry.getCurrentAutoSubtitle().isEmpty())){
                    status.setCurrentAutoSubtitle(CommonResource.getFileName(playbackStatusEntry.getCurrentAutoSubtitle()));
                }
                status.setSubtitleSize(playbackStatusEntry.getSubtitleSize());
                status.setSubtitleColor(playbackStatusEntry.getSubtitleColor());
                status.setSubtitleEncoding(playbackStatusEntry.getSubtitleEncoding());
                status.setSubtitleSeek(playbackStatusEntry.getSubtitleSeek());

                playbackStatus.setDmcPlayerStatus(status);
            }catch (QtsHttpRenderNotFoundException ex){
                DebugLog.logE(ex.toString());
                status.setStatus("-4");

                mRet = 0;
            }catch(Exception ex){
                DebugLog.logE(ex.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    public int getDmcPlayErrorOnAirplay() {
        return dmcPlayErrorOnAirplay;
    }

    /**
     * Returns true only when the playlist was created. The returned title is then kept for later
     * playlist edits. When there is no VideoStation object, it returns false and neither the title
     * nor the AirPlay error code changes.
     */
    public boolean dmcPlay(String deviceId, ArrayList<VideoEntry> playList, int startIndex, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI dmcPlay()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");

        if(libVideoStation != null){
            try {
                // Cleared before each attempt so getDmcPlayErrorOnAirplay reports only this call's
                // outcome.
                dmcPlayErrorOnAirplay = -1;
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                // ArrayList.clone makes a shallow copy. Later additions or removals in the
                // caller's list do not change the list handed to the library, but the VideoEntry
                // objects are shared.
                dmcPlaylistTitle = libVideoStation.createPlaylistOnDMCPlayer(device, (ArrayList)playList.clone(), startIndex, cancelController);
            } catch(QtsHttpPlayOnAirplayException ex){
                // The error code is kept for getDmcPlayErrorOnAirplay, since the boolean return
                // alone cannot say why AirPlay failed.
                dmcPlayErrorOnAirplay = ex.getErrorCode();
                return false;
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the AirPlay device to display its passcode. Returns true when the request returned
     * without an exception.
     */
    public boolean dmcShowPasswordOnAirplay(String deviceId, QtsHttpCancelController cancelController){
        DebugLog.log("[QNAP]---VideoStationAPI dmcShowPasswordOnAirplay()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                libVideoStation.showPasscodeOnAirPlay(device, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the verify call returned without throwing. Any exception, whatever
     * its cause, yields false.
     */
    public boolean dmcVerifyPasswordOnAirplay(String deviceId, String code, QtsHttpCancelController cancelController) {
        DebugLog.log("[QNAP]---VideoStationAPI dmcVerifyPasswordOnAirplay()");
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                VSDMCEntry device = new VSDMCEntry();
                device.setDeviceID(deviceId);
                libVideoStation.verifyPasscodeOnAirPlay(device, code, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean addDmcPlaylistItem(ArrayList<VideoEntry> playList, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI addDmcPlaylistItem()");

        // Needs a playlist title from an earlier dmcPlay or getDmcPlaybackStatus and at least one
        // entry. These are checked before any session is acquired.
        if(dmcPlaylistTitle == null || dmcPlaylistTitle.isEmpty() || playList == null || playList.size() <= 0){
            DebugLog.log("[QNAP]---VideoStationAPI addDmcPlaylistItem() parameter failed");
            return false;
        }
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                // A shallow copy is passed, as in dmcPlay.
                libVideoStation.addPlaylistItemOnDMCPlayer(dmcPlaylistTitle, (ArrayList)playList.clone(), cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Item id 0 is accepted. Only negative ids are rejected.
     */
    public boolean removeDmcPlaylistItem(int playListItemId, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI removeDmcPlaylistItem()");
        if(dmcPlaylistTitle == null || dmcPlaylistTitle.isEmpty() || playListItemId < 0){
            DebugLog.log("[QNAP]---VideoStationAPI removeDmcPlaylistItem() parameter failed");
            return false;
        }
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.removePlaylistItemOnDMCPlayer(dmcPlaylistTitle, playListItemId, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only the indices are checked before the request; the playlist title is passed as it stands.
     */
    public boolean reorderDmcPlaylistItem(int oldIndex, int newIndex, QtsHttpCancelController cancelController)
    {
        DebugLog.log("[QNAP]---VideoStationAPI reorderPlaylistItemOnDMCPlayer()");
        if(oldIndex < 0 || newIndex < 0){
            DebugLog.log("[QNAP]---VideoStationAPI reorderDmcPlaylistItem() parameter failed");
            return false;
        }
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        VideoStation libVideoStation = (VideoStation) session.getExtraInfo("VideoStation");
        if(libVideoStation != null){
            try {
                libVideoStation.reorderPlaylistItemOnDMCPlayer(dmcPlaylistTitle, oldIndex, newIndex, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
}
