/*
 * Adds a selection flag to a video station collection entry. The copy constructor rebuilds the
 * base object from another entry's getter values, one base-constructor argument per getter. Every
 * new instance starts unselected, whichever constructor builds it.
 */
package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;

public class VideoCollectionEntry extends VSCollectionEntry {

    /**
     * Local UI state only; the copy constructor does not carry it over from the source entry.
     */
    private boolean mIsSelect = false;


    public VideoCollectionEntry() {
    }

    /**
     * Argument order must match the base constructor's parameter order, because each value is
     * matched by position and not by name.
     */
    public VideoCollectionEntry(VSCollectionEntry mCollectionEntry)
    {
        super(mCollectionEntry.getCollecionId(),
                mCollectionEntry.getCollectionTitle(),
                mCollectionEntry.getDateCreated(),
                mCollectionEntry.getDateModified(),
                mCollectionEntry.getCollectionType(),
                mCollectionEntry.getCollectionCover(),
                mCollectionEntry.getConfig(),
                mCollectionEntry.getInvalidFlag(),
                mCollectionEntry.getProtectionStatus(),
                mCollectionEntry.getOwner(),
                mCollectionEntry.getExpiration(),
                mCollectionEntry.getVideoCount(),
                mCollectionEntry.getCoverWidth(),
                mCollectionEntry.getCoverHeight(),
                mCollectionEntry.getCoverCode(),
                mCollectionEntry.isQtsWall(),
                mCollectionEntry.isShared(),
                mCollectionEntry.isOpened(),
                mCollectionEntry.isHasEditRightByOwner());
    }



    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean mIsSelect) {
        this.mIsSelect = mIsSelect;
    }

}
