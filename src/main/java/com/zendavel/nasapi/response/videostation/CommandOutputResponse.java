package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of a command: status, and what it made (e.g. the new collection id) in output.
 */
@Root(strict = false)
public class CommandOutputResponse extends VideoStationResponse<Void> {

    public interface CommandOutputResponseCallback {
        void success(VideoStationApiManager apiManager, CommandOutputResponse item);

        void fail(VideoStationApiManager apiManager, CommandOutputResponse item, Exception e);
    }

    @Element(required = false)
    public String output;

    public CommandOutputResponse() {
    }
}
