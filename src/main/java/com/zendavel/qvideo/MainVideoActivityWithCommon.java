/*
 * Runs the main screen of a video browser for one server session. A slide menu picks a content
 * source, fragments in the main container show it, and a mini player fragment overlays playback in
 * a closed, mini or fullscreen state. Two parallel stacks track navigation: mTraceFragmentList
 * holds fragments and mActionBarTitleLinkedList holds titles. Methods such as switchContentStack
 * and setTitleStack push onto them, and onBackPressed with checkFragmentBackStack pops them. Much
 * state is shared through static CommonResource and SystemConfig fields, notably
 * CURRENT_OPERACTION_MODE, NOW_DISPLAY_MODE and IS_SUPPPORT_VS5, which the upload, search and
 * detail paths read to choose targets. When the base frame calls initMainFrameControl, it acquires
 * the session on a worker thread and builds the slide menu, whose simulated first click loads the
 * first page.
 */
package com.zendavel.qvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendavel.chromecast.CastSyncRemoteQueueCallback;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.activity.detailinfo.FileDetailInfoEditActivity;
import com.zendavel.qvideo.activity.search.SearchFragment;
import com.zendavel.qvideo.activity.search.TextSearchResultFragment;
import com.zendavel.qvideo.activity.upload.VideoGalleryActivity;
import com.zendavel.qvideo.activity.upload.VideoUploadListActivity;
import com.zendavel.qvideo.adapter.VideoGridAdapter;
import com.zendavel.qvideo.adapter.VideoListAdapter;
import com.zendavel.qvideo.adapter.ViewModeAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.common.XMLVideoListData;
import com.zendavel.qvideo.controller.FileUploadController;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.BaseSwitcherFragment;
import com.zendavel.qvideo.fragment.collection.CollectionInsideFragment;
import com.zendavel.qvideo.fragment.collection.VideoCollectionFragment;
import com.zendavel.qvideo.fragment.detailinfo.FileDetailInfoEditFragment;
import com.zendavel.qvideo.fragment.detailinfo.FileDetailInfoFragment;
import com.zendavel.qvideo.fragment.detailinfo.FileDetailInfoFragmentVS5;
import com.zendavel.qvideo.fragment.detailinfo.FileDetailModeInterface;
import com.zendavel.qvideo.fragment.filter.FilterDataListInterFace;
import com.zendavel.qvideo.fragment.filter.FilterMainFragment;
import com.zendavel.qvideo.fragment.folderview.FolderViewFragment;
import com.zendavel.qvideo.fragment.folderview.FolderViewRootFragment;
import com.zendavel.qvideo.fragment.gridlist.TVshowVideoGridListFragment;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.zendavel.qvideo.fragment.miniplayer.BaseMiniPlayerFragment;
import com.zendavel.qvideo.fragment.miniplayer.MiniPlayerFragment;
import com.zendavel.qvideo.fragment.miniplayer.VideoPlayerManager;
import com.zendavel.qvideo.fragment.search.AdvancedSearchFragment;
import com.zendavel.qvideo.fragment.search.AdvancedSearchInterface;
import com.zendavel.qvideo.fragment.sorting.SortingFragment;
import com.zendavel.qvideo.fragment.sorting.SortingInterface;
import com.zendavel.qvideo.fragment.timelineview.TimelineViewFragment;
import com.zendavel.qvideo.fragment.trashcan.TrashCanFragment;
import com.zendavel.qvideo.login.ServerLogin;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.multizone.MultiZoneUtil;
import com.zendavel.qvideo.player.PlayListVideoPlayer;
import com.zendavel.qvideo.postevent.PostMessageEvent;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.setting.AboutFragment;
import com.zendavel.qvideo.setting.AboutQvideoWithComm;
import com.zendavel.qvideo.setting.SystemSettingActivity;
import com.zendavel.qvideo.slidemenu.SlideMenuChildHolder;
import com.zendavel.qvideo.slidemenu.SlideMenuGroupHolder;
import com.zendavel.qvideo.slidemenu.SlideMenuHeaderHolder;
import com.zendavel.qvideo.slidemenu.SlideMenuHeaderHolderCallback;
import com.zendavel.qvideo.transferstatus.DownloadCenter;
import com.zendavel.qvideo.transferstatus.TransferStatusSummary;
import com.zendavel.qvideo.transferstatus.UploadCenter;
import com.zendavel.qvideo.util.Constants;
import com.zendavel.qvideo.util.FolderViewFragmentCallback;
import com.zendavel.qvideo.util.PlayerFragmentCallback;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_SlideMenuFragment;
import com.lanmetro.base.ui.activity.fragment.bottomsheet.QBU_BottomSheetDialogFragment;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.base.ui.example.SlideMenu_ActionBar.QBU_FragmentExample;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_CameraConfigurationManager;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.util.QCA_AnalyticsHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.talraren.filemanager.FileManagerActivity;
import org.talraren.filemanager.SdCardManagerActivity;

/**
 * Acts as the callback target for its fragments through the implemented interfaces. List pages
 * report playback, detail, folder, filter, sorting and advanced-search requests here. Each handler
 * either pushes a new fragment and title onto the two stacks or forwards the request to the
 * fragment that owns the list.
 */
