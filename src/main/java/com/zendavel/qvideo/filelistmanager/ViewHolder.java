/*
 * Base row holder: checkbox, action button views, path and row position.
 */
package com.zendavel.qvideo.filelistmanager;

import android.view.View;
import android.widget.CheckBox;

public class ViewHolder {

	public int position;
	public CheckBox cBox;
	public View mbuttonCopy;
	public View mbuttonEmail;
	public View mbuttonDelete;
	public String mPath;
}
