package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.List;

/**
 * The shared folders of the NAS, each with its title and path prefix.
 */
public class VSShareFolderInfo {
    public static class dataItem {
        public fileItem FileItem;
    }

    public static class fileItem {
        public String cPictureTitle = "";
        public String prefix = "";
    }

    public List<dataItem> DataList;
}
