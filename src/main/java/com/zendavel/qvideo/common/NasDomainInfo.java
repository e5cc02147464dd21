/*
 * Holds one VSNasInfo, created empty on construction, so the getter returns non-null until the
 * setter replaces it.
 */
package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.videostationpro.VSNasInfo;

public class NasDomainInfo {
    private VSNasInfo nasInfo;

    public NasDomainInfo() {
        nasInfo = new VSNasInfo();
    }

    public VSNasInfo getNasInfo() {
        return nasInfo;
    }

    public void setNasInfo(VSNasInfo nasInfo) {
        this.nasInfo = nasInfo;
    }
}
