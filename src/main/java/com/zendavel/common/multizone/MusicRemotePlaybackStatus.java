/*
 * Holds one playback state with typed fields: ints for volume, times and repeat mode, booleans for
 * playing and sound, and strings for action, paths, next track and error code. A fresh instance
 * reads as not playing, sound off, volume 50 and all times zero.
 */
package com.zendavel.common.multizone;

public class MusicRemotePlaybackStatus {
    private String action = "";
    /**
     * Volume starts at 50 rather than 0. setVolume stores any int unchecked, so -5 or 500 is kept
     * as given.
     */
    private int volume = 50;
    private String sourcePath = "";
    private String filePath = "";
    /**
     * lastPlayedTime, lastPausedTime and totalTime are independent ints, and nothing keeps either
     * position within totalTime.
     */
    private int lastPlayedTime = 0;
    private boolean soundEnabled = false;
    private String nextMusic = "";
    /**
     * Repeat mode is an int code here, while the device-info classes hold it as a string.
     */
    private int repeatMode = 0;
    private int lastPausedTime = 0;
    private int totalTime = 0;
    /**
     * This is set only through setPlaying and is not derived from action, so the two can disagree.
     */
    private boolean playing = false;
    private String errorCode = "";

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getVolume() {
        return this.volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLastPlayedTime() {
        return this.lastPlayedTime;
    }

    public void setLastPlayedTime(int lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getNextMusic() {
        return this.nextMusic;
    }

    public void setNextMusic(String nextMusic) {
        this.nextMusic = nextMusic;
    }

    public int getRepeatMode() {
        return this.repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getLastPausedTime() {
        return this.lastPausedTime;
    }

    public void setLastPausedTime(int lastPausedTime) {
        this.lastPausedTime = lastPausedTime;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
