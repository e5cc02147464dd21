/*
 * A serializable TV show record that extends the station's show data with client-side state: an
 * image URL, an image-loader file id, a scanned flag, a selection mark and a classification id.
 * The copy constructor passes each getter of a VSTVshowEntry to the superclass constructor, so a
 * bare server entry can be wrapped. The added fields are not taken from the source, so a wrapped
 * entry starts with empty strings, scanned true and not selected, and callers must set them
 * afterwards.
 */
package com.zendavel.qvideo.common;

import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;

import java.io.Serializable;

public class TVshowEntry extends VSTVshowEntry implements Serializable {

    private String mImageUrl = "";
    private String mImageloader_FileID = "";
    /**
     * Starts true, so an entry counts as scanned until a caller clears it.
     */
    private boolean mScannedFlag = true;
    /**
     * A selection mark held in the entry itself, toggled through setSelect and read by isSelect.
     */
    private boolean isSelect = false;
    private String classificationId = "";
    public TVshowEntry(){
    }

    /**
     * The source's getter values are passed to the superclass constructor in its argument order.
     * The added fields keep their defaults; for example, getImageUrl() on the result returns "".
     */
    public TVshowEntry(VSTVshowEntry tvshowEntry){
        super(tvshowEntry.getMediaType() , tvshowEntry.getTvName(), tvshowEntry.getTvId(), tvshowEntry.getSeasonList(), tvshowEntry.getImdbId(),
                tvshowEntry.getOutline(), tvshowEntry.getActors(), tvshowEntry.getGenre(), tvshowEntry.getCreators(), tvshowEntry.getRating(),
                tvshowEntry.getMaxSeason(), tvshowEntry.getFirstVideoMediaId(), tvshowEntry.getRecentlyPlayMediaId(), tvshowEntry.getRecentlyPlaySeason(),
                tvshowEntry.getRecentlyPlaySeasonOrder(), tvshowEntry.getRecentlyPlayProgress(), tvshowEntry.getRecentlyPlayLastUpdate(),
                tvshowEntry.getVideoCount(), tvshowEntry.getPosterPath());
     }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }

    public void setImageloader_FileID(String imageloader_FileID) {
        mImageloader_FileID = imageloader_FileID;
    }

    public boolean isScannedFlag() {
        return mScannedFlag;
    }

    public void setScannedFlag(boolean scannedFlag) {
        this.mScannedFlag = scannedFlag;
    }

    public boolean isSelect()
    {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }
}
