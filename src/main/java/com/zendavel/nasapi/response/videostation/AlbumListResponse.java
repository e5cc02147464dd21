/*
 * Describes the items of a Video Station album listing as plain, unannotated fields on FileItem.
 * Each item covers album id and title, protection and expiry values, creation and modification
 * times as longs, and cover size and type. The Context constructor hands FileItem.class to
 * VideoStationResponse as the item class, and the no-argument constructor does not.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

public class AlbumListResponse extends VideoStationResponse<AlbumListResponse.FileItem> {

    public interface AlbumListResponseCallback {
        void success(VideoStationApiManager apiManager, AlbumListResponse item);
        void fail(VideoStationApiManager apiManager, AlbumListResponse item, Exception e);
    }

    public static class FileItem
    {
        public String iVideoAlbumId;
        public String cAlbumTitle;
        public int ProtectionStatus;
        public int InvalidFlag;
        public int editbyo;
        /**
         * DateCreated and DateModified are longs here, unlike the String dates of
         * FolderListResponse.FileItem, so the two item kinds cannot share date handling without
         * conversion.
         */
        public long DateCreated;
        public long DateModified;
        public String Config;
        public int VideoCount;
        /**
         * Named with a leading underscore because public is a Java keyword.
         */
        public boolean _public;
        public boolean qts;
        public int expiration;
        public int ProtectionStatus2;
        public int isExpired;
        public String iAlbumCover;
        public String albumType;
        public int coverWidth;
        public int coverHeight;
        public String coverType;

        public String coverCode;

        public int owner;

        public boolean shared;
    }

    public String Queries;

    public AlbumListResponse() {
    }

    public AlbumListResponse(Context ctx) {
        super(ctx, FileItem.class);
    }
}
