/*
 * Turns one video entry and one quality choice into a playable stream. process() fills the
 * VideoInfo's URL, and for remote files its paths as well. Unless enableStreamProcess(false) was
 * called, it then passes everything to VideoPlayBackUtil.checkHDResolution with the play mode. The
 * VideoInfo is held by reference, so a caller reads the filled URL through getVideoInfo() after
 * process().
 */
package com.zendavel.qvideo.videoplaybackprocess;

import android.app.Activity;

import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * One quality choice of one video: process() works out the stream address of its VideoInfo and,
 * unless the stream process was turned off, carries the video on through VideoPlayBackUtil's
 * player and warning steps.
 */
public class VideoPlaybackProcess {
    private Activity mActivity;
    private QCL_Session mSession;
    private VideoEntry mVideoEntry;
    private VideoInfo mVideoInfo;
    /**
     * Streaming unless the five-argument constructor sets another mode.
     */
    private int mPlayMode = VideoPlayBackUtil.PLAY_STREAMING;
    private boolean mStreamProcess = true;

    public VideoPlaybackProcess(Activity activity, QCL_Session session, VideoEntry videoEntry, VideoInfo videoInfo) {
        mActivity = activity;
        mSession = session;
        mVideoEntry = videoEntry;
        mVideoInfo = videoInfo;
    }

    public VideoPlaybackProcess(Activity activity, QCL_Session session, VideoEntry videoEntry, VideoInfo videoInfo, int playMode) {
        this(activity, session, videoEntry, videoInfo);
        mPlayMode = playMode;
    }

    public void enableStreamProcess(boolean enable) {
        mStreamProcess = enable;
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public void process() {
        // Local files play straight from the entry's play URL; their file path and real path keep
        // their previous values.
        if (mVideoEntry.isLocalFile()) {
            mVideoInfo.setMediaURL(mVideoEntry.getPlayUrl());
        } else {
            int resolution = mVideoInfo.getResolution();
            // Code 6 uses its own original-quality transcode string; every other code is mapped by
            // SystemConfig.
            String resolutionString = resolution == 6 ? SystemConfig.VIDEO_RESOLUTION_STRING_ORIGINAL_RTT
                    : SystemConfig.getVideoPlaybackResolutionString(resolution);
            mVideoInfo.setMediaURL(VideoPlayBackUtil.convertPlayUrl(mSession, mVideoEntry, resolutionString, mVideoInfo.isRealTimeTranscode()));
            mVideoInfo.setFilePath(mVideoEntry.getPrefix() + mVideoEntry.getFilename());
            // A null real path is stored as an empty string, so the field never holds null here.
            mVideoInfo.setFileRealPath(mVideoEntry.getRealPath() == null ? "" : mVideoEntry.getRealPath());
        }
        if (mStreamProcess) {
            VideoPlayBackUtil.checkHDResolution(mActivity, mSession, mVideoEntry, mVideoInfo, mPlayMode);
        }
    }
}
