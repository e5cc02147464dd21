package com.zendavel.nasapi.response.filemanager;

public class ExtractedFileListResponse {
    public static class Data {
    }

    public static class ExtractedFileListResponseCallback {
    }

    public String build = "";

    public String e = "";

    public String status = "";

    public String success = "";

    public String total = "";

    public String version = "";

    private String mResponseId = "";

    public String getResponseId() {
        return mResponseId;
    }
}
