/*
 * Fetches the timeline (year and month) entries for the current folder, home policy or search from
 * the server, groups them by year and shows them in a popup ExpandableListView anchored under
 * whichever view was clicked. getTimelineListFromNAS fills the shared header list and child map,
 * then posts to a main-thread handler that builds the list, adapter and PopupWindow from them. The
 * click listener returned by getDatePopupListener can show the popup only after that handler has
 * run. It measures the list's rows and caps the popup at half-screen limits. Picking the first
 * group or a month passes a string to the OnDateFilterListener and closes the popup.
 */
package com.zendavel.qvideo.itemcontrol;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.TimelineDateFilterAdapter;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.VideoTimelineEntry;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.util.OnDateFilterListener;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DateFilterChoice {
	private Activity mActivity = null;
	
	private VideoStationAPI mVideoStationAPI = null;
	private XMLVideoListData mDateFilterAllData = null;
	/**
	 * Starts empty so the grouping methods have a list to read when the first request fails. A
	 * failed request keeps whatever list the previous successful one stored.
	 */
	private ArrayList<VideoTimelineEntry> mDateFilterTimelineList = new ArrayList<VideoTimelineEntry>();
	
	/**
	 * Index 0 always holds the localized "All" label, followed by the distinct years.
	 * listDataChild is keyed by those years only, so the label has no entry in it.
	 */
	private ArrayList<String> listDataHeader = null;
	private HashMap<String, ArrayList<String>> listDataChild;
	
	private ExpandableListView mTimelineExpandableListView = null;
	private TimelineDateFilterAdapter mTimelineDateFilterAdapter = null;
	private PopupWindow popupWindow = null;
	private OnDateFilterListener mDateFilterListener = null;
	
	private QtsHttpCancelController mCancelController = null;
	
	private DatePopupWindowClickListener mDatePopupListener = new DatePopupWindowClickListener();
	
	private int mHomePolicy = 0;
	
	private View mAnchorView = null;
	/**
	 * Read from a dimension resource in the constructor and subtracted from the popup height only
	 * in landscape.
	 */
	private int mMarginButtom = 0;
	
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	
	/**
	 * Sentinel for endPosition in mockMeasureHeightOfChildren, meaning "measure through the last
	 * row".
	 */
	private int NO_POSITION = -1;
	
	/**
	 * Stays true until a click finds the content reaching mMaxHeight. Nothing in this class sets
	 * it back to true, so later calls to updateWindowSize keep resizing the popup.
	 */
	private boolean isHeightWrapContent = true;
	
	public DateFilterChoice(Activity activity, VideoStationAPI videoStationAPI, XMLVideoListData dateFilterAllData, int HomePolicy, QtsHttpCancelController cancelController) {
		mActivity = activity;
		mVideoStationAPI = videoStationAPI;
		mDateFilterAllData = dateFilterAllData;
		mHomePolicy = HomePolicy;
		mCancelController = cancelController;
		mMarginButtom = (int) mActivity.getResources().getDimension(R.dimen.datefilter_height_margin);
	}
	
	public void setDateFilterListener(OnDateFilterListener dateFilterListener)
	{
		mDateFilterListener = dateFilterListener;
	}
	
	public ArrayList<VideoTimelineEntry> getTimelineListFromDateFilterChoice()
	{
		return mDateFilterTimelineList;
	}
	
	/**
	 * Leaves the previous limits unchanged when the orientation is neither portrait nor landscape.
	 * Example: a 1080x1920 portrait display gives 540 wide by 960 high. A 1920x1080 landscape
	 * display with a 40 px margin gives 920 high (1920/2 - 40) by 540 wide (1080/2).
	 */
	private void computePopupSize()
	{
		int orientation = mActivity.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			DebugLog.log("[QNAP]---DateFilterChoice ORIENTATION_PORTRAIT");
			mMaxWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth()/2;
			mMaxHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight()/2;
			
			DebugLog.log("[QNAP]---DateFilterChoice mMaxWidth:"+mMaxWidth);
			DebugLog.log("[QNAP]---DateFilterChoice mMaxHeight:"+mMaxHeight);
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			DebugLog.log("[QNAP]---DateFilterChoice ORIENTATION_LANDSCAPE");
			mMaxHeight = mActivity.getWindowManager().getDefaultDisplay().getWidth()/2 - mMarginButtom;
			mMaxWidth = mActivity.getWindowManager().getDefaultDisplay().getHeight()/2;
			
			DebugLog.log("[QNAP]---DateFilterChoice mMaxWidth:"+mMaxWidth);
			DebugLog.log("[QNAP]---DateFilterChoice mMaxHeight:"+mMaxHeight);
		}
	}
	
	/**
	 * Resizes the popup only once a click has switched it to a fixed height. While it wraps its
	 * content, only the stored limits change. The height argument is not read.
	 */
	public void updateWindowSize(int height)
	{
		computePopupSize();
		if(!isHeightWrapContent)
		{
			popupWindow.update(mAnchorView, mMaxWidth, mMaxHeight);
		}
	}
	
	/**
	 * Returns the server call's status and stores the entries only when it is 0. Whatever the
	 * status, it rebuilds the groups from the current list and posts the UI rebuild.
	 */
	public int getTimelineListFromNAS(boolean bUpFolder, String searchFolder, int searchType, String searchContent, boolean mIsVideoFile)
	{
		DebugLog.log("[QNAP]---DateFilterChoice getTimelineListFromNAS()");
		int nHomePolicy = -1;
		// Only policies 0, 1 and 2 pass through. Any other value leaves -1, which selects the
		// folder-based calls that use searchFolder instead of a policy.
		switch(mHomePolicy)
		{
			case 0:
			{
				nHomePolicy = 0;
			}
			break;
			
			case 1:
			{
				nHomePolicy = 1;
			}
			break;
			
			case 2:
			{
				nHomePolicy = 2;
			}
			break;
		}
		int result = -1;
		// When bUpFolder is false, the plain listing calls run and searchType and searchContent
		// are ignored. When it is true, the search variants run.
		if(!bUpFolder)
		{
			if(nHomePolicy != -1)
			{
				result = mVideoStationAPI.getSystemCollectionTimelineList(mDateFilterAllData, nHomePolicy, 1,mIsVideoFile, mCancelController);
			}
			else
			{
				result = mVideoStationAPI.getCollectionTimelineList(mDateFilterAllData, searchFolder, 1, mIsVideoFile, mCancelController);
			}
		}
		else
		{
			if(nHomePolicy != -1)
			{
				result = mVideoStationAPI.getSearchSystemCollectionTimelineList(mDateFilterAllData, nHomePolicy, 1, searchType, searchContent, mIsVideoFile, mCancelController);
			}
			else
			{
				result = mVideoStationAPI.getSearchCollectionTimelineList(mDateFilterAllData, searchFolder, 1, searchType, searchContent, mIsVideoFile, mCancelController);
			}
		}
		
		if( result == 0 )
			mDateFilterTimelineList = mDateFilterAllData.getAllTimelineList();
		
		// Fresh collections are created on every call, so the adapter built by the handler never
		// shares them with an earlier popup.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, ArrayList<String>>();
		filterTimelineGroupData();
		filterTimelineChildData();
		
		// The popup is built on the main looper, so calling this method from a worker thread still
		// touches views only on the UI thread.
		mHandlerDateFilterUI.sendEmptyMessage(0);
		
		return result;
	}
	
	/**
	 * Keeps the years in the order they first appear. Example: entries from 2021, 2020 and 2021
	 * give [All, 2021, 2020]. An empty or null list leaves the header empty, without even the
	 * "All" label.
	 */
	private void filterTimelineGroupData()
	{
		DebugLog.log("[QNAP]---DateFilterChoice initGroupData()");
		if(mDateFilterTimelineList != null && mDateFilterTimelineList.size() > 0)
		{
			//get the parent data and sub data
			listDataHeader.add(mActivity.getResources().getString(R.string.str_all));
			listDataHeader.add(mDateFilterTimelineList.get(0).getYear());

			for (int i = 1; i < mDateFilterTimelineList.size(); i++) 
			{
				String year = mDateFilterTimelineList.get(i).getYear();
				// Uses a linear contains check per entry, so building the header takes time
				// proportional to entries times years.
				if (!(listDataHeader.contains(year))) {
					listDataHeader.add(year);
				}
			}
		}
	}
	
	/**
	 * Must run after filterTimelineGroupData, because it iterates the years that method collected.
	 */
	private void filterTimelineChildData()
	{
		DebugLog.log("[QNAP]---DateFilterChoice initChildData()");
		if(mDateFilterTimelineList != null)
		{
			// Starts at 1 to skip the "All" label, so only years get a child list.
			for (int i = 1; i < listDataHeader.size(); i++)
			{
				ArrayList<String> listSubData = new ArrayList<String>();
				String year = listDataHeader.get(i);
				for (int j = 0; j < mDateFilterTimelineList.size(); j++)
				{
					VideoTimelineEntry timelineData = mDateFilterTimelineList.get(j);
					// Matches by substring, so a year's group receives every yearMonth string that
					// contains that year text, in list order.
					if (timelineData.getYearMonth().contains(year)) 
					{
						listSubData.add(timelineData.getYearMonth());
					}
				}
				listDataChild.put(listDataHeader.get(i), listSubData);
			}
			DebugLog.log("[QNAP]---listDataChild size:"+listDataChild.size());
		}
	}
	
	public DatePopupWindowClickListener getDatePopupListener()
	{
		return mDatePopupListener;
	}
	
	public class DatePopupWindowClickListener implements View.OnClickListener
	{
		@Override
        public void onClick(View v) {
			// Kept so updateWindowSize can re-anchor the popup after the limits change.
			mAnchorView = v;
	        if (popupWindow != null)
	        {
	        	popupWindow.showAsDropDown(v);
	        }
	        // The popup is null until the handler has processed the message posted by
	        // getTimelineListFromNAS, so clicks before that do nothing.
	        if (popupWindow == null)
	        {
	        	return;
	        }
	        int listContent = 0;

	        // Uses width spec 0, all rows and no partial-child position. The result is therefore
	        // either the full content height or exactly mMaxHeight.
	        listContent = mockMeasureHeightOfChildren(0, 0, -1, mMaxHeight, -1);
	        DebugLog.log("[QNAP]---DateFilterChoice listContent:"+listContent);
	        // Reaching the cap means the rows would overflow. The popup switches from wrap-content
	        // to a fixed size, and the list then scrolls inside it.
	        if(listContent >= mMaxHeight)
	        {
	        	isHeightWrapContent = false;
	        	popupWindow.update(v, mMaxWidth, mMaxHeight);
	        }
        }
	}
	
	/**
	 * Sums the list's vertical padding, each row's measured height and one divider between
	 * consecutive rows. It stops as soon as the running total reaches maxHeight. Example: padding
	 * 8+8, three 50 px rows and 2 px dividers give 16+50=66, 66+2+50=118 and 118+2+50=170. With
	 * maxHeight 160, the method returns 160 at the third row.
	 */
	final int mockMeasureHeightOfChildren(int widthMeasureSpec, int startPosition, int endPosition,
			int maxHeight, int disallowPartialChildPosition) 
	{
        // On an ExpandableListView this adapter covers the rows now visible, meaning the groups
        // plus the children of any expanded group.
        final ListAdapter adapter = mTimelineExpandableListView.getAdapter();
        final int paddingTop = mTimelineExpandableListView.getListPaddingTop();
        final int paddingBottom = mTimelineExpandableListView.getListPaddingBottom();

        if (adapter == null) {
            // An empty adapter also ends here: count 0 makes endPosition -1, so the loop body
            // never runs.
            return paddingTop + paddingBottom;
        }

        // Include the padding of the list
        int returnedHeight = paddingTop + paddingBottom;
        // Dividers count only when they have a positive height and a drawable to draw.
        int dividerHeight = ((mTimelineExpandableListView.getDividerHeight() > 0) && (mTimelineExpandableListView.getDivider()
                != null))? mTimelineExpandableListView.getDividerHeight() : 0;

        // The previous height value that was less than maxHeight and
        // contained no partial children
        int prevHeightWithoutPartialChild = 0;
        View child;

        int count = adapter.getCount();

        if (endPosition == NO_POSITION) {
            endPosition = count - 1;
        }

        for (int index = startPosition; index <= endPosition; ++index) {
            child = adapter.getView(index, null, mTimelineExpandableListView);
            mockMeasureScrapChild(child, index, widthMeasureSpec);

            // Count the divider for all but one child
            if (index > 0) {
                returnedHeight += dividerHeight;
            }

            returnedHeight += child.getMeasuredHeight();

            if (returnedHeight >= maxHeight) {
            	// In portrait, it falls back to the last height that ended on a whole row. In
            	// every other case it returns the cap itself.
            	if ((disallowPartialChildPosition >= 0) && (index > disallowPartialChildPosition) &&
                        (prevHeightWithoutPartialChild > 0) && (returnedHeight != maxHeight)) {
                        	int orientation = mActivity.getResources().getConfiguration().orientation;
                        	if( orientation == Configuration.ORIENTATION_PORTRAIT)
                        	{
                        		return prevHeightWithoutPartialChild;
                        	}
                }
                return maxHeight;
            }

            // Records the running height only from disallowPartialChildPosition onward. A negative
            // position disables this check.
            if ((disallowPartialChildPosition >= 0) && (index >= disallowPartialChildPosition)) {
                prevHeightWithoutPartialChild = returnedHeight;
            }
        }

        // At this point, maxHeight is not reached, so we'll return the actual expected height
        return returnedHeight;
    }
	
	/**
	 * Rows that have no layout params get MATCH_PARENT by WRAP_CONTENT. The width spec is the
	 * parent spec minus the list's horizontal padding. A positive fixed height is measured
	 * exactly, and any other height is unbounded, so the row reports its natural height.
	 */
	private void mockMeasureScrapChild(View child, int position, int widthMeasureSpec) {
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            child.setLayoutParams(p);
        }

        mTimelineExpandableListView.getAdapter();

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
        		mTimelineExpandableListView.getListPaddingLeft() + mTimelineExpandableListView.getListPaddingRight(),
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }
	
	/**
	 * Bound to the main looper, so view creation runs on the UI thread. Each message replaces the
	 * list, the adapter and the popup, together with their listeners.
	 */
	private Handler mHandlerDateFilterUI = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			mTimelineExpandableListView = (ExpandableListView) LayoutInflater.from(mActivity).inflate(R.layout.timeline_expandable_list, null);
			mTimelineDateFilterAdapter = new TimelineDateFilterAdapter(mActivity, listDataHeader, listDataChild);
			mTimelineExpandableListView.setAdapter(mTimelineDateFilterAdapter);
			mTimelineExpandableListView.setOnGroupClickListener(new OnDrawerGroupClickListener());
			mTimelineExpandableListView.setOnChildClickListener(new OnDrawerChildClickListener());
			mTimelineExpandableListView.setOnGroupExpandListener(new OnDrawerGroupExpandListener());
			
			computePopupSize();
			
			popupWindow = new PopupWindow(mActivity);
		    // Together with being outside-touchable and focusable, this lets a touch outside the
		    // popup close it.
		    popupWindow.setBackgroundDrawable(new BitmapDrawable());
		    
		    popupWindow.setWidth(mMaxWidth);
		    // The width is fixed to mMaxWidth. The height wraps the content until a click measures
		    // the rows and possibly caps it.
		    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		    
		    popupWindow.setOutsideTouchable(true); 
		    popupWindow.setFocusable(true); 
		    popupWindow.setContentView(mTimelineExpandableListView);
		}
	};
	
	// Creating On Group Click Listener for ExpandableListView.
	class OnDrawerGroupClickListener implements ExpandableListView.OnGroupClickListener
	{
	
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
				long id) {
			
			String strAll = mActivity.getResources().getString(R.string.str_all);
			// Recognizes the "All" group by its localized label text. Clicking it closes the popup
			// and passes an empty string to the listener.
			if( listDataHeader.get(groupPosition).equals(strAll) )
			{
				popupWindow.dismiss();
				if(mDateFilterListener != null)
					mDateFilterListener.invokeDateFilter("");
			}
			
			// Returning false keeps the default expand and collapse behavior for the year groups.
			return false;
		}
	
	}
	
	// Creating On Child Click Listener for ExpandableListView.
	class OnDrawerChildClickListener implements ExpandableListView.OnChildClickListener
	{
	
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			popupWindow.dismiss();
			// Looks up the month strings under the clicked group's year. The popup is already
			// dismissed before the listener is notified.
			ArrayList<String> subList = listDataChild.get(listDataHeader.get(groupPosition));
			
			String selectDate = subList.get(childPosition);
			DebugLog.log("[QNAP]---DateFilterChoice onChildClick() select date:"+selectDate);
			
			if(mDateFilterListener != null)
			{
				mDateFilterListener.invokeDateFilter(selectDate);
			}
			
			return false;
		}
	
	}
	
	class OnDrawerGroupExpandListener implements ExpandableListView.OnGroupExpandListener
	{
		@Override
        public void onGroupExpand(int groupPosition) 
		{            
	        // Collapses every other group, so at most one year stays expanded at a time.
	        for(int i = 0; i < listDataHeader.size(); i++)
	        { 
                 if( groupPosition != i)
                 { 
                       mTimelineExpandableListView.collapseGroup(i); 
                 }
            }
        }
	}
}
