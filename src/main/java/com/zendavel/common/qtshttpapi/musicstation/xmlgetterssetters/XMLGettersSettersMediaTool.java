package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

/**
 * Holds five text values (DDNS, external IP, LAN IPs, cloud NAS name and status), each "" until
 * set.
 */
public class XMLGettersSettersMediaTool {
    private String mDDNS = "";

    public String getDDNS() {
        return mDDNS;
    }

    private String mExtIP = "";

    public String getExtIP() {
        return mExtIP;
    }

    /**
     * All LAN addresses share this one String.
     */
    private String mLanIPs = "";

    public String getLanIPs() {
        return mLanIPs;
    }

    private String mMyCloudNas = "";

    public String getMyCloudNas() {
        return mMyCloudNas;
    }

    private String mStatus = "";

    public String getStatus() {
        return mStatus;
    }
}
