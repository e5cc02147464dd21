package com.zendavel.nasapi.response.appcenter;

public class QpkgResultResponse {
    public String status = "";
}
