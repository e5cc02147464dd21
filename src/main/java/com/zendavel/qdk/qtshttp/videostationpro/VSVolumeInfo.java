package com.zendavel.qdk.qtshttp.videostationpro;

public class VSVolumeInfo {
    public String pool_info = "";

    public String volume_info = "";
    public static class poolDetail {
    }

    public static class volumeDetail {
    }
}
