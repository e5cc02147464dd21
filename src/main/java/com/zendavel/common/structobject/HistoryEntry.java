/*
 * Read-only holder of a file id and file name, each starting as the empty string.
 */
package com.zendavel.common.structobject;

public class HistoryEntry {
    private String mFileId = "";

    public String getFileId() {
        return mFileId;
    }

    private String mFileName = "";

    public String getFileName() {
        return mFileName;
    }
}
