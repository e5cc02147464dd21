package com.zendavel.qvideo.player.nativeplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.zendavel.media.IPlayerCallback;

/**
 * The native player's VideoView. Besides the listeners its owner sets, it tells the player
 * callback when playback starts, pauses and ends, keeps the screen on while playing, and applies
 * the speed and aspect ratio the media controller chooses.
 */
public class VideoViewCustom extends VideoView {
    private static final String TAG = "VideoViewCustom";
    private IPlayerCallback mPlayerCb;
    private Activity mActivity;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private float mSpeed = 1f;
    private boolean mSeekLocked;

    public VideoViewCustom(Context context) {
        super(context);
        init();
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                setSpeed(mSpeed);
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                keepScreenOn(false);
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
                if (mPlayerCb != null) mPlayerCb.onPlayerEnd();
            }
        });
    }

    public void setPlayerCb(IPlayerCallback playerCb) {
        mPlayerCb = playerCb;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /** serverId names the NAS the stream comes from; the address itself is all MediaPlayer needs. */
    public void setVideoURI(Uri uri, String serverId) {
        mMediaPlayer = null;
        Log.i(TAG, "play " + uri + " from server " + serverId);
        setVideoURI(uri);
    }

    @Override
    public void start() {
        super.start();
        keepScreenOn(true);
        // Before preparing, the start is reported when the prepared view starts the requested playback.
        if (mMediaPlayer != null && mPlayerCb != null) mPlayerCb.onPlayerPlay();
    }

    @Override
    public void pause() {
        super.pause();
        keepScreenOn(false);
        if (mPlayerCb != null) mPlayerCb.onPlayerPause();
    }

    private void keepScreenOn(boolean on) {
        if (mActivity == null) return;
        if (on) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Playback speed, 1 for normal; kept for the next stream too. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer == null) return;
        try {
            boolean playing = mMediaPlayer.isPlaying();
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
            if (!playing) mMediaPlayer.pause();
        } catch (Exception e) {
            Log.w(TAG, "speed " + speed + ": " + e);
        }
    }

    /** Scales the picture in its parent: 0 best fit, 1 fill, 2 16:9, 3 4:3. */
    public void setAspectRatio(int ratio) {
        View parent = (View) getParent();
        float w = getWidth(), h = getHeight();
        float sx = 1, sy = 1;
        if (parent != null && w > 0 && h > 0 && ratio != 0) {
            float tw = parent.getWidth(), th = parent.getHeight();
            if (ratio >= 2) {
                float r = ratio == 2 ? 16f / 9f : 4f / 3f;
                if (tw / th > r) tw = th * r; else th = tw / r;
            }
            sx = tw / w;
            sy = th / h;
        }
        setScaleX(sx);
        setScaleY(sy);
    }

    /** A stream that cannot seek: the controller's seek bar and skip buttons turn off. */
    public void setSeekLocked(boolean locked) {
        mSeekLocked = locked;
    }

    @Override
    public boolean canSeekBackward() {
        return !mSeekLocked && super.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return !mSeekLocked && super.canSeekForward();
    }
}
