/*
 * Holds the result of a video listing: folder, video and TV show counts, lists of videos, timeline
 * entries, folders, folder files, collections and TV shows, and a collection-creation output
 * string. Most list setters empty the list held until then before adopting the new one. So a list
 * fetched earlier through a getter becomes empty once a replacement is set. Lists are kept by
 * reference and never copied.
 */
package com.zendavel.qvideo.common;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLVideoListData {

    public final static String TYPE_FOLDER = "folder";
    public final static String TYPE_VIDEO = "video";
    public final static String TYPE_IMAGE = "image";
    public final static String TYPE_PHOTO = "photo";

    private int folderCount = 0;
    private int videoCount = 0;
    private int tvShowCount = 0;
    private String collectionOutput = "";
    private ArrayList<VideoEntry> mVideoFilelist = new ArrayList<VideoEntry>();
    private ArrayList<VideoTimelineEntry> mTimeLinelist = new ArrayList<VideoTimelineEntry>();
    private ArrayList<VideoEntry> mFolderlist = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> mFolderFilelist = new ArrayList<VideoEntry>();
    private ArrayList<VideoCollectionEntry> mCollectionlist = new ArrayList<VideoCollectionEntry>();
    private ArrayList<TVshowEntry> mTVshowlist = new ArrayList<TVshowEntry>();


    /**
     * Resets only the folder and video counts and the video list; tvShowCount, the other lists and
     * the collection output stay as they were.
     */
    public void clear()
    {
        folderCount = 0;
        videoCount = 0;
        mVideoFilelist.clear();
    }

    /**
     * The video list is shared, not copied: after a.set(b), a's previous list has been emptied and
     * a and b hold the same list, so later edits through either show in both.
     */
    public void set(XMLVideoListData mData)
    {
        setFolderCount(mData.getFolderCount());
        setVideoCount(mData.getVideoCount());
        setAllVideoFileList(mData.getAllVideoFileList());
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getTvShowCount() {
        return tvShowCount;
    }

    public void setTvShowCount(int tvShowCount) {
        this.tvShowCount = tvShowCount;
    }

    /**
     * Empties the list held until now, unless it is mlist itself, before adopting mlist. Any
     * other holder of that old list sees it emptied.
     */
    public void setAllVideoFileList(ArrayList<VideoEntry> mlist)
    {
        if (mVideoFilelist != mlist)
            mVideoFilelist.clear();
        mVideoFilelist = mlist;
    }

    public ArrayList<VideoEntry> getAllVideoFileList()
    {
        return mVideoFilelist;
    }

    /**
     * Unlike the other list setters, the previous timeline list is left intact.
     */
    public void setAllTimelineList(ArrayList<VideoTimelineEntry> mlist)
    {
        mTimeLinelist = mlist;
    }

    public ArrayList<VideoTimelineEntry> getAllTimelineList()
    {
        return mTimeLinelist;
    }

    public void setAllFolderList(ArrayList<VideoEntry> mlist)
    {
        // There is no identity check here, so passing the list already held empties it before
        // keeping it. A null mlist is stored, and the next call then fails on clear.
        mFolderlist.clear();
        mFolderlist = mlist;
    }

    public ArrayList<VideoEntry> getAllFolderList()
    {
        return mFolderlist;
    }

    public void setAllFolderFileList(ArrayList<VideoEntry> mlist)
    {
        mFolderFilelist.clear();
        mFolderFilelist = mlist;
    }

    public ArrayList<VideoEntry> getAllFolderFileList()
    {
        return mFolderFilelist;
    }

    public void setAllCollectionList(ArrayList<VideoCollectionEntry> mlist)
    {
        mCollectionlist.clear();
        mCollectionlist = mlist;
        // Reading size here means a null mlist throws NullPointerException after the old list has
        // been emptied.
        DebugLog.log("[QNAP]---mGridVideo mCollectionlist size:"+mCollectionlist.size());
    }

    public ArrayList<VideoCollectionEntry> getAllCollectionList()
    {
        return mCollectionlist;
    }

    public void setCreateCollectionOutput(String output)
    {
        collectionOutput = output;
    }

    public String getCreateCollectionOutput()
    {
        return collectionOutput;
    }

    public ArrayList<TVshowEntry> getTVshowlist() {
        return mTVshowlist;
    }

    public void setTVshowlist(ArrayList<TVshowEntry> mTVshowlist) {
        // Same clear-then-replace rule as the folder setters; passing the current list leaves it
        // empty.
        this.mTVshowlist.clear();
        this.mTVshowlist = mTVshowlist;
    }
}
