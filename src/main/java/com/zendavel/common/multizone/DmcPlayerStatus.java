/*
 * Carries one player's reported status as a flat set of twenty string fields, each starting as an
 * empty string, so a field that was never set reads as "" rather than null. RenderDeviceInfo holds
 * one of these per renderer. setDmcPlayerStatus updates an instance in place, so anyone holding a
 * reference to it sees the new values. Times, track counts and volume stay as text, and callers
 * must parse them.
 */
package com.zendavel.common.multizone;

public class DmcPlayerStatus {
    private String appType = "";
    /**
     * Stored as text. Nothing here parses or compares currTime with totalTime, so a value past
     * totalTime is kept as given.
     */
    private String currTime = "";
    /**
     * currTrack and totalTracks are independent strings, and no check keeps currTrack within
     * totalTracks.
     */
    private String currTrack = "";
    private String deviceName = "";
    private String mute = "";
    private String msg = "";
    private String playMode = "";
    private String playerState = "";
    private String playerType = "";
    private String playlistTitle = "";
    /**
     * Repeat mode is text here, while MusicRemotePlaybackStatus holds it as an int, so moving a
     * value between them needs a conversion.
     */
    private String repeatMode = "";
    private String status = "";
    private String totalTime = "";
    private String totalTracks = "";
    private String trackContent = "";
    private String trackContentType = "";
    private String trackType = "";
    /**
     * The volume is kept in text form, unlike MusicRemotePlaybackStatus, which keeps volume as an
     * int.
     */
    private String volume = "";
    private String playListOwner = "";
    private String playListTag = "";

    /**
     * Copies all twenty fields from one, field by field. Strings are immutable, so later setter
     * calls on one leave this copy unchanged. A field added to the class must also be added here,
     * or copies keep its old value. A null argument throws NullPointerException at the first read.
     */
    public void setDmcPlayerStatus(DmcPlayerStatus one) {
        this.status = one.status;
        this.deviceName = one.deviceName;
        this.playerType = one.playerType;
        this.playerState = one.playerState;
        this.playMode = one.playMode;
        this.playlistTitle = one.playlistTitle;
        this.appType = one.appType;
        this.trackType = one.trackType;
        this.trackContentType = one.trackContentType;
        this.trackContent = one.trackContent;
        this.currTrack = one.currTrack;
        this.totalTracks = one.totalTracks;
        this.currTime = one.currTime;
        this.totalTime = one.totalTime;
        this.volume = one.volume;
        this.repeatMode = one.repeatMode;
        this.msg = one.msg;
        this.mute = one.mute;
        this.playListOwner = one.playListOwner;
        this.playListTag = one.playListTag;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Like every setter here, this stores the argument unchecked. Passing null replaces the
     * empty-string default, and later getters then return null.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * This class does not extend BaseMultizoneInfo, so this name is not mirrored into any base
     * record.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPlayerType() {
        return this.playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getPlayerState() {
        return this.playerState;
    }

    public void setPlayerState(String playerState) {
        this.playerState = playerState;
    }

    public String getPlayMode() {
        return this.playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getPlaylistTitle() {
        return this.playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public String getAppType() {
        return this.appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getTrackType() {
        return this.trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackContentType() {
        return this.trackContentType;
    }

    public void setTrackContentType(String trackContentType) {
        this.trackContentType = trackContentType;
    }

    public String getTrackContent() {
        return this.trackContent;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }

    public String getCurrTrack() {
        return this.currTrack;
    }

    public void setCurrTrack(String currTrack) {
        this.currTrack = currTrack;
    }

    public String getTotalTracks() {
        return this.totalTracks;
    }

    public void setTotalTracks(String totalTracks) {
        this.totalTracks = totalTracks;
    }

    public String getCurrTime() {
        return this.currTime;
    }

    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }

    public String getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getVolume() {
        return this.volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRepeatMode() {
        return this.repeatMode;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMute() {
        return this.mute;
    }

    public void setMute(String mute) {
        this.mute = mute;
    }

    public String getPlayListOwner() {
        return this.playListOwner;
    }

    public void setPlayListOwner(String playListOwner) {
        this.playListOwner = playListOwner;
    }

    public String getPlayListTag() {
        return this.playListTag;
    }

    public void setPlayListTag(String playListTag) {
        this.playListTag = playListTag;
    }
}
