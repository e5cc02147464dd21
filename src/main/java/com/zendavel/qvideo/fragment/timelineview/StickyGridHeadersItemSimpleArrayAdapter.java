/*
 * Feeds a video grid with sticky date headers, taking items from the inherited video list and
 * headers from the date entries in the timeline data. The header list is rebuilt whenever the
 * video list is set or replaced. getHeaderId maps each item position to a header index using
 * running counts. getHeaderView renders that index as a date plus a video count.
 */
package com.zendavel.qvideo.fragment.timelineview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineDateEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.VideoGridAdapter;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoTimelineEntry;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class StickyGridHeadersItemSimpleArrayAdapter<T> extends VideoGridAdapter  implements StickyGridHeadersSimpleAdapter {

	private Context mContext;
	private XMLVideoListData mListTimeline = null;
	/**
	 * Date entries shown as headers, in order; an entry's index here is the header id that
	 * getHeaderId returns. It is rebuilt from mListTimeline each time the video list changes.
	 */
	private ArrayList<VSTimeLineDateEntry> timelinedateList = new ArrayList<VSTimeLineDateEntry>();
	private LayoutInflater mInflater;
	private QCL_Session mSession = null;

	public StickyGridHeadersItemSimpleArrayAdapter(Context context, TimelineViewFragment fragment, ArrayList<VideoEntry> videoList, XMLVideoListData listtimeline, QCL_Session session) {
		super(context, R.layout.videos_sub, videoList , session);
		init(context, fragment, videoList, listtimeline, session);
	}

	private void init(Context context, TimelineViewFragment fragment, ArrayList<VideoEntry> videoList, XMLVideoListData listtimeline, QCL_Session session) {
		DebugLog.log("[QNAP]---init()");
		mContext = context;
		mListTimeline = listtimeline;
		// The inherited video list must be filled before generateTimelineList runs, because the
		// headers are sized from it; mListTimeline must also be set by then.
		mAllVideoList.clear();
		mAllVideoList.addAll(videoList);
		generateTimelineList();
		mSession = session;
		mInflater = LayoutInflater.from(context);
		DebugLog.log("[QNAP]---init() this.mAllVideoList size:"+this.mAllVideoList.size());
	}

	public ArrayList<VideoEntry> getAllDataList() {
		return mAllVideoList;
	}

	@Override
	public void updateList(ArrayList<VideoEntry> videoList) {
		mAllVideoList.clear();
		mAllVideoList.addAll(videoList);
		// Headers are rebuilt so their counts stay matched to the new list.
		generateTimelineList();
	}
	
	public XMLVideoListData getTimelineList() {
		return mListTimeline;
	}

	@Override
	public int getCount() {
		return mAllVideoList.size();
	}

	@Override
	public long getHeaderId(int position) {
		// An item's header is the first date whose running count passes its position; items past
		// all counts stay under the last date.
		int header = 0;
		for (int count = 0; header < timelinedateList.size() - 1; header++) {
			count += timelinedateList.get(header).getCount();
			if (position < count)
				break;
		}
		return header;
	}

	protected class HeaderViewHolder {
		public TextView textDateView;
		public TextView textNumberView;
	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;

		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.timeline_header, null);

			holder = new HeaderViewHolder();
			holder.textDateView = (TextView) convertView.findViewById(R.id.textDate);
			holder.textNumberView = (TextView) convertView.findViewById(R.id.textNumber);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		VSTimeLineDateEntry videolist = timelinedateList.get(position);
		holder.textDateView.setText(videolist.getDate());
		String videoerror = mContext.getString(R.string.str_videos);
		// The singular string resource is used only when the date holds exactly one video.
		if(Integer.valueOf(videolist.getCount()) == 1 ){
			videoerror = mContext.getString(R.string.str_video);
		}
		String messagecount = videolist.getCount()+" " + videoerror;
		holder.textNumberView.setText(messagecount);

		return convertView;
	}

	@Override
	public VideoEntry getItem(int position) {
		return mAllVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change when the list is replaced.
		return position;
	}

	// Collects date headers until their counts cover all loaded videos.
	private void generateTimelineList(){
		DebugLog.log("[QNAP]---generateTimelineList()");
		timelinedateList.clear();

		// videocount tracks the videos not yet claimed by a header. Each entry is added even when
		// it overflows, and the loop stops right after it: with 5 videos and counts 3, 4, 2, the
		// headers are 3 and 4, and the 2 is dropped.
		int videocount = this.mAllVideoList.size();
		ArrayList<VideoTimelineEntry> datalist = mListTimeline.getAllTimelineList();
		boolean checkend = false;

		for(int j=0; j<datalist.size(); j++){
			VideoTimelineEntry content = datalist.get(j);
			ArrayList<VSTimeLineDateEntry> datestringlist = content.getDateList();
			for(int i=0; i<datestringlist.size(); i++){
				VSTimeLineDateEntry datestring = datestringlist.get(i);
				int count = datestring.getCount();
				if(videocount < count){
					checkend = true;
				}

				videocount = videocount - count;

				timelinedateList.add(datestring);

				if(checkend)
					break;
			}
			// This also ends the outer timeline loop, since the inner break only leaves one
			// group's dates.
			if(checkend)
				break;
		}
	}
}
