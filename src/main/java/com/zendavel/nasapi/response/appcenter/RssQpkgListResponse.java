package com.zendavel.nasapi.response.appcenter;

public class RssQpkgListResponse {
    public String status = "";
}
