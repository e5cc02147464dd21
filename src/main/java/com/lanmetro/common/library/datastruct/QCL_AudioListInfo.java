package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;

/**
 * Class containing a list of Audio items.
 */
public class QCL_AudioListInfo {
    private int totalCounts = 0;    // total page count
    private int curPage = 0;        // current page
    private int pageSize = 0;       // page size
    private int advTxtKeySearchArtistTotalCounts = 0; // Artist Advanced Text Key-search total counts
    private int advTxtKeySearchAlbumTotalCounts = 0;  // Album Advanced Text Key-search total counts
    private int advTxtKeySearchSongsTotalCounts = 0;  // Songs Advanced Text Key-search total counts
    /**
     * Starts as null, so getAudioEntryList() returns null until a list is set or clear() runs.
     */
    private ArrayList<QCL_AudioEntry> audioEntryList = null;

    /**
     * get total count paging
     *
     * @return total count
     */
    public int getTotalCounts() {
        return totalCounts;
    }

    /**
     * Sets total count paging
     */
    public void setTotalCounts(int TotalCounts) {
        this.totalCounts = TotalCounts;
    }

    /**
     * get Current page
     *
     * @return current page
     */
    public int getCurPage() {
        return curPage;
    }

    /**
     * Sets Current page
     */
    public void setCurPage(int CurPage) {
        this.curPage = CurPage;
    }

    /**
     * get page size
     *
     * @return page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Sets page size
     */
    public void setPageSize(int PageSize) {
        this.pageSize = PageSize;
    }

    /**
     * get audio list array
     *
     * @return audio list array object
     */
    public ArrayList<QCL_AudioEntry> getAudioEntryList() {
        // Returns the stored list itself, not a copy, so a caller's changes to it show up here.
        return audioEntryList;
    }

    /**
     * Sets audio entry list
     */
    public void setAudioEntryList(ArrayList<QCL_AudioEntry> AudioEntryList) {
        // Keeps the caller's list reference. A later clear() empties that same list object.
        this.audioEntryList = AudioEntryList;
    }

    /**
     * get Artist total count about advanced text key search
     *
     * @return total count about advanced text key search
     */
    public int getAdvTxtKeySearchArtistTotalCounts() {
        return advTxtKeySearchArtistTotalCounts;
    }

    /**
     * Sets Artist total count about advanced text key search
     */
    public void setAdvTxtKeySearchArtistTotalCounts(int advTxtKeySearchArtistTotalCounts) {
        this.advTxtKeySearchArtistTotalCounts = advTxtKeySearchArtistTotalCounts;
    }
    /**
     * get Album total count about advanced text key search
     *
     * @return total count about advanced text key search
     */
    public int getAdvTxtKeySearchAlbumTotalCounts() {
        return advTxtKeySearchAlbumTotalCounts;
    }

    /**
     * Sets Album total count about advanced text key search
     */
    public void setAdvTxtKeySearchAlbumTotalCounts(int advTxtKeySearchAlbumTotalCounts) {
        this.advTxtKeySearchAlbumTotalCounts = advTxtKeySearchAlbumTotalCounts;
    }

    /**
     * get the songs total count about advanced text key search
     *
     * @return total count about advanced text key search
     */
    public int getAdvTxtKeySearchSongsTotalCounts() {
        return advTxtKeySearchSongsTotalCounts;
    }

    /**
     * Sets the songs total count about advanced text key search
     */
    public void setAdvTxtKeySearchSongsTotalCounts(int advTxtKeySearchSongsTotalCounts) {
        this.advTxtKeySearchSongsTotalCounts = advTxtKeySearchSongsTotalCounts;
    }


    /**
     * clear the values default
     */
    public void clear() {
        totalCounts = 0;
        curPage = 0;
        pageSize = 0;
        // An existing list is emptied in place, so other holders of the reference also see it
        // empty. A null list is replaced by a new empty one, so the getter is non-null after
        // clear().
        if (null != audioEntryList) {
            audioEntryList.clear();
        } else {
            audioEntryList = new ArrayList<>();
        }
        advTxtKeySearchArtistTotalCounts = 0;
        advTxtKeySearchAlbumTotalCounts = 0;
        advTxtKeySearchSongsTotalCounts = 0;
    }
}
