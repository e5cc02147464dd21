package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.response.videostation.FileListResponse.FileItem;

public class FolderListResponse {
    public static class Data {
    }

    public static class Folder {
    }

    public static class FolderListResponseCallback {
    }

    public String e = "";

    public String status = "";

    public String success = "";

    private int mItemCount;

    public int getItemCount() {
        return mItemCount;
    }

    private String mResponseId = "";

    public String getResponseId() {
        return mResponseId;
    }
}
