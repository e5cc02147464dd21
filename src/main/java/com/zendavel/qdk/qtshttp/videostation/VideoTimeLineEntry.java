/*
 * Groups media by period for a timeline. Each entry has an id, display strings for year-month,
 * year and month, an item count, and a list of nested Date rows, each holding a display date and
 * its item count. Equality and hashing use only the display year.
 */
package com.zendavel.qdk.qtshttp.videostation;

import java.util.ArrayList;

public class VideoTimeLineEntry {
	
	/**
	 * Both values are kept as strings, including the item count, which the outer class stores as
	 * an int.
	 */
	public static class Date {
		
		private String mDate;
		
		private String mItemCount;
		
		public Date() {}
		
		public String getDisplayDate() {
			return mDate;
		}
		
		public void setDisplayDate(String displayString) {
			this.mDate = displayString;
		}
		
		public String getDisplayDateItemCount() {
			return mItemCount;
		}
		
		public void setDisplayDateItemCount(String displayString) {
			this.mItemCount = displayString;
		}
	}
	
	private long mTimeLineId;
	
	private String mYearMonth;
	
	private String mYear;
	
	private String mMonth;
	
	private int mCount;
	
	/**
	 * Starts as an empty list. The getter returns this same list object, so callers who add to it
	 * change the entry.
	 */
	private ArrayList<Date> mDateList = new ArrayList<Date>();
	
	public VideoTimeLineEntry() {}
	
	public long getId() {
		return mTimeLineId;
	}
	
	public void setId(long id) {
		this.mTimeLineId = id;
	}
	
	public String getDisplayYearMonth() {
		return mYearMonth;
	}
	
	public void setDisplayYearMonth(String displayString) {
		this.mYearMonth = displayString;
	}
	
	public String getDisplayYear() {
		return mYear;
	}
	
	public void setDisplayYear(String displayString) {
		this.mYear = displayString;
	}
	
	public String getDisplayMonth() {
		return mMonth;
	}
	
	public void setDisplayMonth(String displayString) {
		this.mMonth = displayString;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public void setCount(int count) {
		this.mCount = count;
	}
	
	public ArrayList<Date> getTimelineDateList() {
		return mDateList;
	}
	
	public void setTimelineDateList(ArrayList<Date> mDateList) {
		this.mDateList = mDateList;
	}
	
	/**
	 * Only the year is compared. Entries for "2019" with different months or counts are therefore
	 * equal, and a HashSet keeps just one of them. Neither this method nor hashCode checks for a
	 * null year, so a missing year throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
    	boolean result = false;
	    if(o instanceof VideoTimeLineEntry){
	    	VideoTimeLineEntry fileItem = (VideoTimeLineEntry)o;
	    	if(this.getDisplayYear().compareTo(fileItem.getDisplayYear()) == 0){
	    		result = true;
	    	} else {
	    		result = false;
	    	}
	    }
	    return result;
    }
    
	@Override
	public int hashCode() {
	    return this.getDisplayYear().hashCode();
	}
}
