/*
 * Carries one folder listing: a parent path, a count and a list of entries, each set on its own.
 */
package com.zendavel.qdk.qtshttp.downloadstation;

import java.util.ArrayList;

public class FolderListInfo
{

    private String parentPath = "";
    /**
     * Kept apart from folderList, so it need not match the list's size. folderList itself stays
     * null until it is set.
     */
    private int count = 0;
    private ArrayList<FolderEntry> folderList;

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public ArrayList<FolderEntry> getFolderList() {
        return folderList;
    }


    public void setFolderList(ArrayList<FolderEntry> folderList) {
        this.folderList = folderList;
    }


}
