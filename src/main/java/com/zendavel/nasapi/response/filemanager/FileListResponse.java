package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.response.videostation.FileListResponse.FileItem;

public class FileListResponse {
    public static class Data {
    }

    public static class FileListResponseCallback {
    }

    public String acl = "";

    public String e = "";

    public String is_acl_enable = "";

    public String is_winacl_enable = "";

    public String is_winacl_support = "";

    public String medialib = "";

    public String page = "";

    public String rtt_support = "";

    public String status = "";

    public String success = "";

    public String total = "";

    private int mItemCount;

    public int getItemCount() {
        return mItemCount;
    }

    private String mResponseId = "";

    public String getResponseId() {
        return mResponseId;
    }
}
