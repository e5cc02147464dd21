/*
 * Serves as the shared base for the video browsing fragments: it wires the fragment lifecycle to
 * EventBus, the cast listener, the multi-zone manager and the server passed in the arguments. It
 * also controls option-menu visibility, sizes grid cells, shows empty-state views, and loads and
 * saves the sort choice. It builds per-item popup menus, starts streaming through
 * VideoPlayBackUtil, and checks collection and folder write rights, either synchronously or on a
 * worker thread that replies through a Handler. Most branches read global mode flags from
 * CommonResource and SystemConfig rather than fragment state. mCurrentMenuItem marks the item
 * picked for playback and is cleared on pause, on disconnect, on a posted PostMessageEvent and on
 * a key in the progress dialog. onCreate must run before the other methods, because it sets
 * mActivity, mSharedPreferences, mCastManager and mMultiZoneManager, which nearly every method
 * dereferences.
 */
package com.zendavel.qvideo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.activity.copytocollection.CopyCollectionActivityVS5;
import com.zendavel.qvideo.activity.detailinfo.VideoDetailActivity;
import com.zendavel.qvideo.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qvideo.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qvideo.adapter.VideoGridAdapter;
import com.zendavel.qvideo.adapter.VideoListAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.PermissionCallback;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.fragment.collection.VideoCollectionFragment;
import com.zendavel.qvideo.itemcontrol.DateFilterChoice;
import com.zendavel.qvideo.itemcontrol.DeleteVideoItem;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FolderViewFragmentCallback;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.OnDeleteItemListener;
import com.zendavel.qvideo.util.OnSortItemListener;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.widget.PullToRefreshView;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_GridListView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListView;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_HistoryController;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public abstract class BaseFragment extends QBU_BaseFragment{

	/**
	 * Root view searched by showNoFileMode and showNoFileModeTrashCan; it must be assigned before
	 * either is called, since both call findViewById on it without a null check.
	 */
	protected View mRootView;
	protected AppCompatActivity mActivity;
	protected ActionBar mActionBar;
	protected SharedPreferences mSharedPreferences;

	protected SwipeRefreshLayout mRefreshLayout;  
	protected PullToRefreshView pullToRefreshViewForListView;
	protected PullToRefreshView pullToRefreshViewForGridView;	
	

	public static Uri  outputFileUri;

	public final static int REQUESTCODE_UPLOAD_VIDEO = 5;
	protected static final int REQ_TAKE_PICTURE = 1;
	protected static final int REQ_TAKE_VIDEO = 2;
	protected QCL_Server currentServer = null;
	/**
	 * The list scanned by checkThumbnailStatus for items that are not yet scanned.
	 */
	protected ArrayList<VideoEntry> mCurrentGetVideoList = new ArrayList<VideoEntry>();
	/**
	 * Used as the now-playing list when streaming is started from a single VideoEntry.
	 */
	protected ArrayList<VideoEntry> mAllVideoList = new ArrayList<VideoEntry>();
	protected ArrayList<VideoEntry> mSelectedVideoList = new ArrayList<VideoEntry>();
	protected ArrayList<VideoCollectionEntry> mSelectedCollectionList = new ArrayList<VideoCollectionEntry>();
	protected ArrayList<TVshowEntry> mCurrentTVshowList = new ArrayList<TVshowEntry>();
	protected ArrayList<TVshowEntry> mAllTVshowList = new ArrayList<TVshowEntry>();
	protected ArrayList<TVshowEntry> mSelectedTVshowList = new ArrayList<TVshowEntry>();
	protected SparseBooleanArray mSelectedTVshowIds = new SparseBooleanArray();

	protected XMLVideoListData videoData = new XMLVideoListData();
	protected int mSelectItemPosition =0;
	protected int folderPolicy=0;

	protected ListView mListVideo;
	protected GridView mGridVideo;
	protected RelativeLayout progressLayout=null;
	protected RelativeLayout nofileLayoutAll=null;
	public static boolean ScannedFlag = true;
	protected TextView numberofFiles=null;

	protected int videoCount = -1;
	protected int collectionCount = -1;
	protected int folderCount = -1;
	protected int tvshowCount = -1;

	protected int currentPage = 0;

	protected boolean needRefresh = false;

	protected boolean loadingMore = false;

	/**
	 * Grid cell sizes in pixels; they stay at 130 until updateGridWidthAndHeight replaces the
	 * width and height with screen-derived values.
	 */
	protected int mGridSize = 130;
	protected int mGridWidth = 130;
	protected int mGridHeight = 130;
	protected int queryResult=0;

	protected Thread mProcessThread=null;
	protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	protected  QCL_Session mSession=null;
	protected int mSearchType = 0;
	protected String mSearchKeyword = "";
	protected boolean hasTimelineMode = false;

	/**
	 * Created in onActivityCreated only when the arguments carry a server; the asynchronous
	 * authority checks fill it lazily if it is still null.
	 */
	protected VideoStationAPI mVideoStationAPI = null;
	protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
	protected UploadService mUploadService = null;
	protected String mCollectionId = "";
	protected String mCollectionName = "";
	protected RelativeLayout progressLayoutAll=null;
	/**
	 * mIsAdmin and mUsrID drive checkCollectionEditAuthority: while mIsAdmin stays true, every
	 * collection counts as editable.
	 */
	protected boolean mIsAdmin = true;
	/**
	 * Starts at -1 and is overwritten from the session user id each time
	 * checkVideoItemEditAuthority runs on a protected collection.
	 */
	protected int mUsrID = -1;
	protected boolean mUserIsAdmin = true;
	protected int mCurrentCollectionUsrID = 0;
	/**
	 * A value of 0 makes checkVideoItemEditAuthority allow the edit without checking the user at
	 * all.
	 */
	protected int mCurrentCollectionProtection = 0;

	protected ActionMode mActionMode = null;
	/**
	 * Copy of CommonResource.CURRENT_OPERACTION_MODE, refreshed each time a popup menu is built or
	 * a video menu item is clicked.
	 */
	protected int mMenuMode = CommonResource.CURRENT_OPERACTION_MODE;
	protected int mDisplayShow = CommonResource.NOW_DISPLAY_MODE;
	protected boolean fromCollectionDisableSearch = false;
	protected long mVibratorTime = 100;
	/**
	 * Width of the pinned left drawer, read in onActivityCreated; it is 0 before that, so earlier
	 * width calculations ignore the drawer.
	 */
	private int slidemenuWidth;
	/**
	 * Holds the last non-VS5 sort dialog so its buttons can be recolored after it is shown.
	 */
	private AlertDialog mSortAlertDialog = null;

	protected Vibrator mVibrator = null;
	protected int mMenuType = 0;
	protected String mClassificationInterSubType = "";
	protected int mDisplayMode = 2;

	protected int mThumbDisplayMode = 0;
	protected long mStartTime = 0;
	protected long mEndTime = 0;

	protected boolean mHasInfoEditAuthority = false;

	/**
	 * Item whose popup menu or playback was last requested; the cast listener reads it to decide
	 * whether to dismiss the progress dialog.
	 */
	protected VideoCollectionEntry mCurrentCollectionMenuItem;
	protected VideoEntry mCurrentMenuItem;
    protected VideoEntry mCurrentDetailItem;
	protected boolean mClickedSelectAllMenu = false;

	protected OnDeleteItemListener mDeleteItemListener = null;
	protected OnSortItemListener mSortItemListener = null;
    protected PopupMenu.OnMenuItemClickListener mPopupMenuItemClickListener = null;
	protected MyVideoMenuItemClickListener mMyVideoMenuItemClickListener = null;
	/**
	 * Host activity cast to FragmentCallback by updateCallback; it must be non-null before a video
	 * detail request is sent.
	 */
	protected FragmentCallback mCallbacks = null;
	protected FolderViewFragmentCallback mFolderViewCallbacks = null;
	public static final int REQUESTCODE_VIDEOINFO = 0;
	public final static int OPERATION_DELETE = 2;
	private static final String HOMES_FOLDER = "homes";
	private static final String MULTIMEDIA_FOLDER = "Multimedia";
	private static final String MULTIMEDIA_FOLDER_FW3 = "Qmultimedia";
	public final static int OPERATION_UPLOAD = 1;
	public final static int PLAY_NOW = 1;
	public final static int PLAY_WITH_OTHER = 2;
	public final static int ADD_TO_PLAYLIST = 3;
	public final static int ADD_TO_PLAYLIST_BEGINNING = 4;
	public final static int RECOVER_PLAYLIST_FROM_CHROMECAST = 5;
	protected MultiZoneManager mMultiZoneManager = null;
	protected ChromeCastManager mCastManager = null;
	protected QCL_HistoryController mHistoryController = null;

	public final static int ACTION_MODE_COUNTER = 0;
	public final static int ACTION_MODE_COUNTER_ADD = 1;
	public final static int ACTION_MODE_COUNTER_SUBTRACT = 2;
	public final static int ACTION_MODE_SELECT_ONE = 3;
	public final static int ACTION_MODE_SELECT_ALL = 4;
	public final static int ACTION_MODE_EXIT = 5;

	/**
	 * Each array maps a position in the matching sort-items string array to the sort code stored
	 * in SystemConfig; for example, list index 1 in sortByArray maps to code 9, and index 3 in
	 * sortByVS5Array maps to 14.
	 */
	public final int[] sortByArray = {1, 9, 2, 4, 0, 8, 5, 6};
	public final int[] sortByVS5Array = {1, 16, 2, 14, 0, 11, 12, 8, 5, 6};
	public final int[] sortByTVshowArray = {1, 2, 14, 15};
	public final int[] sortByMovieArray = {1, 2, 14, 15, 11, 12, 8, 5, 6};
	public final int[] sortByOtherClassificationArray = {1, 2, 14, 0, 11, 12, 8, 5, 6};
	public final int[] sortByTrashCanArray = {1, 8, 17};
	public final int[] sortByCollectionArray = {1, 3};
	/**
	 * Direction index 0 is used by the ascending (negative) button and index 1 by the descending
	 * (positive) button.
	 */
	public final int[] sortDirectionArray = {0, 1};
	/**
	 * Static, so the selected sort and direction are shared by every fragment instance rather than
	 * held per fragment.
	 */
	public static int mSelectedSortIndex = 0, mSelectSortDirectionIndex = 0;

	public enum ViewMode {
		GRIDVIEW, LISTVIEW
	};

	protected ViewMode currentViewMode =ViewMode.GRIDVIEW;

	public enum SelectAllMode{
		NOT_SELECT_ALL, SELECT_ALL
	};

	protected SelectAllMode selectAllMode = SelectAllMode.NOT_SELECT_ALL;

	/**
	 * Handles all three parts of the legacy sort dialog: the two buttons set the direction and
	 * trigger the sort, while a list pick only records and saves the sort field.
	 */
	private class SortOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The button constants are negative, which keeps them apart from list picks, whose
			// "which" is the item index starting at 0.
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Ascending: the direction is saved to SystemConfig and to preferences, the
					// dialog closes, and the listener sorts with the current field index.
					mSelectSortDirectionIndex = 0;
					int direction = sortDirectionArray[mSelectSortDirectionIndex];
					SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
					dialog.dismiss();
					if(mSortItemListener!=null){
						mSortItemListener.invokeSort(mSelectedSortIndex, direction);
					}
					updateSortDirection();
					break;
				case DialogInterface.BUTTON_POSITIVE: 
					// Descending follows the same steps as ascending but with direction index 1.
					mSelectSortDirectionIndex = 1;
					direction = sortDirectionArray[mSelectSortDirectionIndex];
					SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
					dialog.dismiss();
					if(mSortItemListener!=null){
						mSortItemListener.invokeSort(mSelectedSortIndex, direction);
					}
					updateSortDirection();
					break;
				default:
					// a list item was picked
					mSelectedSortIndex = which;
					// Always maps through the non-VS5 table, because this dialog is only built
					// when VS5 is not supported; no sort runs until a direction button is pressed.
					SystemConfig.SORT_BY_VALUE = sortByArray[mSelectedSortIndex];


					DebugLog.log("[QNAP]---BaseFragment SortOnClickListener mSelectedSortIndex:"+mSelectedSortIndex);
					// The list pick is saved right away, so it survives even if the dialog is
					// dismissed by touching outside it.
					updateSortBy();
					break;
			}
		}
	}

	public int mSelectItemCount = 0;

	public final int NORMAL_MODE = 0;
	public final int SELECT_MODE = 1;
	public int mMode = NORMAL_MODE;

	public static AppCompatActivity mStaticActivity;
	protected QBU_FolderView mFileListGridView = null;
	protected QBU_HeaderGridListView mHeaderGridListView = null;
	protected QBU_GridListView mVideoGridListView = null;
	protected VideoGridAdapter mGridVideoAdapter;
	protected VideoListAdapter mListVideoAdapter;

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.log("[QNAP]---BaseFragment doCreateOptionsMenu()");
		// The cast and multi-zone menus are added only when the player mode is not 2, and the cast
		// menu only when Google Play services are supported.
		if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
			if (ChromeCastManager.SUPPORT_GOOGLE_PLAYSERVICE) {
				getActivity().getMenuInflater().inflate(R.menu.chromecast_menu, menu);
				mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
			}

			if (SystemConfig.SUPPORT_MULTI_ZONE) {
				getActivity().getMenuInflater().inflate(R.menu.multizone_menu, menu);
			}
		}
		// Advanced search is hidden on servers without VS5 support, if the inflated menu contains
		// that item.
		if (!CommonResource.IS_SUPPPORT_VS5) {
			MenuItem adv_search_item = menu.findItem(R.id.adv_search);
			if (adv_search_item != null) {
				adv_search_item.setVisible(false);
			}
		}
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
		// Visibility comes from the global flag set by switchOptionMenuStatus, so invalidating the
		// menu is what applies a change of that flag.
		boolean isShow = CommonResource.shouldVisible;
		DebugLog.log("[QNAP]---BaseFragment onPrepareOptionsMenu menu() isShow:" + isShow);
		if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
			hideMenuItems(menu, isShow);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.log("[QNAP]---BaseFragment onCreate()");

		mActivity = (AppCompatActivity) this.getActivity();
		// Static reference shared by all instances; it is overwritten by whichever fragment was
		// created last.
		mStaticActivity = mActivity;

		// All sort preferences read and written by this class live in this one preferences file in
		// private mode.
		mSharedPreferences = mActivity.getSharedPreferences("qvideo_preferences", 0);
		mCastManager = UILApplication.getCastManager(mActivity);
		mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null);

		// greenrobot EventBus delivers posted events to the public onEvent methods; the guard
		// avoids registering twice, which EventBus rejects, and onDetach undoes the registration.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.log("[QNAP]---BaseFragment onActivityCreated()");

		// Hides every option menu item and marks refreshing as the screen starts, until
		// switchOptionMenuStatus(true) is called.
		switchOptionMenuStatus(false);

		Bundle bd = getArguments();
		// The server comes only from the "server" parcelable argument; without it currentServer
		// stays null and no VideoStationAPI is created here.
		if ((bd != null) && (bd.getParcelable("server") !=null) )
		{
			currentServer = (QCL_Server)getArguments().getParcelable("server");
			DebugLog.log("[QNAP]---BaseFragment currentServer host:" + currentServer.getHost() );
			DebugLog.log("[QNAP]---BaseFragment currentServer Port:" + currentServer.getPort() );
		}

		if(currentServer!=null){
			mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
		}

		VideoImageLoader.getInstance(mActivity);
		// The image loader's server is set even when currentServer is null.
		VideoImageLoader.setServer(currentServer);

		// The service field is assigned from CommonResource; when none exists yet, the service is
		// started and the field stays null for now.
		if((mUploadService = CommonResource.getUploadService()) == null){
			CommonResource.startUploadService(mActivity);
		}

		mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE); 

		mActionBar = mActivity.getSupportActionBar();

		mCollectionId = CommonResource.CURRENT_COLLECTION_ID;
		mCollectionName = CommonResource.CURRENT_COLLECTION_NAME;
		// Needed by calcGridViewColumnWidth to subtract the pinned drawer in landscape.
		slidemenuWidth = (int) getResources().getDimension(R.dimen.left_drawer_container_width);
	}

	@Override
	public void onResume() {
		DebugLog.log("[QNAP]---BaseFragment onResume()");
		// Rebuilds the menu so doPrepareOptionsMenu reapplies visibility with the current cast
		// state.
		mActivity.supportInvalidateOptionsMenu();
		initCastManageListener();
		// Fetched again on every resume, so the fragment follows the shared manager instance.
		mMultiZoneManager = MultiZoneManager.getInstance(mActivity, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		DebugLog.log("[QNAP]---BaseFragment onPause()");
		// The cast listener is attached only between onResume and onPause; removing it also clears
		// the pending menu item.
		removeCastManageListener();
		super.onPause();
	}

	@Override
	public void onDetach() {
		DebugLog.log("[QNAP]---BaseFragment onDetach()");
		removeCastManageListener();
		// Unregisters the EventBus subscription made in onCreate.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDetach();
	}

	@Override
	protected void deinit() {

	}

	protected boolean mConnectCastManually = false;
	/**
	 * Registered with the cast manager in initCastManageListener and removed in
	 * removeCastManageListener.
	 */
	protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();

	/**
	 * Cast callbacks that keep the multi-zone output mode and the option menu in step with the
	 * cast connection.
	 */
	public class BaseChromecastListener extends MediaCastListenerImpl {

		public BaseChromecastListener() {
			super();
		}

		@Override
		public void onRemoteMediaInvoke() {
			DebugLog.log("[QNAP]---onChromecastInvoke()");
			// The progress dialog is hidden only when an item is pending and the player mode is 0.
			if (mCurrentMenuItem != null && CommonResource.MAIN_PAGE_PLAYER_MODE == 0) {
				CommonResource.showCustomProgressDialog(getActivity(), false, null);
			} else {
				DebugLog.log("[QNAP]---onChromecastInvoke() mCurrentMenuItem == null");
			}
		}
		@Override
		public void onDeviceConnected(CastDevice castDevice) {
			DebugLog.log("[QNAP]---onDeviceConnected()");
			// Marks a user-started cast session; the device-output menu is turned off and output
			// mode 1 is set while a cast device is connected.
			mConnectCastManually = true;
			mMultiZoneManager.setCanShowDeviceOutputMenu(false);
			mMultiZoneManager.setRenderDeviceOutputMode(1);
			// Invalidating the menu lets hideMenuItems hide the output-device item now that
			// casting is active.
			mActivity.supportInvalidateOptionsMenu();
		}

		@Override
		public void onDeviceDisconnected() {
			DebugLog.log("[QNAP]---onDeviceDisconnected()");
			// Reverses onDeviceConnected: output mode goes back to 0, the output menu is enabled
			// again, and any pending playback item is dropped.
			mConnectCastManually = false;
			mMultiZoneManager.setCanShowDeviceOutputMenu(true);
			mMultiZoneManager.setRenderDeviceOutputMode(0);
			mCurrentMenuItem = null;
			mActivity.supportInvalidateOptionsMenu();
		}
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public String getActionBarSubtitleString() {
		return "";
	}

	@Override
	public boolean processBackPressed() {
		return false;
	}

	protected void initCastManageListener() {
		DebugLog.log("[QNAP]---BaseFragment initCastManageListener()");
		// Attaches the shared listener and clears the manual-cast flag when no cast application is
		// connected, so streaming will not wait for a cast session.
		if (mCastManager != null) {
			mCastManager.setCastListener(mCastListenerImpl);
		}

		if (!mCastManager.isApplicationConnected()) {
			mConnectCastManually = false;
		}

		// Clears any pending playback item on each resume.
		mCurrentMenuItem = null;
	}

	protected void removeCastManageListener() {
		DebugLog.log("[QNAP]---BaseFragment removeCastManageListener()");
		mCastManager.removeCastListener(mCastListenerImpl);
		// Clears the pending item on pause, so onRemoteMediaInvoke no longer matches it.
		mCurrentMenuItem = null;
	}

	/**
	 * Returns the width in pixels of one grid column: the usable screen width divided by
	 * columnCount, minus 4. For example, 1080 px with 3 columns gives 1080/3-4 = 356. It returns 0
	 * before an activity is attached.
	 */
	protected int calcGridViewColumnWidth(int columnCount) {
		if (mActivity != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int vWidth, vHeight;

			// The drawer width is subtracted only when a left drawer exists, the device is in
			// landscape and the panel is pinned; for example, 1920 px minus a 320 px drawer leaves
			// 1600 px.
			if(CommonResource.HAS_LEFT_DRAWER_CONTAINER
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
					&& SystemConfig.PIN_THE_LEFT_PANEL){

				vWidth = metrics.widthPixels - slidemenuWidth;
				vHeight = metrics.heightPixels;
			}else{
				vWidth = metrics.widthPixels;
				vHeight = metrics.heightPixels;
			}
			DebugLog.log("[QNAP]---BaseFragment vWidth:"+vWidth);
			DebugLog.log("[QNAP]---BaseFragment vHeight:"+vHeight);
			// Integer division drops the remainder; columnCount must be non-zero.
			return (vWidth / columnCount)-4;
		} else {
			return 0;
		}
	}

	/**
	 * Sets mGridWidth from the column count for the orientation; pinning the left panel in
	 * landscape removes one column, so each cell gets wider.
	 */
	protected void updateGridWidthAndHeight(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mGridWidth  = calcGridViewColumnWidth(Constants.GRID_ROW_NUMBER_PORTRAIT);
		} else {
			if(SystemConfig.PIN_THE_LEFT_PANEL){
				mGridWidth  = calcGridViewColumnWidth(Constants.GRID_ROW_NUMBER_LANDSCAPE-1);
			}else{
				mGridWidth  = calcGridViewColumnWidth(Constants.GRID_ROW_NUMBER_LANDSCAPE);
			}
		}
		// Keeps cells at 16:9 with integer math: a width of 356 gives (356*9)/16 = 200.
		mGridHeight = (mGridWidth * 9) / 16;

	}

	/**
	 * Despite the name, this only toggles the file-count label: it is hidden while flag is true
	 * and shown when flag is false.
	 */
	public void showProgressLayout(boolean flag) 
	{
		if(numberofFiles!=null){
			if(flag){
				numberofFiles.setVisibility(View.INVISIBLE);
			}else{
				numberofFiles.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shortcut for the non-collection empty state.
	 */
	protected void showNoFileMode(boolean isShow, boolean isSearchMode){
		showNoFileMode(isShow, isSearchMode, false);
	}

	/**
	 * Trash-can empty state: shows the empty layout with the trash icon and text, or hides the
	 * layout; in both cases the file-count label is hidden.
	 */
	protected void showNoFileModeTrashCan(boolean isShow){
		DebugLog.log("[QNAP]---showNoFileModeTrashCan isShow:" + isShow);
		if(isShow){
			if(nofileLayoutAll!=null){
				nofileLayoutAll.setVisibility(View.VISIBLE);
			}
			TextView nofilefilter = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
			if(nofilefilter!=null){
				nofilefilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty_trashcan, 0, 0);
				nofilefilter.setText(R.string.trashcan_empty);
			}
		}else{
			if(nofileLayoutAll!=null){
				nofileLayoutAll.setVisibility(View.INVISIBLE);
			}
		}		
		if(numberofFiles!=null){
			numberofFiles.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows or hides the empty-state layout and picks its icon and text: search results take
	 * priority over the collection case, and the file count is hidden either way.
	 */
	protected void showNoFileMode(boolean isShow, boolean isSearchMode, boolean isCollection)
	{
		DebugLog.log("[QNAP]---showNoFileMode isShow:" + isShow);
		DebugLog.log("[QNAP]---showNoFileMode isSearchMode:" + isSearchMode);

		if(isShow){
			if(nofileLayoutAll!=null){
				nofileLayoutAll.setVisibility(View.VISIBLE);
			}
			TextView nofilefilter = (TextView)mRootView.findViewById(R.id.NoSuchTypeofFileTextView);
			if(nofilefilter!=null){
				// In search mode the upload button is removed; the layout must contain
				// uploadButton, because its lookup has no null check.
				if(isSearchMode){
					nofilefilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty_search, 0, 0);
					nofilefilter.setText(R.string.no_video_search_result);
					// Hidden with GONE, so the button takes no space in the empty search state.
					mRootView.findViewById(R.id.uploadButton).setVisibility(View.GONE);

				}
				else{
					if(isCollection){
						nofilefilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty_nocollection, 0, 0);
					}
					// Only collections change the icon here; a plain empty list keeps the layout's
					// default drawable and gets the empty-video text.
					nofilefilter.setText(isCollection? R.string.no_collection_you_may_create_new : R.string.empty_video_string);
				}
			}
		}else{
			if(nofileLayoutAll!=null){
				nofileLayoutAll.setVisibility(View.INVISIBLE);
			}
		}		
		// The count label is hidden whether the empty state is shown or not.
		if(numberofFiles!=null){
			numberofFiles.setVisibility(View.INVISIBLE);

		}
	}	

	public ViewMode getCurrentViewMode(){
		return currentViewMode;
	}

	public void setSortItemListener(OnSortItemListener listener){
		this.mSortItemListener = listener;
	}

	public void setPopupMenuItemListener(PopupMenu.OnMenuItemClickListener listener){
		this.mPopupMenuItemClickListener = listener;
	}

	/**
	 * Turns the action bar custom view (the date filter bar) on or off; failures are logged and
	 * not rethrown.
	 */
	public void showDateFilterMode(boolean status){
		DebugLog.log("[QNAP]---showDateFilterMode() isShow:" + status);
		try{
			final ActionBar actionBar = mActivity.getSupportActionBar();
			if (actionBar != null) {
				if(!status){
					actionBar.setDisplayShowCustomEnabled(false);
				}else{
					actionBar.setDisplayShowCustomEnabled(true);
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
	}

	/**
	 * Inflates the date filter bar into the action bar and routes clicks on the whole bar to the
	 * given listener; it needs mActionBar, which is set in onActivityCreated.
	 */
	public void showDateFilterModeListener(DateFilterChoice.DatePopupWindowClickListener listener){
		LayoutInflater inflater = mActivity.getLayoutInflater();
		RelativeLayout dateFilterOption = (RelativeLayout)inflater.inflate(R.layout.date_filter_option_custom, null);
		mActionBar.setDisplayShowTitleEnabled(true);
		// The title stays visible next to the custom view.
		mActionBar.setCustomView(dateFilterOption);

		if (dateFilterOption != null){
			dateFilterOption.setOnClickListener(listener);
		}
	}

	/**
	 * Builds and shows a popup menu anchored to the given view, remembering the item and position
	 * for the click listener set through setPopupMenuItemListener.
	 */
	public void createPopupMenuForVideoItem(View parent, Object data, int position){
		DebugLog.log("[QNAP]---BaseFragment createPopupMenuForVideoItem()");

		// A VideoEntry becomes both the pending item and the detail item; a collection entry is
		// kept separately, and other data changes neither.
		if(data instanceof VideoEntry) {
            mCurrentMenuItem = (VideoEntry) data;
            mCurrentDetailItem = mCurrentMenuItem;
        }         
		else if(data instanceof VideoCollectionEntry)
			mCurrentCollectionMenuItem = (VideoCollectionEntry)data;

		mSelectItemPosition = position;

		PopupMenu menu = new PopupMenu(mActivity, parent);
		MenuInflater inflater = menu.getMenuInflater();

		// Read again on every popup, so the menu follows the current global mode rather than the
		// one in force when the fragment was created.
		mMenuMode = CommonResource.CURRENT_OPERACTION_MODE;
		// 4: collection items, 5: collections, 8: trash can
		if(mMenuMode == 4 || mMenuMode == 5) {
			DebugLog.log("[QNAP]---createPopupMenuForVideoItem---video collection mode");
			if(!CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM) {
				inflater.inflate(R.menu.collection_item_menu, menu.getMenu());

				if(mMenuMode == 5){
					if (!CommonResource.IS_SUPPPORT_VS5){
						menu.getMenu().findItem(R.id.collection_setting_item).setVisible(false);
					}

					// Delete is hidden only when the collection restricts edits to its owner and
					// the user is neither admin nor owner; an empty owner counts as user id 0, and
					// any other owner must be a number.
					if (mCurrentCollectionMenuItem != null && mCurrentCollectionMenuItem.isHasEditRightByOwner())
					{					
						int collectionUsrId;

						if (mCurrentCollectionMenuItem.getOwner().equals(""))
							collectionUsrId = 0;
						else
							collectionUsrId = Integer.parseInt(mCurrentCollectionMenuItem.getOwner());

						boolean hasAuthority = checkCollectionEditAuthority(collectionUsrId, false);
						if( !hasAuthority ){
							menu.getMenu().findItem(R.id.delete_item).setVisible(false);
						}
					}
				}else if(mMenuMode == 4){
					// Same owner rule for mode 4, but the collection entry may be null here, in
					// which case the menu is left unchanged.
					if(mCurrentCollectionMenuItem != null)
					{
						if(mCurrentCollectionMenuItem.isHasEditRightByOwner())
						{
							int collectionUsrId = 0;

							if (!mCurrentCollectionMenuItem.getOwner().equals(""))
								collectionUsrId = Integer.parseInt(mCurrentCollectionMenuItem.getOwner());

							boolean hasAuthority = checkCollectionEditAuthority(collectionUsrId, false);

							if( !hasAuthority )
								menu.getMenu().findItem(R.id.delete_item).setVisible(false);
						}    				
					}
				}

			}else{
				// Inside a collection's videos, mode 5 uses the smart-collection video menu and
				// mode 4 uses the normal video menu.
				if(mMenuMode == 5){
					inflater.inflate(R.menu.video_item_menu_smartcollection, menu.getMenu());
				}else{
					inflater.inflate(R.menu.video_item_menu, menu.getMenu());    	
				}
			}
		} else if( mMenuMode == 8 ) {
			inflater.inflate(R.menu.trashcan_action_mode_menu, menu.getMenu());
			menu.getMenu().findItem(R.id.select_all_menu).setVisible(false);	
			menu.getMenu().findItem(R.id.delete_all_menu).setVisible(false);			
		} else {
			DebugLog.log("[QNAP]---createPopupMenuForVideoItem---video item mode");
			inflater.inflate(R.menu.video_item_menu, menu.getMenu());    	
		}

		// While a cast connection is being set up, playing in another app is not offered.
		if(mCastManager.isConnecting()){
			MenuItem playwithothermenu = menu.getMenu().findItem(R.id.play_with_other_app);
			if (playwithothermenu != null){
				playwithothermenu.setVisible(false);
			}
		}

		// Transcoding is not offered for a TV remote server.
		if (currentServer != null && currentServer.isTVRemoteServer()){
			MenuItem add2transcode = menu.getMenu().findItem(R.id.add_to_transcode);
			if (add2transcode != null){
				add2transcode.setVisible(false);
			}
		}

		// Without a listener set, the menu still shows but its clicks are not handled here.
		if(mPopupMenuItemClickListener!=null){
			menu.setOnMenuItemClickListener(mPopupMenuItemClickListener);
		}
		menu.show();
	}

	/**
	 * Loads the saved sort field and direction for the current mode and publishes the matching
	 * codes to SystemConfig. Each classification mode has its own preference key for the field but
	 * shares "sort_order". The saved index must be within the branch's array length.
	 */
	protected void initSortValue(){
		if(CommonResource.IS_SUPPPORT_VS5){
			// TV-show lists are detected either by operation mode 52 or by classification sub-type
			// "2"; movies by 51 or "1".
			if(CommonResource.CURRENT_OPERACTION_MODE == 52 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")){
				mSelectedSortIndex = mSharedPreferences.getInt("sort_by_tv_show", 0);
				mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
				SystemConfig.SORT_BY_VALUE_TV_SHOW = sortByTVshowArray[mSelectedSortIndex];
				SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
			}else if(CommonResource.CURRENT_OPERACTION_MODE == 51 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("1") ){
				mSelectedSortIndex = mSharedPreferences.getInt("sort_by_movie", 0);
				mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
				SystemConfig.SORT_BY_VALUE_MOVIE = sortByMovieArray[mSelectedSortIndex];
				SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
			}else if( CommonResource.CURRENT_OPERACTION_MODE == 50 || (CommonResource.CURRENT_OPERACTION_MODE > 52 && CommonResource.CURRENT_OPERACTION_MODE < 100) ){
				mSelectedSortIndex = mSharedPreferences.getInt("sort_by_other_classification", 0);
				mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
				SystemConfig.SORT_BY_VALUE_OTHER_CLASSIFICATION = sortByOtherClassificationArray[mSelectedSortIndex];
				SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
			}else if((CommonResource.CURRENT_OPERACTION_MODE == 4 || CommonResource.CURRENT_OPERACTION_MODE == 5)
					&& mActivity instanceof MainVideoActivityWithCommon && ((MainVideoActivityWithCommon) mActivity).getCurrentFragment() instanceof VideoCollectionFragment){
				mSelectedSortIndex = mSharedPreferences.getInt("sort_by_collection", 0);
				mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
				SystemConfig.COLLECTION_SORT_BY_VALUE = sortByCollectionArray[mSelectedSortIndex];
				SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
			}else if (CommonResource.CURRENT_OPERACTION_MODE == 8){
				mSelectedSortIndex = mSharedPreferences.getInt("sort_by_trash_can", 0);
				mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
				SystemConfig.SORT_BY_VALUE_TRASH_CAN = sortByTrashCanArray[mSelectedSortIndex];
				SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
			} else {
				mSelectedSortIndex = mSharedPreferences.getInt("sort_by", 0);
				mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
				SystemConfig.SORT_BY_VALUE = sortByVS5Array[mSelectedSortIndex];
				SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
			}
		}else{
			mSelectedSortIndex = mSharedPreferences.getInt("sort_by", 0);
			mSelectSortDirectionIndex = mSharedPreferences.getInt("sort_order", 0);
			// "sort_by" is shared with the VS5 branch, whose table has 10 entries against 8 here;
			// a stored index of 8 or 9 would overrun sortByArray, so it is reset to 0 and saved
			// back.
			if (mSelectedSortIndex > sortByArray.length - 1) {
				mSelectedSortIndex = 0;
				updateSortBy();
			}
			// Publishes the codes for the legacy server; for example, a saved index 1 with
			// direction 1 gives sort code 9 and direction 1.
			SystemConfig.SORT_BY_VALUE = sortByArray[mSelectedSortIndex];
			SystemConfig.SORT_DIRECTION_VALUE = sortDirectionArray[mSelectSortDirectionIndex];
		}
		DebugLog.log("[QNAP]---BaseFragment initSortValue() mSelectedSortIndex:"+mSelectedSortIndex);

	}

	/**
	 * Always writes the plain "sort_by" key, whichever mode was active; commit writes
	 * synchronously.
	 */
	private void updateSortBy()
	{
		mSharedPreferences.edit().putInt("sort_by", mSelectedSortIndex).commit();
	}

	/**
	 * Saves the direction index to the key shared by all modes.
	 */
	private void updateSortDirection()
	{
		mSharedPreferences.edit().putInt("sort_order", mSelectSortDirectionIndex).commit();
	}

	/**
	 * Chooses the sort label array with the same mode tests as initSortValue, then either hands it
	 * to the activity (VS5) or shows the legacy single-choice dialog.
	 */
	public void createSortingDialog(){
		String[] sortting_array = null;
		if(CommonResource.IS_SUPPPORT_VS5){
			if(CommonResource.CURRENT_OPERACTION_MODE == 52 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")){
				sortting_array = getResources().getStringArray(R.array.sort_items_tv_show);
			}else if(CommonResource.CURRENT_OPERACTION_MODE == 51 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("1") ) {
				sortting_array = getResources().getStringArray(R.array.sort_items_movie);
			}else if(CommonResource.CURRENT_OPERACTION_MODE >= 50 && CommonResource.CURRENT_OPERACTION_MODE < 100 ){
				sortting_array = getResources().getStringArray(R.array.sort_items_other_classification);			
			}else if((CommonResource.CURRENT_OPERACTION_MODE == 4 || CommonResource.CURRENT_OPERACTION_MODE == 5)
					&& ((MainVideoActivityWithCommon)mActivity).getCurrentFragment() instanceof VideoCollectionFragment){
				sortting_array = getResources().getStringArray(R.array.sort_items_collection);
			}else if (CommonResource.CURRENT_OPERACTION_MODE == 8){
				sortting_array = getResources().getStringArray(R.array.sort_items_trashcan);
			}else{				
				sortting_array = getResources().getStringArray(R.array.sort_items_vs5);
			}
		}else{
			sortting_array = getResources().getStringArray(R.array.sort_items);
		}

		// With VS5 the activity must be a MainVideoActivityWithCommon; it shows the sort list
		// itself, so SortOnClickListener is not used on this path.
		if(CommonResource.IS_SUPPPORT_VS5){
			((MainVideoActivityWithCommon)mActivity).setSortingList(sortting_array);
			((MainVideoActivityWithCommon)mActivity).enterSorting();        	
        }else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.sort_menu); 
			// The current sort index is pre-checked; the positive button sorts descending and the
			// negative button ascending, each handled by a new SortOnClickListener.
			builder.setSingleChoiceItems(sortting_array,
					mSelectedSortIndex, new SortOnClickListener())
			.setPositiveButton(R.string.desc_string, 
					new SortOnClickListener()) 
					.setNegativeButton(R.string.asc_string, 
							new SortOnClickListener());
			mSortAlertDialog = builder.create();
			mSortAlertDialog.setCanceledOnTouchOutside(true);
			mSortAlertDialog.show();
			// Called after show() because the dialog's buttons exist only once the dialog has been
			// created.
			changeDialogButtonTextColor();
        }
	}

	/**
	 * Highlights the button of the current direction in light blue and sets the other to black.
	 */
	private void changeDialogButtonTextColor() {
		Button negative = mSortAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button positive = mSortAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		// Direction index 1 (descending) highlights the positive button; any other index
		// highlights the negative (ascending) button.
		if (mSelectSortDirectionIndex == 1)
		{
			if (positive != null && negative != null) {	
				positive.setTextColor(getResources().getColor(R.color.holo_blue_light));
				negative.setTextColor(getResources().getColor(R.color.black));
			}
		}
		else
		{
			if (positive != null && negative != null) {	
				positive.setTextColor(getResources().getColor(R.color.black));
				negative.setTextColor(getResources().getColor(R.color.holo_blue_light));
			}
		}
	}


	protected void copyToCollection(ArrayList<VideoEntry> selectedVideos){
		Intent intent = CopyCollectionActivityVS5.createIntent(mActivity, currentServer, selectedVideos);
		startActivity(intent);
	}

	protected void copyTVshowToCollection(ArrayList<TVshowEntry> selectedTVshows){
		Intent intent = CopyCollectionActivityVS5.createIntentTVshow(mActivity, currentServer, selectedTVshows);
		startActivity(intent);
	}

	protected void addToTranscode(ArrayList<VideoEntry> selectedVideos){
		Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, currentServer, selectedVideos);
		startActivity(intent);
	}

	protected void addToSharingLinks(ArrayList<VideoEntry> selectedVideos){
		Intent intent = ShareLinkSettingEx.createIntent(mActivity, currentServer, mSession, selectedVideos);
		startActivity(intent);
	}

	/**
	 * Moves the selection to the trash can through DeleteVideoItem with operation 1; the result
	 * reaches the given listener.
	 */
	protected void deleteVideoToTrashCan(ArrayList<VideoEntry> selectedVideos, BaseFragment fragment, OnDeleteItemListener listener){
		DeleteVideoItem deleteItem = new DeleteVideoItem(mActivity, currentServer, selectedVideos, fragment);
		deleteItem.setDeleteItemListener(listener);
		deleteItem.dealVideoFile(1);
	}

	/**
	 * Uses the DeleteVideoItem constructor that takes a collection id, with operation 5, so the
	 * videos are taken out of that collection.
	 */
	protected void removeVideoFromCollection(String collectionID, ArrayList<VideoEntry> selectedVideos, BaseFragment fragment, OnDeleteItemListener listener){
		DebugLog.log("[QNAP]---removeVideoFromCollection collectionId:"+collectionID);
		DeleteVideoItem deleteItem = null;
		deleteItem = new DeleteVideoItem(mActivity, currentServer, selectedVideos, collectionID, fragment);

		deleteItem.setDeleteItemListener(listener);
		deleteItem.dealVideoFile(5);

	}

	/**
	 * Passes the caller's operation code straight to DeleteVideoItem for trash-can actions.
	 */
	public void handleVideoOnTrashCan(ArrayList<VideoEntry> selectedVideos, BaseFragment fragment, OnDeleteItemListener listener, int operation){
		DeleteVideoItem deleteItem = new DeleteVideoItem(mActivity, currentServer, selectedVideos, fragment);
		deleteItem.setDeleteItemListener(listener);
		deleteItem.dealVideoFile(operation);
	}	

	/**
	 * The entry is handed over through a static setter instead of the intent; only the server and
	 * the edit flag travel as extras, and the result returns under REQUESTCODE_VIDEOINFO.
	 */
	protected void showDetailInfo(VideoEntry ve, boolean flag){
		VideoDetailActivity.setVideoItem(ve);
		Intent intent = new Intent(mActivity, VideoDetailActivity.class);
		intent.putExtra("server", currentServer);
		intent.putExtra("editAuthority", flag);

		startActivityForResult(intent, REQUESTCODE_VIDEOINFO);
	}

	/**
	 * Starts streaming one item, with mAllVideoList as the now-playing list; nothing starts while
	 * there is no session.
	 */
	public void startOnlineVideoStreaming(VideoEntry currentMenuItem, final int createMode){
		DebugLog.log("[QNAP]---startOnlineVideoStreamingProcess");

		// Set before the early returns, so the cast listener sees the item as pending while a cast
		// session is still being set up.
		mCurrentMenuItem = currentMenuItem;

		// If the user picked a cast device but its application is not connected yet, a progress
		// dialog is shown and playback is not started.
		if(mConnectCastManually){
			if (!mCastManager.isApplicationConnected()) {
				CommonResource.showCustomProgressDialog(getActivity(), true, null);
				return;
			}
		}

		if (mSession == null)
			return;

		// The callback, list and output mode are static settings on VideoPlayBackUtil and must be
		// set before the process starts.
		VideoPlayBackUtil.setFragmentCallback(mCallbacks);
		VideoPlayBackUtil.setNowPlayingList(mAllVideoList);
		VideoPlayBackUtil.setOutputMode(mMultiZoneManager.getRenderDeviceOutputMode());
		VideoPlayBackUtil.startOnlineVideoStreamingProcess(mActivity, mSession, currentMenuItem, createMode);
	}



	/**
	 * Starts streaming the item at position in mediaList, after a network check when the server
	 * needs one; an empty list does nothing.
	 */
	public void startOnlineVideoStreaming(ArrayList<VideoEntry> mediaList, int position, final int createMode){
		DebugLog.log("[QNAP]---startOnlineVideoStreamingProcess");

		// The availability check runs only for servers that QBW_NetworkUtil says need a network
		// check.
		if (QBW_NetworkUtil.needCheckNetwork(currentServer) && !QCL_NetworkCheck.networkIsAvailable(mActivity)){
			Toast.makeText(mActivity, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
			return;
		}

		// position must be a valid index into mediaList.
		if(mediaList.size()>0) {
			mSelectItemPosition = position;
			mCurrentMenuItem = mediaList.get(mSelectItemPosition);

			if(mConnectCastManually){
				if (!mCastManager.isApplicationConnected()) {
					CommonResource.showCustomProgressDialog(getActivity(), true, null);
					return;
				}
			}

			if (mSession != null)
			{
				VideoPlayBackUtil.setFragmentCallback(mCallbacks);
				VideoPlayBackUtil.setNowPlayingList(mediaList);
				// Unlike the single-item overload, the selected index is passed so playback starts
				// at that position in the given list.
				VideoPlayBackUtil.setNowPlayingSelectIndex(mSelectItemPosition);
				VideoPlayBackUtil.setOutputMode(mMultiZoneManager.getRenderDeviceOutputMode());
				VideoPlayBackUtil.startOnlineVideoStreamingProcess(mActivity, mSession, mCurrentMenuItem, createMode);
			}
		}
	}

	/**
	 * Handles the menu button on grid items: collection and trash-can modes get the popup menu,
	 * and every other case opens the detail view with an edit-authority flag.
	 */
	public class MyVideoMenuItemClickListener implements VideoGridAdapter.OnVideoMenuItemClickListener{         
		@Override
		public void onItemClick(View parent, Object data, int position) {
			if(data instanceof VideoEntry) {
				mCurrentMenuItem = (VideoEntry) data;
				mCurrentDetailItem = mCurrentMenuItem;
			}         
			else if(data instanceof VideoCollectionEntry)
				mCurrentCollectionMenuItem = (VideoCollectionEntry)data;

			mMenuMode = CommonResource.CURRENT_OPERACTION_MODE;
			DebugLog.log("[QNAP]---BaseFragment MyVideoMenuItemClickListener() mode:" + mMenuMode);

			// Collection modes need a collection entry (possibly kept from an earlier click);
			// trash-can mode 8 always gets the popup.
			if( (mMenuMode == 4 && mCurrentCollectionMenuItem!=null) || 
					(mMenuMode == 5 && mCurrentCollectionMenuItem!=null) ||
					(mMenuMode == 8) ){

				createPopupMenuForVideoItem(parent, data, position);

			}else{
				// mCurrentDetailItem must be set, meaning a VideoEntry was passed now or earlier;
				// its prefix is the folder path checked for write rights.
				boolean hasAuthority = false;                
				String videoPath = mCurrentDetailItem.getPrefix();

				// In mode 4 editing needs both folder write rights and video-item rights on the
				// collection; modes 1 and 2 always allow it, and other modes need folder write
				// rights only.
				if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
					// both checks always run
					hasAuthority = checkWritableFolderAuthority(videoPath, false) 
							& checkVideoItemEditAuthority(mUserIsAdmin, mCurrentCollectionUsrID, false);
				} else if (CommonResource.CURRENT_OPERACTION_MODE == 1
						|| CommonResource.CURRENT_OPERACTION_MODE == 2 ) {
					hasAuthority = true;
				} 
				else {
					hasAuthority = checkWritableFolderAuthority(videoPath, false);
				}

				// The bundle keys "VIDEO" and "HAS_EDIT_AUTHORITY" are what the callback receives
				// for the detail display.
				mSelectItemPosition = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("VIDEO", mCurrentDetailItem);
				bundle.putBoolean("HAS_EDIT_AUTHORITY", hasAuthority);
				// mCallbacks must already be set, through getFragmentCallBack,
				// doOptionsItemInSearch or a subclass.
				mCallbacks.onDisplayVideoDetailInfo(bundle);
			}
		}		
	}

	/**
	 * Non-cancelable notice for an action started with nothing selected; OK only closes it.
	 */
	protected void showEmptyDeleteDlg(){
		new AlertDialog.Builder(mActivity)
		.setMessage(R.string.error_selection)
		.setCancelable(false)
		.setPositiveButton(R.string.btnOK,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Returns true for admins and for non-admins whose mUsrID equals the collection's owner id.
	 * For example, with mUsrID 1001 and owner 0 a non-admin gets false. If isShowDlg is set, a
	 * denial also shows the no-permission dialog.
	 */
	protected boolean checkCollectionEditAuthority(int usrID, boolean isShowDlg)
	{
		DebugLog.log("[QNAP]---checkEditAuthority mIsAdmin:" + mIsAdmin );
		DebugLog.log("[QNAP]---checkEditAuthority mUsrID:" + mUsrID);

		boolean hasAuthority = true;

		// a non-admin may only change collections owned by the current user
		if( !mIsAdmin && (mUsrID != usrID) )
			hasAuthority = false;		

		DebugLog.log("[QNAP]---checkEditAuthority hasAuthority:" + hasAuthority);						    

		// The dialog is shown only on denial, and only when the caller asks for it.
		if (!hasAuthority && isShowDlg)
			showNoPermissionDlg(R.string.str_collection_no_permission);

		return hasAuthority;
	}

	/**
	 * Checks whether the current user may edit videos in the current collection: an unprotected
	 * collection allows it, otherwise the owner or an admin may. The session user id is written
	 * into mUsrID as a side effect.
	 */
	protected boolean checkVideoItemEditAuthority(boolean isAdmin,  int usrID, boolean isShowDlg)
	{
		boolean hasAuthority = false;

		// Returning early skips the dialog and leaves mUsrID untouched.
		if (mCurrentCollectionProtection == 0)
			return true;
		else {
			// Integer.valueOf throws NumberFormatException if the session user id is not numeric;
			// with no session, mUsrID keeps its previous value.
			if (mSession != null)
				mUsrID = Integer.valueOf(mSession.getServerUserID());

			DebugLog.log("[QNAP]---mUsrID:" + mUsrID);
			DebugLog.log("[QNAP]---isAdmin:" + isAdmin);
			DebugLog.log("[QNAP]---collectionUsrId:" + usrID);

			if( mUsrID == usrID)// Used to check that owner of collection and current login user is the same
				hasAuthority = true;
			else
				hasAuthority = isAdmin;
		}

		DebugLog.log("[QNAP]---hasAuthority:" + hasAuthority);						    

		if(!hasAuthority && isShowDlg)
			showNoPermissionDlg(R.string.str_collection_no_permission);

		return hasAuthority;
	}

	/**
	 * Synchronous upload-rights check from the cached session: the result depends on the operation
	 * mode, and no session always means false.
	 */
	protected boolean checkWritableAuthority(boolean isShowDlg)
	{
		DebugLog.log("[QNAP]---checkWritableAuthority()");

		boolean hasAuthority = false;

		if (mSession == null)
			return hasAuthority;

		// Modes 0 and 4 need write rights on the default upload folder of the shared videos; the
		// session must carry a VSStationInfo under "VideoLoginInfo".
		if((CommonResource.CURRENT_OPERACTION_MODE == 0) 
				|| (CommonResource.CURRENT_OPERACTION_MODE == 4))
		{
			VSStationInfo stationInfo = (VSStationInfo)mSession.getExtraInfo("VideoLoginInfo");

			String defaultUploadFolder = stationInfo.getSharedVideosDefaultUpload();

			// An empty default upload folder leaves the result false.
			if (!defaultUploadFolder.isEmpty())
				hasAuthority = isWritableWithRootFolder(mSession.getWritable(), defaultUploadFolder);

			if (!hasAuthority && isShowDlg)
				showNoPermissionDlg(R.string.str_collection_no_permission);
		}
		else if((CommonResource.CURRENT_OPERACTION_MODE == 1) 
				|| (CommonResource.CURRENT_OPERACTION_MODE == 2))
		{
			// Modes 1 and 2 only need the writable list to contain "homes".
			if (mSession.getWritable().contains(HOMES_FOLDER))
				hasAuthority = true;

			if (!hasAuthority && isShowDlg)
				showNoPermissionDlg(R.string.str_collection_no_permission);
		}
		else
		{
			// All other modes are allowed without checking.
			hasAuthority = true;
		}

		return hasAuthority;
	}

	/**
	 * Asynchronous version that fetches fresh station info on a new thread and posts the Boolean
	 * result to the handler as Message.obj; the handler's thread receives it.
	 */
	protected void checkWritableAuthority(final boolean isShowDlg, final Handler handler)
	{
		DebugLog.log("[QNAP]---checkWritableAuthority()");

		new Thread(new Runnable() { 
			@Override
			public void run() { 
				// The shared API field is filled on the worker thread, from CommonResource first
				// and otherwise by creating a new instance for currentServer.
				if (mVideoStationAPI == null)
				{
					mVideoStationAPI = CommonResource.getVideoStationAPI();

					if (mVideoStationAPI == null)
						mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
				}

				VSStationInfo stationInfo = mVideoStationAPI.getStationInfo(mCancelController);
				// the station info is null when the login session is lost
				String defaultUploadFolder = (stationInfo != null) ? stationInfo.getSharedVideosDefaultUpload() : "";
				String writable = (stationInfo != null) ? stationInfo.getWritable() : "";
				boolean hasAuthority = false;

				// Both the default upload folder and the writable list must be non-empty for a
				// positive result; a lost session therefore gives false.
				if (!defaultUploadFolder.isEmpty() && !writable.isEmpty())
					hasAuthority = isWritableWithRootFolder(writable, defaultUploadFolder);				

				if (!hasAuthority && isShowDlg)
				{
					// Dialogs must be shown on the UI thread, so the no-permission dialog is
					// posted there while the worker continues.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							showNoPermissionDlg(R.string.str_collection_no_permission);
						}
					});
				}

				// The result is posted whether or not a dialog was shown.
				Message m = Message.obtain();
				m.obj = hasAuthority;
				handler.sendMessage( m );
			}
		}).start();
	}

	/**
	 * Synchronous folder write check against the session's writable list; a null session or folder
	 * returns false without a dialog.
	 */
	protected boolean checkWritableFolderAuthority(String folder, boolean isShowDlg)
	{
		DebugLog.log("[QNAP]---checkWritableFolderAuthority folderPath:" + folder);

		if (mSession != null && folder != null) {

			// folder must contain "/"; the share name before the first slash is checked, so
			// "Multimedia/Movies/a.mp4" checks "Multimedia".
			String rootFolder = folder.substring(0, folder.indexOf("/"));

			DebugLog.log("[QNAP]---checkWritableFolderAuthority rootFolder:" + rootFolder);
			DebugLog.log("[QNAP]---checkWritableFolderAuthority mSession.getWritable():" + mSession.getWritable());

			boolean hasAuthority = isWritableWithRootFolder(mSession.getWritable(), rootFolder);

			if (!hasAuthority) {
				if (isShowDlg)
					showNoPermissionDlg(R.string.str_collection_no_permission);
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asynchronous folder write check: station info is fetched on a new thread and the Boolean
	 * result is posted to the handler.
	 */
	protected void checkWritableFolderAuthority(final String folder, final boolean isShowDlg, final Handler handler)
	{
		DebugLog.log("[QNAP]---checkWritableFolderAuthority folderPath:" + folder);

		// A null folder returns before the thread starts, so the handler receives no message.
		if (folder == null)
			return;

		new Thread(new Runnable() { 
			@Override
			public void run() { 
				if (mVideoStationAPI == null)
				{
					mVideoStationAPI = CommonResource.getVideoStationAPI();

					if (mVideoStationAPI == null)
						mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
				}				

				VSStationInfo stationInfo = mVideoStationAPI.getStationInfo(mCancelController);
				String writable = (stationInfo != null) ? stationInfo.getWritable() : "";

				// As in the synchronous version, folder must contain "/" and only the part before
				// it is checked.
				String rootFolder = folder.substring(0, folder.indexOf("/"));

				DebugLog.log("[QNAP]---checkWritableFolderAuthority rootFolder:" + rootFolder);
				DebugLog.log("[QNAP]---checkWritableFolderAuthority getWritable():" + writable);

				boolean hasAuthority = isWritableWithRootFolder(writable, rootFolder);

				if (!hasAuthority)
				{
					if (isShowDlg)
					{
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								showNoPermissionDlg(R.string.str_collection_no_permission);
							}
						});
					}
				}
				else
				{
					hasAuthority = true;
				}

				// hasAuthority is sent as a boxed Boolean; the receiver reads it from Message.obj.
				Message m = Message.obtain();
				m.obj = hasAuthority;
				handler.sendMessage( m );
			}
		}).start();
	}

	/**
	 * Returns whether the root share name appears anywhere in the writable text, using a plain
	 * substring test after cleanup; null writable text gives false.
	 */
	private boolean isWritableWithRootFolder(String writable, String rootFolder)
	{
		if (writable == null)
			return false;

		try {
			// The regex matches a single backslash, so every backslash is removed before matching.
			writable = writable.replaceAll("\\\\","");
			// Trims again at the first slash, so callers may pass a full path as well as a share
			// name.
			int nIndex = rootFolder.indexOf("/");

			if (nIndex >= 0)
				rootFolder = rootFolder.substring(0, nIndex);

			DebugLog.log("[QNAP]---isWritableWithRootFolder writable: " + writable);
			DebugLog.log("[QNAP]---isWritableWithRootFolder rootFolder: " + rootFolder);

			// Example: writable "Multimedia,homes" and root "Multimedia/Movies" reduce to
			// "Multimedia", which is found, so the result is true.
			boolean hasAuthority = writable.contains(rootFolder);

			if (hasAuthority)
				return true;
			else
				return false;

		} catch (Exception e) {
			// Any exception, such as a null rootFolder, is printed and the method returns false.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Non-cancelable message dialog built on getActivity(); it must be called on the UI thread,
	 * which is why the worker threads post to it.
	 */
	protected void showNoPermissionDlg(int content)
	{
		new AlertDialog.Builder(getActivity())
		.setMessage(content)
		.setCancelable(false)
		.setPositiveButton(R.string.btnOK,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Returns the activity as FragmentCallback, setting it on first use; the activity must
	 * implement FragmentCallback or the cast throws.
	 */
	public FragmentCallback getFragmentCallBack(){
		updateCallback();
		return mCallbacks;
	}

	/**
	 * Matches the column choice in updateGridWidthAndHeight: the portrait count, or the landscape
	 * count minus one when the left panel is pinned.
	 */
	public int getCurrentGridNumItem() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			return Constants.GRID_ROW_NUMBER_PORTRAIT;
		}else{
			if(SystemConfig.PIN_THE_LEFT_PANEL){
				return Constants.GRID_ROW_NUMBER_LANDSCAPE-1;
			}else{
				return Constants.GRID_ROW_NUMBER_LANDSCAPE;
			}
		}
	}

	/**
	 * Publishes the menu-visibility flag globally and rebuilds the menu: hiding marks a refresh in
	 * progress, and showing clears both the refresh flag and the menu-change flag.
	 */
	protected void switchOptionMenuStatus(boolean isShow){
		DebugLog.log("[QNAP]---BaseFragment switchOptionMenuStatus");

		// Global flag, so the change affects every fragment whose menu is prepared afterwards.
		CommonResource.shouldVisible = isShow;

		if(isShow){
			CommonResource.REFRESHING_STATUS = false;
			CommonResource.CHANGE_MENU_EVENT = false;
		}else{
			DebugLog.log("[QNAP]---On refresh or open slide");
			CommonResource.REFRESHING_STATUS = true;
		}
		// Invalidation makes the framework call doPrepareOptionsMenu, which applies the flag.
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * First sets every item to the given visibility, then hides the cast button and output-device
	 * item where the cast state requires it, overriding a visible=true pass.
	 */
	protected void hideMenuItems(Menu menu, boolean visible){
		DebugLog.log("[QNAP]---BaseFragment hideMenuItems()");

		// Items are addressed by index, so sub-menu items are not touched.
		for(int i=0;i<menu.size();i++){
			menu.getItem(i).setVisible(visible);
		}
		
		if(!isCanShowChromecastIcon()){
			MenuItem chromecastIcon = menu.findItem(R.id.media_route_menu_item);
			if(chromecastIcon!=null){
				chromecastIcon.setVisible(false);
			}
		}

		// During a cast connection or while one is being set up, the output-device chooser is
		// hidden.
		if (mCastManager.isConnected() || mCastManager.isConnecting()){
			DebugLog.log("[QNAP]---BaseFragment hideMenuItems() chromecast connect");
			MenuItem media_select_output_device = menu.findItem(R.id.action_select_output_device);
			if (media_select_output_device != null)
				media_select_output_device.setVisible(false);
		}
		else{
			DebugLog.log("[QNAP]---BaseFragment hideMenuItems() chromecast not connect");
		}
	}
	/**
	 * Applies the cast-button and output-device rules of hideMenuItems without changing any other
	 * item, and only when the player mode is not 2.
	 */
	protected void setMultizoneChromecastIcon(Menu menu){
		if(CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
			if(!isCanShowChromecastIcon()){
				MenuItem chromecastIcon = menu.findItem(R.id.media_route_menu_item);
				if(chromecastIcon!=null){
					chromecastIcon.setVisible(false);
				}
			}

			if (mCastManager.isConnected() || mCastManager.isConnecting()){
				DebugLog.log("[QNAP]---BaseFragment setMultizoneChromecastIcon() chromecast connect");
				MenuItem media_select_output_device = menu.findItem(R.id.action_select_output_device);
				if (media_select_output_device != null)
					media_select_output_device.setVisible(false);
			}
			else{
				DebugLog.log("[QNAP]---BaseFragment setMultizoneChromecastIcon() chromecast disconnect");
			}
		}
	}

	/**
	 * Returns false for render output modes 2, 3 and 4 or on a TAS device; modes 0 and 1, the
	 * values set on cast disconnect and connect, allow the icon.
	 */
	protected boolean isCanShowChromecastIcon() {
		int renderDeviceOutputMode = mMultiZoneManager.getRenderDeviceOutputMode();
		DebugLog.log("[QNAP]---BaseFragment isCanShowChromecastIcon:" + renderDeviceOutputMode);
		if(renderDeviceOutputMode==2 
				|| renderDeviceOutputMode==3 
				|| renderDeviceOutputMode==4
				|| QCL_BoxServerUtil.isTASDevice()){
			return false;
		}
		return true;
	}

	/**
	 * Ends the contextual action mode if one is open; safe to call with none.
	 */
	public void closeActionMode() {
		if(mActionMode != null)
			mActionMode.finish();
	}

	/**
	 * EventBus calls this for every PostMessageEvent posted to the default bus while the fragment
	 * is registered; it drops the pending playback item.
	 */
	public void onEvent(PostMessageEvent event) {
		DebugLog.log("[QNAP]---=========onEvent clear click item()==========");
		mCurrentMenuItem = null;
	}	

	/**
	 * Shows a short toast while the static scanned flag is false.
	 */
	public void showThumbnailIsNotReady() {
		if ( ScannedFlag == false ) {
			Toast.makeText(mActivity, R.string.thumbnail_is_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}		
	}

	/**
	 * Only runs for a TV remote server, and needs currentServer to be non-null; one unscanned item
	 * of media type 2 clears the flag.
	 */
	public void checkThumbnailStatus() {
		if(!currentServer.isTVRemoteServer())
			return ;

		// This class only ever sets the shared static flag to false, so the not-ready toast keeps
		// showing until other code sets it back.
		for ( int i = 0; i < mCurrentGetVideoList.size() ; i++ ) {
			if (mCurrentGetVideoList.get(i).getMediaType() == 2 && !mCurrentGetVideoList.get(i).isScannedFlag()){
				ScannedFlag = false;
				break;
			}
		}
	}

	/**
	 * Shows or hides the shared custom progress dialog with no extra listener.
	 */
	public void showProgressDialog(boolean isShow){
		if(isShow){
			CommonResource.showCustomProgressDialog(getActivity(), true, null);
		}else{
			CommonResource.showCustomProgressDialog(getActivity(), false, null);
		}		
	}

	/**
	 * Key listener meant for the progress dialog: any key event drops the pending playback item.
	 */
	public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning false leaves the key unconsumed, so the dialog still handles back and
			// other keys normally.
			mCurrentMenuItem = null;
			return false;
		}

	}

	/**
	 * Entry point for menu actions from search: makes sure the callback is set, then reuses the
	 * normal option handling; a null item returns false.
	 */
	public boolean doOptionsItemInSearch(MenuItem item) {
		updateCallback();

		if (item != null) {
			return doOptionsItemSelected(item);
		}

		return false;
	}

	/**
	 * Sets the callback from the activity only once, and only while an activity is present.
	 */
	private void updateCallback(){
		if(mCallbacks==null){
			if (mActivity != null)
				mCallbacks = (FragmentCallback) mActivity;
		}
	}
	
	/**
	 * Same as the two-argument form with an empty write type.
	 */
	public void checkStoragePermission(PermissionCallback callback) {
		checkStoragePermission(callback, "");
	}

	/**
	 * Asks for storage permission through the activity's dynamic permission helper, reporting the
	 * result to the callback.
	 */
	public void checkStoragePermission(PermissionCallback callback, String writeType) {
		// Nothing happens, and the callback is never called, unless the activity is a QBU_Toolbar.
		if (mActivity != null && mActivity instanceof QBU_Toolbar) {
			((QBU_Toolbar)mActivity).setQbuDynamicPermission(new QBU_DynamicPermission(mActivity, new QBU_DynamicPermissionCallback() {
				@Override
				public void onPermissionsGranted() {
					if (callback != null) {
						callback.checkPermissionStatus(true);
					}
				}

				@Override
				public void onPermissionsDenied(ArrayList<Integer> requestCodes) {
					if (callback != null) {
						callback.checkPermissionStatus(false);
					}
					// A denial also shows a toast, even when no callback was given.
					Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
				}
			}));
			((QBU_Toolbar)mActivity).getQbuDynamicPermission().checkPermission(QCL_AndroidVersion.isTiramisuOrLatter() ? 250 : 200
					, writeType, null, null);
		}
	}

}
