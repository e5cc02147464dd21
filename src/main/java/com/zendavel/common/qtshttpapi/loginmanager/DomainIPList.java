package com.zendavel.common.qtshttpapi.loginmanager;

public class DomainIPList {
    private String mDDNS = "";

    public void setDDNS(String value) {
        mDDNS = value;
    }

    private String mExtIP = "";

    public void setExtIP(String value) {
        mExtIP = value;
    }

    private String mLanIPs = "";

    public void setLanIPs(String value) {
        mLanIPs = value;
    }

    private String mMyCloudNas = "";

    public void setMyCloudNas(String value) {
        mMyCloudNas = value;
    }

    private String mStatus = "";

    public void setStatus(String value) {
        mStatus = value;
    }
    public String getDDNS() {
        return mDDNS;
    }

    public String getExtIP() {
        return mExtIP;
    }

    public String getLanIPs() {
        return mLanIPs;
    }

    private String mLanIPsHashMap = "";

    public String getLanIPsHashMap() {
        return mLanIPsHashMap;
    }

    public String getMyCloudNas() {
        return mMyCloudNas;
    }
}
