/*
 * Video station answer to a keyword change, holding status and an optional output string. Simple
 * XML ignores other elements, and VideoStationApiManager reports the answer through the callback.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of setting a file's keywords.
 */
@Root(strict = false)
public class KeywordItemResponse extends VideoStationResponse<Void> {

    public interface KeywordItemResponseCallback {
        void success(VideoStationApiManager apiManager, KeywordItemResponse item);

        void fail(VideoStationApiManager apiManager, KeywordItemResponse item, Exception e);
    }

    @Element(required = false)
    public String output;

    public KeywordItemResponse() {
    }
}
