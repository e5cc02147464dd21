/*
 * Wraps a remote playback service reached through QtsHttpServer. login builds the connection and
 * stores the resulting QAirPlay handle in a static field, and every other call goes through that
 * handle. Each of those calls returns an empty default or false when login has not set the handle
 * or the call throws. Playlist state is also static: getPlayListStatus rebuilds an ID-to-index
 * map, updatePlaylistInfo copies the same response into mPlaylist, and previous and next combine
 * both with the device's current item to pick a neighbour to play. Because these fields are
 * static, every instance and caller shares one handle and one playlist.
 */
package com.zendavel.qvideo.qairplay;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.qairplay.Device;
import com.zendavel.qdk.qtshttp.qairplay.DeviceStatus;
import com.zendavel.qdk.qtshttp.qairplay.MediaItem;
import com.zendavel.qdk.qtshttp.qairplay.PlayItem;
import com.zendavel.qdk.qtshttp.qairplay.PlayListStatus;
import com.zendavel.qdk.qtshttp.qairplay.QAirPlay;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QAirPlayController {
    private Context mContext;
    private QtsHttpServer mHttpServer;

    /**
     * Static, so one login serves all controllers; it stays null until login reaches openQAirPlay,
     * and every later method tests it before use.
     */
    private static QAirPlay mQAirPlay = null;
    private static VideoStationAPI mVideoStationAPI = null;
    /**
     * Holds the key "pl_md5" mapped to the playlist's md5 string, plus each play item's ID mapped
     * to its Integer position; it is rebuilt on every getPlayListStatus call.
     */
    private static HashMap<String, Object> mPlaylistItemIDMap = new HashMap<>();

    /**
     * Public and static; getCurrentAirPlayList hands out this same object, so callers see each
     * later refresh by updatePlaylistInfo.
     */
    public static ArrayList<PlayItem> mPlaylist = new ArrayList<>();

    public QAirPlayController(Context context) {
        mContext = context;
    }

    public boolean login(QCL_Session qclSession, QtsHttpCancelController cancelCtrl) {
        boolean isSSL = false;
        boolean ret = false;

        String serverHost = qclSession.getServerHost();
        String userName = qclSession.getUsername();
        String password = qclSession.getPassword();

        String httpSSL = qclSession.getSSL();
        isSSL = (httpSSL.equals("https://")) ? true : false;

        QtsHttpServerInfo servInfo = new QtsHttpServerInfo(serverHost, userName, password, isSSL, "");

        try {
            mHttpServer = new QtsHttpServer(servInfo, mContext);
            if (isSSL) {
                mHttpServer.setQAirPlayPortNum(8081);
            } else {
                mHttpServer.setQAirPlayPortNum(80);
            }
            mHttpServer.setTimeout(12000);
            mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_QAIRPLAY, cancelCtrl);
            // The handle is stored before isLogin is checked, so it stays set even when the login
            // result is false.
            mQAirPlay = (QAirPlay) mHttpServer.openQAirPlay();
            ret = mQAirPlay.isLogin();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building the server, logging in or opening the handle makes the
            // result false.
            return false;
        }

        return ret;
    }

    public ArrayList<Device> getDeviceList(QtsHttpCancelController cancelCtrl) {
        // Starts as an empty list, so callers get an empty result rather than null when there is
        // no handle or the request throws.
        ArrayList<Device> deviceList = new ArrayList<>();

        try {
            if (mQAirPlay != null) {
                deviceList = mQAirPlay.getDeviceList(cancelCtrl);
                DebugLog.log("[QNAP]---Device number: " + deviceList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    public DeviceStatus getDeviceStatus(String deviceID, QtsHttpCancelController cancelCtrl) {
        // A freshly constructed DeviceStatus is returned when there is no handle or the request
        // throws.
        DeviceStatus deviceStatus = new DeviceStatus();
        try {
            if (mQAirPlay != null) {
                deviceStatus = mQAirPlay.getDeviceStatus(deviceID, cancelCtrl);
                DebugLog.log("[QNAP]---Device status: " + deviceStatus.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceStatus;
    }

    public PlayListStatus getPlayListStatus(String deviceID, QtsHttpCancelController cancelCtrl) {
        PlayListStatus deviceListStatus = new PlayListStatus();
        // Cleared before the request, so after a failure, or without a handle, the map is empty
        // and previous and next find no index.
        mPlaylistItemIDMap.clear();
        try {
            if (mQAirPlay != null) {
                deviceListStatus = mQAirPlay.getPlayListStatus(deviceID, cancelCtrl);
                DebugLog.log("[QNAP]---Device status: " + deviceListStatus.getStatus());
                String pl_md5 = deviceListStatus.getPlMd5();

                mPlaylistItemIDMap.put("pl_md5", pl_md5);

                ArrayList<PlayItem> playList = deviceListStatus.getMediaItems();
                // Positions follow the returned order: items with IDs a, b and c map to 0, 1 and
                // 2.
                for (int index = 0; index < playList.size(); index++) {
                    String playItemID = (playList.get(index)).getID();
                    mPlaylistItemIDMap.put(playItemID, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceListStatus;
    }

    public PlayListStatus addMediaListToPlayList(String deviceID, ArrayList<MediaItem> mediaItemList, boolean isPlay, QtsHttpCancelController cancelCtrl) {
        PlayListStatus playListStatus = new PlayListStatus();

        try {
            if (mQAirPlay != null) {
                playListStatus = mQAirPlay.addMediaListToPlayList(deviceID, mediaItemList, isPlay, cancelCtrl);
                DebugLog.log("[QNAP]---Device playlist status: " + playListStatus.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playListStatus;
    }

    /**
     * Returns true only when the remote call returns without throwing, and false when no handle
     * exists or the call throws.
     */
    public boolean playPlayList(String deviceID, String mediaID, String pl_md5, QtsHttpCancelController cancelCtrl) {
        boolean ret = false;
        if (mQAirPlay != null) {
            try {
                mQAirPlay.playPlayList(deviceID, mediaID, pl_md5, cancelCtrl);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Follows the same rule as playPlayList; pause, resume and stop differ only in which remote
     * call they make.
     */
    public boolean pause(String deviceID, QtsHttpCancelController cancelCtrl) {
        boolean ret = false;
        if (mQAirPlay != null) {

            try {
                mQAirPlay.pause(deviceID, cancelCtrl);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean resume(String deviceID, QtsHttpCancelController cancelCtrl) {
        boolean ret = false;

        if (mQAirPlay != null) {
            try {
                mQAirPlay.resume(deviceID, cancelCtrl);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }

    public boolean stop(String deviceID, QtsHttpCancelController cancelCtrl) {
        boolean ret = false;

        if (mQAirPlay != null) {
            try {
                mQAirPlay.stop(deviceID, cancelCtrl);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }

        return ret;
    }

    private void updatePlaylistInfo(String deviceID) {
        // Passes no cancel controller. Because getPlayListStatus fills the index map from this
        // same response, mPlaylist positions and map indices line up.
        PlayListStatus playListStatus = getPlayListStatus(deviceID, null);
        ArrayList<PlayItem> playList = playListStatus.getMediaItems();

        // Cleared and refilled in place rather than replaced, so references obtained from
        // getCurrentAirPlayList stay current.
        mPlaylist.clear();
        mPlaylist.addAll(playList);
    }

    public boolean previous(String deviceID, QtsHttpCancelController cancelCtrl) {
        // Refreshes the list and index map first, then asks the device which item is current.
        updatePlaylistInfo(deviceID);
        int itemIndex = -1;

        DeviceStatus deviceStatus = getDeviceStatus(deviceID, cancelCtrl);
        // The md5 sent with the play request comes from the device status, not from the playlist
        // response.
        String pl_md5 = deviceStatus.getPlMd5();

        if (mPlaylist.size() > 0) {
            String currItemID = deviceStatus.getCurrentItem();

            Object indexValue = mPlaylistItemIDMap.get(currItemID);
            // Fails when the current ID is missing from the map; the instanceof test also keeps
            // the String stored under "pl_md5" from being cast.
            if (!(indexValue instanceof Integer)) return false;
            itemIndex = (Integer) indexValue;

            // At the first item there is nothing earlier to play; otherwise, with a current index
            // of 2, the item at index 1 is played.
            if (itemIndex == 0) return false;

            return playPlayList(deviceID, mPlaylist.get(itemIndex - 1).getID(), pl_md5, cancelCtrl);
        }

        return false;
    }

    public boolean next(String deviceID, QtsHttpCancelController cancelCtrl) {
        updatePlaylistInfo(deviceID);
        int itemIndex = -1;

        DeviceStatus deviceStatus = getDeviceStatus(deviceID, cancelCtrl);
        String pl_md5 = deviceStatus.getPlMd5();

        if (mPlaylist.size() > 0) {
            String currItemID = deviceStatus.getCurrentItem();

            Object indexValue = mPlaylistItemIDMap.get(currItemID);
            if (!(indexValue instanceof Integer)) return false;
            itemIndex = (Integer) indexValue;

            // With three items, a current index of 2 is the last and returns false, while a
            // current index of 1 plays the item at index 2.
            if (itemIndex == (mPlaylist.size() - 1)) return false;

            return playPlayList(deviceID, mPlaylist.get(itemIndex + 1).getID(), pl_md5, cancelCtrl);
        }

        return false;
    }

    public static ArrayList<PlayItem> getCurrentAirPlayList() {
        return mPlaylist;
    }
}
