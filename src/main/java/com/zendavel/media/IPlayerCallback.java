package com.zendavel.media;

/**
 * What a player fragment asks of its host: user actions it hands over (play, seek, quality and
 * the rest, which the host carries out itself while output goes to another device), and the
 * playback events it reports.
 */
public interface IPlayerCallback {
    void play();
    void pause();
    void stop();
    void previous();
    void next();
    void forward();
    void backward();
    void seek(long playTime);
    void changeVolumn(int volume);
    void onSelectQualityItem(int qualityIndex, long playTime);
    void onChangeSpeedRate(int speedIndex, float rate);
    void onChangeDisplayAspectRatio(int ratio);

    void onPlayerPlay();
    void onPlayerPause();
    void onPlayerStop();
    void onPlayerEnd();
    void onVideoOut();
    void encounterError();
    void handlePlayError();
    /** True when the host has shown (or suppressed) the error itself. */
    boolean showCustomError();

    void hideActionBar(boolean isHide);
    /** A layout resource for the player, or 0 for the player's own. */
    int getPlayerLayout();
    boolean hasDiffLandscapeUI();
}
