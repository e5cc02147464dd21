package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * One page of a TV show list and the number of shows in the whole list.
 */
public class VSTVshowInfo {
    private ArrayList<VSTVshowEntry> list;
    private int tvShowCount;

    public VSTVshowInfo(ArrayList<VSTVshowEntry> list, int tvShowCount) {
        this.list = list;
        this.tvShowCount = tvShowCount;
    }

    public ArrayList<VSTVshowEntry> getList() {
        return list;
    }

    public int getTvShowCount() {
        return tvShowCount;
    }
}
