package com.zendavel.qvideo.player.nativeplayer;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import com.zendavel.media.R;

/**
 * The native player's controls: Android's MediaController (play/pause, seek bar, previous and
 * next when given), plus the speed, aspect ratio and quality the player passes on to its
 * VideoViewCustom. In mini mode, and before the video is opened, it stays hidden.
 */
public class MediaControllerCustom extends MediaController {

    public interface ChangeAspectRatioListener {
        void onChangeAspectRatio(String ratio);
    }

    public interface VideoQualitySelectListener {
        void onSelectQualityItem(int qualityIndex);
    }

    private MediaPlayerControl mPlayer;
    private View.OnClickListener mPrevListener, mNextListener;
    private ChangeAspectRatioListener mChangeAspectRatioListener;
    private VideoQualitySelectListener mQualitySelectListener;
    private String[] mQualityList;
    private int mQualityIndex;
    private boolean mMiniMode;

    public MediaControllerCustom(Context context) {
        super(context);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        mPlayer = player;
    }

    @Override
    public void show(int timeout) {
        // Until the VideoView has a player for it, the controls have nothing to show.
        if (mMiniMode || mPlayer == null) return;
        super.show(timeout);
    }

    public void setMiniMode(boolean miniMode) {
        mMiniMode = miniMode;
        if (miniMode) hide();
    }

    public void setTitle(String title) {
        setContentDescription(title);
    }

    /** A null listener hides that button. */
    public void setPreviousBtnStatus(View.OnClickListener listener) {
        mPrevListener = listener;
        setPrevNextListeners(mNextListener, mPrevListener);
    }

    public void setNextBtnStatus(View.OnClickListener listener) {
        mNextListener = listener;
        setPrevNextListeners(mNextListener, mPrevListener);
    }

    public void doPauseResume() {
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        show();
    }

    public void setVideoQualitySelectListener(VideoQualitySelectListener listener, String[] qualityList) {
        mQualitySelectListener = listener;
        mQualityList = qualityList;
    }

    public void setQualityIndex(int qualityIndex) {
        mQualityIndex = qualityIndex;
    }

    public void setChangeAspectRatioListener(ChangeAspectRatioListener listener) {
        mChangeAspectRatioListener = listener;
    }

    public void updateSpeed(int speedType, float rate) {
        if (mPlayer instanceof VideoViewCustom) {
            ((VideoViewCustom) mPlayer).setSpeed(rate);
        }
    }

    /** 0 best fit, 1 fill, 2 16:9, 3 4:3; the listener is told the ratio's name. */
    public void updateAspectRatio(int ratio) {
        String[] names = getResources().getStringArray(R.array.player_aspect_ratios);
        if (ratio < 0 || ratio >= names.length) return;
        if (mPlayer instanceof VideoViewCustom) {
            ((VideoViewCustom) mPlayer).setAspectRatio(ratio);
        }
        if (mChangeAspectRatioListener != null) {
            mChangeAspectRatioListener.onChangeAspectRatio(names[ratio]);
        }
    }

    /** Places the controls again over the anchor, e.g. after the player was resized. */
    public void updateControlBarPos() {
        if (isShowing()) show();
    }
}
