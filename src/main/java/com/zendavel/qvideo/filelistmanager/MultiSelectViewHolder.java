/*
 * Extends the base row holder with the thumbnail, title, text, size and layout views that
 * MultiSelectAdapter fills in getView.
 */
package com.zendavel.qvideo.filelistmanager;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MultiSelectViewHolder extends ViewHolder {

	// reference to the thumbnail view
	public ImageView mListImage;

	public boolean mIsSelected;

	public TextView mItemTitle;

	public  TextView mItemText;

	public  TextView mItemSize;

	public ImageView mItemImage;

    public LinearLayout buttonLayout;

	public RelativeLayout listViewItemLayout;

	public LinearLayout linearLayoutMainInfo;

    public LinearLayout linearLayoutSlaveInfo;

	/**
	 * Hides the base class's position field; getView writes this one.
	 */
	public int position;
}
