/*
 * Describes one entry of a photo playlist. It holds identifiers, media and content types, an order
 * number and content text, all as strings, plus an optional MediaEntry reference.
 */
package com.zendavel.common.multizone;

import com.zendavel.common.structobject.MediaEntry;

public class PhotoPlayListItem {
    /**
     * These fields have package access, so other classes in this package can read or write them
     * without the accessors.
     */
    String playlistID = "";
    String uuid = "";
    String mediaType = "";
    String contentType = "";
    String upnpID = "";
    /**
     * orderNum is a string, so sorting items by it compares text, and "10" sorts before "9".
     */
    String orderNum = "";
    String content = "";
    /**
     * This stays null until setMediaEntry is called, so callers must check getMediaEntry for null.
     */
    MediaEntry mediaEntry = null;

    public void setplaylistID(String id) {
        this.playlistID = id;
    }

    public String getplaylistID() {
        return this.playlistID;
    }

    public void setUuid(String id) {
        this.uuid = id;
    }

    public String getmediUuid() {
        return this.uuid;
    }

    public String getmediaType() {
        return this.mediaType;
    }

    public void setMediaType(String type) {
        this.mediaType = type;
    }

    public String getcontentType() {
        return this.contentType;
    }

    public void setcontentType(String type) {
        this.contentType = type;
    }

    public void setContent(String url) {
        this.content = url;
    }

    public String getContent() {
        return this.content;
    }

    public void setUpnpID(String id) {
        this.upnpID = id;
    }

    public String getUpnpID() {
        return this.upnpID;
    }

    public void setOrderNum(String num) {
        this.orderNum = num;
    }

    public String getorderNum() {
        return this.orderNum;
    }

    public void setMediaEntry(MediaEntry entry) {
        this.mediaEntry = entry;
    }

    public MediaEntry getMediaEntry() {
        return this.mediaEntry;
    }
}
