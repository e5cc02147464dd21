/*
 * Flat snapshot of one media renderer, mapped by Simple XML. Every element is optional, so a
 * missing one leaves null or 0. An answer without volume therefore reads as volume 0.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Status of a media renderer: what it plays, where and how loud.
 */
@Root(strict = false)
public class PlayerStatusResponse extends VideoStationResponse<Void> {

    public interface PlayerStatusResponseCallback {
        void success(VideoStationApiManager apiManager, PlayerStatusResponse item);

        void fail(VideoStationApiManager apiManager, PlayerStatusResponse item, Exception e);
    }

    @Element(required = false)
    public String deviceName;

    @Element(required = false)
    public String playerType;

    @Element(required = false)
    public String playerState;

    @Element(required = false)
    public String playMode;

    @Element(required = false)
    public String playlistTitle;

    @Element(required = false)
    public String appType;

    @Element(required = false)
    public String trackType;

    @Element(required = false)
    public String trackContentType;

    /**
     * currTrack and totalTracks are ints, while the two times below stay strings as sent.
     */
    @Element(required = false)
    public int currTrack;

    @Element(required = false)
    public int totalTracks;

    @Element(required = false)
    public String currTime;

    @Element(required = false)
    public String totalTime;

    @Element(required = false)
    public int volume;

    /**
     * The answer has no items, so this class never creates a table.
     */
    public PlayerStatusResponse() {
    }
}
