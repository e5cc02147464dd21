/*
 * Value holder for one cast playlist entry, stored as JSON in the playlist DB. The caster's
 * identity (NAS cuid and MAC, device id, user), the uuid and the custom data are fixed at
 * construction. File id, title, MIME type, image and file URL are set later through setters.
 * toJson and fromJson use the same keys, and fromJson restores the stored uuid instead of making a
 * new one.
 */
package com.zendavel.chromecast;

import org.json.JSONException;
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
    /**
     * Random unless restored by fromJson. QueueDataProvider matches it against the uuid in the
     * receiver's custom data to tell whether a playing item belongs to the local playlist.
     */
    private final String mUuid;
    /**
     * Held by reference: getCustomData hands out this same object, so callers who modify it change
     * the item and what toJson writes next.
     */
    private final JSONObject mCustomData;
    private String mFileID = "";
    private String mTitle = "";
    private String mMimeType = "";
    private String mImageUrl = "";
    private String mFileUrl = "";

    /**
     * All identity strings are empty, but the item still gets a fresh uuid and empty custom data.
     */
    public CastMediaItem() {
        this("", "", "", "");
    }

    public CastMediaItem(String serverCuid, String serverMac, String deviceId, String username) {
        this(serverCuid, serverMac, deviceId, username, UUID.randomUUID().toString(), new JSONObject());
    }

    /**
     * Private, so a stored uuid and custom data can only come in through fromJson.
     */
    private CastMediaItem(String serverCuid, String serverMac, String deviceId, String username, String uuid, JSONObject customData) {
        mServerCuid = serverCuid;
        mServerMac = serverMac;
        mDeviceId = deviceId;
        mUsername = username;
        mUuid = uuid;
        mCustomData = customData;
    }

    /**
     * The item as stored in the playlist DB.
     */
    public JSONObject toJson() throws JSONException {
        // The key names must stay in step with those fromJson reads, or stored playlists will not
        // load back.
        return new JSONObject().put("serverCuid", mServerCuid).put("serverMac", mServerMac).put("deviceId", mDeviceId)
                .put("username", mUsername).put("uuid", mUuid).put("customData", mCustomData).put("fileID", mFileID)
                .put("title", mTitle).put("mimeType", mMimeType).put("imageUrl", mImageUrl).put("fileUrl", mFileUrl);
    }

    public static CastMediaItem fromJson(JSONObject json) throws JSONException {
        // uuid and customData are required: getString and getJSONObject throw JSONException when
        // they are missing. The other keys fall back to null, not to the empty strings a freshly
        // built item starts with.
        CastMediaItem item = new CastMediaItem(json.optString("serverCuid", null), json.optString("serverMac", null),
                json.optString("deviceId", null), json.optString("username", null), json.getString("uuid"), json.getJSONObject("customData"));
        item.mFileID = json.optString("fileID", null);
        item.mTitle = json.optString("title", null);
        item.mMimeType = json.optString("mimeType", null);
        item.mImageUrl = json.optString("imageUrl", null);
        item.mFileUrl = json.optString("fileUrl", null);
        return item;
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
