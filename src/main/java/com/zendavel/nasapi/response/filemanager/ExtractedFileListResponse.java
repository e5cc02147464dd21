/*
 * Lists an archive's entries as Data rows cached in the NAS database, plus the answer's total
 * count and server version fields. FileStationApiManager reports it through the nested callback.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.nasapi.api.FileStationApiManager;

/**
 * The files inside an archive.
 */
public class ExtractedFileListResponse extends FileManagerResponse<ExtractedFileListResponse.Data> {

    public interface ExtractedFileListResponseCallback {
        void success(FileStationApiManager apiManager, ExtractedFileListResponse item);

        void fail(FileStationApiManager apiManager, ExtractedFileListResponse item, Exception e);
    }

    public static class Data {
        public String filename;
        public String isfolder;
        public String filesize;
        public String mt;
    }

    public int total;

    public String version;

    public String build;

    /**
     * Skips the table set-up; only the Context constructor creates the Data table.
     */
    public ExtractedFileListResponse() {
    }

    public ExtractedFileListResponse(Context ctx) {
        super(ctx, Data.class);
    }
}
