/*
 * Describes a Video Station file listing whose FileItem extends FolderListResponse.FileItem. It
 * adds resolution values (V240P to V1080P), dimensions, file size, dates, filename, keywords,
 * duration, status and transcoding values. The response carries the Queries string and the folder,
 * video and photo counts as optional XML elements, plus an unannotated KeywordList. The Context
 * constructor passes FileItem.class to VideoStationResponse and creates an empty KeywordList,
 * while the no-argument constructor leaves KeywordList null.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;

public class FileListResponse extends VideoStationResponse<FileListResponse.FileItem> {

    public interface FileListResponseCallback {
        void success(VideoStationApiManager apiManager, FileListResponse item);
        void fail(VideoStationApiManager apiManager, FileListResponse item, Exception e);
    }

    /**
     * Inherits id, uid, prefix, cPictureTitle, MediaType and the String DateCreated and
     * DateModified from the folder item, so a file entry can be passed wherever a folder item is
     * expected.
     */
    public static class FileItem extends FolderListResponse.FileItem {

        @Element(required = false)
        public int V240P;

        @Element(required = false)
        public int V360P;

        @Element(required = false)
        public int V480P;

        @Element(required = false)
        public int V720P;

        @Element(required = false)
        public int V1080P;

        @Element(required = false)
        public int iWidth;

        @Element(required = false)
        public int iHeight;

        /**
         * Read as a long, so file sizes above 2147483647 bytes fit without overflow.
         */
        @Element(required = false)
        public long iFileSize;

        @Element(required = false)
        public String dateTime;

        @Element(required = false)
        public String AddToDbTime;

        @Element(required = false)
        public String cFilename;

        @Element(required = false)
        public String keywords;

        @Element(required = false)
        public int Orientation;

        @Element(required = false)
        public int mask;

        @Element(required = false)
        public String YearMonth;

        @Element(required = false)
        public int Duration;

        @Element(required = false)
        public String YearMonthDay;

        /**
         * Leading underscore because new is a Java keyword; with no name given, Simple XML binds
         * by field name, so this matches an element named _new.
         */
        @Element(required = false)
        public int _new;

        @Element(required = false)
        public int status;

        @Element(required = false)
        public int TranscodeStatus;

        @Element(required = false)
        public String ImportYearMonthDay;

        @Element(required = false)
        public String mime;

        @Element(required = false)
        public int ColorLevel;

        @Element(required = false)
        public String comment;

        @Element(required = false)
        public String rating;
    }

    @Element(required = false)
    public String Queries;

    /**
     * The folder, video and photo counts each read 0 when their element is absent, the same as a
     * reported zero.
     */
    @Element(required = false)
    public int folderCount;

    @Element(required = false)
    public int videoCount;

    @Element(required = false)
    public int photoCount;

    public List<String> KeywordList;

    public FileListResponse() {
    }

    public FileListResponse(Context ctx) {
        super(ctx, FileItem.class);
        this.KeywordList = new ArrayList<String>();
    }
}
