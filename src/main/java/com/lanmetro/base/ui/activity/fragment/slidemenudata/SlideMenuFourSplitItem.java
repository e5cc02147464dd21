/*
 * Groups up to four slide menu items in one list-backed entry: add returns false once four are
 * held, and remove and get return false or null for an index outside 0 to count minus one.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SlideMenuFourSplitItem extends SlideMenuItem{
	public static final int QBU_FOUR_SPLIT_COUNT = 4;
	private List<SlideMenuItem> mItemList = null;
	
	public SlideMenuFourSplitItem() {
		mItemList = new ArrayList<SlideMenuItem>();
	}
	
	public int itemCount(){
		return mItemList.size();
	}
	
	public boolean add(SlideMenuItem item){
		if(itemCount()>= QBU_FOUR_SPLIT_COUNT)
			return false;
		mItemList.add(item);
		return true;
	}
	
	public boolean remove(int index){
		if(index <0 || index >=itemCount() )
			return false;
		mItemList.remove(index);
		return true;
	}
	
	public SlideMenuItem get(int index){
		if(index <0 || index >= itemCount() )
			return null;
		return mItemList.get(index);
	}
	/**
	 * Get item list.
	 * @return item list.
	 */
	public List<SlideMenuItem> getItemList(){
		// Returns the backing list itself, so items added through it are not checked against the
		// four-item limit.
		return mItemList;
	}
}
