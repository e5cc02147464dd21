/*
 * One level of the file manager's folder tree. Each child is cached as a Folder row holding an id
 * and display text.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.nasapi.api.FileStationApiManager;

/**
 * The folders under a node of the folder tree.
 */
public class FolderListResponse extends FileManagerResponse<FolderListResponse.Folder> {

    public interface FolderListResponseCallback {
        void success(FileStationApiManager apiManager, FolderListResponse item);

        void fail(FileStationApiManager apiManager, FolderListResponse item, Exception e);
    }

    public static class Folder {
        public String id;
        public String text;
    }

    public FolderListResponse() {
    }

    /**
     * Builds the Folder table in nasapi.db; the no-argument constructor does not.
     */
    public FolderListResponse(Context ctx) {
        super(ctx, Folder.class);
    }
}
