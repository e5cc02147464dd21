package com.zendavel.qdk.qtshttp.videostationpro;

public class VSFilterEntry {
    private String mId = "";

    public String getId() {
        return mId;
    }

    private String mName = "";

    public String getName() {
        return mName;
    }
}
