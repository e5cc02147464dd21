package com.zendavel.nasapi.response.filemanager;

public class ProcessResponse {
    public static class ProcessResponseCallback {
    }

    public String e = "";

    public String status = "";
}
