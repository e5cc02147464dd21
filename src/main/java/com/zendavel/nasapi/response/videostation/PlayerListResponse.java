/*
 * Video station answer listing players. It holds the list as a single output string rather than as
 * items, and takes its status from the base class.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the player list.
 */
@Root(strict = false)
public class PlayerListResponse extends VideoStationResponse<Void> {

    public interface PlayerListResponseCallback {
        void success(VideoStationApiManager apiManager, PlayerListResponse item);

        void fail(VideoStationApiManager apiManager, PlayerListResponse item, Exception e);
    }

    @Element(required = false)
    public String output;

    public PlayerListResponse() {
    }
}
