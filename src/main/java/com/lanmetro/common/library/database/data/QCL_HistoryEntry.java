package com.lanmetro.common.library.database.data;

/**
 * One recently played file as the history JSON holds it: its id on the NAS and where playback
 * stopped (ms).
 */
public class QCL_HistoryEntry {
    private String fileId = "";
    private long time = 0;

    public String getFileId() {
        return fileId;
    }

    public long getTime() {
        return time;
    }
}
