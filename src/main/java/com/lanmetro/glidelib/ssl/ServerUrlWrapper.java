package com.lanmetro.glidelib.ssl;

import java.util.HashMap;

/**
 * A Glide model: an image on a NAS. It is cached by server and file id, since its URL carries a session id that
 * changes with each login.
 */
public class ServerUrlWrapper {
    public final String serverId;
    public final String url;
    public final String fileId;
    public final HashMap<String, String> headers;

    public ServerUrlWrapper(String serverId, String url, String fileId, HashMap<String, String> headers) {
        this.serverId = serverId;
        this.url = url;
        this.fileId = fileId;
        this.headers = headers;
    }

    public String getCacheKey() {
        return fileId == null || fileId.isEmpty() ? url : serverId + "/" + fileId;
    }
}
