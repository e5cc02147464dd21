/*
 * Holds basic data for one folder: media type, id, title, created and modified times as longs,
 * prefix and uid. Fields start as null or 0, not empty strings.
 */
package com.zendavel.qdk.qtshttp.videostation;

public class VideoFolderEntry {
	private String mMediaType;
	
	private String mId;
	
	private String mPictureTitle;
	
	private long mDateCreated;
	
	private long mDateModified;
	
	private String mPrefix;
	
	private String mUid;
	
	/**
	 * Package-private, so only code in this package can create instances.
	 */
	VideoFolderEntry() {}
	
	public String getMediaType() {
		return mMediaType;
	}
	
	public void setMediaType(String type) {
		mMediaType = type;
	}
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	/**
	 * The title accessors read and write the mPictureTitle field.
	 */
	public String getTitle() {
		return mPictureTitle;
	}
	
	public void setTitle(String title) {
		mPictureTitle = title;
	}
	
	public long getCreatedDate() {
		return mDateCreated;
	}
	
	public void setCreatedDate(long epoch) {
		mDateCreated = epoch;
	}
	
	public long getModifiedDate() {
		return mDateModified;
	}
	
	public void setModifiedDate(long epoch) {
		mDateModified = epoch;
	}
	
	public String getPrefix() {
		return mPrefix;
	}
	
	public void setPrefix(String prefix) {
		mPrefix = prefix;
	}
	
	public String getUid() {
		return mUid;
	}
	
	public void setUid(String uid) {
		mUid = uid;
	}
}
