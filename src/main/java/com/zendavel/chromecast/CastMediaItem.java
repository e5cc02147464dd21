package com.zendavel.chromecast;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One playlist entry to cast: what is played (URL, MIME type, title, image), who cast it (NAS
 * cuid and MAC, device id, user) and the app's own custom data. Each item gets its own uuid.
 */
public class CastMediaItem {
    private final String mServerCuid;
    private final String mServerMac;
    private final String mDeviceId;
    private final String mUsername;
    private final String mUuid = UUID.randomUUID().toString();
    private final JSONObject mCustomData = new JSONObject();
    private String mFileID = "";
    private String mTitle = "";
    private String mMimeType = "";
    private String mImageUrl = "";
    private String mFileUrl = "";

    public CastMediaItem() {
        this("", "", "", "");
    }

    public CastMediaItem(String serverCuid, String serverMac, String deviceId, String username) {
        mServerCuid = serverCuid;
        mServerMac = serverMac;
        mDeviceId = deviceId;
        mUsername = username;
    }

    public String getServerCuid() {
        return mServerCuid;
    }

    public String getServerMac() {
        return mServerMac;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUuid() {
        return mUuid;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public String getFileID() {
        return mFileID;
    }

    public void setFileID(String fileID) {
        mFileID = fileID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeaType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }
}
