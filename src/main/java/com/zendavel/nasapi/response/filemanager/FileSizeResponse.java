package com.zendavel.nasapi.response.filemanager;

public class FileSizeResponse {
    public static class FileSizeResponseCallback {
    }

    public String e = "";

    public String status = "";
}
