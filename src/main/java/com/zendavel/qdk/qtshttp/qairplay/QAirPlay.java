/*
 * Maps an AirPlay-style API onto VideoStation's DMC renderer calls. Each public method takes a
 * plain device id, and device() wraps it into a bare VSDMCEntry, so every call addresses a device
 * by its id alone. Status reads go to the player first; getPlayListStatus then fetches the
 * playlist under the title that status reports. addMediaListToPlayList and playPlayList chain
 * several requests in a fixed order. All of them assume a non-null VideoStation; only isLogin
 * guards against null.
 */
package com.zendavel.qdk.qtshttp.qairplay;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCPlayerStatusEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;

import java.util.ArrayList;

/**
 * AirPlay devices as the NAS drives them: its renderer list, less the devices of other kinds, and each device's
 * playlist and play state, through the video station's renderer requests. A playlist is named by its title.
 */
public class QAirPlay {
    /**
     * The device type is lowercased before the substring test, so this lowercase constant matches
     * types such as "AirPlay" or "AIRPLAY-TV".
     */
    private static final String TYPE_AIRPLAY = "airplay";
    /**
     * Indexed by the player's numeric state: 0 gives "play", 1 "stop" and 2 "pause". The order of
     * this array is what state() relies on.
     */
    private static final String[] STATES = {"play", "stop", "pause"};
    private final VideoStation mVideoStation;

    public QAirPlay(VideoStation videoStation) {
        mVideoStation = videoStation;
    }

    /**
     * Returns false for a missing VideoStation instead of failing on null.
     */
    public boolean isLogin() {
        return mVideoStation != null && mVideoStation.isLogin();
    }

    public ArrayList<Device> getDeviceList(QtsHttpCancelController cancel) throws Exception {
        ArrayList<Device> list = new ArrayList<>();
        // Fetches the NAS's full renderer list on every call and filters it locally. No results
        // are cached.
        for (VSDMCEntry entry : mVideoStation.getDMCRemoteDeviceList(cancel)) {
            if (entry.getDeviceType().toLowerCase().contains(TYPE_AIRPLAY)) {
                // The entry has no protocol version to copy here, so it is passed as "".
                list.add(new Device(entry.getDeviceID(), entry.getDeviceName(), entry.getMac(), entry.getModel(), "", entry.getDeviceType()));
            }
        }
        return list;
    }

    public DeviceStatus getDeviceStatus(String deviceId, QtsHttpCancelController cancel) throws Exception {
        // Each call makes a new status request. The returned DeviceStatus does not update
        // afterwards.
        VSDMCPlayerStatusEntry status = mVideoStation.getPlayerStatusOnDMCPlayer(device(deviceId), cancel);
        return new DeviceStatus(status.getCurrTrack(), status.getPlaylistTitle(), state(status));
    }

    public PlayListStatus getPlayListStatus(String deviceId, QtsHttpCancelController cancel) throws Exception {
        VSDMCPlayerStatusEntry status = mVideoStation.getPlayerStatusOnDMCPlayer(device(deviceId), cancel);
        ArrayList<PlayItem> items = new ArrayList<>();
        // With an empty title, no playlist request is made and the result holds an empty list.
        if (!status.getPlaylistTitle().isEmpty()) {
            for (VSMediaEntry entry : mVideoStation.getPlaylistOnDMCPlayer(status.getPlaylistTitle(), 0, 0, cancel)) {
                // Each server entry becomes a PlayItem that keeps only its media id, in the same
                // order.
                items.add(new PlayItem(entry.getMediaId()));
            }
        }
        return new PlayListStatus(items, status.getPlaylistTitle(), state(status));
    }

    /** Makes the videos the device's playlist, playing from the first when isPlay, else paused there. */
    public PlayListStatus addMediaListToPlayList(String deviceId, ArrayList<MediaItem> mediaItems, boolean isPlay, QtsHttpCancelController cancel) throws Exception {
        VSDMCEntry device = device(deviceId);
        // The playlist is created before the optional pause, so the pause acts on the new
        // playlist.
        mVideoStation.createPlaylistOnDMCPlayer(device, mediaItems, 0, cancel);
        if (!isPlay) {
            mVideoStation.pauseOnDMCPlayer(device, cancel);
        }
        // Reads the state back from the device, which costs one status request and, if a title is
        // set, one playlist request.
        return getPlayListStatus(deviceId, cancel);
    }

    /** Plays the playlist named plMd5 from the video mediaId. */
    public void playPlayList(String deviceId, String mediaId, String plMd5, QtsHttpCancelController cancel) throws Exception {
        // Fetches the playlist to turn mediaId into a position, because the jump call takes an
        // index.
        ArrayList<VSMediaEntry> playlist = mVideoStation.getPlaylistOnDMCPlayer(plMd5, 0, 0, cancel);
        for (int i = 0; i < playlist.size(); i++) {
            // The first match wins, so with duplicate ids the later copies can never be jumped to.
            if (playlist.get(i).getMediaId().equals(mediaId)) {
                // For example, with playlist ids [a, b, c] and mediaId b, the device jumps to
                // index 1.
                mVideoStation.jumpToMediaOnDMCPlayer(device(deviceId), i, cancel);
                return;
            }
        }
        // Thrown when mediaId is not in the list, which includes an empty playlist. This is an
        // unchecked exception, not a QtsHttpException.
        throw new IllegalArgumentException("No " + mediaId + " in playlist " + plMd5);
    }

    public void pause(String deviceId, QtsHttpCancelController cancel) throws Exception {
        mVideoStation.pauseOnDMCPlayer(device(deviceId), cancel);
    }

    public void resume(String deviceId, QtsHttpCancelController cancel) throws Exception {
        mVideoStation.playOnDMCPlayer(device(deviceId), cancel);
    }

    public void stop(String deviceId, QtsHttpCancelController cancel) throws Exception {
        mVideoStation.stopOnDMCPlayer(device(deviceId), cancel);
    }

    /**
     * Builds a new entry with only the id set. The DMC calls in this class receive nothing else
     * about the device.
     */
    private static VSDMCEntry device(String deviceId) {
        VSDMCEntry device = new VSDMCEntry();
        device.setDeviceID(deviceId);
        return device;
    }

    private static String state(VSDMCPlayerStatusEntry status) {
        int state = status.getPlayerState();
        // Out-of-range states such as -1 or 3 give "" instead of throwing.
        return state >= 0 && state < STATES.length ? STATES[state] : "";
    }
}
