package com.zendavel.qdk.qtshttp.videostationpro;

import android.content.Context;

import com.zendavel.common.multizone.RenderDeviceInfo;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.videostation.VideoLoginInfo;

import java.util.ArrayList;

/**
 * The video station as QtsHttpServer opens it: the requests of the older VideoStation, with the
 * login answer as a VSStationInfo.
 */
public class VideoStation extends com.zendavel.qdk.qtshttp.videostation.VideoStation {
    private boolean mIsGettingListWithoutThumbIndex = false;
    private String mCuid = "";
    private String mModelName = "";
    private String mDisplayModelName = "";

    public VideoStation(QtsHttpServerInfo serverInfo, int portNum, int sslPortNum, String agentName, int timeOutMilliseconds, Context context) {
        super(serverInfo, portNum, sslPortNum, agentName, timeOutMilliseconds, context);
    }

    /**
     * The NAS identity the system login found, reported with the station information.
     */
    public void setSystemIdentity(String cuid, String modelName, String displayModelName) {
        mCuid = cuid;
        mModelName = modelName;
        mDisplayModelName = displayModelName;
    }

    public VSStationInfo getStationInformation() {
        VideoLoginInfo login = getVideoStaionLoginInfo();
        VSStationInfo info = new VSStationInfo();
        if (login != null) {
            for (java.lang.reflect.Method getter : VideoLoginInfo.class.getDeclaredMethods()) {
                if (getter.getName().startsWith("get")) {
                    try {
                        VideoLoginInfo.class.getMethod("set" + getter.getName().substring(3), getter.getReturnType())
                                .invoke(info, getter.invoke(login));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        info.setCuid(mCuid);
        info.setSystemModelName(mModelName);
        info.setDisplayModelName(mDisplayModelName);
        return info;
    }

    public boolean isGettingListWithoutThumbIndex() {
        return mIsGettingListWithoutThumbIndex;
    }

    public void setIsGettingListWithoutThumbIndex(boolean value) {
        mIsGettingListWithoutThumbIndex = value;
    }
    public VSStationInfo getStationInformation(QtsHttpCancelController cancel) {
        return getStationInformation();
    }

    public VSMediaEntry getMediaInfo(VSMediaEntry entry, QtsHttpCancelController cancel) throws Exception {
        return new VSMediaEntry(getFileInfo(entry.getMediaId(), cancel));
    }

    public long getSeekStartTime(VSMediaEntry entry, long seekTime, QtsHttpCancelController cancel) throws Exception {
        return getSeekStartTime(String.valueOf(seekTime), entry.getMediaId(), cancel);
    }

    public boolean setTitle(VSMediaEntry entry, String title, QtsHttpCancelController cancel) throws Exception {
        return setFileTitle(entry.getMediaId(), title, cancel);
    }

    public boolean setRating(VSMediaEntry entry, String rating, QtsHttpCancelController cancel) throws Exception {
        return setRating(Integer.parseInt(rating), entry.getMediaId(), cancel);
    }

    public boolean setColorLabel(VSMediaEntry entry, int color, QtsHttpCancelController cancel) throws Exception {
        return setColorLabel(color, entry.getMediaId(), cancel);
    }

    /**
     * Replaces the video's keywords.
     */
    public boolean setKeyword(VSMediaEntry entry, String keyword, QtsHttpCancelController cancel) throws Exception {
        return setFileKeyword(entry.getMediaId(), keyword, 0, cancel);
    }

    public boolean setComment(VSMediaEntry entry, String comment, QtsHttpCancelController cancel) throws Exception {
        return setFileComment(entry.getMediaId(), comment, cancel);
    }

    /**
     * Moves the videos (VSMediaEntry items) to the trash can of the public home.
     */
    @SuppressWarnings("rawtypes")
    public boolean deleteMediaToTrashCan(ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        return deleteFileToTrashCan(HOME_PUBLIC, ids(entries), cancel);
    }

    @SuppressWarnings("rawtypes")
    public boolean recoverMediaFromTrashCan(ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        return recoverFileFromTrashCan(ids(entries), cancel);
    }

    @SuppressWarnings("rawtypes")
    public boolean cleanMediaFromTrashCan(ArrayList entries, QtsHttpCancelController cancel) throws Exception {
        return deleteFileFromTrashCan(ids(entries), cancel);
    }

    public ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancel) throws Exception {
        ArrayList<VSDMCEntry> list = new ArrayList<VSDMCEntry>();
        for (RenderDeviceInfo device : getDmcRenderlist(cancel)) {
            list.add(new VSDMCEntry(device));
        }
        return list;
    }

    public VSDMCPlayerStatusEntry getPlayerStatusOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return new VSDMCPlayerStatusEntry(getDmcPlaybackStatus(device.getDeviceID(), cancel));
    }

    public boolean stopOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcStop(device.getDeviceID(), cancel);
    }

    public boolean pauseOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcPause(device.getDeviceID(), cancel);
    }

    public boolean playNextOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcNext(device.getDeviceID(), cancel);
    }

    public boolean playPreviousOnDMCPlayer(VSDMCEntry device, QtsHttpCancelController cancel) throws Exception {
        return dmcPrevious(device.getDeviceID(), cancel);
    }

    public boolean playSeekOnDMCPlayer(VSDMCEntry device, int seconds, QtsHttpCancelController cancel) throws Exception {
        return dmcSeek(device.getDeviceID(), seconds, cancel);
    }

    public boolean jumpToMediaOnDMCPlayer(VSDMCEntry device, int trackOrder, QtsHttpCancelController cancel) throws Exception {
        return dmcJump(device.getDeviceID(), String.valueOf(trackOrder), cancel);
    }

    public boolean setVolumeOnDMCPlayer(VSDMCEntry device, int volume, QtsHttpCancelController cancel) throws Exception {
        return dmcVolume(device.getDeviceID(), volume, cancel);
    }

    public boolean setPlayModeOnDMCPlayer(VSDMCEntry device, int repeatMode, QtsHttpCancelController cancel) throws Exception {
        return dmcRepeatMode(device.getDeviceID(), repeatMode, cancel);
    }

    public boolean removePlaylistOnDMCPlayer(String playlistTitle, QtsHttpCancelController cancel) throws Exception {
        return dmcRemovePlayList(playlistTitle, cancel);
    }

    @SuppressWarnings("rawtypes")
    private static String[] ids(ArrayList entries) {
        String[] ids = new String[entries.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((VSMediaEntry) entries.get(i)).getMediaId();
        }
        return ids;
    }
}
