/*
 * Describes shared folder entries that carry only a prefix and a title, as unannotated fields. The
 * Context constructor passes FileItem.class to VideoStationResponse as the item class, and the
 * no-argument one does not.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

public class ShareFolderListResponse extends VideoStationResponse<ShareFolderListResponse.FileItem> {

    public interface ShareFolderListResponseCallback {
        void success(VideoStationApiManager apiManager, ShareFolderListResponse item);
        void fail(VideoStationApiManager apiManager, ShareFolderListResponse item, Exception e);
    }

    public static class FileItem {

        public String prefix;

        public String cPictureTitle;
    }

    public ShareFolderListResponse() {
    }

    public ShareFolderListResponse(Context ctx) {
        super(ctx, FileItem.class);
    }
}
