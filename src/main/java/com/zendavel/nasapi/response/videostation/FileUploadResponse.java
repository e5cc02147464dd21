/*
 * Video station answer to an upload. It holds the status from the base class plus the optional
 * output text, and is reported to callers through its own success and fail callback.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of an upload.
 */
@Root(strict = false)
public class FileUploadResponse extends VideoStationResponse<Void> {

    public interface FileUploadResponseCallback {
        void success(VideoStationApiManager apiManager, FileUploadResponse item);

        void fail(VideoStationApiManager apiManager, FileUploadResponse item, Exception e);
    }

    @Element(required = false)
    public String output;

    public FileUploadResponse() {
    }
}
