/*
 * Shows the server's video trash can, either the full list or a search result, in a paged
 * grid/list and lets the user recover or permanently delete entries one at a time, by selection,
 * or all at once. onActivityCreated builds the views and starts a LoadFile thread for the first
 * page. Each LoadFile fetches one page through VideoStationAPI and posts the rows to the main
 * thread, where they are appended to mAllVideoList and the grid. DataHandler then finishes a full
 * reload, and DataLoadMoreHandler finishes an appended page. The shared mLoadGeneration counter
 * lets refresh discard loads that are still running. Selection lives in each VideoEntry's select
 * flag, and ActionModeHandler keeps the selected count shown in the action mode title.
 */
package com.zendavel.qvideo.fragment.trashcan;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.VideoListAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.util.WeakHandler;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_GridListView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TrashCanFragment extends BaseFragment {
	private ImageLoaderViewOnScrollEvent mLoaderTrashCanlistener = new ImageLoaderViewOnScrollEvent();
	/**
	 * One display config object is passed to every addItem call, so all rows share the same
	 * display settings.
	 */
	private QBU_DisplayConfig mDisplayConfig = new QBU_DisplayConfig(true, true);
	/**
	 * Receives selection-count changes posted by the adapter and the delayed reset sent when the
	 * action mode closes; WeakHandler holds the fragment only weakly.
	 */
	private Handler mChangeActionModeHandler = new ActionModeHandler(this);
	private boolean isSearchMode = false;
	/**
	 * Pull-to-refresh reloads without the blocking progress indicator (false) and relies on the
	 * swipe spinner instead, which DataHandler turns off when the load finishes.
	 */
	private  SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {
			mRefreshLayout.setRefreshing(true);
			refresh(false);
		}
	};

	/**
	 * Carries the posted page results to the main thread and receives the completion message for
	 * full reloads.
	 */
	private Handler handler = new DataHandler(this);

	/**
	 * Receives the completion message for pages appended by load-more.
	 */
	private Handler handlerUpdateMoreData = new DataLoadMoreHandler(this);
	/**
	 * Kept so that a new select-all run can stop and wait for the previous one before it starts.
	 */
	private SelectAllThread selectAllThread;
	/**
	 * Bumped on the main thread by refresh and read by loader threads; volatile so those threads
	 * see the new value.
	 */
	private volatile int mLoadGeneration = 0;

	public TrashCanFragment(){
		isSearchMode = false;
	}

	/**
	 * Search mode makes LoadFile call getTrashCanSearchList with this type and keyword instead of
	 * getTrashCan.
	 */
	public TrashCanFragment(int searchType, String searchKeyword){
		mSearchType = searchType;
		mSearchKeyword = searchKeyword;
		isSearchMode = true;
	}

	@Override
	public boolean processBackPressed(){
		if(mActionMode != null){
			mVideoGridListView.setActionMode(false);
		}
		return super.processBackPressed();
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.adv_search:
			((MainVideoActivityWithCommon) mActivity).onAdvancedSearch();
			return true;
		case R.id.delete_all_menu:
			// Delete-all reuses an existing listener and passes the whole loaded list with code 4,
			// the same code the action mode's delete-all item uses.
			if(mDeleteItemListener == null)
				mDeleteItemListener = new OnTrashCanDeleteItemListener();
			handleVideoOnTrashCan(mAllVideoList,this,mDeleteItemListener, 4);
			return true;
		case R.id.multiple_select:
			mVideoGridListView.setActionMode(true);

			// The null check keeps a second action mode from starting while one is already open.
			if (mActionMode == null) {
				mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
			}
			return true;
		case R.id.refresh:
			refresh(true);
			return true;
		case R.id.search:
			if(CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM)
				CommonResource.NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = true;
			mCallbacks.onSearch(0);
			return true;
		case R.id.sort:
			createSortingDialog();
			return true;
		case R.id.upload:
			// In operation mode 4 an upload also needs the item edit check, which uses the admin
			// flag and the collection owner id; in every other mode the write check alone is
			// enough.
			if(CommonResource.CURRENT_OPERACTION_MODE == 4) {
				if (checkWritableAuthority(true)) {
					if (checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, true)) {
						mCallbacks.uploadVideoItem();
					}

				}
			}
			else
			{
				if (checkWritableAuthority(true)) {
					mCallbacks.uploadVideoItem();
				}
			}
			return true;
		case R.id.viewMode:
			mCallbacks.onCreateViewModeDialog();
			return true;
		}
		return false;
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
		// Without VS5 support the sort and advanced search items are hidden; findItem returns null
		// when the inflated menu lacks an item, hence the null checks.
		if(!CommonResource.IS_SUPPPORT_VS5)
		{
			MenuItem itemSort = menu.findItem(R.id.sort);
			if(itemSort != null)
				itemSort.setVisible(false);

			MenuItem itemAdvSearch = menu.findItem(R.id.adv_search);
			if(itemAdvSearch != null)
				itemAdvSearch.setVisible(false);

		}
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so items from an earlier inflation do not pile up; any
		// IN_ACTION_MODE value other than 0 or 1 leaves the menu empty.
		menu.clear();
		DebugLog.log("[QNAP]---TrashFragment onCreateOptionsMenu()");
		if (CommonResource.IN_ACTION_MODE == 0)
			inflater.inflate(R.menu.trashcan_menu, menu);
		else if (CommonResource.IN_ACTION_MODE == 1)
			inflater.inflate(R.menu.search_menu_trashcan, menu);
		
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.fragment_grid_listview;
	}

	@Override
	protected boolean init(ViewGroup rootView) {
		// initLayout finds every view through this root, so it depends on the root being stored
		// here.
		mRootView = rootView;

		return true;
	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}

	@Override
	public String getActionBarTitleString() {
		return null;
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Updates the grid at once, then interrupts and joins any earlier SelectAllThread, which
	 * blocks until that thread ends, so two threads never write the select flags at the same time.
	 */
	private void selectAll(boolean select){
		if(mVideoGridListView != null)
			mVideoGridListView.selectAll(select);

		if(selectAllThread != null){
			selectAllThread.interrupt();
			try {
				selectAllThread.join();
			} catch (Exception e) {
				DebugLog.log("[QNAP]---selectAll:"+getClass().getSimpleName()+" can't join selectAllThread back");
				e.printStackTrace();
			}
		}
		selectAllThread = new SelectAllThread(select);
		selectAllThread.start();
	}

	/**
	 * Sets selectAllMode first so the action menu's toggle reads the new state, then sets each
	 * entry's flag, then updates the adapter's views.
	 */
	private class SelectAllThread extends Thread{
		private boolean selectAll = false;
		private boolean isStop = false;

		public SelectAllThread(boolean selectAll){
			this.selectAll = selectAll;
		}

		@Override
		public void interrupt(){
			// The flag is set before the normal interrupt so the stop request is recorded even if
			// the thread is not blocked.
			isStop = true;
			super.interrupt();
		}

		@Override
		public void run(){
			if(selectAll){
				selectAllMode = SelectAllMode.SELECT_ALL;
				for(int index = 0;index < mAllVideoList.size(); index++) {
					mAllVideoList.get(index).setSelect(true);
				}
				mGridVideoAdapter.selectAllView(true);
			}else{
				selectAllMode = SelectAllMode.NOT_SELECT_ALL;
				for(int index = 0;index < mAllVideoList.size(); index++) {
					mAllVideoList.get(index).setSelect(false);
				}
				mGridVideoAdapter.selectAllView(false);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A controller kept from an earlier attach is reset instead of replaced.
		if(mCommandResultController == null){
			mCommandResultController = new QBW_CommandResultController();
		}else{
			mCommandResultController.reset();
		}

		// mCallbacks drives progress, search, upload and view-mode dialogs, so an activity without
		// FragmentCallback is rejected with IllegalStateException.
		if (!(activity instanceof FragmentCallback)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (FragmentCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		DebugLog.log("[QNAP]---TrashCanFragment mSearchType:"+mSearchType);
		DebugLog.log("[QNAP]---TrashCanFragment mSearchKeyword:"+mSearchKeyword);

		// The layout must exist before the first load, because its posted result writes to
		// mVideoGridListView; LoadFile(true) makes it a full reload starting from page 1.
		initLayout();

		mProcessThread = new Thread (new LoadFile(true));
		mProcessThread.start();

		setPopupMenuItemListener(new OnTrashCanPopupMenuItemClickListener());
	}

	@Override
	public void onDetach(){
		super.onDetach();
		mCallbacks = null;

		if(mProcessThread != null) {
			mProcessThread.interrupt();
			mProcessThread = null;
		}
		if(mCancelController != null)
			mCancelController.setCancel();

		handler.removeCallbacksAndMessages(null);
		handlerUpdateMoreData.removeCallbacksAndMessages(null);
		mChangeActionModeHandler.removeCallbacksAndMessages(null);

		mGridVideoAdapter = null;
	}

	private void initLayout(){
		// Page 0 here means the first LoadFile requests page 1.
		currentPage = 0;
		DebugLog.log("[QNAP]---TrashCanFragment initLayout()");
		mVideoGridListView = (QBU_GridListView)mRootView.findViewById(R.id.qbu_flgv_recyclerview);
		mRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(onRefreshListener);
		if(mVideoGridListView != null){
			mVideoGridListView.prepare();
			// View type 0 uses the grid layout and type 1 the list layout, and both are bound by
			// VideoListHolder.
			mVideoGridListView.registerCustomViewType(0, R.layout.fragment_grid_folderview, VideoListHolder.class);//Grid item
			mVideoGridListView.registerCustomViewType(1, R.layout.fragment_list_item, VideoListHolder.class);
			mVideoGridListView.setSpecifyPos(25);
			mVideoGridListView.setFastScrollMode(true, 0);
			mVideoGridListView.setOnFastScrollPopupTextListener(new QBU_RecycleView.OnFastScrollPopupTextListener(){
				@Override
				public String OnPopupText(int pos, Object item) {
					// A null item or an exception from the text lookup gives an empty popup
					// string.
					if(item == null)
						return "";
					try {
						return CommonResource.getFastScrollPopupText(item, SystemConfig.SORT_BY_VALUE_TRASH_CAN);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "";
				}
			});

			mVideoGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener(){
				@Override
				public void onItemClick(int pos, Object item) {
					// A tap plays a video only without VS5 support and only for media type 2. The
					// adapter position is mapped through Utils.getRealVideoIndexByFolder before
					// streaming from mAllVideoList.
					if(!CommonResource.IS_SUPPPORT_VS5)
					{
						VideoEntry videoEntry = (VideoEntry)item;
						if(videoEntry.getMediaType() == 2) {
							DebugLog.log("[QNAP]---onItemClick() mAllVideoList size:" + mAllVideoList.size());
							int filterPosition=Utils.getRealVideoIndexByFolder(mAllVideoList,pos);
							DebugLog.log("[QNAP]---onItemClick() filterPosition:" + filterPosition);
							startOnlineVideoStreaming(mAllVideoList, filterPosition, 1);
						}
					}

				}
			});

			mVideoGridListView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener(){
				@Override
				public void onItemLongClick(int pos, Object item) {
					// A long press turns on grid selection and vibrates; the action mode is
					// started only if none is open.
					mVideoGridListView.setActionMode(true);

					if (mVibrator != null) {
						mVibrator.vibrate(mVibratorTime);
					}

					if (mActionMode == null) {
						mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
					}
				}
			});

			mVideoGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener(){

				@Override
				public void onImageLoadingRequest(int pos, ImageView imgView, Object item) {
					// The loader's server setting is set through a static call, so it is set again
					// before each request.
					VideoImageLoader.setServer(currentServer);
					VideoEntry videoEntry = (VideoEntry) item;

					VideoImageLoader.imageLoaderSet(videoEntry,mSession, videoEntry.getMediaId(),
							imgView, null, null,
							R.drawable.icon_video_preview, videoEntry.getFilename(),
							String.valueOf(videoEntry.getDateModified()), false);
				}
			});

			mVideoGridListView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener(){
				@Override
				public void onItemSelect(int pos, boolean bIsSelect, Object item) {
					VideoEntry videoEntry = (VideoEntry) item;

					// Only media type 2 entries can be selected; the entry flag and the adapter's
					// selection are flipped together so they stay in step.
					if(videoEntry.getMediaType() == 2)
					{
						videoEntry.setSelect(!videoEntry.isSelect());
						mGridVideoAdapter.toggleSelection(pos);
					}

				}
			});

			mVideoGridListView.setOnDataSpecialPosReachedListener(new QBU_RecycleView.OnDataSpecialPosReachedListener(){
				@Override
				public void OnDataSpecialPosReached(int pos) {
					// A page is requested only while the reported position is below the server's
					// total. For example, with videoCount 120, reaching position 25 appends the
					// next page.
					if(pos < videoCount)
						startLoadData(false);
				}
			});

			mVideoGridListView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener(){
				@Override
				public void OnItemInfoClick(int pos, View targetView, Object item) {
					createPopupMenuForVideoItem(targetView, (VideoEntry)item, pos);
				}
			});
		}

		// Shows the waiting progress, which DataHandler ends with onDataComplete.
		mCallbacks.onDataStart();

		nofileLayoutAll = (RelativeLayout)mRootView.findViewById(R.id.noFileLayoutAll);
		// Setting a click listener makes the no-file overlay clickable, so taps on it are consumed
		// and do not reach views behind it.
		nofileLayoutAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});

		numberofFiles = (TextView)mRootView.findViewById(R.id.videoCountInfo);
		if(numberofFiles != null)
			numberofFiles.setVisibility(View.GONE);
	}

	/**
	 * The blocking progress is shown only when the argument is true, as from the refresh menu
	 * item; pull-to-refresh and delete results pass false.
	 */
	public void refresh(boolean isShowWaitindProgress){
		DebugLog.log("[QNAP]---TrashCanFragment refresh");
		// The menu stays disabled until DataHandler re-enables it after the reload.
		switchOptionMenuStatus(false);
		// Loads begun before this reload belong to an older generation and drop their results.
		mLoadGeneration++;
		currentPage = 0;
		needRefresh = true;
		if(isShowWaitindProgress)
			mCallbacks.onDataStart();

		showNoFileModeTrashCan(false);
		if(numberofFiles != null){
			numberofFiles.setVisibility(View.GONE);
		}
		// The old loader is interrupted, and the generation bump also makes it drop its result if
		// it still finishes.
		if(mProcessThread != null){
			mProcessThread.interrupt();
		}
		startLoadData(true);
	}

	/**
	 * Each call starts a new thread; newData true replaces the list, false appends a page.
	 */
	private void startLoadData(boolean newData){
		mProcessThread = new Thread (new LoadFile(newData));
		mProcessThread.start();
	}

	/**
	 * The generation is captured on the creating thread, so a load started before a refresh is
	 * dropped at one of three checks: before fetching, after the network call, or in the posted
	 * runnable.
	 */
	private class LoadFile implements Runnable {
		public boolean newData;
		private final int generation;
		public LoadFile(boolean newData){
			this.newData = newData;
			this.generation = mLoadGeneration;
		}
		public void run() {

			if (generation != mLoadGeneration)
				return;

			// currentPage advances on the loader thread: after refresh it goes 0 to 1, then each
			// load-more asks for 2, 3 and so on.
			if (currentPage<0)
				currentPage=0;
			currentPage++;

			// Cleared first so that a failed fetch leaves this list empty, which DataHandler shows
			// as the no-file state.
			if(mCurrentGetVideoList.size()>0)
				mCurrentGetVideoList.clear();

			// A session is acquired on every load with the shared command result controller.
			mSession =  QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);

			if(mVideoStationAPI == null)
			{
				mVideoStationAPI = new VideoStationAPI(mActivity,currentServer);
			}

			int flag;
			if(isSearchMode){
				flag = mVideoStationAPI.getTrashCanSearchList(videoData, SystemConfig.SORT_DIRECTION_VALUE,
						currentPage, mSearchType, mSearchKeyword,
						currentServer.isTVRemoteServer(), mCancelController);

			} else {
				flag = mVideoStationAPI.getTrashCan(videoData, SystemConfig.SORT_BY_VALUE_TRASH_CAN, SystemConfig.SORT_DIRECTION_VALUE, currentPage,
						currentServer.isTVRemoteServer(), mCancelController);
			}
			if (generation != mLoadGeneration)
				return;
			// The page list is taken only when the call returns 0; any other result keeps the
			// cleared, empty list.
			if (flag==0) {
				mCurrentGetVideoList=videoData.getAllVideoFileList();
			}

			// A full reload clears both the backing list and the grid on the main thread,
			// before the new page is appended.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (generation != mLoadGeneration)
						return;
					if (newData) {
						mAllVideoList.clear();
						mVideoGridListView.clearList();
					}

					if(mCurrentGetVideoList.size() > 0)
					{

						mAllVideoList.addAll(mCurrentGetVideoList);

						// first time get current total video count
						if(currentPage==1){
							// The total is taken only from the first page's response and drives
							// both load-more checks and the count label.
							videoCount=videoData.getVideoCount();
						}

						for(int i=0;i<mAllVideoList.size();i++){
							VideoEntry videoEntry = mAllVideoList.get(i);
							// Only the newly appended tail is added to the grid. For example, with
							// 50 old rows and 25 new ones, the size is 75 and i > 75-25-1 = 49, so
							// rows 50 to 74 are added.
							if(mAllVideoList.size() ==  mCurrentGetVideoList.size() ||  i > (mAllVideoList.size() - mCurrentGetVideoList.size() -1))
								mVideoGridListView.addItem(videoEntry.getPictureTitle(), videoEntry.isSelect(), videoEntry, mDisplayConfig);
						}
					}

					DebugLog.log("[QNAP]---All videoCount size:"+videoCount);

					// Full reloads finish in DataHandler and appended pages in
					// DataLoadMoreHandler.
					if (newData){
						handler.sendEmptyMessage(0);
					} else {
						handlerUpdateMoreData.sendEmptyMessage(0);
					}
				}
			});
		}
	}

	private static class DataHandler extends WeakHandler<TrashCanFragment> {

		public DataHandler(TrashCanFragment t){
			super(t);
		}

		public void handleMessage(Message msg) {
			TrashCanFragment f = getOwner();
			// showVideos needs an attached fragment, so results are ignored once it is detached.
			if(f == null || !f.isAdded())
				return;

			DebugLog.log("[QNAP]---handleMessage");
			// With rows, showVideos builds a new adapter from this page; without rows, the no-file
			// layout is shown.
			if (f.mCurrentGetVideoList.size() > 0)
			{
				f.showVideos();
				if(f.numberofFiles !=null)
					f.numberofFiles.setVisibility(View.GONE);

			} else
				f.showNoFileModeTrashCan(true);

			if(f.mRefreshLayout.isRefreshing()){
				f.mRefreshLayout.setRefreshing(false);
			}

			if (f.mCallbacks != null)
				f.mCallbacks.onDataComplete();

			if(f.needRefresh){
				f.needRefresh = false;
				SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
				String fRrefreshTime = apiDateFormat.format(new Date(System.currentTimeMillis()));
			}

			// Any open action mode is finished after a full reload.
			if(f.mActionMode != null){
				f.mActionMode.finish();
			}

			// The menu is re-enabled only while the drawer is closed; with the drawer open the
			// shared refreshing and menu-change flags are cleared instead.
			if(!CommonResource.isDrawerOpen){
				f.switchOptionMenuStatus(true);
			}else{
				f.switchOptionMenuStatus(false);
				CommonResource.REFRESHING_STATUS = false;
				CommonResource.CHANGE_MENU_EVENT = false;
			}
			f.mVideoGridListView.notifyDataSetChanged();
		}
	}

	/**
	 * Sets loadingMore when the last item is visible and fewer than videoCount rows are loaded;
	 * DataLoadMoreHandler clears it.
	 */
	private class ImageLoaderViewOnScrollEvent implements AbsListView.OnScrollListener{
		public ImageLoaderViewOnScrollEvent(){
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(mAllVideoList.size() >= videoCount)
				return;

			if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
				loadingMore = true;
				DebugLog.log("[QNAP]---onScroll call footerRefreshing");
				if(numberofFiles != null){
					numberofFiles.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Appends the new page to the adapter, then builds the count text, for example 75 loaded of
	 * 120 gives "75/120" followed by the videos string, or empty when the total is 0.
	 */
	private static class DataLoadMoreHandler extends WeakHandler<TrashCanFragment> {
		public DataLoadMoreHandler(TrashCanFragment t) {
			super(t);
		}

		public void handleMessage(Message msg){
			TrashCanFragment f = getOwner();
			if(f == null || !f.isAdded())
				return;
			if(f.mGridVideoAdapter != null){
				f.mGridVideoAdapter.loadMoreList(f.mCurrentGetVideoList);
				f.mGridVideoAdapter.notifyDataSetChanged();
			}

			int count = f.mAllVideoList.size();
			if(f.isAdded()){

				String info = "";
				if (f.videoCount>0){
					String videos = info + String.valueOf(count)+"/"+String.valueOf(f.videoCount)+" "+f.getString(R.string.str_videos);
					info = videos;
				}
				else
					info = "";

				if(f.numberofFiles !=null){
					f.numberofFiles.setVisibility(View.GONE);
					f.numberofFiles.setText(info);
				}
			}
			// Dismisses the shared progress dialog and clears loadingMore so another page can be
			// requested.
			CommonResource.showCustomProgressDialog(mStaticActivity, false,
					null);
			f.loadingMore = false;
			f.mVideoGridListView.notifyDataSetChanged();
		}
	}

	/**
	 * Message 0 adds one to the selected count when arg1 is 1 and subtracts one otherwise; message
	 * 4 sets the count to arg1; message 5 leaves selection mode and clears every entry's flag.
	 */
	private static class ActionModeHandler extends WeakHandler<TrashCanFragment> {

		public ActionModeHandler(TrashCanFragment t){
			super(t);
		}

		public void handleMessage(Message msg) {
			TrashCanFragment f = getOwner();
			if(f == null)
				return;
			switch (msg.what) {
				case 0:
					if (msg.arg1 == 1) {
						f.mSelectItemCount++;
					} else {
						f.mSelectItemCount--;
					}
					break;
				case 4:
					f.mSelectItemCount = msg.arg1;
					break;
				case 5:
					f.mMode = 0;
					f.mGridVideoAdapter.setActionMode(0);
					for (int i = 0; i < f.mAllVideoList.size(); i++) {
						f.mAllVideoList.get(i).setSelect(false);
					}
					break;
			}

			if (f.mActionMode != null) {
				// The title is the count followed by a space and the resource string, for example
				// "3" plus " items selected".
				String titleText = " ";
				titleText += f.mActivity.getResources().getString(R.string.str_item_selected);

				f.mActionMode.setTitle((f.mSelectItemCount) + titleText);
			}
			f.mGridVideoAdapter.notifyDataSetChanged();
		}
	}

	public class ActionBarCallBack implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			DebugLog.log("[QNAP]---TrashCanFragment onCreateActionMode()");
			// mMode is set before the check below, and returning false refuses the action mode
			// when there is no adapter or no row.
			mMode = 1;
			if(mGridVideoAdapter == null || mAllVideoList.isEmpty())
				return false;

			mGridVideoAdapter.setActionMode(1);
			mGridVideoAdapter.notifyDataSetChanged();

			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.trashcan_action_mode_menu, menu);

			MenuItem item_delete_all = menu.findItem(R.id.delete_all_menu);
			// Delete-all is hidden in the action mode menu and reached from the options menu
			// instead.
			if(item_delete_all != null)
				item_delete_all.setVisible(false);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The selected list is rebuilt from the entry flags on each click so it matches the
			// latest toggles.
			if(mSelectedVideoList.size()>0){
				mSelectedVideoList.clear();
			}
			for (int i = 0; i < mAllVideoList.size(); i++) {
				if (mAllVideoList.get(i).isSelect()) {
					mSelectedVideoList.add(mAllVideoList.get(i));
				}
			}

			// An empty selection shows a dialog, except for select-all and delete-all, which need
			// no selection.
			if (mSelectedVideoList.size() == 0 && item.getItemId() != R.id.select_all_menu && item.getItemId() != R.id.delete_all_menu) {
				showEmptyDeleteDlg();
				return true;
			}

			DebugLog.log("[QNAP]---TrashCanFragment selection item have:"+mSelectedVideoList.size());

			mDeleteItemListener = new OnTrashCanDeleteItemListener();

			// Code 2 is used for deleting the selection, 3 for recovering it, and 4 for the whole
			// list.
			switch (item.getItemId()) {
				case R.id.select_all_menu:
					if (selectAllMode == SelectAllMode.NOT_SELECT_ALL) {
						selectAll(true);
					} else {
						selectAll(false);
					}
					return true;
				case R.id.delete_all_menu:
					handleVideoOnTrashCan(mAllVideoList,TrashCanFragment.this,mDeleteItemListener, 4);
					return true;
				case R.id.delete_menu:
					handleVideoOnTrashCan(mSelectedVideoList,TrashCanFragment.this,mDeleteItemListener, 2);
					return true;
				case R.id.recover_menu:
					handleVideoOnTrashCan(mSelectedVideoList,TrashCanFragment.this,mDeleteItemListener, 3);
					return true;
				default:
					break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			DebugLog.log("[QNAP]---TrashCanFragment onDestroyActionMode()");
			// The grid leaves selection mode at once, while message 5, sent 400 ms later, resets
			// mMode and clears the entry flags.
			mActionMode 			= null;
			mSelectItemCount 	= 0;
			mGridVideoAdapter.removeSelection();
			DebugLog.log("[QNAP]---TrashCanFragment onDestroyActionMode() call notifyDataSetChanged");
			DebugLog.log("[QNAP]---TrashCanFragment onDestroyActionMode() set mMode to normal");
			selectAllMode = SelectAllMode.NOT_SELECT_ALL;

			Message msg = mChangeActionModeHandler.obtainMessage();
			msg.what = 5;
			mVideoGridListView.setActionMode(false);
			mChangeActionModeHandler.sendMessageDelayed(msg, 400);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
		{
			// Returns false because the menu does not change after creation.
			return false;
		}
	}

	private void showVideos(){

		DebugLog.log("[QNAP]---showVideos()");
		// Each full reload gets a new adapter built from the current page and wired to the action
		// mode handler.
		mGridVideoAdapter = new VideoListAdapter(mActivity, R.layout.trashcan_videos_list_sub, mCurrentGetVideoList, mSession);


		mGridVideoAdapter.setActionModeHandler(mChangeActionModeHandler);
		mGridVideoAdapter.setOnVideoItemClickListener(new MyVideoMenuItemClickListener());
		mVideoGridListView.setDisPlayMode(1);

		String videos = "";
		int count = mAllVideoList.size();
		if (videoCount > 0) {

			String strCountItem=getString(R.string.str_videos);
			// Uses the singular string only for exactly one loaded row, for example "1/1" plus the
			// single video string.
			if(count==1)
				strCountItem=getString(R.string.str_video);
			videos = videos + String.valueOf(count)+"/"+String.valueOf(videoCount)+" "+strCountItem;
		}
		if(numberofFiles !=null){
			numberofFiles.setVisibility(View.GONE);
			numberofFiles.setText(videos);
		}
	}

	class ContentOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DebugLog.log("[QNAP]---onItemClick() mAllVideoList position:"+position);
			DebugLog.log("[QNAP]---onItemClick() mAllVideoList size:"+mAllVideoList.size());
			VideoEntry videoEntry = null;
			if(mAllVideoList.size() > 0)
				videoEntry = mAllVideoList.get(position);
			if (mMode == 0) {
				DebugLog.log("[QNAP]---ContentOnItemClickListener onItemClick() position:"+position);
				startOnlineVideoStreaming(mAllVideoList, position, 1);

			} else {
				DebugLog.log("[QNAP]---ContentOnItemClickListener select mode onItemClick() position:"+position);
				videoEntry.setSelect(!videoEntry.isSelect());
				mGridVideoAdapter.toggleSelection(position);
			}
		}
	}

	class ContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			if (mVibrator != null) {
				mVibrator.vibrate(mVibratorTime);
			}

			if (mActionMode == null) {
				mActionMode = mActivity.startSupportActionMode(new ActionBarCallBack());
			}
			// Returns false, so the long click is not consumed after the action mode starts.
			return false;
		}
	}

	public class OnTrashCanPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
		/**
		 * Reused across clicks; it is cleared each time and holds only mCurrentMenuItem, so popup
		 * actions always apply to the single item the menu was opened on.
		 */
		ArrayList<VideoEntry> menuItemList = new ArrayList<VideoEntry>();
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			DebugLog.log("[QNAP]---VideoGridFragment onMenuItemClick()");
			menuItemList.clear();
			menuItemList.add(mCurrentMenuItem);
			mDeleteItemListener = new OnTrashCanDeleteItemListener();

			switch (item.getItemId()) {
				case R.id.recover_menu:
					handleVideoOnTrashCan(menuItemList,TrashCanFragment.this,mDeleteItemListener, 3);
					return true;
				case R.id.delete_menu:
					handleVideoOnTrashCan(menuItemList,TrashCanFragment.this,mDeleteItemListener, 2);
					return true;
			}
			return false;
		}
	}

	public class OnTrashCanDeleteItemListener implements OnDeleteItemListener {
		@Override
		public void deleteItemResult() {
			DebugLog.log("[QNAP]---OnTrashCanDeleteItemListener  deleteItemResult");
			// Every delete or recover result reloads the list without the blocking progress.
			refresh(false);
		}
	}

	/**
	 * Binds the quality icon, the more-options icon and, for media type 2, duration, size and date
	 * text.
	 */
	public static class VideoListHolder  extends QBU_GraphViewHolder {
		private ImageView mItemHDIcon = null;
		private TextView mExtraInfo = null;
		private ImageView mMenuIcon = null;
		private TextView mExtraInfo2 = null;
		private LinearLayout mExtraInfo3 = null;
		public VideoListHolder(View itemView) {
			super(itemView);

			mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
			mItemHDIcon = (ImageView) itemView.findViewById(R.id.imgHdIcon);
			mExtraInfo = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
			mMenuIcon = (ImageView) itemView.findViewById(R.id.qbu_base_item_info);
			mExtraInfo2 = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info2);
			mExtraInfo3 = (LinearLayout) itemView.findViewById(R.id.qbu_base_item_media_extra_info3);
		}

		@Override
		public void extraDataBind(Object obj){

			mItemHDIcon.setVisibility(View.VISIBLE);
			mItemHDIcon.setImageResource(Utils.getQualityImage((VideoEntry)obj, true));
			if(((VideoEntry)obj).getMediaType() == 2)
			{
				String videoSize = Utils.readableFileSize(mStaticActivity, ((VideoEntry)obj).getFileSize());
				String date = ((VideoEntry)obj).getYearMonthDay();
				if(!((VideoEntry)obj).isLocalFile() &&
						(date != null) && (!date.isEmpty())){
					// A date without '-' is treated as a numeric time value and converted with
					// Utils.convertTimeToDate; local files keep the raw value.
					if(!date.contains("-"))
						date = Utils.convertTimeToDate(Long.valueOf(((VideoEntry)obj).getYearMonthDay()));
				}
				// An empty duration string is shown as 0, and the first line reads duration, then
				// " | ", then the readable size.
				String duration = Utils.convertDuration((!((VideoEntry)obj).getDuration().equals(""))
						? Integer.parseInt(((VideoEntry)obj).getDuration()) : 0);
				mExtraInfo.setText(duration + " | " + videoSize);
				if(mExtraInfo2 != null)
					mExtraInfo2.setText(date);
				if(mExtraInfo != null)
					mExtraInfo.setVisibility(View.VISIBLE);

				if(mExtraInfo3 != null)
					mExtraInfo3.setVisibility(View.GONE);
			}

			mMenuIcon.setImageResource(R.drawable.qbu_ic_actionbar_more_vert);

		}


	}
}
