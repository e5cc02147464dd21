package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSShareFolderInfo {
    public static class dataItem {
        public fileItem FileItem;
    }

    public static class fileItem {
        public String cPictureTitle = "";
        public String prefix = "";
    }

    public ArrayList<dataItem> DataList = new ArrayList<dataItem>();
}