public class MainVideoActivityWithCommon extends QBU_MainFrameWithSlideMenu implements QBU_INASDetailInfo,
        PlayerFragmentCallback,
        FileDetailModeInterface,
        FolderViewFragmentCallback,
        FilterDataListInterFace,
        SortingInterface,
        AdvancedSearchInterface {
    /**
     * Id passed to showDialog for the logout confirmation. onCreateDialog matches it, and
     * onBackPressed requests it when back is pressed on a root page.
     */
    private static final int DIALOG_CONFIRM_EXIT = 0;
    /**
     * Display modes, stored under the display_view_mode preference and in
     * CommonResource.NOW_DISPLAY_MODE. getViewModeFragment maps them as follows: 0 builds a
     * grid-view VideoGridListFragment, 1 a list-view VideoGridListFragment, 2 a
     * TimelineViewFragment and 3 a FolderViewFragment. With IS_SUPPPORT_VS5 set, modes 2 and 3
     * fall back to 0.
     */
    public static final int THUMBNAIL_FRAGMENT_MODE = 1;
    public static final int TIMELINE_FRAGMENT_MODE = 0;
    public static final int LIST_FRAGMENT_MODE = 2;
    public static final int FOLDER_FRAGMENT_MODE = 3;
    /**
     * Request code for SystemSettingActivity, started from the settings slide menu entry (id
     * -1003).
     */
    public static final int REQ_SETTING = 6;
    /**
     * Tags handed to switchContentStack together with the fragment being pushed.
     */
    public static final String GRIDLIST_TAG = "gridlist_fragment";
    public static final String FOLDER_TAG = "folder_fragment";
    public static final String COLLECTION_INSIDE_TAG = "collection_inside_fragment";
    public static final String TIMELINE_TAG = "timeline_fragment";
    public static final String SEARCH_TAG = "search_fragment";
    public static final String MULTIZONE_TAG = "multizone_fragment";

    /**
     * Server of this session, read from the launching intent's server extra in onCreate. It is
     * passed on as the server extra to child activities and fragments, and it supplies user name
     * and host for the upload paths and the slide menu header.
     */
    protected QCL_Server selServer = null;
    /**
     * Session acquired on the worker thread that initLayout starts. It is null until that thread
     * finishes and again after onDestroy, so readers such as initSystemConfig check it first.
     */
    protected QCL_Session mSession = null;
    private String[] mActionBarTitles;
    private String spotLight, downloadFolder, trasferStatus, setting;
    /**
     * Preferences file qvideo_preferences, opened in createSlideMenuItem. It holds
     * display_view_mode and pin_the_left_panel. getViewModeFragment and changeViewMode write to
     * it, so it must be open before the first menu click reaches them.
     */
    protected SharedPreferences mSharedPreferences;
    protected int mGridSize = 130;
    protected static final int REQ_TAKE_PICTURE = 1;
    protected static final int REQ_TAKE_VIDEO = 2;
    /**
     * Player states recorded in orgMiniplayerStatus. Of these, only PLAYER_FULLSCREEN matches a
     * changeMiniPlayerSize argument. That method uses 0 for closed and 1 for mini, and this class
     * passes neither PLAYER_DISMISS nor PLAYER_MINI to it.
     */
    protected static final int PLAYER_DISMISS = 1;
    protected static final int PLAYER_FULLSCREEN = 2;
    protected static final int PLAYER_MINI = 3;
    protected VideoGridAdapter mGridVideoAdapter;
    protected VideoListAdapter mListVideoAdapter;
    protected GridView mGridVideo;
    /**
     * Target URI of the camera capture. It is set just before ACTION_VIDEO_CAPTURE starts and read
     * in onActivityResult to find the recorded file and pass it on for upload.
     */
    public static Uri outputFileUri;
    /**
     * Request code for the upload pickers and the upload center. onActivityResult has no case of
     * its own for it, so such results only reach the base class and the current fragment.
     */
    public static final int REQUESTCODE_UPLOAD_VIDEO = 5;
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Station API object, taken from CommonResource in onCreate. The classification task and
     * getDisplayUploadTargetPath fill it again when it is still null at the time they run.
     */
    protected VideoStationAPI mVideoStationAPI = null;
    /**
     * Worker thread that acquires the session; initLayout creates and starts it.
     */
    protected Thread mProcessThread = null;
    protected XMLVideoListData videoData = new XMLVideoListData();
    /**
     * Cancel controller passed to the station info request made while looking up the display
     * upload path.
     */
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    protected DownloadService mDownloadService = null;
    protected UploadService mUploadService = null;
    /**
     * Collection context of the page being browsed. enterCollection sets all four fields from its
     * bundle, and onSlideMenuItemClick clears the id and name. Upload paths copy them into their
     * intents or TransferVideoItem. A non-empty mCollectionName sends uploads through the
     * display-path lookup before the picker starts.
     */
    protected String mCollectionId = "";
    protected String mCollectionName = "";
    protected int mCollectionUsrId = 0;
    protected int mCollectionProtection = 0;
    protected MultiZoneManager mMultiZoneManager = null;
    protected ImageButton mOverFlowButton;
    protected FragmentManager mFragmentManager;
    protected QBU_BottomSheetDialogFragment mBottomSheetDialogFragment;
    /**
     * Current display mode, one of the *_FRAGMENT_MODE values. It is loaded from preferences in
     * createSlideMenuItem and changed by the view mode dialog, changeViewMode and doSearch, which
     * copies it from CommonResource.
     */
    protected int displayMode = 0;
    /**
     * Id of the selected slide menu entry. For ids 0 to 8 it indexes mActionBarTitles, and it is
     * passed to the list fragments this class creates. enterTVshowList sets it to 100 while a TV
     * show list is open.
     */
    protected int menuType = 0;
    /**
     * Internal sub type of the selected classification, copied from the matching
     * VSClassificationEntry in onSlideMenuItemClick. Fixed menu entries leave it empty.
     */
    protected String mClassificationInterSubType = "";
    private CharSequence mTitle;
    /**
     * mCurrentFragment is the newest entry of mTraceFragmentList and mPreviousFragment the one
     * beneath it. detailFileAction and afterUpdateDetail use mPreviousFragment while a detail page
     * sits on top. mTabPageCurrentFragment caches the visible tab of a TV show list.
     */
    private Fragment mCurrentFragment = null, mPreviousFragment = null, mTabPageCurrentFragment = null;
    private boolean isSearchCollection = false;
    private RelativeLayout progressLayoutAll = null;
    private RelativeLayout mContentRelative;
    /**
     * Arguments bundle for the next fragment. switchContent, switchContentStack and updateBundle
     * attach it after adding the server. Callers that need a fresh set of keys, such as doSearch,
     * onFilter and enterSorting, replace it with a new Bundle first.
     */
    private Bundle mBundle = new Bundle();
    private VideoPlayerManager mVideoPlayerManager;
    private MiniPlayerFragment mMiniPlayerFragment;
    /**
     * Cast manager taken from the application object. onResume, onAttachedToWindow and
     * onVideoPlayback check it for a connected session.
     */
    protected ChromeCastManager mCastManager;
    /**
     * Maps index i of the left_menu title array to menu id i. Because the two are equal, a fixed
     * menu id can index mActionBarTitles directly, as onSlideMenuItemClick does with menuType.
     */
    public final int[] menuSelectArray = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private LinearLayout mMiniPlayerLinear;
    /**
     * Last argument given to changeMiniPlayerSize: 0 closed, 1 mini, 2 fullscreen. onBackPressed,
     * onConfigurationChanged and orientationChanged test it for fullscreen.
     */
    private int mMiniPlayerMode = 0;
    private int actionBarHeight = 0;
    /**
     * Now-playing list and index, copied from VideoPlayBackUtil at the start of onVideoPlayback
     * and handed to the mini player.
     */
    private ArrayList<VideoEntry> mVideoPlayList = new ArrayList<VideoEntry>();
    private int mVideoSelectedIndex = 0;
    /**
     * Title shown in white on the dark action bar while the player is fullscreen.
     * MyMiniPlayerListener.onPlayerTitleChanged updates it.
     */
    private String mFullPlayerTitle = "";
    /**
     * Title stack that runs parallel to the fragment stack. setTitle resets it to one entry,
     * setTitleStack and the enter* methods push onto it, and updateActionBarTitle pops it. A size
     * of 1 marks a root menu page. changeViewMode and the view mode dialog use that to choose
     * between rebuilding the page and delegating to a nested fragment.
     */
    private LinkedList<String> mActionBarTitleLinkedList = new LinkedList<String>();
    /**
     * Menu from the last onPrepareOptionsMenu call, kept so outputModeIconChange can reach the
     * output device item.
     */
    private Menu mMenu = null;

    //sliding menu
    private ViewPager pager;
    private TabLayout tabs;
    private boolean mTurnOnSlideFlag = false;
    /**
     * Handles messages on the thread that created the activity. Message 0 opens
     * VideoGalleryActivity with the current folder path in operation mode 3, or with the
     * collection details in mode 4. It then closes the progress dialog that onActivityResult
     * opened before posting the message with a 1500 ms delay.
     */
    private Handler mTakeVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(MainVideoActivityWithCommon.this,
                            VideoGalleryActivity.class);
                    intent.putExtra("server", selServer);
                    // Operation mode 3 is the folder menu entry, as onSlideMenuItemClick shows,
                    // and mode 4 is the first collection entry.
                    if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                        intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                    } else if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                        intent.putExtra("collectionId", mCollectionId);
                        intent.putExtra("collectionName", mCollectionName);
                        intent.putExtra("collectionUserId", mCollectionUsrId);
                        intent.putExtra("collectionProtectionStatus", mCollectionProtection);
                    }
                    MainVideoActivityWithCommon.this.startActivity(intent);
                    // Closes the progress dialog shown by onDataStart in onActivityResult.
                    MainVideoActivityWithCommon.this.onDataComplete();
                    break;
            }
        }
    };

    /**
     * History of fragments shown in the main container, newest last. A root menu click clears it
     * and adds one entry, and stacked pages append to it. checkFragmentBackStack removes the
     * newest entry and reads the current and previous fragments again from what remains.
     */
    private List<Fragment> mTraceFragmentList = new ArrayList<Fragment>();
    /**
     * Classification entries of the server, filled by GetClassificationListAsyncTask or
     * setClassificationList. Slide menu ids of 50 and above are resolved against this list.
     */
    private ArrayList<VSClassificationEntry> mClassificationList = null;
    /**
     * Filter choices kept between filter pages. setFilterDataList merges into them,
     * getFilterDataList reads one by type, and a classification menu click clears them.
     */
    private Map<Integer, VSFilterEntry> mGenreMap = null, mYearMap = null, mDirectorMap = null, mActorMap = null;
    /**
     * Sort options stored by setSortingList and passed to SortingFragment by enterSorting.
     */
    private String[] mSortingList = null;
    /**
     * Set through setIsSortingConfirm. onBackPressed refreshes the page under a SortingFragment
     * only when this is true, then clears it.
     */
    private boolean mIsSortingConfirm = false;
    /**
     * Set before returning to the login page. When the player closes in changeMiniPlayerSize, it
     * is forwarded to the mini player.
     */
    private boolean isDoLogout = false;
    /**
     * Player state from before a multizone page hid the player: PLAYER_DISMISS when nothing was
     * visible, otherwise PLAYER_FULLSCREEN or PLAYER_MINI. onMultizoneMenuDismiss restores it.
     */
    private int orgMiniplayerStatus = PLAYER_DISMISS;
    /**
     * Turns on home-as-up for whichever action bar type is in use. changeMiniPlayerSize posts
     * message 0 with a 100 ms delay when going fullscreen, so this runs after the other action bar
     * changes made in that call.
     */
    private Handler mSetHomeupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (MainVideoActivityWithCommon.this instanceof AppCompatActivity) {
                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setDisplayHomeAsUpEnabled(true);
                                actionBar.setDisplayShowHomeEnabled(true);
                            }
                        } else {
                            android.app.ActionBar actionBar = getActionBar();
                            if (actionBar != null) {
                                actionBar.setDisplayHomeAsUpEnabled(true);
                                actionBar.setDisplayShowHomeEnabled(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * First visible folder position. It is saved before going fullscreen and restored when
     * minimizing, both only below Marshmallow.
     */
    private int currScrollPos = 0;
    /**
     * Dispatches clicks on the upload bottom sheet built by showUploadOptionMenu. data carries the
     * MenuItem from upload_item_menu, and its id selects the upload source.
     */
    private final QBU_BottomSheetDialogFragment.OnItemClickListener mBottomSheetOnItemClickListener = new QBU_BottomSheetDialogFragment.OnItemClickListener() {
        @Override
        public void onItemClickListener(int position, Drawable itemIcon, View itemLayout, int listID, Object data) {
            MenuItem menuItem = (MenuItem) data;
            DebugLog.log("1209 onItemClickListener menuItem.getItemId() :" + menuItem.getItemId());
            switch (menuItem.getItemId()) {
                // Download folder source: FileManagerActivity in multi-select mode, started with
                // startActivityForResult and REQUESTCODE_UPLOAD_VIDEO.
                case R.id.upload_from_download_folder:
                    DebugLog.log("1214 upload_from_download_folder: ");
                    Intent intent = new Intent();
                    intent.setClass(MainVideoActivityWithCommon.this,
                            FileManagerActivity.class);
                    intent.putExtra("server", selServer);
                    intent.putExtra("collectionId", mCollectionId);
                    intent.putExtra("collectionName", mCollectionName);
                    intent.putExtra("collectionUserId", mCollectionUsrId);
                    intent.putExtra("collectionProtectionStatus", mCollectionProtection);
                    intent.putExtra("MODE", 0);
                    intent.putExtra("org.talraren.extra.ACTION", "org.talraren.action.MULTI_SELECT");
                    // Operation mode 3 only adds the folder path and then continues to the
                    // collection check below. Modes 0 to 2 first look up the display upload path.
                    // addIntentDataToUpload starts the activity once the lookup ends, so this case
                    // breaks out straight away.
                    if (CommonResource.IS_SUPPPORT_VS5) {
                        if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                            intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                        } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 2) {
                            addIntentDataToUpload(intent);
                            break;
                        }

                    } else {
                        if (CommonResource.NOW_DISPLAY_MODE == FOLDER_FRAGMENT_MODE) {
                            intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                        } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 2) {
                            addIntentDataToUpload(intent);
                            break;
                        }
                    }
                    // A named collection also needs the display-path lookup; without one, the
                    // picker starts at once.
                    if (mCollectionName != null && mCollectionName.length() > 0) {
                        addIntentDataToUpload(intent);
                        break;
                    } else {
                        DebugLog.log("1214 upload_from_download_folder > startActivityForResult");
                        startActivityForResult(intent, REQUESTCODE_UPLOAD_VIDEO);
                        break;
                    }
                // Camera source. The permission list differs by platform level. Once permission is
                // granted, a device with neither a front nor a back camera gets a warning.
                // Otherwise the recording is written to outputFileUri and handled in
                // onActivityResult under REQ_TAKE_VIDEO.
                case R.id.upload_from_camera:
                    if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                        qbuDynamicPermission = new QBU_DynamicPermission(MainVideoActivityWithCommon.this, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                if (!QCL_CameraConfigurationManager.checkFrontFacingCameraExist() &&
                                        !QCL_CameraConfigurationManager.checkBackFacingCameraExist()) {
                                    new AlertDialog.Builder(MainVideoActivityWithCommon.this).setCancelable(false)
                                            .setTitle(R.string.warning)
                                            .setMessage(R.string.no_camera_device)
                                            .setPositiveButton(getResources().getString(R.string.confirm),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                } else {
                                    QCL_QNAPCommonResource.stopKoibotWackUpService(MainVideoActivityWithCommon.this);
                                    Intent videoCaptureIntent = new Intent(
                                            MediaStore.ACTION_VIDEO_CAPTURE);
                                    // The output file is chosen from the session. outputFileUri
                                    // keeps it, so onActivityResult can find the recording when
                                    // the camera returns.
                                    outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(mSession, MainVideoActivityWithCommon.this), MainVideoActivityWithCommon.this, videoCaptureIntent);
                                    videoCaptureIntent.putExtra(
                                            MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    startActivityForResult(videoCaptureIntent,
                                            REQ_TAKE_VIDEO);
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> deniedList) {
                                Toast.makeText(MainVideoActivityWithCommon.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Starts the permission check; onPermissionsGranted or onPermissionsDenied
                        // above reports the outcome.
                        qbuDynamicPermission.checkPermission(new ArrayList<Integer>() {{
                            add(250);
                            add(130);
                        }});
                    } else {
                        qbuDynamicPermission = new QBU_DynamicPermission(MainVideoActivityWithCommon.this, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                if (!QCL_CameraConfigurationManager.checkFrontFacingCameraExist() &&
                                        !QCL_CameraConfigurationManager.checkBackFacingCameraExist()) {
                                    new AlertDialog.Builder(MainVideoActivityWithCommon.this).setCancelable(false)
                                            .setTitle(R.string.warning)
                                            .setMessage(R.string.no_camera_device)
                                            .setPositiveButton(getResources().getString(R.string.confirm),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                } else {
                                    QCL_QNAPCommonResource.stopKoibotWackUpService(MainVideoActivityWithCommon.this);
                                    Intent videoCaptureIntent = new Intent(
                                            MediaStore.ACTION_VIDEO_CAPTURE);
                                    outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(mSession, MainVideoActivityWithCommon.this), MainVideoActivityWithCommon.this, videoCaptureIntent);
                                    videoCaptureIntent.putExtra(
                                            MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    startActivityForResult(videoCaptureIntent,
                                            REQ_TAKE_VIDEO);
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> deniedList) {
                                Toast.makeText(MainVideoActivityWithCommon.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        qbuDynamicPermission.checkPermission(new ArrayList<Integer>() {{
                            add(200);
                            add(130);
                        }});
                    }
                    break;
                // Album source: VideoGalleryActivity, started without a result. It carries the
                // folder path in operation mode 3 or the collection details in mode 4.
                case R.id.upload_from_album:
                    Intent albumIntent = new Intent();
                    if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                        albumIntent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                    } else if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                        albumIntent.putExtra("collectionId", mCollectionId);
                        albumIntent.putExtra("collectionName", mCollectionName);
                        albumIntent.putExtra("collectionUserId", mCollectionUsrId);
                        albumIntent.putExtra("collectionProtectionStatus", mCollectionProtection);
                    }
                    albumIntent.setClass(MainVideoActivityWithCommon.this,
                            VideoGalleryActivity.class);
                    albumIntent.putExtra("server", selServer);
                    MainVideoActivityWithCommon.this.startActivity(albumIntent);
                    break;
                // SD card source. The intent is first built for SdCardManagerActivity in MODE 4
                // with the collection extras.
                case R.id.upload_from_sd_card:
                    Intent intentMode4 = new Intent();
                    intentMode4.setClass(MainVideoActivityWithCommon.this,
                            SdCardManagerActivity.class);
                    intentMode4.putExtra("MODE", 4);
                    intentMode4.putExtra("server", selServer);
                    intentMode4.putExtra("collectionId", mCollectionId);
                    intentMode4.putExtra("collectionName", mCollectionName);
                    intentMode4.putExtra("collectionUserId", mCollectionUsrId);
                    intentMode4.putExtra("collectionProtectionStatus", mCollectionProtection);

                    // With VS5 the same intent is redirected to VideoUploadListActivity in MODE 1
                    // and started without a result. Only operation mode 3 adds a folder path.
                    if (CommonResource.IS_SUPPPORT_VS5) {
                        intentMode4.setClass(MainVideoActivityWithCommon.this,
                                VideoUploadListActivity.class);
                        intentMode4.putExtra("MODE", 1);
                        intentMode4.putExtra("server", selServer);
                        if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                            intentMode4.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                        }
                        MainVideoActivityWithCommon.this.startActivity(intentMode4);
                        break;
                    } else {
                        // Without VS5 the folder check tests the display mode rather than the
                        // operation mode; the collection check below then decides between the
                        // lookup and a direct start.
                        if (CommonResource.NOW_DISPLAY_MODE == FOLDER_FRAGMENT_MODE) {
                            intentMode4.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                        } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                CommonResource.CURRENT_OPERACTION_MODE == 2) {
                            addIntentDataToUpload(intentMode4);
                            break;
                        }
                    }
                    if (mCollectionName != null && mCollectionName.length() > 0) {
                        addIntentDataToUpload(intentMode4);
                        break;
                    } else {
                        startActivityForResult(intentMode4, REQUESTCODE_UPLOAD_VIDEO);
                        break;
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Receives multizone results only while the activity is resumed, because onResume attaches it
     * and onPause detaches it. Message 6 invalidates the options menu, and onPrepareOptionsMenu
     * then redraws the output device icon.
     */
    private Handler multiZoneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Looper mainLooper = Looper.myLooper();
            // Messages are ignored unless handled on the main looper, where menu invalidation must
            // happen.
            if (mainLooper == Looper.getMainLooper()) {
                DebugLog.log("[QNAP]---multiZoneResultHandler() msg.what:" + msg.what);
                if (msg.what == 6) {
                    updateActionbarIcon();
                }
            }
        }
    };
    /**
     * Opens the multizone output picker anchored at the clicked view. onOptionsItemSelected reuses
     * it with the menu item's view.
     */
    private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMultiZoneManager.switchMultizoneFragment(v);
        }
    };
    /**
     * Posted from the worker thread by initSystemConfig and handled on the activity's thread,
     * where the dialog can be shown. The suggestion appears only for the loopback host over https,
     * which getCurrentDisplayConnect labels as the cloud-link connection.
     */
    private Handler checkCloudLinkSSLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //force suggest to use other reconnect type
            if (mSession != null && mSession.getServerHost().equalsIgnoreCase("127.0.0.1")
                    && mSession.getSSL().equals("https://")) {
                String message = getResources().getString(R.string.suggest_to_use_other_connection);
                QBU_DialogManagerV2.showMessageDialog(MainVideoActivityWithCommon.this, null, message);
            }
        }
    };

    /**
     * Only the output device item is handled here. Its click goes through the same listener a
     * toolbar view would use, with the view found by id as the anchor; every other item goes to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_select_output_device) {
            deviceOutputDeviceOnClickListener.onClick(MainVideoActivityWithCommon.this.findViewById(R.id.action_select_output_device));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean processBackPressed() {
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon processBackPressed()");
        return false;
    }

    /**
     * Reads the server and the API object before super.onCreate. That way they are already set for
     * any override the base frame calls during creation, such as initMainFrameControl, which
     * builds the slide menu from selServer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            selServer = intent.getParcelableExtra("server");
        }


        if (mVideoStationAPI == null) {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        mCastManager = UILApplication.getCastManager(this);

        // Forces the overflow button to appear even on devices with a hardware menu key; see
        // getOverflowMenu.
        getOverflowMenu();

        // The check guards against registering the same subscriber twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Gives the player manager this activity. initMiniPlayerLayout later passes it the mini
        // player fragment.
        mVideoPlayerManager = VideoPlayerManager.initialize(this);
        // Starts the download and upload services if CommonResource holds none yet, so later
        // transfers can be queued.
        checkServiceStatus();
        mTitle = getTitle();

        // Creates the multizone manager with output mode 0. onPrepareOptionsMenu creates it again
        // if it is still null then.
        initMultiZoneManager();

        // Applies the landscape layout rules for the orientation the activity starts in.
        orientationChanged(getResources().getConfiguration().orientation);
    }

    /**
     * Applies the layout rules that depend on orientation. In landscape, unless the player is
     * fullscreen, orientation is unlocked and the slide menu is pinned or unpinned according to
     * SystemConfig.PIN_THE_LEFT_PANEL. A visible mini player is then redrawn. The method returns
     * early while the edit detail fragment is current.
     */
    public void orientationChanged(int orientation) {
        DebugLog.log("[QNAP]---orientationChanged()");
        if (mCurrentFragment != null && mCurrentFragment instanceof FileDetailInfoEditFragment) {
            return;
        }
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (mMiniPlayerMode != PLAYER_FULLSCREEN) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (SystemConfig.PIN_THE_LEFT_PANEL) {
                    displayFixSlideMenuOnLandscapeMode(true);
                } else {
                    displayFixSlideMenuOnLandscapeMode(false);
                }
            }
        }
        if (mMiniPlayerLinear != null && mMiniPlayerLinear.getVisibility() == View.VISIBLE) {
            if (mMiniPlayerFragment != null) {
                mMiniPlayerFragment.updateMiniPlayerView();
            }
        }
        switchHomeIndicator();

    }

    /**
     * Finds the mini player, then acquires the session on a new thread rather than the UI thread.
     * initSystemConfig follows on that thread once acquireSession returns. mSession stays null
     * until then, so code that runs earlier must cope with null.
     */
    private void initLayout() {
        initMiniPlayerLayout();
        mCommandResultController = new QBW_CommandResultController();
        mProcessThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);
                    // Runs on the worker thread straight after acquisition; a null session makes
                    // it do nothing.
                    initSystemConfig();
                    if (mCommandResultController.isCancelled()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mProcessThread.start();
    }

    /**
     * Copies server capabilities into static flags. The real-time transcode flag comes first.
     * Then, if the login extras hold a VSStationInfo, its function bit mask is stored in
     * CommonResource, and bits 0x01 and 0x02 of it set two SystemConfig flags. Exceptions are
     * printed and ignored, which leaves earlier flag values in place.
     */
    private void initSystemConfig() {
        try {
            if (mSession != null) {
                checkCloudLinkSSLHandler.sendEmptyMessage(0);
                SystemConfig.ENABLE_REAL_TIME_TRANSCODE = mSession.isRtTranscode();
                if (mVideoStationAPI != null) {
                    VSStationInfo vObject = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                    if (vObject != null) {
                        CommonResource.setQdmsFunctionBit(vObject.getQdmsFuncBits());
                        SystemConfig.SUPPORT_AIRPLAY_AUTH = CommonResource.isSupport(0x01L);
                        SystemConfig.MULTIZONE_AIRPLAY_CHROMECAST_ORI_FILE_ONLY = CommonResource.isSupport(0x02L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mini player fragment is looked up by id in the layout. It gets a listener that turns
     * expand, close and title events into changeMiniPlayerSize calls. The player manager is given
     * the fragment even when the lookup returns null.
     */
    private void initMiniPlayerLayout() {
        mMiniPlayerLinear = (LinearLayout) findViewById(R.id.mini_player_frame_main);
        mMiniPlayerFragment = (MiniPlayerFragment) mFragmentManager.findFragmentById(R.id.mini_player);
        if (mMiniPlayerFragment != null) {
            mMiniPlayerFragment.setMiniPlayerListener(new MyMiniPlayerListener());
            mMiniPlayerFragment.setServer(selServer);
        }
        mVideoPlayerManager.setMiniPlayerFragment(mMiniPlayerFragment);
    }

    public MiniPlayerFragment getMiniPlayerFragment() {
        return mMiniPlayerFragment;
    }

    /**
     * Passing through mode 1 runs minimize() and unlocks orientation before mode 0 hides the
     * container and calls closePlayer. A fullscreen player is therefore collapsed before it is
     * closed.
     */
    private void closeMiniPlayer() {
        DebugLog.log("[QNAP]---closeMiniPlayer()");
        // minimize first, then close
        changeMiniPlayerSize(1);
        changeMiniPlayerSize(0);
    }

    /**
     * Stores menu visibility in CommonResource.shouldVisible and asks for the options menu to be
     * rebuilt.
     */
    public void switchOptionMenuStatus(boolean visible) {
        CommonResource.shouldVisible = visible;
        supportInvalidateOptionsMenu();
    }

    /**
     * Handles a slide menu click. Fixed ids 0 to 8 load the matching page, and ids of 50 and up
     * are classifications whose id is the menu id minus 50. Negative ids open tools such as
     * settings, about or logout. Tool entries, -1000, -2 and 49 return false. Logout and page
     * entries return true, with mTraceFragmentList reset to the new fragment alone.
     */
    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem item) {
        mCollectionId = "";
        mCollectionName = "";
        mClassificationInterSubType = "";
        DebugLog.log("[QNAP]---selectItem() selectMenu:" + item.mId);
        // Clears per-page static state before the new page reads it.
        CommonResource.resetValue();
        CommonResource.CHANGE_MENU_EVENT = true;
        // Records the id selected before this click; menuType is updated just below.
        CommonResource.CURRENT_HIGHLIGHT_SELECT_MENU = menuType;
        // Tool ids -1001 to -1005 and the headers -2 and 49 do not change the page. For them,
        // menuType and the operation mode keep the current page's id.
        if (item.mId != -1001 && item.mId != -1002 && item.mId != -1003 && item.mId != -1004 && item.mId != -1005 && item.mId != -2 && item.mId != 49) {
            menuType = item.mId;
            CommonResource.CURRENT_OPERACTION_MODE = item.mId;
        }
        Fragment fragment = null;
        // classification items use ids offset by 50
        if (item.mId >= 50) {
            // Example: the entry with classification id "2" arrives as menu id 52. The loop finds
            // it, titles the page with the TV shows string and copies its internal sub type. Ids
            // without a fixed string are titled with the name the server gave them.
            if (mClassificationList != null) {
                for (int i = 0; i < mClassificationList.size(); i++) {
                    if (mClassificationList.get(i).getId().equals(Integer.toString(item.mId - 50))) {
                        if (mClassificationList.get(i).getId().equals("1")) {
                            setTitle(getResources().getString(R.string.detail_classification_movies));
                        } else if (mClassificationList.get(i).getId().equals("2")) {
                            setTitle(getResources().getString(R.string.detail_classification_tv_shows));
                        } else if (mClassificationList.get(i).getId().equals("3")) {
                            setTitle(getResources().getString(R.string.detail_classification_music_videos));
                        } else if (mClassificationList.get(i).getId().equals("4")) {
                            setTitle(getResources().getString(R.string.detail_classification_home_videos));
                        } else if (mClassificationList.get(i).getId().equals("5")) {
                            setTitle(getResources().getString(R.string.detail_classification_karaoke));
                        } else if (mClassificationList.get(i).getId().equals("0")) {
                            setTitle(getResources().getString(R.string.detail_classification_uncategorized));
                        } else {
                            setTitle(mClassificationList.get(i).getName());
                        }
                        // The sub type is kept both here, for the fragments this class creates,
                        // and in CommonResource, where onDisplayVideoDetailInfo compares it with
                        // "1" and "2".
                        mClassificationInterSubType = mClassificationList.get(i).getInternalSubType();
                        CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE = mClassificationList.get(i).getInternalSubType();
                        break;
                    }
                }
            }
            // The policy is the menu id as a string, "52" in the example above. addDataToUpload
            // later copies it onto uploaded items.
            CommonResource.NOW_SELECT_POLICY = Integer.toString(item.mId);
            // Builds the page in the current display mode. The filter maps are then cleared, so
            // the new classification starts without the previous one's filters.
            fragment = getViewModeFragment(displayMode);
            replaceFragmentToMainContainer(fragment);
            resetFilterMaps();
        } else if (item.mId == -2 || item.mId == 49) {
            return false;
        } else {
            switch (item.mId) {
                case -1006: // logout
                    logoutPressed();
                    break;
                case -1005: { // technical support
                    // Opens the support portal. When a server is known, its firmware, model,
                    // display name, station name and version are filled in first; the constructor
                    // value 2 and STYLE_2 are passed as given.
                    QCP_CustomerPortal customerPortal = new QCP_CustomerPortal(2);
                    //set device information
                    if (selServer != null) {
                        customerPortal.setFirmware(selServer.getFWversion());
                        customerPortal.setNasModel(selServer.getModelName());
                        customerPortal.setNasDisplay(selServer.getDisplayModelName());
                        customerPortal.setStationName(getStationName());
                        customerPortal.setStationVersion(getStationVersion());
                        customerPortal.setSupportStyleVersion(QCP_DefineValue.SupportStyle.STYLE_2);
                    }
                    customerPortal.start(MainVideoActivityWithCommon.this);
                    return false;
                }
                case -1004: { // about
                    Intent intentAbout = new Intent();
                    intentAbout.putExtra("firmware", getFirmwareVersion());
                    intentAbout.putExtra("nasModel", getNASModel());
                    intentAbout.putExtra("nasDisplay", getNASDisplay());
                    intentAbout.putExtra("stationName", getStationName());
                    intentAbout.putExtra("stationVersion", getStationVersion());
                    intentAbout.setClass(MainVideoActivityWithCommon.this,
                            AboutQvideoWithComm.class);
                    MainVideoActivityWithCommon.this.startActivity(intentAbout);
                    return false;
                }
                case -1003: { // settings
                    // Stops the slide menu refresh animation before another activity takes over.
                    startSlideMenuRefreshAnimation(false);
                    Intent intentSetting = new Intent();
                    intentSetting.putExtra("stationVersion", getStationVersion());
                    intentSetting.putExtra("server", selServer);
                    intentSetting.setClass(MainVideoActivityWithCommon.this,
                            SystemSettingActivity.class);
                    MainVideoActivityWithCommon.this.startActivityForResult(intentSetting, REQ_SETTING);
                    return false;
                }
                case -1002: { // local file manager
                    Intent intentFileManager = new Intent();
                    intentFileManager.setClass(MainVideoActivityWithCommon.this, FileManagerActivity.class);
                    intentFileManager.putExtra("server", selServer);
                    // Passes the folder size limit that SystemSettingActivity.getFolderSize
                    // returns, together with MODE 1 for browsing local files.
                    intentFileManager.putExtra("limit", SystemSettingActivity.getFolderSize(MainVideoActivityWithCommon.this, 0));
                    intentFileManager.putExtra("MODE", 1);
                    MainVideoActivityWithCommon.this.startActivity(intentFileManager);
                    return false;
                }
                case -1001: { // transfer status
                    startSlideMenuRefreshAnimation(false);
                    Intent intentTransfer = new Intent();
                    intentTransfer.putExtra("server", selServer);
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing transfer summary in the task
                    // and clears what sits above it, instead of stacking a second copy.
                    intentTransfer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentTransfer.setClass(MainVideoActivityWithCommon.this, TransferStatusSummary.class);
                    MainVideoActivityWithCommon.this.startActivity(intentTransfer);
                    return false;
                }
                case -1000:
                    return false;
                // Ids 0 to 2 build the same view-mode page and differ only in the policy string
                // set here.
                case 0:
                    CommonResource.NOW_SELECT_POLICY = "0";
                    fragment = getViewModeFragment(displayMode);
                    replaceFragmentToMainContainer(fragment);
                    // Page titles come from left_menu, indexed by menu id.
                    setTitle(mActionBarTitles[menuType]);
                    break;
                case 1:
                    CommonResource.NOW_SELECT_POLICY = "1";
                    fragment = getViewModeFragment(displayMode);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                case 2:
                    CommonResource.NOW_SELECT_POLICY = "2";
                    fragment = getViewModeFragment(displayMode);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                case 3:
                    CommonResource.NOW_SELECT_POLICY = "3";
                    // The folder entry always opens FolderViewRootFragment with root folder type
                    // 0, whatever the display mode.
                    CommonResource.UNDER_ROOT_FOLDER_TYPE = 0;
                    fragment = new FolderViewRootFragment(false);
                    fragment = updateBundle(fragment);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                // Ids 4 and 5 both open VideoCollectionFragment, which is told which id was
                // chosen.
                case 4:
                    fragment = new VideoCollectionFragment(menuType, "");
                    fragment = updateBundle(fragment);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                case 5:
                    fragment = new VideoCollectionFragment(menuType, "");
                    fragment = updateBundle(fragment);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                // Ids 6 and 7 reuse the view-mode page with a fixed collection id of -2 or -3 and
                // no collection name. Uploads from these pages therefore skip the collection-path
                // lookup.
                case 6:
                    CommonResource.CURRENT_COLLECTION_ID = "-2";
                    mCollectionName = "";
                    fragment = getViewModeFragment(displayMode);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                case 7:
                    CommonResource.CURRENT_COLLECTION_ID = "-3";
                    mCollectionName = "";
                    fragment = getViewModeFragment(displayMode);
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                case 8:
                    fragment = updateBundle(new TrashCanFragment());
                    replaceFragmentToMainContainer(fragment);
                    setTitle(mActionBarTitles[menuType]);
                    break;
                default:
                    break;
            }
        }

        // Root navigation discards earlier history. switchContent then makes the new fragment the
        // only entry and the current fragment.
        mTraceFragmentList.clear();
        if (fragment != null) {
            switchContent(fragment);
        }
        return true;

    }

    /**
     * Clears the static search flags and applies orientation again. List pages recompute their
     * column counts, the multizone handler is attached again, and the current fragment receives
     * the present configuration.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---onResume()");
        CommonResource.NOW_IN_SEARCH_MODE = false;
        CommonResource.NOW_IN_COLLECTION_SEARCH_MODE = false;
        CommonResource.NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = false;
        isSearchCollection = false;

        orientationChanged(getResources().getConfiguration().orientation);
        // Each of the three list fragment types pins or unpins the slide menu again and recounts
        // its columns.
        if (mCurrentFragment != null) {
            if (mCurrentFragment instanceof FolderViewFragment) {
                if (SystemConfig.PIN_THE_LEFT_PANEL) {
                    displayFixSlideMenuOnLandscapeMode(true);
                } else {
                    displayFixSlideMenuOnLandscapeMode(false);
                }
                FolderViewFragment folderViewFragment = (FolderViewFragment) mCurrentFragment;
                folderViewFragment.notifyColumnCountChanged();
            } else if (mCurrentFragment instanceof VideoGridListFragment) {
                if (SystemConfig.PIN_THE_LEFT_PANEL) {
                    displayFixSlideMenuOnLandscapeMode(true);
                } else {
                    displayFixSlideMenuOnLandscapeMode(false);
                }
                VideoGridListFragment videoGridListFragment = (VideoGridListFragment) mCurrentFragment;
                videoGridListFragment.notifyColumnCountChanged();
            } else if (mCurrentFragment instanceof VideoCollectionFragment) {
                if (SystemConfig.PIN_THE_LEFT_PANEL) {
                    displayFixSlideMenuOnLandscapeMode(true);
                } else {
                    displayFixSlideMenuOnLandscapeMode(false);
                }
                VideoCollectionFragment videoGridListFragment = (VideoCollectionFragment) mCurrentFragment;
                videoGridListFragment.notifyColumnCountChanged();
            }
        }

        if (mMultiZoneManager != null) {
            mMultiZoneManager.setCallbackHandler(true, multiZoneResultHandler);
        }

        if (mCurrentFragment != null) {

            mCurrentFragment.onConfigurationChanged(getResources().getConfiguration());
        }

        // If the session manager was never initialized, an alert offers a single button that
        // finishes the activity.
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            String message = getResources().getString(R.string.str_there_was_an_error_loading_the_current_folder);
            String title = getResources().getString(R.string.warning);
            QBU_DialogManagerV2.showAlertDialog3(MainVideoActivityWithCommon.this, title, message, -1, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainVideoActivityWithCommon.this.finish();
                }
            },
                    null,
                    null,
                    true,
                    false);
        }

        // Runs only after the cast notification was tapped and isNeedSyncRemoteQueue reports a
        // sync for this server, user and device id. The remote queue is then loaded into the
        // player, and the static flag is cleared so later resumes skip this step.
        if (mCastManager.isApplicationConnected()) {
            if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION &&
                    mCastManager.isNeedSyncRemoteQueue(selServer.getCuid(), selServer.getMAC0(),
                            selServer.getUsername(), QCA_AnalyticsHelper.getEncodeAndroidId(this))) {
                mCastManager.startSyncPlaylist(new CastSyncRemoteQueueCallback() {
                    @Override
                    public void onSyncResult(ArrayList<JSONObject> syncDataList) {
                        castPlaylistToMiniPlayer(syncDataList);
                    }
                });
                CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION = false;
            }
        }
    }

    /**
     * Detaches the multizone handler before the base pause; onResume attaches it again.
     */
    @Override
    public void onPause() {
        if (mMultiZoneManager != null) {
            mMultiZoneManager.setCallbackHandler(false, multiZoneResultHandler);
        }
        super.onPause();
        DebugLog.log("[QNAP]---onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---onStop()");
    }

    /**
     * Marks the main page destroyed, unregisters from EventBus, destroys the multizone manager and
     * resets the static player and slide values. Any exception is printed rather than thrown.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            DebugLog.log("[QNAP]---onDestroy()");
            CommonResource.IS_DESTROYED_MAIN_PAGE = true;
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            if (mMultiZoneManager != null) {
                mMultiZoneManager.destroy();
            }
            mSession = null;
            CommonResource.MAIN_PAGE_PLAYER_MODE = 0;

            CommonResource.resetSlideValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Makes the current page match displayMode. If the top fragment has the wrong type, a new one
     * of the mode's type replaces it; if it matches, only its view mode is switched. TV show lists
     * pass the switch on to their visible tab, and a VS5 folder page switches between its own grid
     * and list views.
     */
    public void checkFragmentStatus() {
        DebugLog.log("[QNAP]---checkFragmentStatus");
        if (displayMode == LIST_FRAGMENT_MODE) {
            // List mode (2) uses TimelineViewFragment; an existing one is kept as it is.
            if (!(mCurrentFragment instanceof TimelineViewFragment)) {
                mCurrentFragment = new TimelineViewFragment(menuType, 0, "");
                switchContent(mCurrentFragment);
                replaceFragmentToMainContainer(mCurrentFragment);
            }
        } else if (displayMode == TIMELINE_FRAGMENT_MODE) {
            if (CommonResource.IS_SUPPPORT_VS5 && mCurrentFragment instanceof FolderViewFragment) {
                if (displayMode == TIMELINE_FRAGMENT_MODE) {
                    FolderViewFragment fragment = (FolderViewFragment) mCurrentFragment;
                    fragment.switchViewMode(FolderViewFragment.ViewMode.GRIDVIEW);
                } else {
                    FolderViewFragment fragment = (FolderViewFragment) mCurrentFragment;
                    fragment.switchViewMode(FolderViewFragment.ViewMode.LISTVIEW);
                }
            } else {
                if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
                    if (((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment() != null) {
                        mTabPageCurrentFragment = ((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment();
                    }
                    if (mTabPageCurrentFragment != null) {
                        if (displayMode == TIMELINE_FRAGMENT_MODE) {
                            VideoGridListFragment fragment = (VideoGridListFragment) mTabPageCurrentFragment;
                            fragment.switchViewMode(VideoGridListFragment.ViewMode.GRIDVIEW);
                        } else {
                            VideoGridListFragment fragment = (VideoGridListFragment) mTabPageCurrentFragment;
                            fragment.switchViewMode(VideoGridListFragment.ViewMode.LISTVIEW);
                        }
                    }
                } else {
                    if (!(mCurrentFragment instanceof VideoGridListFragment)) {
                        mCurrentFragment = new VideoGridListFragment(menuType, mClassificationInterSubType, VideoGridListFragment.ViewMode.GRIDVIEW);
                        switchContent(mCurrentFragment);
                        replaceFragmentToMainContainer(mCurrentFragment);
                    } else {
                        VideoGridListFragment fragment = (VideoGridListFragment) mCurrentFragment;
                        if (fragment != null) {
                            if (displayMode == TIMELINE_FRAGMENT_MODE) {
                                fragment.switchViewMode(VideoGridListFragment.ViewMode.GRIDVIEW);
                            } else {
                                fragment.switchViewMode(VideoGridListFragment.ViewMode.LISTVIEW);
                            }
                        }
                    }
                }
            }
        } else if (displayMode == THUMBNAIL_FRAGMENT_MODE) {
            if (CommonResource.IS_SUPPPORT_VS5 && mCurrentFragment instanceof FolderViewFragment) {
                if (displayMode == TIMELINE_FRAGMENT_MODE) {
                    FolderViewFragment fragment = (FolderViewFragment) mCurrentFragment;
                    fragment.switchViewMode(FolderViewFragment.ViewMode.GRIDVIEW);
                } else {
                    FolderViewFragment fragment = (FolderViewFragment) mCurrentFragment;
                    fragment.switchViewMode(FolderViewFragment.ViewMode.LISTVIEW);
                }
            } else {
                if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
                    if (((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment() != null) {
                        mTabPageCurrentFragment = ((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment();
                    }
                    if (mTabPageCurrentFragment != null) {
                        if (displayMode == THUMBNAIL_FRAGMENT_MODE) {
                            VideoGridListFragment fragment = (VideoGridListFragment) mTabPageCurrentFragment;
                            fragment.switchViewMode(VideoGridListFragment.ViewMode.LISTVIEW);
                        } else {
                            VideoGridListFragment fragment = (VideoGridListFragment) mTabPageCurrentFragment;
                            fragment.switchViewMode(VideoGridListFragment.ViewMode.GRIDVIEW);
                        }
                    }
                } else {
                    if (!(mCurrentFragment instanceof VideoGridListFragment)) {
                        mCurrentFragment = new VideoGridListFragment(menuType, mClassificationInterSubType, VideoGridListFragment.ViewMode.LISTVIEW);
                        switchContent(mCurrentFragment);
                        replaceFragmentToMainContainer(mCurrentFragment);
                    } else {
                        VideoGridListFragment fragment = (VideoGridListFragment) mCurrentFragment;
                        if (fragment != null) {
                            if (displayMode == THUMBNAIL_FRAGMENT_MODE) {
                                fragment.switchViewMode(VideoGridListFragment.ViewMode.LISTVIEW);
                            } else {
                                fragment.switchViewMode(VideoGridListFragment.ViewMode.GRIDVIEW);
                            }
                        }
                    }
                }
            }
        } else if (displayMode == FOLDER_FRAGMENT_MODE) {
            // Folder mode (3) builds a FolderViewFragment unless one is already current.
            if (!(mCurrentFragment instanceof FolderViewFragment)) {
                mCurrentFragment = new FolderViewFragment(false);
                switchContent(mCurrentFragment);
                replaceFragmentToMainContainer(mCurrentFragment);
            }
        }

        // A results page opened from advanced search has its view mode set again after the changes
        // above.
        if (displayMode == TIMELINE_FRAGMENT_MODE) {
            if (mPreviousFragment instanceof AdvancedSearchFragment) {
                if (mCurrentFragment instanceof VideoGridListFragment) {
                    VideoGridListFragment fragment = (VideoGridListFragment) mCurrentFragment;
                    fragment.switchViewMode(VideoGridListFragment.ViewMode.GRIDVIEW);
                }
            }
        } else if (displayMode == THUMBNAIL_FRAGMENT_MODE) {
            if (mPreviousFragment instanceof AdvancedSearchFragment) {
                if (mCurrentFragment instanceof VideoGridListFragment) {
                    VideoGridListFragment fragment = (VideoGridListFragment) mCurrentFragment;
                    fragment.switchViewMode(VideoGridListFragment.ViewMode.LISTVIEW);
                }
            }
        }
    }

    /**
     * Builds a fresh page fragment for mode. With IS_SUPPPORT_VS5, modes 2 and 3 become 0: a
     * stored 3, for example, yields a grid-view VideoGridListFragment, and 0 is saved. The main
     * frame's child back stack is emptied, and updateBundle attaches the server.
     */
    protected Fragment getViewModeFragment(int mode) {
        if (CommonResource.IS_SUPPPORT_VS5 && (mode == LIST_FRAGMENT_MODE || mode == FOLDER_FRAGMENT_MODE)) {
            mode = TIMELINE_FRAGMENT_MODE;
        }
        CommonResource.NOW_DISPLAY_MODE = mode;
        // commit() writes synchronously here, whereas the view mode dialog and changeViewMode use
        // apply().
        mSharedPreferences.edit().putInt("display_view_mode", mode).commit();
        Fragment fragment = null;
        // Empties the main frame's child back stack before the new page replaces it.
        popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
        switch (mode) {
            case THUMBNAIL_FRAGMENT_MODE:
                fragment = new VideoGridListFragment(menuType, mClassificationInterSubType, VideoGridListFragment.ViewMode.LISTVIEW);
                break;
            case TIMELINE_FRAGMENT_MODE:
                fragment = new VideoGridListFragment(menuType, mClassificationInterSubType, VideoGridListFragment.ViewMode.GRIDVIEW);
                break;
            case LIST_FRAGMENT_MODE:
                fragment = new TimelineViewFragment(menuType, 0, "");
                break;
            case FOLDER_FRAGMENT_MODE:
                popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
                fragment = new FolderViewFragment(false);
                break;
            default:
                fragment = new TimelineViewFragment(menuType, 0, "");
                break;
        }
        fragment = updateBundle(fragment);
        return fragment;
    }

    /**
     * Pushes fragment onto mTraceFragmentList and makes it current without changing
     * mPreviousFragment. Root pages and onEnterFolder use this; stacked pages use
     * switchContentStack. The caller still has to add or replace the fragment in the container.
     */
    public void switchContent(Fragment fragment) {
        mTraceFragmentList.add(fragment);
        mCurrentFragment = fragment;
        mBundle.putParcelable("server", selServer);
        mCurrentFragment.setArguments(mBundle);
    }

    /**
     * Like switchContent, except that the old current fragment becomes mPreviousFragment. Detail
     * pages and advanced-search handling rely on that.
     */
    private void switchContentStack(Fragment fragment, String currentFragmentTag) {
        mTraceFragmentList.add(fragment);
        mPreviousFragment = mCurrentFragment;
        mCurrentFragment = fragment;
        mBundle.putParcelable("server", selServer);
        mCurrentFragment.setArguments(mBundle);
    }

    /**
     * Attaches mBundle, with the server added, to fragment and returns it, for pages that are not
     * pushed through switchContent.
     */
    private Fragment updateBundle(Fragment fragment) {
        mBundle.putParcelable("server", selServer);
        fragment.setArguments(mBundle);
        return fragment;
    }

    /**
     * Keeps the menu for outputModeIconChange. The output device item shows the icon for the
     * current output mode only when the multizone manager allows that menu; otherwise the item is
     * hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        mMenu = menu;
        if (mMultiZoneManager == null) {
            initMultiZoneManager();
        }
        if (mMultiZoneManager.isCanShowDeviceOutputMenu()) {
            outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
        } else {
            MenuItem deviceOutputMenuItem = menu.findItem(R.id.action_select_output_device);
            if (deviceOutputMenuItem != null) {
                deviceOutputMenuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * While the player is fullscreen, the dark action bar background is set again. The inset
     * listener is reinstalled after the orientation rules run, because bar and cutout insets
     * change with rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (mMiniPlayerMode == PLAYER_FULLSCREEN) {
                Drawable d = getResources().getDrawable(R.drawable.mini_player_actionbar_bg);
                mActionBar.setBackgroundDrawable(d);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        orientationChanged(newConfig.orientation);

        if (mMiniPlayerMode == PLAYER_FULLSCREEN) {
            installFullscreenDecorListener();
        }
    }

    /**
     * While fullscreen, pads the toolbar, the landscape progress overlay and the player controls
     * by the system bar and cutout insets. Example: with a 60 px top inset and a 168 px action bar
     * size, the toolbar gets 60 px of top padding and a height of 228 px. Returning CONSUMED keeps
     * the insets from reaching child views, and the main container stays at zero padding.
     */
    private void installFullscreenDecorListener() {
        // apply system bar and cutout insets while in fullscreen
        final View decorView = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insetsCompat) -> {
            Insets insets = insetsCompat.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            if (mToolbar != null && mToolbar.getVisibility() == View.VISIBLE) {
                if (insets.top > 0) {
                    mToolbar.setPadding(insets.left, insets.top, insets.right, mToolbar.getPaddingBottom());
                    float attrH = getAttrActionBarSize();
                    // An attribute size of 0 leaves the height alone. The layout params are set
                    // only when the height differs, which avoids a new layout pass on every
                    // dispatch.
                    if (attrH != 0) {
                        ViewGroup.LayoutParams lp = mToolbar.getLayoutParams();
                        int target = (int) attrH + insets.top;
                        if (lp.height != target) {
                            lp.height = target;
                            mToolbar.setLayoutParams(lp);
                        }
                    }
                } else {
                    // With no top inset only the side padding changes; the current top padding is
                    // kept.
                    mToolbar.setPadding(insets.left, mToolbar.getPaddingTop(), insets.right, mToolbar.getPaddingBottom());
                }
            }

            if (mMainContainer != null) {
                mMainContainer.setPadding(0, 0, 0, 0);
            }

            // The landscape progress overlay and the player controls get side padding only, so
            // they clear a cutout or navigation bar at the edges.
            View progressLandscape = findViewById(R.id.progress_overlay_land);
            if (progressLandscape != null) {
                progressLandscape.setPadding(insets.left, progressLandscape.getPaddingTop(),
                        insets.right, progressLandscape.getPaddingBottom());
            }

            View v2 = findViewById(R.id.native_player_control_root);
            if (v2 != null) {
                v2.setPadding(insets.left, v2.getPaddingTop(),
                        insets.right, v2.getPaddingBottom());
            }

            return WindowInsetsCompat.CONSUMED;
        });
        // Asks for a new dispatch, so the listener runs now rather than at the next change in
        // insets.
        ViewCompat.requestApplyInsets(decorView);
    }

    /**
     * Removes the inset listener and resets the toolbar's side padding to 0. The toolbar's top
     * padding keeps its current value, and the main container is set to zero padding before insets
     * are dispatched again.
     */
    private void removeFullscreenDecorListener() {
        final View decorView = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, null);
        if (mToolbar != null) {
            mToolbar.setPadding(0, mToolbar.getPaddingTop(), 0, mToolbar.getPaddingBottom());
        }
        if (mMainContainer != null) {
            mMainContainer.setPadding(0, 0, 0, 0);
        }
        ViewCompat.requestApplyInsets(decorView);
    }

    /**
     * Reinstalls the inset listener whenever the fullscreen action bar is shown or hidden, so the
     * toolbar padding follows its visibility.
     */
    @Override
    public void showActionBarInFullscreen(boolean show) {
        super.showActionBarInFullscreen(show);
        installFullscreenDecorListener();
    }

    /**
     * The listener is removed only when leaving a dimmed state, and before super runs. After
     * disabling, the margin left for a navigation bar on the right side of the toolbar is cleared.
     */
    @Override
    public boolean enableSystemBarDimmedMode(boolean enable) {
        if (!enable && isSystemBarDimmedModeEnabled()) {
            removeFullscreenDecorListener();
        }
        boolean result = super.enableSystemBarDimmedMode(enable);
        if (!enable) {
            QCL_ScreenUtil.setMarginForNavigationBarOnRightSide(this, mToolbar, false);
        }
        return result;
    }

    /**
     * Returns null, so Activity.showDialog keeps nothing for this id and calls here again on every
     * request. The dialog manager shows the logout confirmation itself. Confirming sets isDoLogout
     * and goes through checkServerLoginPage.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_CONFIRM_EXIT:
                QBU_DialogManagerV2.showAlertDialog(this, String.format(getResources().getString(R.string.confirm_to_logout), selServer.getName()), DIALOG_CONFIRM_EXIT,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isDoLogout = true;
                                dialog.cancel();
                                checkServerLoginPage();
                            }
                        }, null);

                break;
        }
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.log("[QNAP]---onRestoreInstanceState()");
    }

    /**
     * Starts a new title stack. The title is shown and the stack reset to this single entry, which
     * marks a root page for changeViewMode and the view mode dialog.
     */
    @Override
    public void setTitle(CharSequence title) {
        DebugLog.log("[QNAP]---setTitle() title:" + title);
        mTitle = title;
        mActionBar.setTitle(mTitle);
        if (mActionBarTitleLinkedList.size() > 0) {
            mActionBarTitleLinkedList.clear();
        }
        mActionBarTitleLinkedList.add((String) mTitle);
    }

    /**
     * Back is handled in this order. An open right drawer closes first, and a fullscreen player
     * collapses to mini. On a root page or a folder page, back asks to log out. Otherwise both
     * stacks are popped, and the page underneath is refreshed when a detail page or a confirmed
     * sort was left.
     */
    @Override
    public void onBackPressed() {
        DebugLog.log("[QNAP]---onBackPressed()");
        // The right drawer holds details when VS5 is off. It is closed, and the base class also
        // receives the press.
        if(isRightDrawerOpened()) {
            openRightDrawer(false);
            super.onBackPressed();
            return;
        }

        int count = getBackStackEntryCountFromMainContainer();
        DebugLog.log("[QNAP]---onBackPressed() count: " + count);
        DebugLog.log("[QNAP]---onBackPressed() mCurrentFragment: " + mCurrentFragment);
        for (Object item : getAllFragmentListFromMainContainer()) {
            DebugLog.log("[QNAP]---onBackPressed() Fragment: " + item);
        }
        DebugLog.log("[QNAP]---onBackPressed()=============================================");
        // count is the container's back stack depth; folder pages take this branch even when the
        // container has entries.
        if (count <= 0 || (mCurrentFragment instanceof FolderViewFragment)) {
            if (mMiniPlayerMode == PLAYER_FULLSCREEN) {
                changeMiniPlayerSize(1);
                return;
            }
            if (mCurrentFragment instanceof FolderViewFragment) {
                boolean backToRoot = ((FolderViewFragment) mCurrentFragment).isBackToRoot();
                // Trims the trace list without touching the title stack. A folder page then asks
                // to log out when isBackToRoot() is true and otherwise leaves the press to the
                // base class.
                checkFragmentBackStack(false);
                if (backToRoot) {
                    showDialog(DIALOG_CONFIRM_EXIT);
                } else {
                    super.onBackPressed();
                }
            } else if (mCurrentFragment instanceof AboutFragment) {
                if (getSupportActionBar() != null) {
                    CharSequence title = getSupportActionBar().getTitle();
                    if (title != null) {
                        String qbuRequirement = getString(R.string.qbu_requirement);
                        String qbuDisclaimer =getString(R.string.qbu_disclaimer);
                        if (title.equals(qbuRequirement) || title.equals(qbuDisclaimer)) {
                            super.onBackPressed();
                            return;
                        }
                    }
                    showDialog(DIALOG_CONFIRM_EXIT);
                }
            } else {
                // With no current fragment, back goes to the base class; otherwise it asks to log
                // out.
                if (mCurrentFragment == null) {
                    super.onBackPressed();
                } else {
                    showDialog(DIALOG_CONFIRM_EXIT);
                }
            }
        } else {
            DebugLog.log("[QNAP]---popping backstack");
            if (mMiniPlayerMode == PLAYER_FULLSCREEN) {
                changeMiniPlayerSize(1);
                return;
            }

            // The fragment types are captured before checkFragmentBackStack moves mCurrentFragment
            // to the page underneath, which is the page refreshed below.
            boolean isFileDetailInfoFragment = (mCurrentFragment instanceof FileDetailInfoFragmentVS5);
            boolean isSortingMode = (mCurrentFragment instanceof SortingFragment);
            checkFragmentBackStack(true);
            // Leaving a detail page lets the list underneath reload details that may have been
            // edited.
            if(isFileDetailInfoFragment) {
                if(mCurrentFragment != null) {
                    if (mCurrentFragment instanceof VideoGridListFragment) {
                        VideoGridListFragment details = (VideoGridListFragment) mCurrentFragment;
                        details.afterUpdateDetail();
                    }  else if (mCurrentFragment instanceof FolderViewFragment) {
                        FolderViewFragment details = (FolderViewFragment) mCurrentFragment;
                        details.afterUpdateDetail();
                    }  else if (mCurrentFragment instanceof CollectionInsideFragment) {
                        CollectionInsideFragment details = (CollectionInsideFragment) mCurrentFragment;
                        details.afterUpdateDetail();
                    }  else if (mCurrentFragment instanceof SearchFragment) {
                        SearchFragment details = (SearchFragment) mCurrentFragment;
                        details.afterUpdateDetail();
                    }
                }
            }

            // The refresh reaches whichever page type is now current. For text search results it
            // reaches the child list inside.
            if(isSortingMode && mIsSortingConfirm) {
                if(mCurrentFragment != null) {
                    if (mCurrentFragment instanceof VideoGridListFragment) {
                        VideoGridListFragment details = (VideoGridListFragment) mCurrentFragment;
                        details.refresh(true);
                    }  else if (mCurrentFragment instanceof FolderViewFragment) {
                        FolderViewFragment details = (FolderViewFragment) mCurrentFragment;
                        details.refresh(true);
                    }  else if (mCurrentFragment instanceof VideoCollectionFragment) {
                        VideoCollectionFragment details = (VideoCollectionFragment) mCurrentFragment;
                        details.refresh(true);
                    }  else if (mCurrentFragment instanceof CollectionInsideFragment) {
                        CollectionInsideFragment details = (CollectionInsideFragment) mCurrentFragment;
                        details.refresh(true);
                    } else if (mCurrentFragment instanceof TrashCanFragment) {
                        TrashCanFragment details = (TrashCanFragment) mCurrentFragment;
                        details.refresh(true);
                    } else if (mCurrentFragment instanceof TextSearchResultFragment) {
                        Fragment results = ((TextSearchResultFragment) mCurrentFragment).getCurrentChildFragment();
                        if (results instanceof VideoGridListFragment) {
                            ((VideoGridListFragment) results).refresh(true);
                        } else if (results instanceof VideoCollectionFragment) {
                            ((VideoCollectionFragment) results).refresh(true);
                        }
                    }
                }
                mIsSortingConfirm = false;
            }
            // The container pop happens last, after the stacks and refreshes above have been
            // updated.
            super.onBackPressed();
        }
    }

    /**
     * Pops mTraceFragmentList to match a container pop. Example with [A, B, C]: the newest
     * non-null entry is C at index 2, so B becomes current, A becomes previous and C is removed,
     * leaving [A, B]. With only [A], A stays both current and previous and the list empties.
     * Leaving a TV show list in mode 100 restores mode 52.
     */
    private void checkFragmentBackStack(boolean isNeedUpdateTitle) {
        DebugLog.log("[QNAP]---checkFragmentBackStack()");
        if (mTraceFragmentList != null) {
            for (int i = mTraceFragmentList.size() - 1; i >= 0; i--) {
                Fragment current = mTraceFragmentList.get(i);
                if (current != null) {
                    if (i > 0) {
                        mCurrentFragment = mTraceFragmentList.get(i - 1);
                        if (i - 1 > 0) {
                            mPreviousFragment = mTraceFragmentList.get(i - 2);
                        } else {
                            mPreviousFragment = mTraceFragmentList.get(0);
                        }
                    } else {
                        mCurrentFragment = current;
                        mPreviousFragment = current;
                    }
                    break;
                }
            }
        }
        // Mode 100 comes from enterTVshowList, and 52 is the classification entry whose id is "2".
        if (mTraceFragmentList != null && mTraceFragmentList.size() > 0) {
            if (mTraceFragmentList.get(mTraceFragmentList.size() - 1) instanceof TVshowVideoGridListFragment &&
                    CommonResource.CURRENT_OPERACTION_MODE == 100) {
                CommonResource.CURRENT_OPERACTION_MODE = 52;
            }
            mTraceFragmentList.remove(mTraceFragmentList.size() - 1);
        }
        if (isNeedUpdateTitle) {
            updateActionBarTitle();
        }
    }

    /**
     * Returns to the login screen. If no login page exists yet, it is initialized and started
     * before this activity finishes; otherwise the activity just finishes. A mini player (mode 1)
     * is then closed, and the static slide values are reset.
     */
    private void checkServerLoginPage() {
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon checkServerLoginPage()");

        if (!Constants.HAS_SERVERLOGIN_PAGE) {
            DebugLog.log("[QNAP]---first init serverlogin");
            CommonResource.initServerLogin(this);
            Intent intent = ServerLogin.createIntent(this);
            startActivity(intent);
            finish();
        } else {
            DebugLog.log("[QNAP]---seconde init later");
            finish();
        }

        if (mMiniPlayerMode == 1) {
            changeMiniPlayerSize(0);
        }

        CommonResource.resetSlideValue();
    }

    public void logoutPressed() {
        isDoLogout = true;
        checkServerLoginPage();
    }

    /**
     * Only with VS5, toggles between thumbnail (1) and timeline (0): from 1 displayMode becomes 0,
     * and the reverse. Any other stored mode leaves displayMode unchanged. The choice is saved and
     * published. A root page, with one title, is rebuilt by checkFragmentStatus; stacked pages
     * pass the mode to the search, result or collection fragment that owns the list.
     */
    public void changeViewMode() {
        if (CommonResource.IS_SUPPPORT_VS5) {
            int selectValue = CommonResource.NOW_DISPLAY_MODE;
            if (selectValue == THUMBNAIL_FRAGMENT_MODE) {
                displayMode = TIMELINE_FRAGMENT_MODE;
            } else if (selectValue == TIMELINE_FRAGMENT_MODE) {
                displayMode = THUMBNAIL_FRAGMENT_MODE;
            }
            CommonResource.NOW_DISPLAY_MODE = displayMode;
            mSharedPreferences.edit().putInt("display_view_mode", displayMode).apply();
            // TV show and grid list pages below a stacked title are still handled here by
            // checkFragmentStatus.
            if (mActionBarTitleLinkedList.size() == 1) {
                checkFragmentStatus();
            } else {
                if (mCurrentFragment instanceof TextSearchResultFragment) {
                    TextSearchResultFragment textSearchResultFragment = (TextSearchResultFragment) mCurrentFragment;
                    textSearchResultFragment.checkFragmentStatus(displayMode);
                } else if (mCurrentFragment instanceof SearchFragment) {
                    SearchFragment activityfragment = (SearchFragment) mCurrentFragment;
                    activityfragment.checkFragmentStatus(displayMode);
                } else if (mCurrentFragment instanceof CollectionInsideFragment) {
                    CollectionInsideFragment activityfragment = (CollectionInsideFragment) mCurrentFragment;
                    activityfragment.checkFragmentStatus(displayMode);
                } else if (mCurrentFragment instanceof TVshowVideoGridListFragment || mCurrentFragment instanceof VideoGridListFragment){
                    checkFragmentStatus();
                }
            }
        }
    }

    /**
     * Lists view modes in a dialog. Without VS5 the timeline entry is offered. The folder entry is
     * offered too, except on collection pages (menu ids 4 to 7), in search mode or inside a
     * collection. With VS5 neither entry appears.
     */
    public void createViewModeDialog() {
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon createViewModeDialog()");
        boolean timelineViewMode = !CommonResource.IS_SUPPPORT_VS5;
        boolean folderViewMode = CommonResource.IS_SUPPPORT_VS5 ? false : ((menuType == 4 || menuType == 5 || menuType == 6 || menuType == 7 || CommonResource.NOW_IN_SEARCH_MODE || CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM) ? false : true);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View viewModeView = layoutInflater.inflate(R.layout.widget_view_mode, null);
        ViewModeAdapter adapter = new ViewModeAdapter(this);
        adapter.setFolderViewMode(folderViewMode);
        adapter.setTimelineViewMode(timelineViewMode);
        ListView viewModeListView = (ListView) viewModeView.findViewById(R.id.viewModeListView);
        viewModeListView.setAdapter(adapter);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.view_mode_menu);
        alertDialog.setView(viewModeView);

        final AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        viewModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row positions map to modes according to what the adapter lists. With VS5, 0 is
                // timeline and 1 thumbnail; without it, 0 is list, 1 timeline, 2 thumbnail and 3
                // folder.
                DebugLog.log("[QNAP]---createViewModeDialog() position:" + position);
                if (CommonResource.IS_SUPPPORT_VS5) {
                    if (mActionBarTitleLinkedList.size() != 1 && mCurrentFragment instanceof SearchFragment) {
                        if (position == 0) {
                            displayMode = TIMELINE_FRAGMENT_MODE;
                        } else if (position == 1) {
                            displayMode = THUMBNAIL_FRAGMENT_MODE;
                        }
                        CommonResource.NOW_DISPLAY_MODE = displayMode;
                        mSharedPreferences.edit().putInt("display_view_mode", displayMode).apply();
                    }
                    else if (mActionBarTitleLinkedList.size() != 1 &&  mPreviousFragment instanceof AdvancedSearchFragment) {
                        if (position == 0) {
                            displayMode = TIMELINE_FRAGMENT_MODE;
                        } else if (position == 1) {
                            displayMode = THUMBNAIL_FRAGMENT_MODE;
                        }
                    } else{
                        if (position == 0) {
                            displayMode = TIMELINE_FRAGMENT_MODE;
                        } else if (position == 1) {
                            displayMode = THUMBNAIL_FRAGMENT_MODE;
                        }
                        CommonResource.NOW_DISPLAY_MODE = displayMode;
                        mSharedPreferences.edit().putInt("display_view_mode", displayMode).apply();
                    }
                } else {
                    if (mActionBarTitleLinkedList.size() != 1 && mCurrentFragment instanceof SearchFragment) {
                        if (position == 0) {
                            displayMode = LIST_FRAGMENT_MODE;
                        } else if (position == 1) {
                            displayMode = TIMELINE_FRAGMENT_MODE;
                        } else if (position == 2) {
                            displayMode = THUMBNAIL_FRAGMENT_MODE;
                        } else if (position == 3) {
                            displayMode = FOLDER_FRAGMENT_MODE;
                        }
                        CommonResource.NOW_DISPLAY_MODE = displayMode;
                        mSharedPreferences.edit().putInt("display_view_mode", displayMode).apply();
                    }
                    else {
                        if (position == 0) {
                            displayMode = LIST_FRAGMENT_MODE;
                        } else if (position == 1) {
                            displayMode = TIMELINE_FRAGMENT_MODE;
                        } else if (position == 2) {
                            displayMode = THUMBNAIL_FRAGMENT_MODE;
                        } else if (position == 3) {
                            displayMode = FOLDER_FRAGMENT_MODE;
                        }
                        CommonResource.NOW_DISPLAY_MODE = displayMode;
                        mSharedPreferences.edit().putInt("display_view_mode", displayMode).apply();
                    }
                }

                DebugLog.log("[QNAP]---createViewModeDialog() title size:" + mActionBarTitleLinkedList.size());
                // Applies the choice the way changeViewMode does: a root page is rebuilt, a
                // stacked page is delegated to its owning fragment.
                if (mActionBarTitleLinkedList.size() == 1) {
                    checkFragmentStatus();
                } else {
                    if (mCurrentFragment instanceof SearchFragment) {
                        SearchFragment activityfragment = (SearchFragment) mCurrentFragment;
                        activityfragment.checkFragmentStatus(displayMode);
                    } else if (mCurrentFragment instanceof CollectionInsideFragment) {
                        CollectionInsideFragment activityfragment = (CollectionInsideFragment) mCurrentFragment;
                        activityfragment.checkFragmentStatus(displayMode);
                    } else if (mCurrentFragment instanceof TVshowVideoGridListFragment || mCurrentFragment instanceof VideoGridListFragment){
                        checkFragmentStatus();
                    }
                }
                alert.dismiss();
            }

        });
    }

    /**
     * Every result goes to the base class and the current fragment first. After that this class
     * handles camera captures and result code 1000 itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon onActivityResult() requestCode:" + requestCode);
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon onActivityResult() resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        if (mTraceFragmentList != null) {
            DebugLog.log("0513 size:" + mTraceFragmentList.size());
        }
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
        }

        // Code 102 is only logged here.
        if (requestCode == 102) {
            DebugLog.log("[QNAP]---MainVideoActivityWithCommon onActivityResult() REQUEST_CODE_CHOOSE_DOWNLOAD_FOLDER was not started by a fragment, no component claimed the result");
        }
        switch (requestCode) {
            case REQ_TAKE_PICTURE:
            case REQ_TAKE_VIDEO:
                // On success the recorded file must exist and the upload service must be running;
                // otherwise a toast reports the upload as failed. A cancelled capture shows
                // nothing.
                if (resultCode == RESULT_OK) {
                    if (outputFileUri != null) {
                        QCL_File tmpFile = new QCL_File(this, QCL_Uri.getPath(outputFileUri));
                        String filePath = QCL_Uri.getPath(outputFileUri);
                        DebugLog.log("[QNAP]---filePath: " + filePath);
                        DebugLog.log("[QNAP]---tmpFileExist: " + tmpFile.exists());
                        checkServiceStatus();
                        if (tmpFile.exists() && mUploadService != null) {
                            // Asks the media scanner to index the new recording.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                    .fromFile(tmpFile)));
                            // With VS5 the file is not queued here. After 1.5 s behind a progress
                            // dialog, mTakeVideoHandler opens the gallery for the current folder
                            // or collection.
                            if (CommonResource.IS_SUPPPORT_VS5) {
                                onDataStart();
                                mTakeVideoHandler.sendEmptyMessageDelayed(0, 1500);
                            } else {
                                // Without VS5 the recording is queued directly and tagged with the
                                // collection. Its target follows the upload menu rules: the
                                // current folder in folder display mode, a looked-up display path
                                // for modes 0 to 2, or the collection name with a looked-up path.
                                final TransferVideoItem item = TransferVideoItem.convertToMediaFileItem(filePath, MainVideoActivityWithCommon.this);
                                DebugLog.log("[QNAP]---upload() mCollectionId:" + mCollectionId);
                                DebugLog.log("[QNAP]---upload() mCollectionName:" + mCollectionName);
                                item.setCollectionId(mCollectionId);
                                item.setCollectionName(mCollectionName);

                                if (CommonResource.IS_SUPPPORT_VS5) {
                                    if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                                        item.setTargetPath(Utils.FOLDERVIEW_CURRENT_PATH);
                                        addDataToUpload(item);
                                    } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                            CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                            CommonResource.CURRENT_OPERACTION_MODE == 2) {
                                        getDisplayUploadTargetPath(new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, false, null);
                                                String displayUploadTargetPath = (String) msg.obj;
                                                item.setDisplayUploadTargetPath(displayUploadTargetPath);
                                                addDataToUpload(item);
                                            }
                                        });
                                    }
                                } else {
                                    if (CommonResource.NOW_DISPLAY_MODE == FOLDER_FRAGMENT_MODE) {
                                        item.setTargetPath(Utils.FOLDERVIEW_CURRENT_PATH);
                                        addDataToUpload(item);
                                    } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                            CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                            CommonResource.CURRENT_OPERACTION_MODE == 2) {
                                        getDisplayUploadTargetPath(new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, false, null);
                                                String displayUploadTargetPath = (String) msg.obj;
                                                item.setDisplayUploadTargetPath(displayUploadTargetPath);
                                                addDataToUpload(item);
                                            }
                                        });
                                    }
                                }
                                if (mCollectionName != null && mCollectionName.length() > 0) {
                                    item.setTargetPath(mCollectionName);

                                    getDisplayUploadTargetPath(new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, false, null);
                                            String displayUploadTargetPath = (String) msg.obj;
                                            item.setDisplayUploadTargetPath(displayUploadTargetPath);
                                            addDataToUpload(item);
                                        }
                                    });
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    Toast.makeText(this, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                }
                break;
            // Result code 1000 logs the end reason, position and duration extras when present,
            // then hands the intent to the mini player.
            case 1000:
                try {
                    if (intent != null && intent.getExtras() != null) {
                        if ((intent.getExtras().getString("end_by")) != null) {
                            DebugLog.log("[QNAP]---MainVideoActivityWithCommon onActivityResult() end_by:" + intent.getExtras().getString("end_by"));
                        }
                        DebugLog.log("[QNAP]---MainVideoActivityWithCommon onActivityResult() position:" + intent.getExtras().getInt("position"));
                        DebugLog.log("[QNAP]---MainVideoActivityWithCommon onActivityResult() duration:" + intent.getExtras().getInt("duration"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mMiniPlayerFragment != null) {
                    mMiniPlayerFragment.playedBackFromMXPlayer(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only logs; it is called after orientation and search changes.
     */
    public void switchHomeIndicator() {
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon switchHomeIndicator()");
    }

    public Fragment getPreviousFragment() {
        return mPreviousFragment;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Queues one upload. The item takes the current policy, and the upload service receives it
     * with the current folder path. The service is started with the server, and the upload center
     * opens with REQUESTCODE_UPLOAD_VIDEO. mUploadService must be non-null; onActivityResult
     * checks it before calling here.
     */
    private void addDataToUpload(TransferVideoItem item) {
        CommonResource.getNotificationManager(this);
        DebugLog.log("[QNAP]---(0831)addDataToUpload");
        item.setUserPolicy(CommonResource.NOW_SELECT_POLICY);
        mUploadService.addUploadItem(selServer, item, Utils.FOLDERVIEW_CURRENT_PATH, true);
        Intent videoServiceIntent = new Intent();
        videoServiceIntent.setClass(this, UploadService.class);
        videoServiceIntent.putExtra("server", selServer);
        startService(videoServiceIntent);
        Intent transferCenterIntent = new Intent();
        transferCenterIntent.setClass(this, UploadCenter.class);
        startActivityForResult(transferCenterIntent, REQUESTCODE_UPLOAD_VIDEO);
    }

    /**
     * Fetches the download and upload services from CommonResource, starting each missing one and
     * fetching it again. Callers such as downloadVideoItem still test the fields for null before
     * using them.
     */
    protected void checkServiceStatus() {
        if ((mDownloadService = CommonResource.getDownloadService()) == null) {
            CommonResource.startDownloadService(this);
            mDownloadService = CommonResource.getDownloadService();
        }
        if ((mUploadService = CommonResource.getUploadService()) == null) {
            CommonResource.startUploadService(this);
            mUploadService = CommonResource.getUploadService();
        }
    }

    /**
     * Column width for num columns along the shorter screen side, minus 4 px. Example: a 1080 x
     * 1920 screen with num 3 gives 1080 / 3 - 4 = 356.
     */
    protected int calcGridViewColumnWidth(int num) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels) / num - 4;
    }

    /**
     * Pops the activity-level back stack once per entry, each pop finishing before the next
     * begins.
     */
    protected void clearAllFragmentBackStack() {
        int count = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            mFragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Returns null when the back stack is empty. The index, count minus count, is always 0, so the
     * fragment found is the one tagged with the oldest entry's name.
     */
    protected Fragment getActiveFragment() {
        Fragment result = null;
        int count = this.mFragmentManager.getBackStackEntryCount();
        if (count == 0) {
            return result;
        }

        FragmentManager fragmentManager = mFragmentManager;
        String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - count).getName();
        result = getSupportFragmentManager().findFragmentByTag(tag);
        return result;
    }

    /**
     * Hides each item of a non-empty menu; a null or empty menu is ignored.
     */
    public void hideAllMenuItems(Menu menu) {
        if ((menu == null) || (menu.size() <= 0)) {
            return;
        }
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(false);
        }
    }

    public QCL_Server getServer() {
        return selServer;
    }

    // force the overflow menu to show even on devices with a hardware menu key
    private void getOverflowMenu() {

        // Uses reflection to set the private sHasPermanentMenuKey field of ViewConfiguration to
        // false, so the framework acts as if there is no menu key and shows the overflow button.
        // If the field is missing, the exception is printed and nothing changes.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // playerDisplayMode: 0 = closed, 1 = mini, 2 = fullscreen
    public void changeMiniPlayerSize(int playerDisplayMode, boolean isNeedUpdateHomeUp) {
        // The mode is published to CommonResource and the menu is invalidated before the layout
        // changes, so the rebuilt menu sees the new mode.
        DebugLog.log("[QNAP]---changeMiniPlayerSize playerDisplayMode:" + playerDisplayMode);
        CommonResource.MAIN_PAGE_PLAYER_MODE = playerDisplayMode;
        mMiniPlayerMode = playerDisplayMode;
        supportInvalidateOptionsMenu();
        actionBarHeight = Utils.getActionBarHeight(this);
        DebugLog.log("[QNAP]---changeMiniPlayerSize actionBarHeight:" + actionBarHeight);
        switch (playerDisplayMode) {
            // Closed: the landscape slide menu rule is applied again, and the action bar returns
            // with the top title of the title stack. The container is hidden, system bars are
            // undimmed and the player is closed. A detail page also keeps the left menu locked.
            case 0:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (SystemConfig.PIN_THE_LEFT_PANEL) {
                        displayFixSlideMenuOnLandscapeMode(true);
                    } else {
                        displayFixSlideMenuOnLandscapeMode(false);
                    }
                }
                mActionBar.show();
                String title = getCurrentActionBarTitle();
                mActionBar.setTitle(title);

                if (mMiniPlayerLinear != null) {
                    mMiniPlayerLinear.setVisibility(View.GONE);
                }
                if (mMiniPlayerFragment != null) {
                    mMiniPlayerFragment.setIsDoLogout(isDoLogout);
                    // On a detail page the left menu stays locked, and the system bars are
                    // undimmed in both cases.
                    if (mCurrentFragment instanceof FileDetailInfoFragmentVS5) {
                        lockLeftSlideMenu(true);
                        enableSystemBarDimmedMode(false, false);
                    } else {
                        enableSystemBarDimmedMode(false, false);
                    }
                    mMiniPlayerFragment.closePlayer();
                }
                if(isNeedUpdateHomeUp) {
                    updateHomeAsUpIndicator();
                }
                break;

            // Fullscreen: any action mode on the page ends, and below Marshmallow the folder
            // scroll position is saved. The system bars are dimmed and the player is expanded. The
            // action bar turns dark with the player title in white.
            case PLAYER_FULLSCREEN:


                // TV show lists end action mode through their tab adapter, other pages through
                // their base class.
                if(mCurrentFragment != null){
                    if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
                        TVshowVideoGridListFragment currentFragment = (TVshowVideoGridListFragment) mCurrentFragment;
                        if (currentFragment.getTabPageAdapter() != null) {
                            currentFragment.getTabPageAdapter().disableActionMode();
                        }
                    } else if (mCurrentFragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) mCurrentFragment;
                        baseFragment.closeActionMode();
                    } else if (mCurrentFragment instanceof BaseSwitcherFragment) {
                        BaseSwitcherFragment switcherFragment = (BaseSwitcherFragment) mCurrentFragment;
                        switcherFragment.closeActionMode();
                    }
                }
                int orientation = getResources().getConfiguration().orientation;

                // A TV show list's overlapping toolbar is turned off before the player covers the
                // page.
                if(mCurrentFragment != null) {
                    if (!QCL_AndroidVersion.isMarshMallowOrLater()) {
                        if (mCurrentFragment instanceof FolderViewFragment) {
                            currScrollPos = ((FolderViewFragment) mCurrentFragment).getFolderViewCurrPos();
                        }
                    }
                    if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
                        ((TVshowVideoGridListFragment) mCurrentFragment).updateOverlapToolbar(false);
                    }
                }

                enableSystemBarDimmedMode(true, true);
                mMiniPlayerFragment.expand(true);

                Drawable d = getResources().getDrawable(R.drawable.mini_player_actionbar_bg);
                mActionBar.setBackgroundDrawable(d);
                // Html.fromHtml colors the title white against the dark background.
                mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + mFullPlayerTitle + "</font>"));

                // The home-as-up change is deferred by 100 ms through mSetHomeupHandler.
                mSetHomeupHandler.sendEmptyMessageDelayed(0, 100);

                if (mMiniPlayerLinear != null) {
                    mMiniPlayerLinear.setVisibility(View.VISIBLE);
                }
                // Switches the overflow icon to the variant for dark backgrounds once the overflow
                // view is laid out.
                setOverflowButtonIcon(R.drawable.ic_action_overflow_dark);
                break;
            // Mini works like closed, except that the player is minimized and the container stays
            // visible. Below Marshmallow the saved folder position is restored. A TV show list is
            // redrawn, and orientation is unlocked.
            case 1:

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (SystemConfig.PIN_THE_LEFT_PANEL) {
                        displayFixSlideMenuOnLandscapeMode(true);
                    } else {
                        displayFixSlideMenuOnLandscapeMode(false);
                    }
                }
                mActionBar.show();
                String currentTitle = getCurrentActionBarTitle();
                mActionBar.setTitle(currentTitle);

                if(mCurrentFragment != null) {
                    if (mCurrentFragment instanceof FileDetailInfoFragmentVS5) {
                        lockLeftSlideMenu(true);
                        enableSystemBarDimmedMode(false, false);
                    } else {
                        enableSystemBarDimmedMode(false, false);
                    }
                    if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
                        ((TVshowVideoGridListFragment) mCurrentFragment).updateView();
                    }
                }
                mMiniPlayerFragment.minimize();
                if (!QCL_AndroidVersion.isMarshMallowOrLater()) {
                    if (mCurrentFragment instanceof FolderViewFragment) {
                        ((FolderViewFragment) mCurrentFragment).setFolderViewScrollTo(currScrollPos);
                    }
                }

                if (mMiniPlayerLinear != null) {
                    mMiniPlayerLinear.setVisibility(View.VISIBLE);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if(isNeedUpdateHomeUp) {
                    updateHomeAsUpIndicator();
                }

                break;
        }
    }

    /**
     * Default form, which also resets the home indicator when on a root page.
     */
    public void changeMiniPlayerSize(int playerDisplayMode) {
        changeMiniPlayerSize(playerDisplayMode, true);
    }

    /**
     * Pushes a multizone page. A visible player is remembered as fullscreen or mini, collapsed to
     * mini without touching the home indicator, and then hidden. Failures are printed.
     */
    public void onMultizoneMenuShow(String title, Fragment fragment) {
        try {
            orgMiniplayerStatus = PLAYER_DISMISS;
            if (mMiniPlayerLinear != null && mMiniPlayerLinear.getVisibility() == View.VISIBLE) {
                if (mMiniPlayerFragment != null) {
                    orgMiniplayerStatus = mMiniPlayerFragment.isExpand() ?  PLAYER_FULLSCREEN: PLAYER_MINI;
                    if (mMiniPlayerFragment.isExpand()) {
                        changeMiniPlayerSize(1, false);
                    }
                    mMiniPlayerLinear.setVisibility(View.INVISIBLE);
                }
            }
            setTitleStack(title);
            switchContentStack(fragment, MULTIZONE_TAG);
            addFragmentToMainContainer(fragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes onMultizoneMenuShow. A hidden player is shown again and expanded if it was
     * fullscreen, and the remembered state goes back to PLAYER_DISMISS.
     */
    public void onMultizoneMenuDismiss() {
        try {

            if (orgMiniplayerStatus != PLAYER_DISMISS) {
                if (mMiniPlayerLinear != null && mMiniPlayerLinear.getVisibility() != View.VISIBLE) {
                    if (orgMiniplayerStatus == PLAYER_FULLSCREEN) {
                        changeMiniPlayerSize(PLAYER_FULLSCREEN);
                    }
                    mMiniPlayerLinear.setVisibility(View.VISIBLE);
                }
            }
            orgMiniplayerStatus = PLAYER_DISMISS;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the overflow icon after layout. The button is found by its accessibility description.
     * The listener removes itself only after at least one match, so it keeps running on later
     * layouts until the overflow view appears.
     */
    public void setOverflowButtonIcon(final int resId) {
        DebugLog.log("[QNAP]---setOverflowButtonIcon");
        final String overflowDescription = getString(R.string.accessibility_overflow);
        final ViewGroup decor = (ViewGroup) this.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decor.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decor.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!outViews.isEmpty()) {
                    for (int i = 0; i < outViews.size(); i++) {
                        final Object view = outViews.get(i);
                        if(view instanceof ImageButton) {
                            ((ImageButton) view).setImageResource(resId);
                        }
                        if(view instanceof ImageView) {
                            ((ImageView) view).setImageResource(resId);
                        }
                    }
                    // The NoSuchMethodError fallback covers platforms that lack
                    // removeOnGlobalLayoutListener.
                    try {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    } catch (NoSuchMethodError e) {
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            }
        });
    }

    /**
     * Once getDisplayUploadTargetPath delivers the path, adds it as displayUploadPath and starts
     * the picker for REQUESTCODE_UPLOAD_VIDEO. The handler also closes the progress dialog that
     * the lookup opened.
     */
    private void addIntentDataToUpload(final Intent intent){
        getDisplayUploadTargetPath(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, false, null);
                String displayUploadTargetPath = (String) msg.obj;
                intent.putExtra("displayUploadPath", displayUploadTargetPath);
                startActivityForResult(intent, REQUESTCODE_UPLOAD_VIDEO);
            }
        });
    }

    /**
     * Finds the server path shown as the upload destination and delivers it to handler as msg.obj.
     * With no collection, mode 1 gives homes/<user>, and mode 2 adds the literal hidden subfolder
     * after it. Without VS5, a folder named with today's yyyy-MM-dd is appended, for example
     * homes/user1/ plus today's date. Mode 0 or a named collection reads the shared default upload
     * path on a new thread. A progress dialog opens first, and the handler closes it.
     */
    private void getDisplayUploadTargetPath(final Handler handler) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = format.format(new Date());
        CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, true, null);
        if (CommonResource.CURRENT_OPERACTION_MODE != 0 &&
                (mCollectionName == null || mCollectionName.length() <= 0)) {
            if (CommonResource.CURRENT_OPERACTION_MODE == 1) {
                String displayUploadTargetPath = "";
                if (CommonResource.IS_SUPPPORT_VS5) {
                    displayUploadTargetPath = "homes/" + selServer.getUsername();
                } else {
                    displayUploadTargetPath = "homes/" + selServer.getUsername() + "/" + currentTime;
                }
                Message msg = Message.obtain();
                msg.obj = displayUploadTargetPath;
                handler.sendMessage(msg);
            } else if (CommonResource.CURRENT_OPERACTION_MODE == 2) {
                String displayUploadTargetPath = "";
                if (CommonResource.IS_SUPPPORT_VS5) {
                    displayUploadTargetPath = "homes/" + selServer.getUsername() + "/.Qsync";
                } else {
                    displayUploadTargetPath = "homes/" + selServer.getUsername() + "/.Qsync/" + currentTime;
                }
                Message msg = Message.obtain();
                msg.obj = displayUploadTargetPath;
                handler.sendMessage(msg);
            }
        } else {
            // The station info request runs off the UI thread. The result returns through handler,
            // which callers create on the UI thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Falls back to a new VideoStationAPI for this server when neither the field
                    // nor CommonResource provides one.
                    if (mVideoStationAPI == null) {
                        mVideoStationAPI = CommonResource.getVideoStationAPI();
                        if (mVideoStationAPI == null) {
                            mVideoStationAPI = new VideoStationAPI(MainVideoActivityWithCommon.this, selServer);
                        }
                    }
                    String sharedVideosDefaultUpload = "";
                    VSStationInfo videoStationInfo = mVideoStationAPI.getStationInfo(mCancelController);
                    if (videoStationInfo != null) {
                        sharedVideosDefaultUpload = videoStationInfo.getSharedVideosDefaultUpload();
                    }
                    String displayUploadTargetPath = "";
                    Message msg = Message.obtain();
                    // When compareAPPversion of "5.0.0" against the station's version returns 0 or
                    // more, the shared path is used as it is; otherwise today's date folder is
                    // appended. Missing station info leaves the shared path empty, giving "" or
                    // "/" plus the date.
                    if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", mVideoStationAPI.getAppVersion()) >= 0) {
                        displayUploadTargetPath = sharedVideosDefaultUpload;
                    } else {
                        displayUploadTargetPath = sharedVideosDefaultUpload + "/" + currentTime;
                    }
                    msg.obj = displayUploadTargetPath;
                    handler.sendMessage(msg);
                }
            }).start();

        }
    }

    /**
     * Synchronous form of the lookup above, with the same mode rules; it returns "" for other
     * modes when there is no collection. The shared path comes from the VSStationInfo in the
     * session extras rather than from a server call, so mSession must already be set.
     */
    private String getDisplayUploadTargetPath() {
        String displayPath = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = format.format(new Date());
        if (CommonResource.CURRENT_OPERACTION_MODE != 0 &&
                (mCollectionName == null || mCollectionName.length() <= 0)) {
            if (CommonResource.CURRENT_OPERACTION_MODE == 1) {
                if (CommonResource.IS_SUPPPORT_VS5) {
                    displayPath = "homes/" + selServer.getUsername();
                } else {
                    displayPath = "homes/" + selServer.getUsername() + "/" + currentTime;
                }
                return displayPath;
            }
            else if (CommonResource.CURRENT_OPERACTION_MODE == 2) {
                if (CommonResource.IS_SUPPPORT_VS5) {
                    displayPath = "homes/" + selServer.getUsername() + "/.Qsync";
                } else {
                    displayPath = "homes/" + selServer.getUsername() + "/.Qsync/" + currentTime;
                }
                return displayPath;
            }
            return displayPath;
        }
        String sharedVideosDefaultUpload = ((VSStationInfo) mSession.getExtraInfo("VideoLoginInfo")).getSharedVideosDefaultUpload();
        String displayUploadTargetPath = "";
        if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", mVideoStationAPI.getAppVersion()) >= 0) {
            displayUploadTargetPath = sharedVideosDefaultUpload;
        } else {
            displayUploadTargetPath = sharedVideosDefaultUpload + "/" + currentTime;
        }
        return displayUploadTargetPath;
    }

    /**
     * Maps mini player events onto this activity. Expanding goes fullscreen and closing runs
     * closeMiniPlayer. Title changes are stored, and shown at once only while fullscreen.
     */
    public class MyMiniPlayerListener implements BaseMiniPlayerFragment.MiniPlayerListener {
        @Override
        public void onPlayerExpanded() {
            DebugLog.log("[QNAP]---onContentClick");
            changeMiniPlayerSize(PLAYER_FULLSCREEN);
        }

        @Override
        public void onPlayerClosed() {
            closeMiniPlayer();
        }

        @Override
        public void onPlayerTitleChanged(String title) {
            DebugLog.log("[QNAP]---updatePlayerTitle title:" + title);
            mFullPlayerTitle = title;
            if (mMiniPlayerMode ==PLAYER_FULLSCREEN) {
                mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + mFullPlayerTitle + "</font>"));
            }
        }
    }

    /**
     * With at most one fragment in mTraceFragmentList the page is a root page. Home-as-up is then
     * turned off and the toolbar's default navigation icon restored. Errors, such as a missing
     * support action bar, are printed.
     */
    private void updateHomeAsUpIndicator() {
        DebugLog.log("[QNAP]---changeMiniPlayerSize :" + mTraceFragmentList.size());
        boolean isNeedChangeDefIndicator = (mTraceFragmentList.size() > 1) ? false : true;

        DebugLog.log("[QNAP]---changeMiniPlayerSize setHomeAsUpIndicator:" + isNeedChangeDefIndicator);

        if(isNeedChangeDefIndicator) {
            try {
                int def_indicator = getToolbarDefaultNavigationIconResId();
                setActionBarDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeAsUpIndicator(def_indicator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Top of the title stack, or "" when it is empty; used to restore the title when the player
     * leaves fullscreen.
     */
    public String getCurrentActionBarTitle() {
        if (mActionBarTitleLinkedList != null && mActionBarTitleLinkedList.size() > 0) {
            return mActionBarTitleLinkedList.getLast();
        }
        return "";
    }

    /**
     * EventBus 2 delivers PostMessageEvent here through its onEvent naming convention. A
     * closed-player event runs the same close sequence as the mini player's own close button.
     */
    public void onEvent(PostMessageEvent event) {
        DebugLog.log("[QNAP]---PostMessageEvent isPlayerClosed:" + event.isPlayerClosed());
        if (event.isPlayerClosed()) {
            closeMiniPlayer();
        }
    }


    /**
     * Marks the main page as alive, starts the session worker and mini player setup, loads the
     * menu strings, then builds the slide menu.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        CommonResource.IS_DESTROYED_MAIN_PAGE = false;
        initLayout();
        mActionBarTitles = getResources().getStringArray(R.array.left_menu);
        spotLight = getResources().getString(R.string.spot_light);
        downloadFolder = getResources().getString(R.string.download_folder);
        trasferStatus = getResources().getString(R.string.qbu_background_task);
        setting = getResources().getString(R.string.settings_menu);

        createSlideMenuItem();
        return true;
    }

    /**
     * Builds the slide menu: a header with the server details and a logout button, the row
     * layouts, then the page entries from left_menu. Entries flagged by isHiddenPrivate or
     * isHiddenQsync are left out, and logout and the two recent entries are never listed. Display
     * mode and pin preferences are loaded, and a final simulated click loads the first page.
     */
    private void createSlideMenuItem() {
        setSlideMenuHeaderItem(true, false, R.layout.widget_slide_menu_header_item, R.drawable.ic_bg_main, SlideMenuHeaderHolder.class, new SlideMenuHeaderHolderCallback() {

            @Override
            public void onClick(View v) {
                // Header clicks are posted to the UI thread, and only the logout button acts on
                // them.
                runOnUiThread(new Runnable() {
                    public void run() {
                        switch (v.getId()) {
                            case R.id.qbu_account_logout_btn:
                                logoutPressed();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void getViewHolder(SlideMenuHeaderHolder viewHolder) {
                viewHolder.setMainIcon(selServer.getDisplayModelName());
                viewHolder.setNasType(selServer.getDisplayModelName());
                viewHolder.setNasName(getCurrentDisplayConnect(selServer));
                viewHolder.setAccountTitle(selServer.getUsername());
                viewHolder.setLogoutIcon(R.drawable.ic_icon_logout_dark);
            }
        }, null);

        // Row layouts and holder classes for group and child rows.
        QBU_SlideMenuFragment.SlideMenuStruct mGroupItemStruct = new QBU_SlideMenuFragment.SlideMenuStruct(R.layout.widget_slide_menu_group_item,
                SlideMenuGroupHolder.class,
                null,
                null);
        QBU_SlideMenuFragment.SlideMenuStruct mChildItemStruct = new QBU_SlideMenuFragment.SlideMenuStruct(R.layout.widget_slide_menu_child_item,
                SlideMenuChildHolder.class,
                null,
                null);
        // Default background view in the slide menu color.
        View view = new View(getApplicationContext());
        view.setBackground(new ColorDrawable(getResources().getColor(R.color.slide_menu_background_color)));
        setSlideMenuDefaultItem(view,mGroupItemStruct,mChildItemStruct);

        // Icons are read at the same index as titles, with ic_photo_menu as the fallback.
        TypedArray sIcons = getResources().obtainTypedArray(R.array.slidemenu_img);
        String private_display_name = getResources().getString(R.string.private_collection);
        String qsync_display_name= getResources().getString(R.string.qsync);
        String shared_display_name= getResources().getString(R.string.folders_collection);
        String recentlyImport_display_name= getResources().getString(R.string.menu_recently_import);
        String recentlyTaken_display_name= getResources().getString(R.string.menu_recently_taken);
        String logout_display_name= getResources().getString(R.string.logout);
        // The private entry needs a user home on the server.
        boolean isHiddenPrivate = !selServer.isUserHome();
        // Qsync lives under the user home, so it is hidden along with the private entry
        boolean isHiddenQsync = isHiddenPrivate || !selServer.isQsyncFolderEnable();

        // Forces the VS5 path for the session; many branches in this class read this flag.
        CommonResource.IS_SUPPPORT_VS5 = true;
        String displayHeaderIconName = selServer.getName();
        SlideMenuItem menuItemPhoto = null;

        // Preferences are opened here, before the simulated click below reaches
        // getViewModeFragment, which writes to them.
        mSharedPreferences = getSharedPreferences("qvideo_preferences", 0);
        displayMode = mSharedPreferences.getInt("display_view_mode", 0);

        // Large screens pin the left panel by default, others leave it unpinned; a saved
        // preference overrides either default.
        if (getResources().getBoolean(R.bool.isLarge)) {
            SystemConfig.PIN_THE_LEFT_PANEL = mSharedPreferences.getBoolean("pin_the_left_panel", true);
        } else {
            SystemConfig.PIN_THE_LEFT_PANEL = mSharedPreferences.getBoolean("pin_the_left_panel", false);
        }
            if (CommonResource.IS_SUPPPORT_VS5) {
                try {
                    // Classification entries load in the background and are inserted as their own
                    // group when ready.
                    GetClassificationListAsyncTask myAsyncTask = new GetClassificationListAsyncTask();
                    myAsyncTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Walks the titles backwards and inserts each one at position 0, so the menu ends
                // up in array order: titles A, B, C are inserted as C, then B, then A on top.
                // Through menuSelectArray, index i becomes menu id i. The entry at index 0 is kept
                // for the simulated click.
                for (int i = mActionBarTitles.length - 1; i >= 0; --i) {
                    boolean isTarget = (isHiddenPrivate && mActionBarTitles[i].equals(private_display_name)) ||
                            (isHiddenQsync && mActionBarTitles[i].equals(qsync_display_name)) ||
                            mActionBarTitles[i].equals(logout_display_name) || mActionBarTitles[i].equals(recentlyImport_display_name)||
                            mActionBarTitles[i].equals(recentlyTaken_display_name);
                    if (!isTarget) {
                        SlideMenuItem menuItem = new SlideMenuItem(menuSelectArray[i], sIcons.getResourceId(i, R.drawable.ic_photo_menu), mActionBarTitles[i]);
                        if (i == 0) {
                            menuItemPhoto = menuItem;
                        }
                        insertSlideMenuItem(0, menuItem, true);
                    }
                }
                // Simulates a click on the first entry so the first page loads, then marks it as
                // selected.
                onSlideMenuItemClick(menuItemPhoto);
                setSlideMenuItemSelected(0);
            } else {
                // Without VS5, the entries sit under one group headed by the server name, and the
                // first remaining entry is clicked.
                SlideMenuItem menuItem = new SlideMenuItem(-1, displayHeaderIconName);
                List<SlideMenuItem> list = new ArrayList<SlideMenuItem>();

                for (int i = 0; i < mActionBarTitles.length; ++i) {
                    boolean isTarget = (isHiddenPrivate && mActionBarTitles[i].equals(private_display_name)) ||
                            (isHiddenQsync && mActionBarTitles[i].equals(qsync_display_name)) ||
                            mActionBarTitles[i].equals(logout_display_name) || mActionBarTitles[i].equals(recentlyImport_display_name)||
                            mActionBarTitles[i].equals(recentlyTaken_display_name);
                    if (!isTarget) {
                        list.add(new SlideMenuItem(menuSelectArray[i], sIcons.getResourceId(i, R.drawable.ic_photo_menu), mActionBarTitles[i]));
                    }
                }
                onSlideMenuItemClick(list.get(0)); //simulate click event
                insertSlideMenuItem(0, menuItem, list, true);
                setSlideMenuItemSelected(0);
                expandSlideMenuGroupItem(0, true);
            }
    }

    /**
     * Shows where the session connects. The server host is replaced by the last connected address
     * when one is known, and that address is replaced by the cloud-link string when it is the
     * loopback 127.0.0.1.
     */
    private String getCurrentDisplayConnect(QCL_Server selServer) {
        String currentDisplay = "";
        if (selServer != null) {
            currentDisplay = selServer.getHost();
        }
        try {
            if (selServer != null &&
                    selServer.getLastConnectAddr() != null &&
                    selServer.getLastConnectAddr().isEmpty() == false) {
                currentDisplay = selServer.getLastConnectAddr();
                if (currentDisplay != null && currentDisplay.isEmpty() == false &&
                        currentDisplay.equals("127.0.0.1")) {
                    currentDisplay = getResources().getString(R.string.str_connect_via_cloudlink);
                }

            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return currentDisplay;
    }

    @Override
    protected int getItemBackgroundResId() {
        return 0;
    }

    @Override
    protected int getItemSelectedBackgroundResId() {
        return R.color.qbu_ActionBarColor;
    }

    @Override
    protected boolean isSlideMenuGroupItemHasIcon() {
        return false;
    }

    /**
     * Only the tool ids -1001 to -1006 count as group items; page and classification ids do not.
     */
    @Override
    protected boolean isSlideMenuGroupItemSupported(int id) {
        switch (id) {
            case -1006:
            case -1005:
            case -1004:
            case -1003:
            case -1002:
            case -1001:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean initControl() {
        if(!super.initControl())
            return false;

        return true;
    }

    @Override
    protected String getCurrentServerUniqueID() {
        if (selServer != null) {
            return selServer.getUniqueID();
        }
        return null;
    }

    /**
     * Server details for the about and support pages; each returns "" when no server is known.
     */
    @Override
    public String getFirmwareVersion() {
        if (selServer != null) {
            return selServer.getFWversion();
        }
        return "";
    }

    @Override
    public String getNASModel() {
        if (selServer != null) {
            return selServer.getModelName();
        }
        return "";
    }

    @Override
    public String getNASDisplay() {
        if (selServer != null) {
            return selServer.getDisplayModelName();
        }
        return "";
    }

    @Override
    public String getStationName() {
        return getResources().getString(R.string.station_name);
    }

    @Override
    public String getStationVersion() {
        return CommonResource.getStationVersion(mSession);
    }

    /**
     * This is reported while the FragmentManager moves its fragments' state, when it takes no new
     * fragment (the mini player of the content layout): the rest runs as soon as it has moved them.
     */
    @Override
    protected void allFragmentsInitialized(Bundle savedInstance) {
        // commit() is asynchronous, so the base method runs later, once the FragmentManager
        // executes this empty transaction after the transactions queued before it.
        getSupportFragmentManager().beginTransaction().runOnCommit(() -> super.allFragmentsInitialized(savedInstance)).commit();
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.layout_main_fragment_with_more_control;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.content_frame;
    }



    /**
     * Fetches classification entries off the UI thread. On completion they are inserted as a slide
     * menu group headed by item 49. Errors leave mClassificationList as it was, and doInBackground
     * always reports true.
     */
    private class GetClassificationListAsyncTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            try {
                if (mVideoStationAPI == null) {
                    mVideoStationAPI = CommonResource.getVideoStationAPI();
                }
                mClassificationList = mVideoStationAPI.getClassificationList(new QtsHttpCancelController());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            SlideMenuItem headerCategoryItem = new SlideMenuItem(49, R.drawable.icon_sidemenu_catagory, getResources().getString(R.string.edit_video_classification));
            List<SlideMenuItem> list = new ArrayList<SlideMenuItem>();

            boolean hasUncategorized = false;
            int uncategorizedPosition = 0;

            // Visible entries become items numbered 50 plus their numeric id. Ids 1 to 5 are named
            // with fixed strings and the rest with the server's name. A visible id 0 is held back
            // and appended last. Example: visible ids 1, 0 and 7 give items 51, 57 and then 50.
            // Ids that are not numbers are logged and skipped.
            if (mClassificationList != null) {
                for (int i = 0; i < mClassificationList.size(); ++i) {
                    // An entry is hidden when its isHidden value is "1".
                    boolean isHidden = "1".equals(mClassificationList.get(i).getIsHidden());
                    if (mClassificationList.get(i).getId().equals("0") && !isHidden) {
                        hasUncategorized = true;
                        uncategorizedPosition = i;
                    } else {
                        String classificationName = mClassificationList.get(i).getId().equals("1") ? getResources().getString(R.string.detail_classification_movies) :
                                mClassificationList.get(i).getId().equals("2") ? getResources().getString(R.string.detail_classification_tv_shows) :
                                        mClassificationList.get(i).getId().equals("3") ? getResources().getString(R.string.detail_classification_music_videos) :
                                                mClassificationList.get(i).getId().equals("4") ? getResources().getString(R.string.detail_classification_home_videos) :
                                                        mClassificationList.get(i).getId().equals("5") ? getResources().getString(R.string.detail_classification_karaoke) :
                                                                mClassificationList.get(i).getName();
                        try {
                            if (!mClassificationList.get(i).getId().isEmpty() && !isHidden) {
                                list.add(new SlideMenuItem(50 + Integer.parseInt(mClassificationList.get(i).getId()), classificationName));
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                }
            }

            // the uncategorized entry is always listed last
            if (list.size() > 0 || hasUncategorized) {
                if(hasUncategorized){
                    String classificationName = getResources().getString(R.string.detail_classification_uncategorized);
                    list.add(new SlideMenuItem(50 + Integer.parseInt(mClassificationList.get(uncategorizedPosition).getId()), classificationName));
                }
                // The group goes to the top of the menu and is expanded; when there is nothing to
                // show, no group is added.
                insertSlideMenuItem(0, headerCategoryItem, list, false);
                expandSlideMenuGroupItem(0,true);
            }
        }
    }

    /**
     * Holder for one menu resource item: its id, title, icon and the MenuItem itself, which the
     * bottom sheet hands back on click.
     */
    private class GridMenuIconItem {
        public int iconId;
        public int iconImgResId;
        public String iconText;
        public Drawable iconImgDrawable;
        public MenuItem mAttachedMenuItme;


        public GridMenuIconItem(int id, String text, int imgResId) {
            iconId = id;
            iconText = text;
            iconImgResId = imgResId;
        }

        public GridMenuIconItem() {
        }
    }

    /**
     * Turns a menu resource into icon items by inflating it into the menu of a throwaway
     * PopupMenu. Returns null for a null context.
     */
    private ArrayList<GridMenuIconItem> generateIconListFromMenuResource(Context context, int menuID) {
        if (context == null) {
            return null;
        }

        PopupMenu popupMenu = new PopupMenu(context, null);
        Menu menu = popupMenu.getMenu();

        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(menuID, menu);

        ArrayList<GridMenuIconItem> iconItemList = new ArrayList<GridMenuIconItem>();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            GridMenuIconItem iconItem = new GridMenuIconItem();
            iconItem.iconId = menuItem.getItemId();
            iconItem.iconText = menuItem.getTitle().toString();
            iconItem.iconImgDrawable = menuItem.getIcon();
            iconItem.mAttachedMenuItme = menuItem;
            iconItemList.add(iconItem);
        }

        return iconItemList;
    }

    /**
     * Shows the upload sources as a bottom sheet. Items are hidden by their position in
     * upload_item_menu: the first needs VS5, and the second is dropped on TAS devices. Clicks go
     * to mBottomSheetOnItemClickListener. Errors are printed and no sheet appears.
     */
    private void showUploadOptionMenu() {
        try {
            ArrayList<GridMenuIconItem> tmpList = generateIconListFromMenuResource(this, R.menu.upload_item_menu);
            ArrayList<QBU_BottomSheetDialogFragment.QBU_BottomSheetItem> mBottomSheetItemArrayList = new ArrayList<QBU_BottomSheetDialogFragment.QBU_BottomSheetItem>();
            for (int i = 0; i < tmpList.size(); i++) {
                // first entry needs VS5, second entry is unavailable on TAS devices
                boolean bHidden = (i == 0) ? (!CommonResource.IS_SUPPPORT_VS5) : ((i == 1) ? QCL_BoxServerUtil.isTASDevice() : false);
                if (bHidden) {
                    continue;
                }
                GridMenuIconItem itemFromMenu = tmpList.get(i);
                QBU_BottomSheetDialogFragment.QBU_BottomSheetItem item = new QBU_BottomSheetDialogFragment.QBU_BottomSheetItem(
                        itemFromMenu.iconText,
                        itemFromMenu.iconImgDrawable, itemFromMenu.mAttachedMenuItme);
                mBottomSheetItemArrayList.add(item);
            }
            mBottomSheetDialogFragment = QBU_BottomSheetDialogFragment.newInstance(mBottomSheetItemArrayList,
                    mBottomSheetOnItemClickListener, 0, QBU_FragmentExample.BottomSheetDataHolder.class);
            mBottomSheetDialogFragment.show(mFragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean enableSlideMenuManualControl(){
        return true;
    }

    /**
     * Dialog form of the upload menu. optionMap links each shown row to a fixed action: 0 gallery,
     * 1 camera, 2 download folder, 3 SD card. Example: with VS5 on a TAS device the rows are
     * gallery, download folder and SD card, so row 1 maps to action 2.
     */
    private void showUploadOptionMenu2() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        final HashMap<Integer, Integer> optionMap = new HashMap<Integer, Integer>();

        int lastIdx = -1;
        if (CommonResource.IS_SUPPPORT_VS5) {
            adapter.add(getResources().getString(R.string.select_dialog_upload_photo));
            lastIdx++;
            optionMap.put(lastIdx, 0);
        }

        if (!QCL_BoxServerUtil.isTASDevice()) {
            adapter.add(getResources().getString(R.string.str_select_dialog_upload_video_camera));
            lastIdx++;
            optionMap.put(lastIdx, 1);
        }

        adapter.add(getResources().getString(R.string.str_select_dialog_upload_download_folder));
        lastIdx++;
        optionMap.put(lastIdx, 2);

        adapter.add(getResources().getString(R.string.str_select_dialog_upload_sd_card));
        lastIdx++;
        optionMap.put(lastIdx, 3);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                int intent_flag = optionMap.get(which);
                switch (intent_flag) {
                    // Follows the same routing as the bottom sheet's SD card item.
                    case 3: {
                        intent = new Intent();
                        intent.setClass(MainVideoActivityWithCommon.this, SdCardManagerActivity.class);
                        intent.putExtra("MODE", 4);
                        intent.putExtra("server", selServer);
                        intent.putExtra("collectionId", mCollectionId);
                        intent.putExtra("collectionName", mCollectionName);
                        intent.putExtra("collectionUserId", mCollectionUsrId);
                        intent.putExtra("collectionProtectionStatus", mCollectionProtection);

                        if (CommonResource.IS_SUPPPORT_VS5) {
                            intent.setClass(MainVideoActivityWithCommon.this, VideoUploadListActivity.class);
                            intent.putExtra("MODE", 1);
                            intent.putExtra("server", selServer);
                            if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                                intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                            }
                            MainVideoActivityWithCommon.this.startActivity(intent);
                            return;
                        } else {
                            if (CommonResource.NOW_DISPLAY_MODE == FOLDER_FRAGMENT_MODE) {
                                intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                            } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                    CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                    CommonResource.CURRENT_OPERACTION_MODE == 2) {
                                addIntentDataToUpload(intent);
                                return;
                            }
                        }
                        if (mCollectionName != null && mCollectionName.length() > 0) {
                            addIntentDataToUpload(intent);
                            return;
                        } else {
                            startActivityForResult(intent, REQUESTCODE_UPLOAD_VIDEO);
                            break;
                        }
                    }
                    // Follows the same routing as the bottom sheet's download folder item.
                    case 2: {
                        intent = new Intent();

                        intent.setClass(MainVideoActivityWithCommon.this, FileManagerActivity.class);

                        intent.putExtra("server", selServer);
                        intent.putExtra("collectionId", mCollectionId);
                        intent.putExtra("collectionName", mCollectionName);
                        intent.putExtra("collectionUserId", mCollectionUsrId);
                        intent.putExtra("collectionProtectionStatus", mCollectionProtection);

                        intent.putExtra("MODE", 0);
                        intent.putExtra("org.talraren.extra.ACTION", "org.talraren.action.MULTI_SELECT");
                        if (CommonResource.IS_SUPPPORT_VS5) {
                            if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                                intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                            } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                    CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                    CommonResource.CURRENT_OPERACTION_MODE == 2) {
                                addIntentDataToUpload(intent);
                                return;
                            }
                        } else {
                            if (CommonResource.NOW_DISPLAY_MODE == FOLDER_FRAGMENT_MODE) {
                                intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                            } else if (CommonResource.CURRENT_OPERACTION_MODE == 0 ||
                                    CommonResource.CURRENT_OPERACTION_MODE == 1 ||
                                    CommonResource.CURRENT_OPERACTION_MODE == 2) {
                                addIntentDataToUpload(intent);
                                return;
                            }
                        }
                        if (mCollectionName != null && mCollectionName.length() > 0) {
                            addIntentDataToUpload(intent);
                            return;
                        } else {
                            startActivityForResult(intent, REQUESTCODE_UPLOAD_VIDEO);
                            break;
                        }
                    }
                    // Follows the same permission and camera checks as the bottom sheet's camera
                    // item.
                    case 1: {
                        if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                            qbuDynamicPermission = new QBU_DynamicPermission(MainVideoActivityWithCommon.this, new QBU_DynamicPermissionCallback() {
                                @Override
                                public void onPermissionsGranted() {
                                    if (!QCL_CameraConfigurationManager.checkFrontFacingCameraExist() &&
                                            !QCL_CameraConfigurationManager.checkBackFacingCameraExist()) {
                                        new AlertDialog.Builder(MainVideoActivityWithCommon.this).setCancelable(false)
                                                .setTitle(R.string.warning)
                                                .setMessage(R.string.no_camera_device)
                                                .setPositiveButton(getResources().getString(R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,
                                                                                int id) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create().show();
                                    } else {
                                        QCL_QNAPCommonResource.stopKoibotWackUpService(MainVideoActivityWithCommon.this);

                                        Intent videoCaptureIntent = new Intent(
                                                MediaStore.ACTION_VIDEO_CAPTURE);
                                        outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(mSession, MainVideoActivityWithCommon.this), MainVideoActivityWithCommon.this, videoCaptureIntent);
                                        videoCaptureIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT, outputFileUri);
                                        startActivityForResult(videoCaptureIntent,
                                                REQ_TAKE_VIDEO);
                                    }
                                }

                                @Override
                                public void onPermissionsDenied(ArrayList<Integer> deniedList) {
                                    Toast.makeText(MainVideoActivityWithCommon.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                                }
                            });
                            qbuDynamicPermission.checkPermission(new ArrayList<Integer>() {{
                                add(250);
                                add(130);
                            }});
                        } else {
                            qbuDynamicPermission = new QBU_DynamicPermission(MainVideoActivityWithCommon.this, new QBU_DynamicPermissionCallback() {
                                @Override
                                public void onPermissionsGranted() {
                                    if (!QCL_CameraConfigurationManager.checkFrontFacingCameraExist() &&
                                            !QCL_CameraConfigurationManager.checkBackFacingCameraExist()) {
                                        new AlertDialog.Builder(MainVideoActivityWithCommon.this).setCancelable(false)
                                                .setTitle(R.string.warning)
                                                .setMessage(R.string.no_camera_device)
                                                .setPositiveButton(getResources().getString(R.string.confirm),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,
                                                                                int id) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create().show();
                                    } else {
                                        QCL_QNAPCommonResource.stopKoibotWackUpService(MainVideoActivityWithCommon.this);

                                        Intent videoCaptureIntent = new Intent(
                                                MediaStore.ACTION_VIDEO_CAPTURE);
                                        outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(mSession, MainVideoActivityWithCommon.this), MainVideoActivityWithCommon.this, videoCaptureIntent);
                                        videoCaptureIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT, outputFileUri);
                                        startActivityForResult(videoCaptureIntent,
                                                REQ_TAKE_VIDEO);
                                    }
                                }

                                @Override
                                public void onPermissionsDenied(ArrayList<Integer> deniedList) {
                                    Toast.makeText(MainVideoActivityWithCommon.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                                }
                            });
                            qbuDynamicPermission.checkPermission(new ArrayList<Integer>() {{
                                add(200);
                                add(130);
                            }});
                        }
                        break;

                    }
                    // Gallery, with the folder path in operation mode 3 or the collection details
                    // in mode 4.
                    case 0: {
                        intent = new Intent();

                        if (CommonResource.CURRENT_OPERACTION_MODE == 3) {
                            intent.putExtra("folderPath", Utils.FOLDERVIEW_CURRENT_PATH);
                        } else if (CommonResource.CURRENT_OPERACTION_MODE == 4) {
                            intent.putExtra("collectionId", mCollectionId);
                            intent.putExtra("collectionName", mCollectionName);
                            intent.putExtra("collectionUserId", mCollectionUsrId);
                            intent.putExtra("collectionProtectionStatus", mCollectionProtection);

                        }

                        intent.setClass(MainVideoActivityWithCommon.this, VideoGalleryActivity.class);

                        intent.putExtra("server", selServer);
                        MainVideoActivityWithCommon.this.startActivity(intent);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Shows the shared progress dialog; onDataComplete closes it.
     */
    @Override
    public void onDataStart() {
        CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, true, null);

    }

    @Override
    public void onDataComplete() {
        try {
            CommonResource.showCustomProgressDialog(MainVideoActivityWithCommon.this, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fragment's view mode request toggles the mode directly instead of opening
     * createViewModeDialog.
     */
    @Override
    public void onCreateViewModeDialog() {
        changeViewMode();

    }

    /**
     * Pushes an advanced search page and its title onto both stacks.
     */
    public void onAdvancedSearch() {
        setTitleStack(getResources().getString(R.string.advance_search));
        AdvancedSearchFragment advancedSearchFragment = new AdvancedSearchFragment();
        switchContentStack(advancedSearchFragment, SEARCH_TAG);
        addFragmentToMainContainer(advancedSearchFragment, true);
    }

    @Override
    public void onSearch(int searchMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("SEARCH_MODE", searchMode);
        doSearch(bundle);
    }

    @Override
    public void onSearch(Bundle bundle) {
        doSearch(bundle);
    }

    /**
     * Opens a search page over the current one. SEARCH_MODE 1 searches collections; any other
     * value searches videos. The search fragment gets a new bundle with the menu, classification,
     * display mode, season and TV show values. On folder pages (mode 3) it is added on top of the
     * page; elsewhere it replaces it, in both cases on the back stack.
     */
    private void doSearch(Bundle bundle) {
        DebugLog.log("[QNAP]--- doSearch searchMode:16843221");

        displayMode = CommonResource.NOW_DISPLAY_MODE;
        if (bundle.getInt("SEARCH_MODE") == 1) {
            isSearchCollection = true;
            CommonResource.NOW_IN_COLLECTION_SEARCH_MODE = true;
            CommonResource.NOW_IN_SEARCH_MODE = false;
        } else {
            isSearchCollection = false;
            CommonResource.NOW_IN_COLLECTION_SEARCH_MODE = false;
            CommonResource.NOW_IN_SEARCH_MODE = true;
        }
        CommonResource.IN_ACTION_MODE = 1;

        DebugLog.log("[QNAP]--- doSearch displayMode:" + displayMode);
        DebugLog.log("[QNAP]--- doSearch menuType:" + menuType);
        // Caches the visible TV show tab before the search page covers it.
        if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
            if (((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment() != null) {
                mTabPageCurrentFragment = ((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment();
            }
        }

        SearchFragment activityfragment = new SearchFragment();
        mBundle = new Bundle();
        mBundle.putBoolean("isSearchCollection", isSearchCollection);
        mBundle.putInt("menuType", menuType);
        mBundle.putString("classificationInterSubType", mClassificationInterSubType);
        mBundle.putInt("displayMode", displayMode);
        mBundle.putBoolean("sortAction", true);
        mBundle.putString("SEASON", bundle.getString("SEASON"));
        mBundle.putParcelable("server", selServer);
        mBundle.putParcelable("TV_SHOW", bundle.getParcelable("TV_SHOW"));

        switchContentStack(activityfragment, SEARCH_TAG);

        // CommonResource.getCurrentOperationMode() decides between adding and replacing, and both
        // keep a back stack entry for onBackPressed.
        if (CommonResource.getCurrentOperationMode() == 3) {
            addFragmentToMainContainer(activityfragment, true);
        } else {
            replaceFragmentToMainContainer(activityfragment, true);
        }

        setTitleStack(getResources().getString(R.string.label04));
        switchHomeIndicator();
    }

    /**
     * Wraps fragment in a TextSearchResultFragment, giving the wrapped fragment mBundle with the
     * server, and pushes the wrapper with the search result title.
     */
    public void switchTextSearchResultFragment(Fragment fragment) {
        TextSearchResultFragment textSearchResultFragment = new TextSearchResultFragment();
        mBundle.putParcelable("server", selServer);
        fragment.setArguments(mBundle);
        textSearchResultFragment.setNewContent(fragment);
        switchContentStack(textSearchResultFragment, SEARCH_TAG);
        replaceFragmentToMainContainer(textSearchResultFragment, true);
        setTitleStack(getResources().getString(R.string.search_result));
        switchHomeIndicator();
    }

    /**
     * Pops one title and shows the one beneath, if any; when the stack empties, the current action
     * bar title stays.
     */
    private void updateActionBarTitle() {
        DebugLog.log("[QNAP]---mActionBarTitleLinkedList() size:" + mActionBarTitleLinkedList.size());
        if (mActionBarTitleLinkedList.size() != 0) {
            mActionBarTitleLinkedList.removeLast();
            if (mActionBarTitleLinkedList.size() > 0) {
                String title = mActionBarTitleLinkedList.getLast();
                DebugLog.log("[QNAP]---updateActionBarTitle() title:" + title);
                mActionBar.setTitle(title);
            }
        }
    }

    /**
     * Shows title and pushes it, pairing with a stacked fragment push.
     */
    public void setTitleStack(String title) {
        mActionBar.setTitle(title);
        mActionBarTitleLinkedList.add(title);
    }

    /**
     * Enters a TV show list. The operation mode becomes 100, which checkFragmentBackStack turns
     * back into 52 when this page is popped. The show name, or "" without one, is pushed as the
     * title, and a non-null bundle becomes mBundle.
     */
    @Override
    public void enterTVshowList(Bundle bundle) {
        menuType = 100;
        CommonResource.CURRENT_OPERACTION_MODE = 100;
        TVshowEntry tvEntry = null;
        if (bundle != null) {
            tvEntry = bundle.getParcelable("TV_SHOW");
            mBundle = bundle;
        }
        if (tvEntry != null && tvEntry.getTvName() != null) {
            mActionBar.setTitle(tvEntry.getTvName());
            mActionBarTitleLinkedList.add(tvEntry.getTvName());
        } else {
            mActionBar.setTitle("");
            mActionBarTitleLinkedList.add("");
        }
        TVshowVideoGridListFragment tvshowVideoGridListFragment = new TVshowVideoGridListFragment();
        switchContentStack(tvshowVideoGridListFragment, "");
        addFragmentToMainContainer(tvshowVideoGridListFragment, true);

    }

    /**
     * Enters a collection. The collection fields that uploads use are read from bundle, the bundle
     * keeps menuType, and the collection title is pushed. A null bundle keeps the previous
     * collection values.
     */
    @Override
    public void enterCollection(Bundle bundle) {
        CommonResource.NOW_ENTER_COLLECTION_VIDEO_ITEM = true;
        DebugLog.log("[QNAP]---enterCollection()");
        if (bundle != null) {
            mBundle = bundle;
            mCollectionId = bundle.getString("CollectionId");
            mCollectionName = bundle.getString("CollectionTitle");
            mCollectionUsrId = bundle.getInt("CollectionUsrId");
            mCollectionProtection = bundle.getInt("CollectionProtectionStatus");
            mBundle.putInt("menuType", menuType);
        }

        String collectionTitle = mCollectionName;
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon collection title:" + collectionTitle);
        mActionBar.setTitle(collectionTitle);
        mActionBarTitleLinkedList.add(collectionTitle);
        CollectionInsideFragment collectionInsideFragment = new CollectionInsideFragment();
        switchContentStack(collectionInsideFragment, COLLECTION_INSIDE_TAG);
        addFragmentToMainContainer(collectionInsideFragment, true);
    }

    /**
     * If all four maps are null, the stored maps are cleared. Otherwise only the non-null maps
     * replace stored ones, so a page can update one filter kind without losing the others.
     */
    @Override
    public void setFilterDataList(Map<Integer, VSFilterEntry> genreMap, Map<Integer, VSFilterEntry> yearMap, Map<Integer, VSFilterEntry> directorMap, Map<Integer, VSFilterEntry> actorMap) {
        if (genreMap == null && yearMap == null && directorMap == null && actorMap == null) {
            resetFilterMaps();
        } else {
            if (genreMap != null) {
                mGenreMap = genreMap;
            }
            if (yearMap != null) {
                mYearMap = yearMap;
            }
            if (directorMap != null) {
                mDirectorMap = directorMap;
            }
            if (actorMap != null) {
                mActorMap = actorMap;
            }
        }
    }

    private void resetFilterMaps() {
        mGenreMap = null;
        mYearMap = null;
        mDirectorMap = null;
        mActorMap = null;
    }

    /**
     * Types 1 to 4 select genre, year, director and actor; any other type returns null.
     */
    @Override
    public Map<Integer, VSFilterEntry> getFilterDataList(int type) {
        Map<Integer, VSFilterEntry> filterMap = null;
        switch (type) {
            case 1: // genre
                filterMap = mGenreMap;
                break;
            case 2: // year
                filterMap = mYearMap;
                break;
            case 3: // director
                filterMap = mDirectorMap;
                break;
            case 4: // actor
                filterMap = mActorMap;
                break;
        }
        return filterMap;
    }

    /**
     * Opens the filter page for a classification, with the session in a new bundle. It replaces
     * the container page and pushes the filter title.
     */
    @Override
    public void onFilter(int classificationType) {
        setTitleStack(getResources().getString(R.string.movie_tvshow_filter_menu));
        mBundle = new Bundle();
        mBundle.putParcelable("SESSION", mSession);
        mBundle.putInt("CLASSIFICATION_TYPE", classificationType);
        FilterMainFragment filterFragment = new FilterMainFragment();
        switchContentStack(filterFragment, "");
        replaceFragmentToMainContainer(filterFragment, true);
    }

    /**
     * Opens the sorting page with the stored sort list. Leaving it after a confirmed sort
     * refreshes the page underneath in onBackPressed.
     */
    @Override
    public void enterSorting() {
        setTitleStack(getResources().getString(R.string.sorting));
        mBundle = new Bundle();
        mBundle.putParcelable("SESSION", mSession);
        mBundle.putStringArray("SORTINGLIST", getSortingList());
        SortingFragment sortingFragment = new SortingFragment();
        switchContentStack(sortingFragment, "");
        addFragmentToMainContainer(sortingFragment, true);
    }

    @Override
    public void setSortingList(String[] sortList) {
        mSortingList = sortList;
    }

    @Override
    public String[] getSortingList() {
        return mSortingList;
    }

    @Override
    public void setIsSortingConfirm(boolean isConfirm) {
        mIsSortingConfirm = isConfirm;
    }

    /**
     * Opens advanced search results, in list view when the display mode is thumbnail (1) and in
     * grid view otherwise.
     */
    @Override
    public void enterAdvancedSearchResult(Object object) {
        setTitleStack(getResources().getString(R.string.advance_search));
        VideoGridListFragment videoGridListFragment = null;
        if (CommonResource.NOW_DISPLAY_MODE == THUMBNAIL_FRAGMENT_MODE) {
            videoGridListFragment = new VideoGridListFragment(menuType, VideoGridListFragment.ViewMode.LISTVIEW, (VSAdvancedSearchEntry) object);
        } else {
            videoGridListFragment = new VideoGridListFragment(menuType, VideoGridListFragment.ViewMode.GRIDVIEW, (VSAdvancedSearchEntry) object);

        }
        switchContentStack(videoGridListFragment, "");
        addFragmentToMainContainer(videoGridListFragment, true);
    }



    /**
     * Starts playback of vEntry or the current now-playing selection. With a cast session, output
     * mode is set to 1. Otherwise a TAS device tries the platform gallery's movie activity and
     * returns if it finds one. Next, the mini player receives the content: actionType 2 as local
     * media, and 1, 3, 5 and 6 as server media. Other action types start nothing.
     */
    @Override
    public void onVideoPlayback(Activity activity, VideoEntry vEntry, VideoInfo vInfo, Bundle bundle, int actionType, int playbackPosition) {

        mVideoPlayList = VideoPlayBackUtil.getNowPlayingList();
        mVideoSelectedIndex = VideoPlayBackUtil.getNowPlayingSelectIndex();
        if (mCastManager.isApplicationConnected() ) {
            MultiZoneManager.getInstance().setRenderDeviceOutputMode(1);
        } else {
            try {
                // TAS devices play through the built-in gallery player
                if (QCL_BoxServerUtil.isTASDevice()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("*/*");
                    List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
                    VideoEntry currentEntry = (null == vEntry) ? mVideoPlayList.get(mVideoSelectedIndex) : vEntry;
                    if (null != currentEntry) {
                        String mimeType = currentEntry.getMime();
                        if(null == mimeType || mimeType.isEmpty()) {
                            mimeType = "video/*";
                        }
                        // Type 1 plays vInfo's media URL, the other types the entry's play URL.
                        // For an http URL with TV remote set to auto, the stream is swapped for a
                        // local transfer path, built from the real file path when there is one.
                        Uri uri = (actionType == 1) ? Uri.parse(vInfo.getMediaURL()) : Uri.parse(currentEntry.getPlayUrl());
                        if(actionType == 1) {
                            if (vInfo.getMediaURL().startsWith("http") && selServer.isTVRemoteByAuto()) {
                                if (!vInfo.getFileRealPath().equals("")) {
                                    uri = Uri.parse(QCL_BoxServerUtil.getTasLocalRealTransferPath(selServer, vInfo.getFileRealPath(), true));
                                    DebugLog.log("VideoTasPath real:"+ uri.toString());
                                }
                                else {
                                    uri = QCL_BoxServerUtil.getTasLocalTransferUri(selServer, vInfo.getFilePath());
                                    DebugLog.log("VideoTasPath prefix:"+ uri.toString());
                                }
                            }
                        }

                        if (null == uri && null != vInfo) {
                            uri = Uri.parse(vInfo.getMediaURL());
                        }
                        // Only an activity from the gallery3d package is used, and starting it
                        // returns before the mini player is touched. Exceptions are logged, and
                        // playback falls through to the mini player.
                        if (!infos.isEmpty()) {
                            for (ResolveInfo info : infos) {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                                String packageName = info.activityInfo.packageName;
                                if (packageName.toLowerCase().contains("com.android.gallery3d")) {
                                    mIntent.setDataAndType(uri, mimeType);
                                    mIntent.setPackage("com.android.gallery3d");
                                    mIntent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                                    mIntent.setAction(Intent.ACTION_MAIN);
                                    startActivity(mIntent);
                                    return;
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        DebugLog.log("[QNAP]---onVideoPlayback mMiniPlayerFragment.setMediaContent");
        // Type 6 first disconnects the cast session and resets output to mode 0, then continues as
        // type 1.
        if (actionType == 2) {
            mMiniPlayerFragment.setLocalMediaContent(mVideoPlayList, mVideoSelectedIndex,
                    null, selServer, bundle, actionType, playbackPosition);
        } else if (actionType == 1 || actionType == 3 || actionType == 5 || actionType == 6) {
            if (actionType == 6)  {
                mCastManager.disconnect();
                mMultiZoneManager.setRenderDeviceOutputMode(0);
                actionType = 1;
            }

            mMiniPlayerFragment.setMediaContent(mVideoPlayList, mVideoSelectedIndex,
            vInfo, mSession, selServer, bundle, actionType, playbackPosition);
        }
    }

    @Override
    public void onMiniPlayerDataRefresh(ArrayList<VideoEntry> data) {
        DebugLog.log("[QNAP]---onMiniPlayerDataRefresh");
    }

    /**
     * Refreshes the list page under the current one after a detail edit, when that page is a
     * VideoGridListFragment.
     */
    public void afterUpdateDetail() {
        if(mPreviousFragment != null) {
            if(mPreviousFragment instanceof VideoGridListFragment) {
                VideoGridListFragment details = (VideoGridListFragment) mPreviousFragment;
                details.afterUpdateDetail();
            }
        }
    }

    /**
     * Enters a subfolder by adding a new FolderViewFragment on top; switchContent leaves
     * mPreviousFragment unchanged.
     */
    @Override
    public void onEnterFolder() {
        FolderViewFragment folderFragment = new FolderViewFragment(true);
        switchContent(folderFragment);
        addFragmentToMainContainer(folderFragment, true);
    }

    /**
     * Goes up posistion folder levels, popping the child back stack and mTraceFragmentList
     * together. Example: with 3 entries and posistion 3, every level is popped and home-as-up is
     * turned off. Zero or negative values do nothing.
     */
    @Override
    public void onJumpToSelectFolder(int posistion) {
        int count = getBackStackEntryCountFromParentFragment(mMainFrameFragment);
        if ((mMainFrameFragment != null) && (posistion > 0)) {
            for (int i = 0; i < posistion; ++i) {
                popFragmentBackStackFromParentFragment(mMainFrameFragment);
                checkFragmentBackStack(false);
            }

            if (posistion == count) {
                mMainFrameFragment.setActionBarDisplayHomeAsUpEnabled(false);
            }
        }

    }

    public void enableSystemDimmedMode(boolean enable, boolean isAnimate) {
        enableSystemBarDimmedMode(enable, isAnimate);
    }

    public void lockLeftSlideMenu(boolean isLock) {
        lockLeftDrawerClosed(isLock);
    }

    /**
     * Shows or hides the tab strip when one has been set.
     */
    public void enableTabLayout(boolean show) {
        if (tabs != null) {
            if (show) {
                tabs.setVisibility(View.VISIBLE);
            } else {
                tabs.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setClassificationList(ArrayList<VSClassificationEntry> classificationList) {
        mClassificationList = classificationList;
    }

    /**
     * Sends a detail page action to the list it came from. With VS5 that list is
     * mPreviousFragment, because the detail page is current; without VS5 it is the visible
     * container fragment. Container fragments (search, text search, collection, TV show) pass the
     * action to their current child or tab.
     */
    @Override
    public void detailFileAction(int type) {
        Fragment fragment = null;
        if (CommonResource.IS_SUPPPORT_VS5) {
            fragment = mPreviousFragment;
        } else {
            fragment = getVisibleFragmentFromMainContainer();
        }
        if (fragment instanceof TimelineViewFragment) {
            TimelineViewFragment details = (TimelineViewFragment) fragment;
            details.detailClickAction(type);
        } else if (fragment instanceof VideoGridListFragment) {
            VideoGridListFragment details = (VideoGridListFragment) fragment;
            details.detailClickAction(type);
        } else if (fragment instanceof FolderViewFragment) {
            FolderViewFragment details = (FolderViewFragment) fragment;
            details.detailClickAction(type);
        } else if (fragment instanceof SearchFragment) {
            Fragment childFragment = ((SearchFragment) fragment).getCurrentChildFragment();
            if (childFragment instanceof TimelineViewFragment) {
                TimelineViewFragment details = (TimelineViewFragment) childFragment;
                details.detailClickAction(type);
            } else if (childFragment instanceof VideoGridListFragment) {
                VideoGridListFragment details = (VideoGridListFragment) childFragment;
                details.detailClickAction(type);
            } else if (childFragment instanceof FolderViewFragment) {
                FolderViewFragment details = (FolderViewFragment) childFragment;
                details.detailClickAction(type);
            }
        } else if (fragment instanceof TextSearchResultFragment) {
            Fragment childFragment = ((TextSearchResultFragment) fragment).getCurrentChildFragment();
            if (childFragment instanceof TimelineViewFragment) {
                TimelineViewFragment details = (TimelineViewFragment) childFragment;
                details.detailClickAction(type);
            } else if (childFragment instanceof VideoGridListFragment) {
                VideoGridListFragment details = (VideoGridListFragment) childFragment;
                details.detailClickAction(type);
            } else if (childFragment instanceof FolderViewFragment) {
                FolderViewFragment details = (FolderViewFragment) childFragment;
                details.detailClickAction(type);
            }
        } else if (fragment instanceof CollectionInsideFragment) {
            Fragment childFragment = ((CollectionInsideFragment) fragment).getCurrentChildFragment();
            if (childFragment instanceof TimelineViewFragment) {
                TimelineViewFragment details = (TimelineViewFragment) childFragment;
                details.detailClickAction(type);
            } else if (childFragment instanceof VideoGridListFragment) {
                VideoGridListFragment details = (VideoGridListFragment) childFragment;
                details.detailClickAction(type);
            }
        } else if (fragment instanceof TVshowVideoGridListFragment) {
            Fragment childFragment = ((TVshowVideoGridListFragment) fragment).getTabPageCurrentFragment();
            if (childFragment instanceof VideoGridListFragment) {
                VideoGridListFragment details = (VideoGridListFragment) childFragment;
                details.detailClickAction(type);
            }
        }
    }

    /**
     * Opens video details. With VS5, a FileDetailInfoFragmentVS5 is pushed with an empty title,
     * and bundle flags choose its sections. A TV show context (mode 52 or sub type 2, outside the
     * TV show list, not from advanced search) gets the intro list only. Other non-movie contexts
     * outside the TV show list, and anything from advanced search, get the info list only. Movies
     * and TV show lists get both. Without VS5, details open in the right drawer.
     */
    @Override
    public void onDisplayVideoDetailInfo(Bundle bundle) {
        boolean hasEditAuthority = false;
        DebugLog.log("[QNAP]---onDisplayVideoDetailInfo()");
        VideoEntry vEntry = null;
        TVshowEntry tvEntry = null;
        hasEditAuthority = bundle.getBoolean("HAS_EDIT_AUTHORITY");
        vEntry = (VideoEntry) bundle.getSerializable("VIDEO");
        tvEntry = (TVshowEntry) bundle.getSerializable("TV_SHOW");
        if (CommonResource.IS_SUPPPORT_VS5) {
            mActionBar.setTitle("");
            mActionBarTitleLinkedList.add("");
            mBundle = new Bundle();
            mBundle.putSerializable("VIDEO", vEntry);
            mBundle.putSerializable("TV_SHOW", tvEntry);
            mBundle.putBoolean("HAS_EDIT_AUTHORITY", hasEditAuthority);
            boolean isTVshow;
            if (CommonResource.CURRENT_OPERACTION_MODE != 100 &&
                    (CommonResource.CURRENT_OPERACTION_MODE == 52 ||
                            CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")) && !(mPreviousFragment instanceof AdvancedSearchFragment)) {
                mBundle.putBoolean("HAS_INTRO_LIST", true);
                mBundle.putBoolean("HAS_INFO_LIST", false);
                isTVshow = true;
            } else if ((CommonResource.CURRENT_OPERACTION_MODE != 51 &&
                    !CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("1") &&
                    CommonResource.CURRENT_OPERACTION_MODE != 100) || mPreviousFragment instanceof AdvancedSearchFragment) {
                mBundle.putBoolean("HAS_INTRO_LIST", false);
                mBundle.putBoolean("HAS_INFO_LIST", true);
                isTVshow = false;
            } else {
                mBundle.putBoolean("HAS_INTRO_LIST", true);
                mBundle.putBoolean("HAS_INFO_LIST", true);
                isTVshow = false;
            }
            mBundle.putBoolean("IS_TV_SHOW", isTVshow);
            mBundle.putParcelable("SESSION", mSession);

            if (mCurrentFragment instanceof TVshowVideoGridListFragment) {
                if (((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment() != null) {
                    mTabPageCurrentFragment = ((TVshowVideoGridListFragment) mCurrentFragment).getTabPageCurrentFragment();
                }
            }

            FileDetailInfoFragmentVS5 fileDetailFragment = new FileDetailInfoFragmentVS5();
            switchContentStack(fileDetailFragment, "");
            if (CommonResource.getCurrentOperationMode() == 3) {
                addFragmentToMainContainer(fileDetailFragment, true);
            } else {
                addFragmentToMainContainer(fileDetailFragment, true);
            }
        } else {
            FileDetailInfoFragment videoDetail = new FileDetailInfoFragment(selServer, mSession, vEntry, hasEditAuthority);
            replaceFragmentToRightDrawer(videoDetail);
            openRightDrawer(true);
        }
    }

    /**
     * Opens the edit activity for a single video, together with the classification list. Request
     * code 0 has no case in onActivityResult, so only the current fragment sees the result.
     */
    @Override
    public void editDetailFileAction(VideoEntry vEntry, boolean hasAuthority) {
        ArrayList<VideoEntry> list = new ArrayList<VideoEntry>();
        list.add(vEntry);
        Intent intent = new Intent();
        intent.setClass(this, FileDetailInfoEditActivity.class);
        mBundle = new Bundle();
        mBundle.putParcelable("server", selServer);
        mBundle.putParcelableArrayList("CLASSIFICATION_LIST", mClassificationList);
        mBundle.putSerializable("VIDEO", list);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onAskToRefreshSlideMenuContent(){

    }

    @Override
    public void onItemSelected(int position){

    }

    @Override
    public void onGetNextPage() {

    }

    @Override
    public void onNextPageStart() {

    }

    @Override
    public void onDeleteComplete() {

    }

    @Override
    public void onNextPageComplete() {

    }

    /**
     * Upload requests from fragments open the bottom sheet form of the upload menu.
     */
    @Override
    public void uploadVideoItem() {
        showUploadOptionMenu();
    }

    @Override
    public void onAddCollectionFinish(Message msg) {

    }

    /**
     * Collapses only an expanded player; a mini or closed player is left alone.
     */
    @Override
    public void onPlayerMinimized() {
        DebugLog.log("[QNAP]---onPlayerMinimized");
        if (mMiniPlayerFragment != null && mMiniPlayerFragment.isExpand()) {
            changeMiniPlayerSize(1);
        }
    }

    @Override
    public void onPlayerFullScreen() {
        DebugLog.log("[QNAP]---onPlayerFullScreen");
        changeMiniPlayerSize(PLAYER_FULLSCREEN);
    }

    /**
     * Closes by way of mini first, like closeMiniPlayer.
     */
    @Override
    public void onPlayerClosed() {
        changeMiniPlayerSize(1);
        changeMiniPlayerSize(0);
    }

    /**
     * Queues downloads when Utils.checkDownloadStatus allows it. Each VideoEntry becomes a
     * TransferVideoItem aimed at the download folder and is added with the current folder path;
     * then the service starts and the download center opens. Nothing happens when the check fails
     * or the download service is still missing.
     */
    @Override
    public void downloadVideoItem(ArrayList<VideoEntry> videoList) {
        DebugLog.log("[QNAP]---MainVideoActivityWithCommon downloadVideoItem()");
        if (Utils.checkDownloadStatus(this, true)) {
            checkServiceStatus();
            CommonResource.getNotificationManager(this);
            if (mDownloadService != null) {
                Intent videoServiceIntent = new Intent(MainVideoActivityWithCommon.this, DownloadService.class);
                for (int i = 0; i < videoList.size(); i++) {
                    VideoEntry vEntry = videoList.get(i);
                    TransferVideoItem item = Utils.toFileItem(vEntry);
                    String localPath = Utils.getDownloadFolder(MainVideoActivityWithCommon.this);
                    DebugLog.log("[QNAP]---MainVideoActivityWithCommon downloadVideoItem() localPath:" + localPath);
                    item.setDownloadDestPath(localPath);
                    mDownloadService.addDownloadItem(selServer, item, CommonResource.getCurrentFolderPath(), true);
                }

                startService(videoServiceIntent);
                Intent transferCenterIntent = new Intent(MainVideoActivityWithCommon.this, DownloadCenter.class);
                transferCenterIntent.putExtra("server", selServer);
                startActivity(transferCenterIntent);
            }
        }
    }

    @Override
    protected boolean defaultOnRightDrawerLocked() {
        return true;
    }

    /**
     * Sets the output device icon for outputMode on the kept menu; if no menu has been prepared
     * yet, nothing changes.
     */
    private void outputModeIconChange(int outputMode) {
        if (mMenu != null) {
            MenuItem item = mMenu.findItem(R.id.action_select_output_device);
            if (item != null) {
                MultiZoneUtil.menuItemIconChange(item, outputMode, true);
            }
        }
    }

    private void updateActionbarIcon() {
        DebugLog.log("[QNAP]---updateActionbarIcon()");
        supportInvalidateOptionsMenu();
    }

    /**
     * Gets the shared manager bound to multiZoneResultHandler and resets output to mode 0. The
     * output device menu is allowed only when compareNASFWversion of "2.3.0" against the station's
     * version returns 0 or more, the device is not TAS, and SystemConfig.ENABLE_MULTIZONE is set.
     * SUPPORT_MULTI_ZONE mirrors that decision.
     */
    private void initMultiZoneManager() {
        mMultiZoneManager = MultiZoneManager.getInstance(this, multiZoneResultHandler);
        mMultiZoneManager.setRenderDeviceOutputMode(0);

        if (mVideoStationAPI != null &&
                QCL_FirmwareParserUtil.compareNASFWversion("2.3.0", mVideoStationAPI.getAppVersion()) >= 0 &&
                !QCL_BoxServerUtil.isTASDevice() &&
                SystemConfig.ENABLE_MULTIZONE) {
            SystemConfig.SUPPORT_MULTI_ZONE = true;
            mMultiZoneManager.setCanShowDeviceOutputMenu(true);
        } else {
            SystemConfig.SUPPORT_MULTI_ZONE = false;
            mMultiZoneManager.setCanShowDeviceOutputMenu(false);
        }


    }

    /**
     * With a connected cast session, the output picker is hidden and output mode 1 is selected.
     * When a sync is needed, the remote queue is loaded into the player.
     */
    private void checkChromecastPlaylist() {
        if (mCastManager.isApplicationConnected()) {
            mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            mMultiZoneManager.setRenderDeviceOutputMode(1);
            if (mCastManager.isNeedSyncRemoteQueue(selServer.getCuid(), selServer.getMAC0(),
                    selServer.getUsername(), QCA_AnalyticsHelper.getEncodeAndroidId(this))) {
                mCastManager.startSyncPlaylist(new CastSyncRemoteQueueCallback() {
                    @Override
                    public void onSyncResult(ArrayList<JSONObject> syncDataList) {
                        castPlaylistToMiniPlayer(syncDataList);
                    }
                });
            }
        }
    }

    /**
     * Converts synced queue items to VideoEntry objects, skipping any that fail. A local first
     * item starts PlayListVideoPlayer, but only when the cast notification was tapped. Otherwise,
     * if the cast's now-playing index lies inside the list, playback state is handed to
     * VideoPlayBackUtil and streaming starts with process type 5. Example: 4 items and index 2
     * stream the third item.
     */
    private void castPlaylistToMiniPlayer(ArrayList<JSONObject> syncDataList) {
        ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
        for (JSONObject jsnoObj : syncDataList) {
            try {
                VideoEntry videoEntry = Utils.convertJsonToVideo(jsnoObj);
                videoList.add(videoEntry);
                DebugLog.log("[QNAP]---=============================================================");
                DebugLog.log("[QNAP]---onSyncResult title:" + videoEntry.getPictureTitle());
                DebugLog.log("[QNAP]---onSyncResult media id:" + videoEntry.getMediaId());
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        //change player
        if (videoList.size() > 0) {
            int nowPlayingIndex = mCastManager.getNowPlayingCastItemIndex();
            if (videoList.get(0).isLocalFile()) {
                if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION) {
                    PlayListVideoPlayer.setVideoInfo(videoList, nowPlayingIndex, mSession, null);
                    Intent intent = new Intent();
                    intent.putExtra("fromChromecastNotification", true);
                    intent.setClass(this, PlayListVideoPlayer.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            } else {
                DebugLog.log("[QNAP]---onSyncResult now playing index:" + nowPlayingIndex);
                DebugLog.log("[QNAP]---onSyncResult now playing size:" + videoList.size());
                if (videoList.size() > 0 && nowPlayingIndex < videoList.size()) {
                    // A collection page supplies the callback of its current child page, and other
                    // BaseFragment pages supply their own. Otherwise this activity receives the
                    // playback callbacks.
                    if (mCurrentFragment instanceof CollectionInsideFragment) {
                        VideoPlayBackUtil.setFragmentCallback(((BaseFragment) ((CollectionInsideFragment) mCurrentFragment).getCurrentChildFragment()).getFragmentCallBack());
                    }
                    else if(mCurrentFragment instanceof BaseFragment)
                    {
                        VideoPlayBackUtil.setFragmentCallback(((BaseFragment) mCurrentFragment).getFragmentCallBack());
                    } else {
                        VideoPlayBackUtil.setFragmentCallback(this);
                    }
                    VideoPlayBackUtil.setOutputMode(mMultiZoneManager.getRenderDeviceOutputMode());
                    VideoPlayBackUtil.setNowPlayingList(videoList);
                    VideoPlayBackUtil.setNowPlayingSelectIndex(nowPlayingIndex);

                    VideoPlayBackUtil.startOnlineVideoStreamingProcess(MainVideoActivityWithCommon.this, mSession, videoList.get(nowPlayingIndex), 5);
                }
            }
        }
    }

    /**
     * Checks for a cast session whenever the window attaches.
     */
    @Override
    public void onAttachedToWindow() {
        checkChromecastPlaylist();
    }

    @Override
    protected void onDrawerOpened(int drawerType, boolean isOpened){

    }
}
