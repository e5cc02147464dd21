/*
 * Holds transfer summary figures as display strings. A null argument keeps the empty default, and
 * the rate is turned into a size-per-second string.
 */
package com.zendavel.qvideo.common.component;

import android.content.Context;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public class SummaryInfo {
	
	private Context mContext;
	private String mTotalCount = "";
	private String mCompletedCount = "";
	private String mFailedCount = "";
	private String mIncompleteCount = "";
	private String mTransferRate = "";
	
	public SummaryInfo() {
	}
	
	public SummaryInfo(Context context , String total ,  String completed , String failed , String incomplete , String rate) {
		mContext = context;
		
		if (total != null) {
			mTotalCount = total;
		}
		if (completed != null) {
			mCompletedCount = completed;
		}
		if (failed != null) {
			mFailedCount = failed;
		}
		if (incomplete != null) {
			mIncompleteCount = incomplete;
		}
		if (rate != null) {
			// The cast truncates any fraction, so "1536.7" is passed on as 1536. Text that is not
			// a number throws NumberFormatException.
			mTransferRate = QCL_FileSizeConvert.convertToStringRepresentation(mContext, (long)Float.parseFloat(rate))+"/s";
		}
	}
	
	public String getTotalCount() {
		return mTotalCount;
	}
	public String getCompletedCount() {
		return mCompletedCount;
	}
	public String getFailedCount() {
		return mFailedCount;
	}
	public String getIncompleteCount() {
		return mIncompleteCount;
	}
	public String getTransferRate() {
		return mTransferRate;
	}
	
	/**
	 * Total, completed and failed must all hold integer text, or Integer.valueOf throws. For
	 * example, 10, 6 and 1 give "3".
	 */
	public String getInQueueCount() {
		return Integer.toString(Integer.valueOf(mTotalCount)-Integer.valueOf(mCompletedCount)-Integer.valueOf(mFailedCount));
	}
	
}
