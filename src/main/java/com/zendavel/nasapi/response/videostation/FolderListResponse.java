/*
 * Describes a Video Station folder listing. FileItem holds each folder's ids, prefix, title and
 * media type, plus its creation and modification times as Strings. FileItem is also the base class
 * of the file and video info items. Queries and folderCount are optional elements of the reply,
 * and FIELD_FolderCount holds the same text as the element name that folderCount binds to.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;

public class FolderListResponse extends VideoStationResponse<FolderListResponse.FileItem> {

    public interface FolderListResponseCallback {
        void success(VideoStationApiManager apiManager, FolderListResponse item);

        void fail(VideoStationApiManager apiManager, FolderListResponse item, Exception e);
    }

    public static class FileItem {
        @Element(required = false)
        public String DateCreated;

        @Element(required = false)
        public String uid;

        @Element(required = false)
        public String prefix;

        @Element(required = false)
        public String id;

        @Element(required = false)
        public String cPictureTitle;

        @Element(required = false)
        public String MediaType;

        @Element(required = false)
        public String DateModified;
    }

    @Element(required = false)
    public String Queries;

    /**
     * Equal to the field name below, which Simple XML uses as the element name, so renaming either
     * one breaks that match.
     */
    public static final String FIELD_FolderCount = "folderCount";
    @Element(required = false)
    public int folderCount;

    public FolderListResponse() {
    }

    /**
     * Hands FileItem.class to VideoStationResponse as the item class; the no-argument constructor
     * skips this.
     */
    public FolderListResponse(Context ctx) {
        super(ctx, FileItem.class);
    }
}
