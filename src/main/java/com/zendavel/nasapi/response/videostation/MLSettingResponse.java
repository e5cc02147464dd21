/*
 * Lists the media library's video folders as FileItem rows, each with a path. The rows are cached
 * in nasapi.db when the answer is built with a context.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The media library's video folders.
 */
@Root(strict = false)
public class MLSettingResponse extends VideoStationResponse<MLSettingResponse.FileItem> {

    public interface MLSettingResponseCallback {
        void success(VideoStationApiManager apiManager, MLSettingResponse item);

        void fail(VideoStationApiManager apiManager, MLSettingResponse item, Exception e);
    }

    public static class FileItem {
        @Element(required = false)
        public String path;
    }

    public MLSettingResponse() {
    }

    /**
     * Only this constructor creates the FileItem table; the no-argument one leaves the database
     * untouched.
     */
    public MLSettingResponse(Context ctx) {
        super(ctx, FileItem.class);
    }
}
