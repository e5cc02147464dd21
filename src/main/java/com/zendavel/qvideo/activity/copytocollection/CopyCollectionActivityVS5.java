package com.zendavel.qvideo.activity.copytocollection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.addcollection.CollectionAddActivity;
import com.zendavel.qvideo.adapter.VideoBaseAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.collection.VideoCollectionFragment;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.widget.PullToRefreshView;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_GridListView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CopyCollectionActivityVS5 extends BaseActivity {

    /**
     * Static, so every instance shares these lists, and they must be filled before the activity
     * starts. The setters clear both lists before filling one, so at most one of them holds
     * entries after any setter call.
     */
    private static ArrayList<VideoEntry> mSelectVideoList = new ArrayList<VideoEntry>();
    private static ArrayList<TVshowEntry> mSelectTVshowList = new ArrayList<TVshowEntry>();
    /**
     * Its only effect is to set loadingMore when a list scrolls to its bottom while fewer
     * collections are loaded than videoCount reports.
     */
    protected ImageLoaderViewOnScrollEvent loaderViewlistener = new ImageLoaderViewOnScrollEvent();
    private SwipeRefreshLayout mRefreshLayout;
    private PullToRefreshView pullToRefreshViewForListView;
    /**
     * mCurrentGetCollectionList holds the unfiltered page from the latest fetch and is replaced on
     * each load. mAllVideoCollectionList builds up the editable entries over all pages and is also
     * the lock that serialises LoadCollectionFile runs.
     */
    protected ArrayList<VideoCollectionEntry> mCurrentGetCollectionList = new ArrayList<VideoCollectionEntry>();
    protected ArrayList<VideoCollectionEntry> mAllVideoCollectionList = new ArrayList<VideoCollectionEntry>();
    private ListView mListVideo;
    private TextView numberofFiles;
    /**
     * Total number of collections on the server, fetched only with page 1. It stays -1 until then,
     * which keeps the counter text empty and blocks OnDataEndReached from asking for another page.
     */
    private int videoCount = -1;
    /**
     * Number of the page last requested. It is 0 before any load and is set to 1 by every fresh
     * load.
     */
    private int currentPage = 0;
    /**
     * Set by refresh and cleared by mHandlerUI once the reload has been shown.
     */
    private boolean needRefresh = false;
    /**
     * Set by the scroll listener and cleared by handlerUpdateMoreData once a further page has been
     * shown.
     */
    private boolean loadingMore = false;
    /**
     * One display config is shared by every grid row added in LoadCollectionFile.
     */
    private QBU_DisplayConfig mDisplayConfig = new QBU_DisplayConfig(false, false);

    private RelativeLayout progressLayoutAll = null;
    private RelativeLayout nofileLayoutAll = null;
    private QBU_GridListView mVideoGridListView = null;

    /**
     * The task references are kept so onDestroy can cancel the create task while it is still
     * running.
     */
    private AsyncTask<String, ?, ?> mCreateCollectionAsyncTask = null;
    private AsyncTask<String, ?, ?> mCopyToCollectionAsyncTask = null;

    /**
     * A pull-to-refresh starts a full reload from page 1. mHandlerUI hides the spinner when that
     * reload reports back.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRefreshLayout.setRefreshing(true);
            refresh(false);
        }
    };

    /**
     * No items are staged here: both static lists are emptied, so tapping a collection sends its
     * id and title back as the result instead of copying anything.
     */
    public static Intent createIntent(Context packageContext, QCL_Server server) {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.setClass(packageContext, CopyCollectionActivityVS5.class);
        mSelectTVshowList.clear();
        mSelectVideoList.clear();
        return intent;
    }

    /**
     * Only the server travels in the intent. The selected videos go through the static list, so
     * this must run before the activity starts.
     */
    public static Intent createIntent(Context packageContext, QCL_Server server, ArrayList<VideoEntry> selectVideoList) {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.setClass(packageContext, CopyCollectionActivityVS5.class);

        setFileList(selectVideoList);

        return intent;
    }

    /**
     * Same as the video variant, but it stages TV shows, which the copy dialog and
     * CopyToCollectionAsyncTask check first.
     */
    public static Intent createIntentTVshow(Context packageContext, QCL_Server server, ArrayList<TVshowEntry> selectVideoList) {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.setClass(packageContext, CopyCollectionActivityVS5.class);

        setTVshowList(selectVideoList);

        return intent;
    }

    /**
     * The TV show list is cleared as well, because the copy code checks it before the video list.
     * addAll copies the element references, so later changes to the caller's own list do not reach
     * the shared list.
     */
    public static void setFileList(ArrayList<VideoEntry> selectVideoList) {
        mSelectTVshowList.clear();
        mSelectVideoList.clear();
        mSelectVideoList.addAll(selectVideoList);
    }

    /**
     * The video list is cleared first for the same reason: only one kind of item is ever staged.
     */
    public static void setTVshowList(ArrayList<TVshowEntry> selectVideoList) {
        mSelectVideoList.clear();
        mSelectTVshowList.clear();
        mSelectTVshowList.addAll(selectVideoList);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.copy_to_collection);
        }
        initLayout();

        mProcessThread = new Thread(new LoadCollectionFile(true));
        mProcessThread.start();

        return true;
    }

    @Override
    protected boolean initControl() {
        super.initControl();

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mVideoGridListView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mVideoGridListView.setColumnCount(com.zendavel.qvideo.util.Constants.GRID_ROW_NUMBER_PORTRAIT);
            } else {
                mVideoGridListView.setColumnCount(com.zendavel.qvideo.util.Constants.GRID_ROW_NUMBER_LANDSCAPE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.copy_collection_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.create_collection) {
            doCreateCollection();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCreateCollectionAsyncTask != null && !mCreateCollectionAsyncTask.isCancelled()) {
            mCreateCollectionAsyncTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (QBW_SessionManager.getSingletonObject().isInited() == false) {
            setResult(RESULT_CANCELED);
            finish();
        }
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }

    /**
     * Wires up the empty-state layout, the grid's click, image-loading and end-of-data listeners,
     * and the counter. It finishes by showing the progress dialog, which mHandlerUI dismisses
     * after the first load.
     */
    private void initLayout() {
        // VideoGridHolder reads this shared static for its "N videos" label, so it has to be set
        // before any row is bound.
        VideoCollectionFragment.STR_COLLECTION_COUNT = getResources().getString(R.string.str_videos);
        currentPage = 0;
        DebugLog.log("[QNAP]---CopyCollectionActivityVS5 initLayout()");

        // The layout's upload button is reused as a create-collection button with a save label. It
        // appears only when the empty-state layout exists.
        nofileLayoutAll = (RelativeLayout) findViewById(R.id.noFileLayoutAll);
        if (nofileLayoutAll != null) {
            (findViewById(R.id.uploadButton)).setVisibility(View.VISIBLE);
            TextView noItemTextView = (TextView) findViewById(R.id.NoSuchTypeofFileTextView);
            if (noItemTextView != null) {
                noItemTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_empty_nocollection, 0, 0);
                noItemTextView.setText(R.string.no_collection_you_may_create_new);
            }
            Button uploadButton = (Button) findViewById(R.id.uploadButton);
            if (uploadButton != null) {
                uploadButton.setText(R.string.str_save);
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCreateCollection();
                    }
                });
            }
        }

        mVideoGridListView = (QBU_GridListView) findViewById(R.id.qbu_flgv_recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Unlike the grid, the refresh layout is used without a null check, so the content layout
        // must contain R.id.refresh_layout.
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        if (mVideoGridListView != null) {
            mVideoGridListView.prepare();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVideoGridListView.setColumnCount(com.zendavel.qvideo.util.Constants.GRID_ROW_NUMBER_LANDSCAPE);
            } else {
                mVideoGridListView.setColumnCount(CommonResource.getGridViewColumns(false));
            }
            // View type 0 binds each row with the fragment_grid_collection layout and
            // VideoGridHolder.
            mVideoGridListView.registerCustomViewType(0, R.layout.fragment_grid_collection, VideoGridHolder.class);
            mVideoGridListView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object obj) {
                    // An empty owner or protection string counts as 0, and any other value must
                    // parse as an integer. For example, owner "" and protection "" give 0 and 0,
                    // and protection 0 grants access without a dialog.
                    VideoCollectionEntry tvshowCollectionEntry = (VideoCollectionEntry) obj;

                    int collectionUsrId = 0;
                    int collectionProtectStatus = 0;
                    if (!tvshowCollectionEntry.getOwner().equals("")) {
                        collectionUsrId = Integer.parseInt(tvshowCollectionEntry.getOwner());
                    }
                    if (!tvshowCollectionEntry.getProtectionStatus().equals("")) {
                        collectionProtectStatus = Integer.parseInt(tvshowCollectionEntry.getProtectionStatus());
                    }
                    // Passing true shows the no-permission dialog when the check fails, and the
                    // tap then does nothing more.
                    if (checkVideoItemEditAuthority(mSession.isAdmin(), collectionProtectStatus, collectionUsrId, true)) {
                        // Nothing selected: return the chosen collection to the caller
                        if (CopyCollectionActivityVS5.mSelectTVshowList.size() == 0 && CopyCollectionActivityVS5.mSelectVideoList.size() == 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("collectionId", tvshowCollectionEntry.getCollecionId());
                            bundle.putString("collectionTitle", tvshowCollectionEntry.getCollectionTitle());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Items are staged, so the user confirms the copy into this collection
                            // first.
                            createCopyCollectionDialog(tvshowCollectionEntry);
                        }
                    }
                }
            });
            mVideoGridListView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                @Override
                public void onImageLoadingRequest(int position, ImageView imageView, Object obj) {
                    // The server is set on the static loader before each request. The collection
                    // cover is loaded, with the empty-collection icon as the fallback, and the
                    // title and modified date are passed along with it.
                    VideoImageLoader.setServer(selServer);
                    VideoCollectionEntry entry = (VideoCollectionEntry) obj;
                    VideoImageLoader.imageLoaderSet(null, mSession, entry.getCollectionCover(), imageView, null, null, R.drawable.icon_empty_collecion, entry.getCollectionTitle(), String.valueOf(entry.getDateModified()), false);

                }
            });
            mVideoGridListView.setOnDataEndReachedListener(new QBU_RecycleView.OnDataEndReachedListener() {
                @Override
                public void OnDataEndReached(int curentPosition) {
                    // Another page is requested only once videoCount is known and the reported
                    // position is below it. The progress dialog shown here is dismissed by
                    // handlerUpdateMoreData.
                    if (curentPosition < videoCount) {
                        CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, true, null);
                        startLoadData(false);
                    }
                }
            });
        }

        numberofFiles = (TextView) findViewById(R.id.videoCountInfo);
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.INVISIBLE);
        // This dialog stays up until the first LoadCollectionFile run reaches mHandlerUI.
        CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, true, null);
    }

    /**
     * Request code 1 is the only code that onActivityResult acts on.
     */
    private void doCreateCollection() {
        Intent intent = new Intent();
        intent.setClass(this, CollectionAddActivity.class);
        intent.putExtra("server", selServer);
        intent.setAction("addcollectionmanually");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refresh(true);
        }
    }

    /**
     * Resets paging, marks the reload for mHandlerUI and hides the counter before starting a fresh
     * loader. Interrupting the running thread does not end its synchronized block, so the new
     * loader waits for the lock and then clears and refills the lists.
     */
    private void refresh(boolean showingDialog) {
        DebugLog.log("[QNAP]---VideoCollectionFragment refresh");
        supportInvalidateOptionsMenu();
        currentPage = 0;
        needRefresh = true;
        if (numberofFiles != null)
            numberofFiles.setVisibility(View.INVISIBLE);

        if (mProcessThread != null) {
            mProcessThread.interrupt();
        }
        startLoadData(true);

    }

    /**
     * Protection 0 always grants access with no dialog. Otherwise access is granted to an admin or
     * to the user whose server ID equals the owner ID. Example: with protection 1, isAdmin false
     * and user ID "7", owner 7 is allowed, while owner 3 is refused and shows the dialog when
     * showNoPermissionDlg is true.
     */
    private boolean checkVideoItemEditAuthority(boolean isAdmin, int protectStatus, int collectionUsrId, boolean showNoPermissionDlg) {
        boolean result = true;

        if (protectStatus == 0)
            return result;

        int mUsrID = 0;
        if (mSession != null) {
            // The server user ID must be numeric, or Integer.valueOf throws. Without a session,
            // mUsrID stays 0.
            mUsrID = Integer.valueOf(mSession.getServerUserID());
        }

        DebugLog.log("[QNAP]---mUsrID:" + mUsrID);
        DebugLog.log("[QNAP]---isAdmin:" + isAdmin);
        DebugLog.log("[QNAP]---collectionUsrId:" + collectionUsrId);

        if (mUsrID == collectionUsrId)
            isAdmin = true;

        DebugLog.log("[QNAP]---hasAuthority:" + isAdmin);

        if (!isAdmin && showNoPermissionDlg) {
            //Do not have the permission to copy to the specific collection
            //Show Dialog
            showNoPermissionDlg(R.string.str_collection_no_permission);
        }

        return isAdmin;
    }

    /**
     * The dialog cannot be cancelled by the back key or by an outside tap. Only its OK button
     * closes it.
     */
    private void showNoPermissionDlg(int stringResourceId) {
        new AlertDialog.Builder(this)
                .setMessage(stringResourceId)
                .setCancelable(false)
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Runs on the UI thread from mHandlerUI. When videoCount is positive the counter reads
     * loaded/total, for example 12 editable of 15 gives "12/15" followed by the collections label.
     * Otherwise the counter text is set empty.
     */
    private void showVideos() {
        DebugLog.log("[QNAP]---showVideos()");
        //Change the display mode and rebind the data
        mVideoGridListView.setDisPlayMode(0);
        int totalVideoCount = mAllVideoCollectionList.size();
        String videoCountString = "";
        if (videoCount > 0) {
            videoCountString = String.valueOf(totalVideoCount) + "/" + String.valueOf(videoCount) + " " + getString(R.string.str_collections);
        }

        numberofFiles.setText(videoCountString);
    }

    /**
     * Each call starts a new thread and overwrites mProcessThread. The lock inside
     * LoadCollectionFile makes overlapping loaders run one after another.
     */
    protected void startLoadData(boolean bRefresh) {
        mProcessThread = new Thread(new LoadCollectionFile(bRefresh));
        mProcessThread.start();
    }

    /**
     * newData true starts again from page 1 and clears both the accumulated list and the grid.
     * false fetches the next page and appends its editable entries.
     */
    private class LoadCollectionFile implements Runnable {
        public boolean newData = false;

        public LoadCollectionFile(boolean bNewData) {
            newData = bNewData;
        }

        @Override
        public void run() {
            // One loader at a time: a refresh or a further page started while another load still
            // runs waits for it, so the page counter and the lists never change under two threads.
            synchronized (mAllVideoCollectionList) {
                if (nofileLayoutAll != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nofileLayoutAll.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                // Paging example: a fresh load sets the page to 0, and the increment below makes
                // it 1. A later further-page load moves it from 1 to 2.
                if (newData)
                    currentPage = 0;

                if (currentPage < 0)
                    currentPage = 0;
                currentPage++;

                if (mCurrentGetCollectionList.size() > 0)
                    mCurrentGetCollectionList.clear();

                // The session is acquired again on every load, because the filter below reads its
                // admin flag and user ID.
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);

                if (mVideoStationAPI == null) {
                    mVideoStationAPI = new VideoStationAPI(CopyCollectionActivityVS5.this, selServer);
                }

                // Fills the shared videoData with one page of up to 10000 collections. A return
                // value of 0 means success. On any other value the page list stays as it was
                // cleared above, so nothing is appended.
                int nGetCollectionRet = mVideoStationAPI.getCollections(videoData, SystemConfig.VIDEO_COLLECTION_TYPE, SystemConfig.COLLECTION_SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, currentPage, 10000, selServer.isTVRemoteServer(), mCancelController);
                // The total count is fetched only with page 1. A further page keeps the earlier
                // total.
                if (currentPage == 1) {
                    videoCount = mVideoStationAPI.getCollectionCount(SystemConfig.VIDEO_COLLECTION_TYPE, "", mCancelController);
                }
                if (nGetCollectionRet == 0) {
                    mCurrentGetCollectionList = videoData.getAllCollectionList();
                }

                // The accumulated list is cleared here on the loader thread while the lock is
                // held, and the grid is cleared by a posted UI task that runs before the rows
                // posted below.
                if (newData) {
                    mAllVideoCollectionList.clear();
                    // The grid's rows are changed on the UI thread, which draws and scrolls them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoGridListView.clearList();
                        }
                    });
                }

                if (mCurrentGetCollectionList.size() > 0) {
                    for (int i = 0; i < mCurrentGetCollectionList.size(); i++) {
                        int collectionUsrId = 0;
                        int collectionProtectStatus = 0;
                        if (!mCurrentGetCollectionList.get(i).getOwner().equals("")) {
                            collectionUsrId = Integer.parseInt(mCurrentGetCollectionList.get(i).getOwner());
                        }
                        if (!mCurrentGetCollectionList.get(i).getProtectionStatus().equals("")) {
                            collectionProtectStatus = Integer.parseInt(mCurrentGetCollectionList.get(i).getProtectionStatus());
                        }
                        // Collections the user cannot edit are dropped silently, because false
                        // suppresses the dialog.
                        if (checkVideoItemEditAuthority(mSession.isAdmin(), collectionProtectStatus, collectionUsrId, false)) {
                            mAllVideoCollectionList.add(mCurrentGetCollectionList.get(i));
                        }
                    }
                    for (int i = 0; i < mAllVideoCollectionList.size(); ++i) {
                        final VideoCollectionEntry entry = mAllVideoCollectionList.get(i);
                        // Only rows added in this pass are posted to the grid. On a fresh load, or
                        // when the sizes match, every row is posted. Example without filtered-out
                        // entries: 20 earlier rows plus 10 new ones give i > 30 - 10 - 1 = 19, so
                        // indexes 20 to 29 are posted.
                        if(mAllVideoCollectionList.size() == mCurrentGetCollectionList.size() || i > (mAllVideoCollectionList.size() - mCurrentGetCollectionList.size() -1)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoGridListView.addItem(entry.getCollectionTitle(), entry.isSelect(), entry, mDisplayConfig);
                                }
                            });
                        }
                    }
                }
                DebugLog.log("[QNAP]---All videoCollectionCount size:" + videoCount);

                // A fresh load goes to mHandlerUI, which also dismisses the progress dialog and shows
                // the empty layout. A further page updates the grid and dismisses the load-more
                // progress dialog.
                if (newData)
                    mHandlerUI.sendEmptyMessage(0);
                else
                    handlerUpdateMoreData.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Grid row holder for one collection. The HD icon is always hidden for collections.
     */
    public static class VideoGridHolder extends QBU_GraphViewHolder {
        private ImageView mItemHDIcon = null;
        private TextView mExtraInfo = null;

        public VideoGridHolder(View itemView) {
            super(itemView);
            // mItemGraph is the base holder's image field, which the image-loading listener fills.
            mItemGraph = (ImageView) itemView.findViewById(R.id.qbu_base_item_graph);
            mItemHDIcon = (ImageView) itemView.findViewById(R.id.imgHdIcon);
            mExtraInfo = (TextView) itemView.findViewById(R.id.qbu_base_item_media_extra_info);
        }

        @Override
        public void extraDataBind(Object obj) {
            mItemHDIcon.setVisibility(View.GONE);
            VideoCollectionEntry entry = (VideoCollectionEntry) obj;
            // A collection with an id shows its video count with the shared label, for example "5"
            // followed by the videos label. A row without an id hides the extra text.
            if (entry.getCollecionId().isEmpty() == false) {
                mExtraInfo.setText(entry.getVideoCount() + " " + VideoCollectionFragment.STR_COLLECTION_COUNT);
            } else {
                mExtraInfo.setVisibility(View.GONE);
            }
        }
    }

    // refresh the list after a further page has been loaded
    private Handler handlerUpdateMoreData = new Handler() {
        // This handler is created while the activity is being built, so it runs on the main
        // thread. It dismisses the load-more progress dialog, clears loadingMore and redraws the
        // grid, whose rows the loader has already posted.
        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---handlerUpdateMoreData mCurrentGetCollectionList size:" + mCurrentGetCollectionList.size());

            int totalVideoCount = mAllVideoCollectionList.size();
            String videoCountString = "";
            if (videoCount > 0) {
                videoCountString = String.valueOf(totalVideoCount) + "/" + String.valueOf(videoCount) + " " + getString(R.string.str_videos);
            }
            CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, false, null);
            loadingMore = false;

            mVideoGridListView.notifyDataSetChanged();
        }
    };

    // refresh the list after a full (re)load
    private Handler mHandlerUI = new Handler() {
        // Runs on the main thread after a fresh load. It updates the counter, dismisses the
        // progress dialog, stops the pull-to-refresh spinner and redraws the grid.
        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---handleMessage");

            showVideos();

            CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, false, null);
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
            if (needRefresh) {
                needRefresh = false;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                String date = sdf.format(new Date(System.currentTimeMillis()));
            }

            mVideoGridListView.notifyDataSetChanged();

            // The empty state depends on the raw page, not on the filtered list. A server page
            // with only non-editable collections leaves the grid empty and the empty-state layout
            // hidden.
            if (mCurrentGetCollectionList.size() == 0 && nofileLayoutAll != null) {
                nofileLayoutAll.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * marks loading-more when the list view is scrolled to the bottom
     */
    protected class ImageLoaderViewOnScrollEvent implements
            AbsListView.OnScrollListener {

        public ImageLoaderViewOnScrollEvent() {

        }

        /**
         * The flag is raised once, when the last item is visible and more collections exist on the
         * server. Later scroll events return early until handlerUpdateMoreData clears it.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (mAllVideoCollectionList.size() < videoCount && firstVisibleItem + visibleItemCount == totalItemCount) {
                if (loadingMore)
                    return;
                else {
                    DebugLog.log("[QNAP]---[Frank]---onScroll call footerRefreshing");
                    loadingMore = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Caches the three views of a copy_list_adapter row so that getView looks them up only once
     * per inflated view.
     */
    static class ViewHolder {
        ImageView imgVideo = null;
        TextView txtTitle = null;
        TextView txtCount = null;
    }

    /**
     * List adapter over its own copy of the collection list. loadMoreList appends a further page
     * to that copy.
     */
    private class VideoCopyCollectionAdapter extends VideoBaseAdapter {

        protected ArrayList<VideoCollectionEntry> mVideoColletionList = null;

        public VideoCopyCollectionAdapter(ArrayList<VideoCollectionEntry> videoCollectionList) {
            mVideoColletionList = new ArrayList<VideoCollectionEntry>();
            mVideoColletionList.addAll(videoCollectionList);
            DebugLog.log("[QNAP]---All collection List size:" + mVideoColletionList.size());
        }

        public void loadMoreList(ArrayList<VideoCollectionEntry> videoCollectionList) {
            mVideoColletionList.addAll(videoCollectionList);
        }

        @Override
        public int getCount() {
            return mVideoColletionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoColletionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (mVideoColletionList != null) {
                // A position past the end of the list gives a null view instead of an exception.
                if (mVideoColletionList == null || mVideoColletionList.size() <= position) return null;

                final VideoCollectionEntry videoCollectionEntry = mVideoColletionList.get(position);

                ViewHolder holder;
                // A new view is inflated only when none is offered for reuse. A reused view brings
                // its holder through the tag.
                if (view == null) {
                    view = View.inflate(CopyCollectionActivityVS5.this, R.layout.copy_list_adapter, null);
                    holder = new ViewHolder();
                    holder.imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
                    holder.txtTitle = (TextView) view.findViewById(R.id.txtCollectionTitle);
                    holder.txtCount = (TextView) view.findViewById(R.id.txtCollectionCount);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // Selecting the title, for example, lets a marquee-style title scroll.
                holder.txtTitle.setSelected(true);
                if (null != videoCollectionEntry) {
                    holder.txtTitle.setText(videoCollectionEntry.getCollectionTitle());
                    String countString = videoCollectionEntry.getVideoCount() + " " + getString(R.string.str_videos);
                    holder.txtCount.setText(countString);

                    VideoImageLoader.setServer(selServer);
                    // Same loader call as the grid, but with the video-preview icon as the
                    // fallback.
                    VideoImageLoader.imageLoaderSet(null, mSession, videoCollectionEntry.getCollectionCover(), holder.imgVideo, null, null, R.drawable.icon_video_preview, videoCollectionEntry.getCollectionTitle(), String.valueOf(videoCollectionEntry.getDateModified()), false);
                }

                return view;
            }
            return null;
        }
    }

    /**
     * List click handler. It always asks for confirmation, even when nothing is staged, unlike the
     * grid click handler.
     */
    class CollectionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log("[QNAP]---onItemClick() position:" + position);
            DebugLog.log("[QNAP]---onItemClick() mAllVideoCollectionList size:" + mAllVideoCollectionList.size());
            // The click position is shifted down by one before indexing, so position 1 maps to
            // entry 0.
            final VideoCollectionEntry tvshowCollectionEntry = mAllVideoCollectionList.get(position - 1);

            int collectionUsrId = 0;
            int collectionProtectStatus = 0;
            if (!tvshowCollectionEntry.getOwner().equals("")) {
                collectionUsrId = Integer.parseInt(tvshowCollectionEntry.getOwner());
            }
            if (!tvshowCollectionEntry.getProtectionStatus().equals("")) {
                collectionProtectStatus = Integer.parseInt(tvshowCollectionEntry.getProtectionStatus());
            }
            if (checkVideoItemEditAuthority(mSession.isAdmin(), collectionProtectStatus, collectionUsrId, true)) {
                createCopyCollectionDialog(tvshowCollectionEntry);
            }
        }
    }

    /**
     * The message uses the TV show list when it has entries, and otherwise the video list.
     * Example: 3 staged videos and a target titled Trip give the copy label, 3, the videos label,
     * the to label and "Trip?". Confirm copies into the collection's id, and cancel or an outside
     * tap just closes the dialog.
     */
    public void createCopyCollectionDialog(final VideoCollectionEntry targerCollectionEntry) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.copy_to_collection);
        String videoString = getString(R.string.str_videos);
        int filesCount = 0;

        if (CopyCollectionActivityVS5.mSelectTVshowList != null && CopyCollectionActivityVS5.mSelectTVshowList.size() > 0) {
            videoString = getString(R.string.str_tv_shows);
            filesCount = CopyCollectionActivityVS5.mSelectTVshowList.size();
        } else {
            if (CopyCollectionActivityVS5.mSelectVideoList != null) {
                videoString = getString(R.string.str_videos);
                filesCount = CopyCollectionActivityVS5.mSelectVideoList.size();
            }
        }

        String title = getString(R.string.str_copy) + " " + filesCount + " " + videoString + " " + getString(R.string.str_to) + " " + targerCollectionEntry.getCollectionTitle() + "?";
        builder.setMessage(title);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String collectionId = targerCollectionEntry.getCollecionId();
                copyItemToCollection(collectionId);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog copyDialog = builder.create();
        copyDialog.setCanceledOnTouchOutside(true);
        copyDialog.show();
    }

    /**
     * Asks for a new collection name, and confirm passes the name to createNewCollection.
     */
    public void createCollectionDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.str_collection_name);
        builder.setView(editText);
        builder.setTitle(R.string.new_collection);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String collectionName = editText.getText().toString();
                createNewCollection(collectionName);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog newcolDialog = builder.create();
        newcolDialog.setCanceledOnTouchOutside(true);
        newcolDialog.show();

        // AlertDialog creates its buttons during show, so the positive button can only be fetched
        // after show has run.
        final Button positiveButton = newcolDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        String defaultText = editText.getText().toString();
        // The new EditText starts empty, so OK starts disabled until a name is typed.
        if (defaultText.equals("")) {
            positiveButton.setEnabled(false);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newcolName = s.toString();
                // Any non-empty text, even spaces only, enables OK again.
                if (newcolName.equals("")) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }
        });

    }

    /**
     * The task is kept in a field so onDestroy can cancel it.
     */
    public void createNewCollection(String collectionName) {
        DebugLog.log("[QNAP]---collectionName:" + collectionName);

        mCreateCollectionAsyncTask = new CreateCollectionAsyncTask();
        mCreateCollectionAsyncTask.execute(collectionName);
    }

    /**
     * The copy runs in the background against whichever static list is filled.
     */
    public void copyItemToCollection(String collectionId) {
        DebugLog.log("[QNAP]---collectionId:" + collectionId);

        mCopyToCollectionAsyncTask = new CopyToCollectionAsyncTask();
        mCopyToCollectionAsyncTask.execute(collectionId);
    }

    /**
     * Creates a collection with the typed name and fixed settings. mVideoStationAPI is created
     * only inside LoadCollectionFile, so a load must have run before this task.
     */
    private class CreateCollectionAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, true, null);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            String collectionName = param[0];
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);
            return mVideoStationAPI.createCollection(null, collectionName, 0, 0, "0", 1, mCancelController);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // On success the progress dialog stays up until the reload's mHandlerUI dismisses
                // it. On failure it is dismissed here.
                startLoadData(true);
                Toast.makeText(CopyCollectionActivityVS5.this, R.string.str_create_collection_success, Toast.LENGTH_LONG).show();
            } else {
                CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, false, null);
                Toast.makeText(CopyCollectionActivityVS5.this, R.string.str_create_collection_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the staged items into the chosen collection. On success it closes the activity. On
     * failure it dismisses the dialog and leaves the picker open for another try.
     */
    private class CopyToCollectionAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, true, null);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            boolean ret = false;

            String collectionId = param[0];

            // The two calls report success differently: the TV show copy returns a boolean, and
            // the video copy returns an int where 0 means success. ret stays false unless the call
            // that ran succeeded.
            int result = -1;
            if (CopyCollectionActivityVS5.mSelectTVshowList != null && CopyCollectionActivityVS5.mSelectTVshowList.size() > 0) {
                boolean copyTVshowCollectionResult = mVideoStationAPI.copyTVshowListToCollection(collectionId, mSelectTVshowList, mCancelController);
                if (copyTVshowCollectionResult) {
                    ret = true;
                }
            } else {
                result = mVideoStationAPI.copyToCollection(collectionId, mSelectVideoList, mCancelController);
                if (result == 0) {
                    ret = true;
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(CopyCollectionActivityVS5.this, R.string.str_copy_to_collection_success, Toast.LENGTH_LONG).show();
                finish();

            } else {
                CommonResource.showCustomProgressDialog(CopyCollectionActivityVS5.this, false, null);
                Toast.makeText(CopyCollectionActivityVS5.this, R.string.str_copy_to_collection_fail, Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        // fragment_grid_listview must contain every view that initLayout looks up, including the
        // grid and the refresh layout.
        return R.layout.fragment_grid_listview;
    }
}
