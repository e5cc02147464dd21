package com.lanmetro.base.ui.vrwidget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The 360° video view: a MediaPlayer drawing on a TextureView, which shows the frame flat (the
 * sphere projection and the headset view need Google VR's native renderer, which does not run
 * here). It tells its listener when a video is loaded, fails, draws a frame, ends, is tapped, and
 * when the cardboard display mode is switched.
 */
public class VideoVRView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoVRView";
    /** loadVideo formats and input types, as the VR widget numbers them. */
    public static final int FORMAT_DEFAULT = 1;
    public static final int FORMAT_HLS = 2;
    public static final int TYPE_MONO = 1;
    /** onVideoVRDisplayModeChanged modes. */
    public static final int DISPLAY_MODE_EMBEDDED = 0;
    public static final int DISPLAY_MODE_CARDBOARD = 1;

    public interface OnVideoVRListener {
        void onVideoVRLoadSuccess();
        void onVideoVRLoadError(String error);
        void onVideoVRClick();
        void onVideoVRDisplayModeChanged(int mode);
        void onVideoVRNewFrame();
        void onVideoVRCompletion();
    }

    private OnVideoVRListener mListener;
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    private boolean mRendering = true;
    private boolean mCardboardMode;

    public VideoVRView(Context context) {
        this(context, null);
    }

    public VideoVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onVideoVRClick();
            }
        });
    }

    public void setOnVideoVRListener(OnVideoVRListener listener) {
        mListener = listener;
    }

    public void loadVideo(String url) {
        loadVideo(url, FORMAT_DEFAULT, TYPE_MONO);
    }

    /** Plays url from its start once loaded. MediaPlayer reads HLS and plain files alike. */
    public void loadVideo(String url, int format, int inputType) {
        shutdown();
        mPlayer = new MediaPlayer();
        if (mSurface != null) mPlayer.setSurface(mSurface);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mRendering) mp.start();
                if (mListener != null) mListener.onVideoVRLoadSuccess();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) mListener.onVideoVRLoadError("MediaPlayer error " + what + "/" + extra);
                return true;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) mListener.onVideoVRCompletion();
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "load " + url + " (format " + format + ", type " + inputType + "): " + e);
            if (mListener != null) mListener.onVideoVRLoadError(String.valueOf(e.getMessage()));
        }
    }

    public void playVideo() {
        if (mPrepared) mPlayer.start();
    }

    public void pauseVideo() {
        if (mPrepared) mPlayer.pause();
    }

    public void seekTo(long position) {
        if (mPrepared) mPlayer.seekTo((int) position);
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /** Leaving the screen: playback pauses and frames are no longer reported. */
    public void pauseRendering() {
        mRendering = false;
        pauseVideo();
    }

    public void resumeRendering() {
        mRendering = true;
    }

    public void shutdown() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mPrepared = false;
    }

    public void enableCardboardMode(boolean enable) {
        if (enable == mCardboardMode) return;
        mCardboardMode = enable;
        if (mListener != null) mListener.onVideoVRDisplayModeChanged(enable ? DISPLAY_MODE_CARDBOARD : DISPLAY_MODE_EMBEDDED);
    }

    public boolean isCardboardMode() {
        return mCardboardMode;
    }

    /** A headset view follows the head, so it needs a gyroscope. */
    public boolean isCardboardSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) mPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (mRendering && mListener != null) mListener.onVideoVRNewFrame();
    }
}
