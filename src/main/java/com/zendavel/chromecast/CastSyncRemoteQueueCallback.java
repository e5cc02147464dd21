package com.zendavel.chromecast;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives the custom data of the items in the receiver's queue, in queue order.
 */
public interface CastSyncRemoteQueueCallback {
    void onSyncResult(ArrayList<JSONObject> syncDataList);
}
