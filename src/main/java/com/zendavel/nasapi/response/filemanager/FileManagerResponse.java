package com.zendavel.nasapi.response.filemanager;

public class FileManagerResponse<T> {
    public static class FileManagerResponseCallback {
    }

    public String e = "";

    public String status = "";
}
