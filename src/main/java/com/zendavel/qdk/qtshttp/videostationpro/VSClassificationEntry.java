package com.zendavel.qdk.qtshttp.videostationpro;

public class VSClassificationEntry {
    private String mId = "";

    public String getId() {
        return mId;
    }

    private String mInternalSubType = "";

    public String getInternalSubType() {
        return mInternalSubType;
    }

    private String mIsHidden = "";

    public String getIsHidden() {
        return mIsHidden;
    }

    private String mName = "";

    public String getName() {
        return mName;
    }
}
