/*
 * Extends the older login info with the NAS identity and the values the newer station adds.
 * VideoStation.getStationInformation copies the login fields in, then calls setStationValues, then
 * the three identity setters.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.nasapi.response.VideoStationLoginResponse;
import com.zendavel.qdk.qtshttp.videostation.VideoLoginInfo;

/**
 * What a video station login returned, with the NAS's identity from the system login.
 */
public class VSStationInfo extends VideoLoginInfo {
    private String mCuid = "";
    private String mSystemModelName = "";
    private String mDisplayModelName = "";
    /**
     * These five ints are set only through setStationValues and stay 0 when it is not called.
     */
    private int mFuncBits;
    private int mQdmsFuncBits;
    private int mCreate_share;
    private int mXMultizone;
    private int mMSP_license;
    private String mSharedVideosDefaultUpload = "";

    public String getCuid() {
        return mCuid;
    }

    public void setCuid(String value) {
        mCuid = value;
    }

    public String getSystemModelName() {
        return mSystemModelName;
    }

    public void setSystemModelName(String value) {
        mSystemModelName = value;
    }

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    public void setDisplayModelName(String value) {
        mDisplayModelName = value;
    }

    public int getFuncBits() {
        return mFuncBits;
    }

    public int getQdmsFuncBits() {
        return mQdmsFuncBits;
    }

    public int getCreate_share() {
        return mCreate_share;
    }

    public int getXMultizone() {
        return mXMultizone;
    }

    public int getMSP_license() {
        return mMSP_license;
    }

    /**
     * Takes the values only the newer station reports in its login answer.
     */
    public void setStationValues(VideoStationLoginResponse answer) {
        // The ints are copied straight across from the answer's public fields.
        mFuncBits = answer.funcBits;
        mQdmsFuncBits = answer.qdmsFuncBits;
        mCreate_share = answer.create_share;
        mXMultizone = answer.x_multizone;
        mMSP_license = answer.MSP_license;
        // A null string in the answer becomes "", so getSharedVideosDefaultUpload and
        // getUserHomePath never return null; the folder view appends to the home path.
        mSharedVideosDefaultUpload = answer.sharedVideosDefaultUpload == null ? "" : answer.sharedVideosDefaultUpload;
        mUserHomePath = answer.userHomePath == null ? "" : answer.userHomePath;
    }

    public String getSharedVideosDefaultUpload() {
        return mSharedVideosDefaultUpload;
    }
    /**
     * Declared below its use in setStationValues, which Java allows for fields; the folder view
     * reads it to build the private and Qsync top folders.
     */
    private String mUserHomePath = "";

    public String getUserHomePath() {
        return mUserHomePath;
    }
}
