/*
 * Holds a list of playlist items between the code that sets it and the code that reads it. The
 * list is null until setDMCListContent is called, and the reference is stored as given.
 */
package com.zendavel.common.qtshttpapi.photostation;

import com.zendavel.common.multizone.PhotoPlayListItem;

import java.util.ArrayList;

public class QTSHttpQphotoAPIResult {
	ArrayList<PhotoPlayListItem> DmcListContent = null;

	public void setDMCListContent(ArrayList<PhotoPlayListItem> list) {
		DmcListContent = list;
	}

	public ArrayList<PhotoPlayListItem> getDMCListContent() {
		return DmcListContent;
	}
}
