package com.zendavel.qdk.qtshttp.videostationpro;

public class VSShareFolderInfo {
    public static class dataItem {
    }

    public String DataList = "";
}
