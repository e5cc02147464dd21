package com.zendavel.nasapi.response.filemanager;

public class DomainIpResponse {
    public static class DomainIpResponseCallback {
    }

    public String e = "";

    public String status = "";
}
