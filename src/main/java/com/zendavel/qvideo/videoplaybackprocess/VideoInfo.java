/*
 * Holds one quality choice, a resolution code and a transcode flag fixed at construction, plus the
 * media URL and paths that VideoPlaybackProcess fills in later. It can be passed between Android
 * components as a Parcelable; the URL and paths start empty rather than null.
 */
package com.zendavel.qvideo.videoplaybackprocess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chosen quality of one video and the stream address VideoPlaybackProcess worked out for it.
 * Resolution codes: 0 original file, 1 240p, 2 360p, 3 480p, 4 720p, 5 1080p, 6 original quality.
 */
public class VideoInfo implements Parcelable {
    private int mResolution = 0;
    private boolean mRealTimeTranscode = false;
    /**
     * Stays empty until VideoPlaybackProcess.process() sets it; for local files it is the entry's
     * play URL.
     */
    private String mMediaURL = "";
    private String mFilePath = "";
    private String mFileRealPath = "";

    public VideoInfo(int resolution, boolean realTimeTranscode) {
        mResolution = resolution;
        mRealTimeTranscode = realTimeTranscode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value.
     */
    protected VideoInfo(Parcel in) {
        mResolution = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        mRealTimeTranscode = in.readByte() != 0;
        mMediaURL = in.readString();
        mFilePath = in.readString();
        mFileRealPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResolution);
        dest.writeByte((byte) (mRealTimeTranscode ? 1 : 0));
        dest.writeString(mMediaURL);
        dest.writeString(mFilePath);
        dest.writeString(mFileRealPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public int getResolution() {
        return mResolution;
    }

    public boolean isRealTimeTranscode() {
        return mRealTimeTranscode;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setMediaURL(String mediaURL) {
        mMediaURL = mediaURL;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFileRealPath() {
        return mFileRealPath;
    }

    public void setFileRealPath(String fileRealPath) {
        mFileRealPath = fileRealPath;
    }
}
