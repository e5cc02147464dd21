package com.zendavel.nasapi.response.appcenter;

public class QpkgResponse {
}
