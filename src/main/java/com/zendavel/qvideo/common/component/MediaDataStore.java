/*
 * Holds one media entry's id, data string, type, duration and modification dates, turning raw
 * numbers into display strings as they are set. Instances sort by their formatted modification
 * date.
 */
package com.zendavel.qvideo.common.component;

import com.zendavel.qvideo.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaDataStore implements Comparable<MediaDataStore> {
	
	private int mID = 0;
	private String mData = "";
	private String mDateModified = "";
	private String mDateTimeModified = "";
	private String mType = "";
	private String mDuration = "";
	private boolean isSizeTooSmall = false;
	
	public int getID() {
		return mID;
	}
	public void setID(int id) {
		this.mID = id;
	}
	public String getData() {
		return mData;
	}
	public void setData(String data) {
		this.mData = data;
	}
	public String getDateModified() {
		return mDateModified;
	}
	/**
	 * Takes seconds since the epoch, multiplied by 1000 for Date, and formats them in the default
	 * time zone. In UTC, 86400 gives 1970/01/02.
	 */
	public void setDateModified(long  dateModified) {
		Date date = new Date(dateModified*1000);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");		
		this.mDateModified = df.format(date);
	}
	
	public String getDateTimeModified() {
		return mDateTimeModified;
	}
	public void setDateTimeModified(long mDateTimeModified) {
		Date date = new Date(mDateTimeModified*1000);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");		
		this.mDateTimeModified = df.format(date);
	}
	
	public String getDuration() {
		return mDuration;
	}
	
	/**
	 * Integer division drops the leftover milliseconds before conversion, so 90500 becomes 90
	 * seconds.
	 */
	public void setDuration(int duration) {
		
		this.mDuration = Utils.convertDuration(duration/1000);
	}
	
	public String getType() {
		return mType;
	}
	
	public void setType(String type) {
		this.mType = type;
	}
	
	public boolean isSizeTooSmall() {
		return isSizeTooSmall;
	}
	
	public void setSizeTooSmall(boolean isSizeTooSmall) {
		this.isSizeTooSmall = isSizeTooSmall;
	}
	
	@Override
	public int compareTo(MediaDataStore another) 
	{
        // Only this side is checked. A blank date here means setDateModified was never called on
        // this instance.
        if (this.mDateModified.equals("")) {
            throw new IllegalArgumentException();
        }
		
		// sorted by modification date
		return this.mDateModified.compareTo(another.getDateModified());
	}
}
