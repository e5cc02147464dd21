package com.lanmetro.base.ui.activity.mmc;

import java.util.List;

/**
 * The NAS's system share folders, as last listed by the folder page, for the create-folder page.
 */
public class QBU_ShareFolderData {
    private static List<QBU_ListFolderFragment.ShareFolder> sSystemShareFolderList = null;

    public static List<QBU_ListFolderFragment.ShareFolder> getSystemShareFolderList() {
        return sSystemShareFolderList;
    }

    public static void setSystemShareFolderList(List<QBU_ListFolderFragment.ShareFolder> list) {
        sSystemShareFolderList = list;
    }
}
