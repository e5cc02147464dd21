package com.zendavel.qdk.qtshttp.videostationpro.definedata;

public class VSSharelinkResponse {
}
