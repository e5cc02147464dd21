package com.zendavel.qdk.qtshttp.videostationpro.definedata;

public class VSSharelinkResponse {
    private String mLinkId = "";

    public String getLinkId() {
        return mLinkId;
    }
}
