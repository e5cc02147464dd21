/*
 * Maps the detail reply for a single video into an info element. Its Info class extends the folder
 * item and adds resolution values, size, dimensions, duration, dates, status and transcoding
 * values, filename, keywords and mime type. Every element is optional and strict = false skips
 * unknown ones. Info is the item type given to VideoStationResponse, but this class overrides
 * neither getItem nor getItemCount, and the parsed video is read from the info field.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoInfoResponse extends VideoStationResponse<VideoInfoResponse.Info> {

    public interface VideoInfoResponseCallback {
        void success(VideoStationApiManager apiManager, VideoInfoResponse item);

        void fail(VideoStationApiManager apiManager, VideoInfoResponse item, Exception e);
    }

    /**
     * Repeats most fields of FileListResponse.FileItem without extending it, so a change to one is
     * not carried to the other. It also has AttrFlag and InvalidFlag, lacks _new, and reads
     * ProtectionStatus as a String where AlbumListResponse reads it as an int.
     */
    public static class Info extends FolderListResponse.FileItem {

        @Element(required = false)
        public int V240P;

        @Element(required = false)
        public int AttrFlag;

        @Element(required = false)
        public int InvalidFlag;

        @Element(required = false)
        public String ImportYearMonthDay;

        @Element(required = false)
        public int V360P;

        @Element(required = false)
        public int V480P;

        @Element(required = false)
        public int iHeight;

        /**
         * Read as a long, so sizes above 2147483647 bytes fit without overflow.
         */
        @Element(required = false)
        public long iFileSize;

        @Element(required = false)
        public int Orientation;

        @Element(required = false)
        public String rating;

        @Element(required = false)
        public String YearMonth;

        @Element(required = false)
        public String ProtectionStatus;

        /**
         * Duration and the resolution values are ints that read 0 when missing, the same as a
         * reported zero.
         */
        @Element(required = false)
        public int Duration;

        @Element(required = false)
        public int V1080P;

        @Element(required = false)
        public int V720P;

        @Element(required = false)
        public String dateTime;

        @Element(required = false)
        public String YearMonthDay;

        @Element(required = false)
        public int status;

        @Element(required = false)
        public int TranscodeStatus;

        @Element(required = false)
        public String cFilename;

        @Element(required = false)
        public int iWidth;

        @Element(required = false)
        public String comment;

        @Element(required = false)
        public int mask;

        @Element(required = false)
        public String AddToDbTime;

        @Element(required = false)
        public String mime;

        @Element(required = false)
        public int ColorLevel;

        @Element(required = false)
        public String keywords;
    }

    /**
     * Null when the reply has no info element, so check it before reading the video's fields.
     */
    @Element(required = false)
    public Info info;
}
