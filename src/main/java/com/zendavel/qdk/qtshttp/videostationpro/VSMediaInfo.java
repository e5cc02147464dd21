/*
 * Pairs one page of converted video entries with the totals of the whole list. VideoStation builds
 * it after each list request, and callers read both parts through the getters, which return the
 * held objects themselves.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * One page of a video list (VSMediaEntry items) and the counts of the whole list.
 */
public class VSMediaInfo {

    /**
     * Totals of videos and folders for the whole list, not only this page; videoList always sets
     * the folder total to 0.
     */
    public static class MediaCount {
        private int videoCount;
        private int folderCount;

        public MediaCount(int videoCount, int folderCount) {
            this.videoCount = videoCount;
            this.folderCount = folderCount;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public int getFolderCount() {
            return folderCount;
        }
    }

    /**
     * Raw list, so callers cast each item; VideoStation's mediaInfo and videoList fill it with
     * VSMediaEntry objects.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList list;
    private MediaCount mediaCount;

    @SuppressWarnings("rawtypes")
    public VSMediaInfo(ArrayList list, MediaCount mediaCount) {
        this.list = list;
        this.mediaCount = mediaCount;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getList() {
        return list;
    }

    public MediaCount getMediaCount() {
        return mediaCount;
    }
}
