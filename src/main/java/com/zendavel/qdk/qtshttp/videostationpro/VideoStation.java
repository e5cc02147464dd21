package com.zendavel.qdk.qtshttp.videostationpro;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.videostation.VideoLoginInfo;

/**
 * The video station as QtsHttpServer opens it: the requests of the older VideoStation, with the
 * login answer as a VSStationInfo.
 */
public class VideoStation extends com.zendavel.qdk.qtshttp.videostation.VideoStation {
    private boolean mIsGettingListWithoutThumbIndex = false;
    private String mCuid = "";
    private String mModelName = "";
    private String mDisplayModelName = "";

    public VideoStation(QtsHttpServerInfo serverInfo, int portNum, int sslPortNum, String agentName, int timeOutMilliseconds, Context context) {
        super(serverInfo, portNum, sslPortNum, agentName, timeOutMilliseconds, context);
    }

    /**
     * The NAS identity the system login found, reported with the station information.
     */
    public void setSystemIdentity(String cuid, String modelName, String displayModelName) {
        mCuid = cuid;
        mModelName = modelName;
        mDisplayModelName = displayModelName;
    }

    public VSStationInfo getStationInformation() {
        VideoLoginInfo login = getVideoStaionLoginInfo();
        VSStationInfo info = new VSStationInfo();
        if (login != null) {
            for (java.lang.reflect.Method getter : VideoLoginInfo.class.getDeclaredMethods()) {
                if (getter.getName().startsWith("get")) {
                    try {
                        VideoLoginInfo.class.getMethod("set" + getter.getName().substring(3), getter.getReturnType())
                                .invoke(info, getter.invoke(login));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        info.setCuid(mCuid);
        info.setSystemModelName(mModelName);
        info.setDisplayModelName(mDisplayModelName);
        return info;
    }

    public boolean isGettingListWithoutThumbIndex() {
        return mIsGettingListWithoutThumbIndex;
    }

    public void setIsGettingListWithoutThumbIndex(boolean value) {
        mIsGettingListWithoutThumbIndex = value;
    }
}
