package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.apiframework.db.ApiDbHelper;
import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.VideoStationApiManager;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A video station answer: status 0 is success, -100 an empty result; items of T when it lists.
 */
@Root(strict = false)
public class VideoStationResponse<T> extends Response<T> {

    public interface VideoStationResponseCallback {
        void success(VideoStationApiManager apiManager, VideoStationResponse<Void> item);

        void fail(VideoStationApiManager apiManager, VideoStationResponse<Void> item, Exception e);
    }

    @Element(required = false)
    public int status;

    /** Where playback resumes, in seconds, in the answer of get_start_second. */
    @Element(required = false)
    public String second;

    public VideoStationResponse() {
    }

    public VideoStationResponse(Context ctx, Class<T> itemCls) {
        super(ctx, itemCls);
        if (ctx != null) {
            ApiDbHelper.createTable(NasApiDbHelper.getDatabase(ctx), itemCls);
        }
    }
}
