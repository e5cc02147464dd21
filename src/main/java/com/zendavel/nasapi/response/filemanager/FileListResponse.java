/*
 * One page of a folder listing. Each entry is a Data row in the cache database. The page-level
 * numbers, such as total, page and the ACL and media flags, are public ints named like the
 * answer's elements.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.nasapi.api.FileStationApiManager;

/**
 * The files of a folder, a page at a time.
 */
public class FileListResponse extends FileManagerResponse<FileListResponse.Data> {

    public interface FileListResponseCallback {
        void success(FileStationApiManager apiManager, FileListResponse item);

        void fail(FileStationApiManager apiManager, FileListResponse item, Exception e);
    }

    /**
     * All values stay strings, including size and modification time, exactly as the answer gives
     * them.
     */
    public static class Data {
        public String filename;
        public String isfolder;
        public String filesize;
        public String filetype;
        public String mt;
    }

    public int total;

    public int medialib;

    public int acl;

    public int is_acl_enable;

    public int is_winacl_support;

    public int is_winacl_enable;

    public int rtt_support;

    public int page;

    public String version;

    public String build;

    public FileListResponse() {
    }

    /**
     * Creates the Data table before any item is stored.
     */
    public FileListResponse(Context ctx) {
        super(ctx, Data.class);
    }
}
