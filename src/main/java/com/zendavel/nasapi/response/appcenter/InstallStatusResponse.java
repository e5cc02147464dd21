package com.zendavel.nasapi.response.appcenter;

public class InstallStatusResponse {
    public String status = "";
}
