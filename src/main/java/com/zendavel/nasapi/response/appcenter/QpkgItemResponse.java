package com.zendavel.nasapi.response.appcenter;

public class QpkgItemResponse {
    public String status = "";
}
