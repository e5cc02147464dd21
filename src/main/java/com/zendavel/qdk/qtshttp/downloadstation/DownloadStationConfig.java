/*
 * Groups the download station's settings in one holder: a global block, a BT block, two download
 * blocks that share one type for HTTP and FTP, and an RSS block. Each setter stores the reference
 * it is given and each getter returns it, with no copy or check.
 */
package com.zendavel.qdk.qtshttp.downloadstation;

public class DownloadStationConfig
{
    private DSGlobalProperty globalProperty;
    private DSBTProperty btProperty;
    private DSDownloadProperty httpProperty;
    /**
     * Returned by getFTPProperty and written by setFTPProperty. Like every field here, it stays
     * null until its setter runs.
     */
    private DSDownloadProperty ftpPropery;
    private DSRSSProperty rssProperty;

    public DSGlobalProperty getGlobalProperty() {
        return globalProperty;
    }

    public void setGlobalProperty(DSGlobalProperty globalProperty_) {
        this.globalProperty = globalProperty_;
    }

    public DSBTProperty getBTProperty() {
        return btProperty;
    }

    public void setBTProperty(DSBTProperty btPropertyPara) {
        this.btProperty = btPropertyPara;
    }

    public DSDownloadProperty getHTTPProperty() {
        return httpProperty;
    }

    public void setHTTPProperty(DSDownloadProperty httpPropertyPara) {
        this.httpProperty = httpPropertyPara;
    }

    public DSDownloadProperty getFTPProperty() {
        return ftpPropery;
    }

    public void setFTPProperty(DSDownloadProperty ftpProperyPara) {
        this.ftpPropery = ftpProperyPara;
    }

    public DSRSSProperty getRSSProperty() {
        return rssProperty;
    }

    public void setRSSProperty(DSRSSProperty rssPropertyPara) {
        this.rssProperty = rssPropertyPara;
    }

}
