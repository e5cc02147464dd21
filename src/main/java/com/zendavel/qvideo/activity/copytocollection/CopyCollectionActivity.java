/*
 * Lets the user choose a server collection to copy a preselected set of videos or TV shows into,
 * or create a new collection first. A caller stores the selection in static lists through
 * createIntent or createIntentTVshow and starts the activity; initControl then runs
 * LoadCollectionFile on a background thread, which fetches collections 50 at a time through
 * VideoStationAPI. It posts to mHandlerUI after a fresh load, which builds the adapter, or to
 * handlerUpdateMoreData after a further page, which appends to the adapter. Scrolling to the last
 * row asks for the next page while fewer than the server total are loaded. Tapping a collection
 * checks edit rights and asks for confirmation before CopyToCollectionAsyncTask copies and closes
 * the screen; tapping the header row creates a collection through CreateCollectionAsyncTask and
 * then reloads from page one.
 */
package com.zendavel.qvideo.activity.copytocollection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.VideoBaseAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoCollectionEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.widget.PullToRefreshView;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CopyCollectionActivity extends BaseActivity {
    /**
     * Attached to the list in showVideos; its onScroll is what requests every page after the
     * first.
     */
    protected CopyCollectionActivity.ImageLoaderViewOnScrollEvent loaderViewlistener = new CopyCollectionActivity.ImageLoaderViewOnScrollEvent();
    /**
     * Holds only the page from the latest fetch: LoadCollectionFile clears it before each request
     * and replaces it with the API's list on success.
     */
    protected ArrayList<VideoCollectionEntry> mCurrentGetCollectionList = new ArrayList();
    /**
     * Every collection loaded so far across pages, in list order; item clicks index into it, and
     * LoadCollectionFile locks on it so only one load runs at a time.
     */
    protected ArrayList<VideoCollectionEntry> mAllVideoCollectionList = new ArrayList();
    /**
     * Static so the create methods can hand the selection over without putting it in the Intent;
     * each call replaces the contents, and every instance of the activity sees the same list.
     */
    private static ArrayList<VideoEntry> mSelectVideoList = new ArrayList();
    private static ArrayList<TVshowEntry> mSelectTVshowList = new ArrayList();
    private PullToRefreshView pullToRefreshViewForListView;
    private ListView mListVideo;
    /**
     * Server total of collections, read once when page 1 returns entries; while it stays -1 the
     * scroll check never requests another page.
     */
    private int videoCount = -1;
    /**
     * Number of the last page requested, counted from 1; 0 means no request yet.
     */
    private int currentPage = 0;
    private boolean needRefresh = false;
    /**
     * Set when onScroll starts a page load and cleared by handlerUpdateMoreData, so one scroll
     * burst starts at most one load.
     */
    private boolean loadingMore = false;
    private RelativeLayout progressLayoutAll = null;
    private RelativeLayout nofileLayoutAll = null;
    private VideoCopyCollectionAdapter mVideoCollectionAdapter = null;
    /**
     * Kept so onDestroy can cancel a creation that is still running.
     */
    private AsyncTask<String, ?, ?> mCreateCollectionAsyncTask = null;
    private AsyncTask<String, ?, ?> mCopyToCollectionAsyncTask = null;
    /**
     * Receives the message LoadCollectionFile sends after a fresh load; it builds a new adapter
     * from the first page and then hides the progress dialog shown by initLayout or by
     * CreateCollectionAsyncTask.
     */
    private Handler mHandlerUI = new Handler() {
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---handleMessage");
            CopyCollectionActivity.this.showVideos();
            CommonResource.showCustomProgressDialog(CopyCollectionActivity.this, false, null);
            if (CopyCollectionActivity.this.needRefresh) {
                CopyCollectionActivity.this.needRefresh = false;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
            }

        }
    };
    /**
     * Receives the message sent after a further page; it appends that page to the adapter, which
     * keeps its own copy of the rows, so the new rows only show up through loadMoreList.
     */
    private Handler handlerUpdateMoreData = new Handler() {
        public void handleMessage(Message msg) {
            DebugLog.log("[QNAP]---handlerUpdateMoreData mCurrentGetCollectionList size:" + CopyCollectionActivity.this.mCurrentGetCollectionList.size());
            if (CopyCollectionActivity.this.mVideoCollectionAdapter != null) {
                // mCurrentGetCollectionList holds only the page just fetched here, so appending it
                // adds no row twice.
                CopyCollectionActivity.this.mVideoCollectionAdapter.loadMoreList(CopyCollectionActivity.this.mCurrentGetCollectionList);
                CopyCollectionActivity.this.mVideoCollectionAdapter.notifyDataSetChanged();
            }

            int mSumVideoCount = CopyCollectionActivity.this.mAllVideoCollectionList.size();
            if (CopyCollectionActivity.this.videoCount > 0) {
                String strSumCount = String.valueOf(mSumVideoCount) + "/" + String.valueOf(CopyCollectionActivity.this.videoCount) + " " + CopyCollectionActivity.this.getString(R.string.str_videos);
            }

            // Re-enables onScroll; until this runs no further page is requested even if the last
            // row stays visible.
            CopyCollectionActivity.this.loadingMore = false;
        }
    };

    /**
     * The server travels in the Intent extras under "server", but the selection goes into the
     * static list right away, so this must be called for the selection that the next started
     * instance should copy.
     */
    public static Intent createIntent(Context context, QCL_Server server, ArrayList<VideoEntry> selectFileList) {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.setClass(context, CopyCollectionActivity.class);
        setFileList(selectFileList);
        return intent;
    }

    /**
     * Same as createIntent but fills the TV-show list; which of the two lists is used later
     * depends on CommonResource's mode, not on which creator was called.
     */
    public static Intent createIntentTVshow(Context context, QCL_Server server, ArrayList<TVshowEntry> selectFileList) {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.setClass(context, CopyCollectionActivity.class);
        setTVshowList(selectFileList);
        return intent;
    }

    /**
     * Clears and refills the static list rather than keeping the caller's list, so later changes
     * to the caller's list do not alter the selection; a null argument throws from addAll.
     */
    public static void setFileList(ArrayList<VideoEntry> list) {
        mSelectVideoList.clear();
        mSelectVideoList.addAll(list);
    }

    public static void setTVshowList(ArrayList<TVshowEntry> list) {
        mSelectTVshowList.clear();
        mSelectTVshowList.addAll(list);
    }

    /**
     * Sets the title and builds the list with its header; the progress dialog shown by initLayout
     * stays up until mHandlerUI handles the first load.
     */
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        this.getSupportActionBar().setTitle(R.string.copy_to_collection);
        this.initLayout();
        return true;
    }

    protected boolean initControl() {
        super.initControl();
        // Passing true makes the loader reset to page 1, clear the accumulated list and report to
        // mHandlerUI.
        mProcessThread = new Thread(new CopyCollectionActivity.LoadCollectionFile(true));
        mProcessThread.start();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * cancel(true) may interrupt the background call; a copy task still running is not cancelled
     * here.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.mCreateCollectionAsyncTask != null && !this.mCreateCollectionAsyncTask.isCancelled()) {
            this.mCreateCollectionAsyncTask.cancel(true);
        }

    }

    /**
     * Without an initialized session manager the screen cannot talk to the server, so it closes
     * with result code 0, the value of RESULT_CANCELED.
     */
    protected void onResume() {
        super.onResume();
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            this.setResult(0);
            this.finish();
        }

    }

    /**
     * The header is added as row 0 of the list, which is why item clicks subtract one from the
     * position; its own click listener opens the new-collection dialog.
     */
    private void initLayout() {
        this.currentPage = 0;
        DebugLog.log("[QNAP]---CopyCollectionActivity initLayout()");
        this.mListVideo = (ListView)this.findViewById(R.id.listVideo);
        this.mListVideo.setOnItemClickListener(new CopyCollectionActivity.CollectionItemClickListener());
        View headerView = View.inflate(this, R.layout.copy_collection_header_item, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CopyCollectionActivity.this.createCollectionDialog();
            }
        });
        this.mListVideo.addHeaderView(headerView);
        CommonResource.showCustomProgressDialog(this, true, null);
    }

    /**
     * Unprotected collections (status 0) pass without checks; otherwise the user passes if the
     * session says admin or if their server user id equals the collection owner id. Example:
     * status 1, not admin, user id 5 and owner 5 gives true; owner 7 gives false and, with
     * showDialog true, the no-permission dialog.
     */
    private boolean checkVideoItemEditAuthority(boolean isAdmin, int protectionStatus, int collectionUsrId, boolean showDialog) {
        boolean mIsAdmin = isAdmin;
        int mUsrID = 0;
        if (protectionStatus == 0) {
            return true;
        }

        if (this.mSession != null) {
            // The server user id is a string; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            mUsrID = Integer.valueOf(this.mSession.getServerUserID()).intValue();
        }

        DebugLog.log("[QNAP]---mUsrID:" + mUsrID);
        DebugLog.log("[QNAP]---isAdmin:" + isAdmin);
        DebugLog.log("[QNAP]---collectionUsrId:" + collectionUsrId);
        if (mUsrID == collectionUsrId) {
            mIsAdmin = true;
        }

        DebugLog.log("[QNAP]---hasAuthority:" + mIsAdmin);
        if (!mIsAdmin && showDialog) {
            this.showNoPermissionDlg(R.string.str_collection_no_permission);
        }

        return mIsAdmin;
    }

    /**
     * Not cancelable, so the user has to press OK to close it.
     */
    private void showNoPermissionDlg(int resId) {
        (new AlertDialog.Builder(this)).setMessage(resId).setCancelable(false).setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    protected void showProgressLayout(boolean showFlag) {
        if (this.progressLayoutAll != null) {
            if (showFlag) {
                this.progressLayoutAll.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the layout space of the progress area.
                this.progressLayoutAll.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Hides nothing else; it only reveals the empty-state area and sets its text to the
     * empty-video message.
     */
    protected void showNoFileMode() {
        DebugLog.log("[QNAP]---showNoFileMode");
        if (this.nofileLayoutAll != null) {
            this.nofileLayoutAll.setVisibility(View.VISIBLE);
        }

        TextView nofileTxt = (TextView)this.findViewById(R.id.NoSuchTypeofFileTextView);
        nofileTxt.setText(R.string.empty_video_string);
    }

    /**
     * Builds a new adapter each time, so a fresh load after creating a collection replaces every
     * row rather than appending; choice mode 1 is CHOICE_MODE_SINGLE.
     */
    private void showVideos() {
        DebugLog.log("[QNAP]---showVideos()");
        this.mVideoCollectionAdapter = new CopyCollectionActivity.VideoCopyCollectionAdapter(this.mCurrentGetCollectionList);
        this.mListVideo.setChoiceMode(1);
        this.mListVideo.setAdapter(this.mVideoCollectionAdapter);
        this.mListVideo.setOnScrollListener(this.loaderViewlistener);

        int mSumVideoCount = this.mAllVideoCollectionList.size();
        if (this.videoCount > 0) {
            String strSumCount = String.valueOf(mSumVideoCount) + "/" + String.valueOf(this.videoCount) + " " + this.getString(R.string.str_videos);
        }

    }

    /**
     * true comes from a successful collection creation, false from scroll paging; a second thread
     * started while one runs waits on the lock in LoadCollectionFile.
     */
    protected void startLoadData(boolean isNewData) {
        mProcessThread = new Thread(new CopyCollectionActivity.LoadCollectionFile(isNewData));
        mProcessThread.start();
    }

    /**
     * Uses the TV-show list and wording when the operation mode is 52 or the classification type
     * is "2", the same test CopyToCollectionAsyncTask uses to choose its API call, so the count
     * shown matches what is copied. Example: three selected videos give a message such as "Copy 3
     * videos to Holiday?".
     */
    public void createCopyCollectionDialog(final VideoCollectionEntry targetCollection) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.copy_to_collection);
        int selectNum = 0;
        String collectionType = null;
        if (CommonResource.CURRENT_OPERACTION_MODE != 52 && !CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")) {
            selectNum = mSelectVideoList.size();
            collectionType = this.getString(R.string.str_videos);
        } else {
            selectNum = mSelectTVshowList.size();
            collectionType = this.getString(R.string.str_tv_shows);
        }

        builder.setMessage(this.getString(R.string.str_copy) + " " + selectNum + " " + collectionType + " " + this.getString(R.string.str_to) + " " + targetCollection.getCollectionTitle() + "?");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The id is read only when the user confirms, from the collection the dialog was
                // built for.
                String targetCollectionID = targetCollection.getCollecionId();
                CopyCollectionActivity.this.copyItemToCollection(targetCollectionID);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * The name field has no starting text, so the confirm button starts disabled; a name made only
     * of spaces still enables it.
     */
    public void createCollectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setHint(R.string.str_collection_name);
        builder.setView(editText);
        builder.setTitle(R.string.new_collection);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String newCollectionName = editText.getText().toString();
                CopyCollectionActivity.this.createNewCollection(newCollectionName);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        // getButton(-1) asks for BUTTON_POSITIVE, which exists only after show(), so this must
        // stay after alert.show().
        final Button positiveButton = alert.getButton(-1);
        if (editText.getText().toString().equals("")) {
            positiveButton.setEnabled(false);
        }

        // Only allow confirming once a collection name has been entered
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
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
    public void createNewCollection(String newCollectionName) {
        DebugLog.log("[QNAP]---collectionName:" + newCollectionName);
        this.mCreateCollectionAsyncTask = new CopyCollectionActivity.CreateCollectionAsyncTask();
        this.mCreateCollectionAsyncTask.execute(new String[]{newCollectionName});
    }

    /**
     * Runs the copy off the main thread; on success the task finishes this activity.
     */
    public void copyItemToCollection(String targetCollectionID) {
        DebugLog.log("[QNAP]---collectionId:" + targetCollectionID);
        this.mCopyToCollectionAsyncTask = new CopyCollectionActivity.CopyToCollectionAsyncTask();
        this.mCopyToCollectionAsyncTask.execute(new String[]{targetCollectionID});
    }

    protected int getIdMainContentLayout() {
        return R.layout.copy_collection_activity;
    }

    /**
     * Shows one row per collection from its own list, which starts as a copy of the first page and
     * grows through loadMoreList.
     */
    private class VideoCopyCollectionAdapter extends VideoBaseAdapter {
        protected ArrayList<VideoCollectionEntry> mVideoColletionList = null;

        public VideoCopyCollectionAdapter(ArrayList<VideoCollectionEntry> videoCollectionList) {
            this.mVideoColletionList = new ArrayList();
            // Copying keeps the rows unchanged when the loader later clears or replaces
            // mCurrentGetCollectionList.
            this.mVideoColletionList.addAll(videoCollectionList);
            DebugLog.log("[QNAP]---All collection List size:" + this.mVideoColletionList.size());
        }

        public void loadMoreList(ArrayList<VideoCollectionEntry> collectionList) {
            this.mVideoColletionList.addAll(collectionList);
        }

        public int getCount() {
            return this.mVideoColletionList.size();
        }

        public Object getItem(int position) {
            return this.mVideoColletionList.get(position);
        }

        public long getItemId(int position) {
            // All rows report id 0; clicks are resolved by position against
            // mAllVideoCollectionList instead.
            return 0L;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag, so findViewById runs only when a row
         * is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (this.mVideoColletionList != null && this.mVideoColletionList.size() > position) {
                VideoCollectionEntry video = this.mVideoColletionList.get(position);
                CopyCollectionActivity.ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(CopyCollectionActivity.this, R.layout.copy_list_adapter, (ViewGroup)null);
                    holder = new CopyCollectionActivity.ViewHolder();
                    holder.imgVideo = (ImageView)convertView.findViewById(R.id.imgVideo);
                    holder.txtTitle = (TextView)convertView.findViewById(R.id.txtCollectionTitle);
                    holder.txtCount = (TextView)convertView.findViewById(R.id.txtCollectionCount);
                    convertView.setTag(holder);
                } else {
                    holder = (CopyCollectionActivity.ViewHolder)convertView.getTag();
                }

                holder.txtTitle.setSelected(true);
                if (video != null) {
                    holder.txtTitle.setText(video.getCollectionTitle());
                    // Example: a collection with 12 videos shows "12" followed by the str_videos
                    // text.
                    String videoCountText = String.valueOf(video.getVideoCount()) + " " + CopyCollectionActivity.this.getString(R.string.str_videos);
                    holder.txtCount.setText(videoCountText);
                    // The loader's server is set before each image request so covers come from
                    // this activity's server.
                    VideoImageLoader.setServer(CopyCollectionActivity.this.selServer);
                    VideoImageLoader.imageLoaderSet(null, CopyCollectionActivity.this.mSession, video.getCollectionCover(), holder.imgVideo, null, null, R.drawable.icon_video_preview, video.getCollectionTitle(), String.valueOf(video.getDateModified()), false);
                }

                return convertView;
            } else {
                return null;
            }
        }
    }

    /**
     * Requests the next page when fewer collections are loaded than the server total, the last row
     * is visible and no page load is pending. Example: total 120 with 50 loaded, list showing 51
     * rows with the header; when first plus visible reaches 51, page 2 loads, and after a third
     * page of 20 the 120 of 120 check stops it.
     */
    protected class ImageLoaderViewOnScrollEvent implements AbsListView.OnScrollListener {
        public ImageLoaderViewOnScrollEvent() {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (CopyCollectionActivity.this.mAllVideoCollectionList.size() < CopyCollectionActivity.this.videoCount && firstVisibleItem + visibleItemCount == totalItemCount && !CopyCollectionActivity.this.loadingMore) {
                CopyCollectionActivity.this.loadingMore = true;
                DebugLog.log("[QNAP]---[Dana]---onScroll call footerRefreshing");
                CopyCollectionActivity.this.startLoadData(false);
            }

        }
    }

    static class ViewHolder {
        ImageView imgVideo = null;
        TextView txtTitle = null;
        TextView txtCount = null;

        ViewHolder() {
        }
    }

    private class LoadCollectionFile implements Runnable {
        public boolean newData;

        public LoadCollectionFile(boolean newData) {
            this.newData = newData;
        }

        public void run() {
            // One loader at a time: a new load or a further page started while another load still
            // runs waits for it, so the page counter and the lists never change under two threads.
            synchronized (CopyCollectionActivity.this.mAllVideoCollectionList) {
                if (CopyCollectionActivity.this.nofileLayoutAll != null) {
                    CopyCollectionActivity.this.nofileLayoutAll.setVisibility(View.INVISIBLE);
                }

                if (this.newData) {
                    CopyCollectionActivity.this.currentPage = 0;
                }

                // Keeps the counter from going below 0 before the increment, so the first request
                // is never below page 1.
                if (CopyCollectionActivity.this.currentPage < 0) {
                    CopyCollectionActivity.this.currentPage = 0;
                }

                // A fresh load goes 0 to page 1; a further load after page 1 asks for page 2.
                CopyCollectionActivity.this.currentPage = CopyCollectionActivity.this.currentPage + 1;
                if (CopyCollectionActivity.this.mCurrentGetCollectionList.size() > 0) {
                    CopyCollectionActivity.this.mCurrentGetCollectionList.clear();
                }

                // A session is acquired on every load, so a new session replaces the one item
                // clicks use for the admin and user-id checks.
                CopyCollectionActivity.this.mSession = QBW_SessionManager.getSingletonObject().acquireSession(CopyCollectionActivity.this.selServer, CopyCollectionActivity.this.mCommandResultController);
                // Created on the first load and reused afterwards; CreateCollectionAsyncTask and
                // CopyToCollectionAsyncTask call this same instance.
                if (CopyCollectionActivity.this.mVideoStationAPI == null) {
                    CopyCollectionActivity.this.mVideoStationAPI = new VideoStationAPI(CopyCollectionActivity.this, CopyCollectionActivity.this.selServer);
                }

                // Asks for page currentPage with 50 entries; a result of 0 means success, and on
                // any other result the current-page list stays as cleared above, so nothing is
                // appended.
                if (CopyCollectionActivity.this.mVideoStationAPI.getCollections(CopyCollectionActivity.this.videoData, SystemConfig.VIDEO_COLLECTION_TYPE, SystemConfig.COLLECTION_SORT_BY_VALUE, SystemConfig.SORT_DIRECTION_VALUE, CopyCollectionActivity.this.currentPage, 50, CopyCollectionActivity.this.selServer.isTVRemoteServer(), CopyCollectionActivity.this.mCancelController) == 0) {
                    CopyCollectionActivity.this.mCurrentGetCollectionList = CopyCollectionActivity.this.videoData.getAllCollectionList();
                }

                // The accumulated list is cleared only after the fetch, so during a fresh load the
                // old rows stay in it.
                if (this.newData) {
                    CopyCollectionActivity.this.mAllVideoCollectionList.clear();
                }

                if (CopyCollectionActivity.this.mCurrentGetCollectionList.size() > 0) {
                    CopyCollectionActivity.this.mAllVideoCollectionList.addAll(CopyCollectionActivity.this.mCurrentGetCollectionList);
                    // The server total, not the first page's size, so later pages are requested.
                    if (CopyCollectionActivity.this.currentPage == 1) {
                        CopyCollectionActivity.this.videoCount = CopyCollectionActivity.this.mVideoStationAPI.getCollectionCount(SystemConfig.VIDEO_COLLECTION_TYPE, "", CopyCollectionActivity.this.mCancelController);
                    }
                }

                DebugLog.log("[QNAP]---All videoCollectionCount size:" + CopyCollectionActivity.this.videoCount);
                // A fresh load rebuilds the adapter through mHandlerUI; a further page is appended
                // through handlerUpdateMoreData.
                if (this.newData) {
                    CopyCollectionActivity.this.mHandlerUI.sendEmptyMessage(0);
                } else {
                    CopyCollectionActivity.this.handlerUpdateMoreData.sendEmptyMessage(0);
                }
            }

        }
    }

    class CollectionItemClickListener implements AdapterView.OnItemClickListener {
        CollectionItemClickListener() {
        }

        /**
         * Empty owner or protection strings count as 0, so an empty protection value means
         * unprotected; a non-numeric value makes Integer.parseInt throw NumberFormatException.
         */
        public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
            DebugLog.log("[QNAP]---onItemClick() position:" + position);
            DebugLog.log("[QNAP]---onItemClick() mAllVideoCollectionList size:" + CopyCollectionActivity.this.mAllVideoCollectionList.size());
            // Position is offset by one for the list header
            VideoCollectionEntry videoCollection = CopyCollectionActivity.this.mAllVideoCollectionList.get(position - 1);
            int collectionUsrId = 0;
            if (!videoCollection.getOwner().equals("")) {
                collectionUsrId = Integer.parseInt(videoCollection.getOwner());
            }

            int protectStatus = 0;
            if (!videoCollection.getProtectionStatus().equals("")) {
                protectStatus = Integer.parseInt(videoCollection.getProtectionStatus());
            }

            // showDialog is true so a refusal tells the user why nothing happens; only a permitted
            // collection gets the confirm dialog.
            boolean hasAuthorityToEdit = CopyCollectionActivity.this.checkVideoItemEditAuthority(CopyCollectionActivity.this.mSession.isAdmin(), protectStatus, collectionUsrId, true);
            if (hasAuthorityToEdit) {
                CopyCollectionActivity.this.createCopyCollectionDialog(videoCollection);
            }

        }
    }

    /**
     * The progress dialog opened here stays up on success until the reload's mHandlerUI hides it;
     * on failure it is hidden here.
     */
    private class CreateCollectionAsyncTask extends AsyncTask<String, Void, Boolean> {
        private CreateCollectionAsyncTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(CopyCollectionActivity.this, true, null);
        }

        protected Boolean doInBackground(String... params) {
            String collectionName = params[0];
            CopyCollectionActivity.this.mSession = QBW_SessionManager.getSingletonObject().acquireSession(CopyCollectionActivity.this.selServer, CopyCollectionActivity.this.mCommandResultController);
            // Uses the API instance made by the first collection load.
            return CopyCollectionActivity.this.mVideoStationAPI.createCollection(null, collectionName, 0, 0, "0", 1, CopyCollectionActivity.this.mCancelController);
        }

        protected void onPostExecute(Boolean status) {
            if (status) {
                // Reloads from page one so the new collection appears among the rows.
                CopyCollectionActivity.this.startLoadData(true);
                Toast.makeText(CopyCollectionActivity.this, R.string.str_create_collection_success, Toast.LENGTH_LONG).show();
            } else {
                CommonResource.showCustomProgressDialog(CopyCollectionActivity.this, false, null);
                Toast.makeText(CopyCollectionActivity.this, R.string.str_create_collection_fail, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * On success it shows a toast and closes the screen; on failure it hides the progress dialog
     * and stays so the user can choose again.
     */
    private class CopyToCollectionAsyncTask extends AsyncTask<String, Void, Boolean> {
        private CopyToCollectionAsyncTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(CopyCollectionActivity.this, true, null);
        }

        protected Boolean doInBackground(String... params) {
            int resultCode = 0;
            String targetCollectionId = params[0];
            boolean ret=false;
            // The TV-show call returns success directly, while the video call returns a result
            // code where 0 means success.
            if (CommonResource.CURRENT_OPERACTION_MODE == 52 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")) {
                ret = CopyCollectionActivity.this.mVideoStationAPI.copyTVshowListToCollection(targetCollectionId, CopyCollectionActivity.mSelectTVshowList, CopyCollectionActivity.this.mCancelController);
                return ret;
            }

            // Copies the whole static video selection into the chosen collection in one call.
            resultCode = CopyCollectionActivity.this.mVideoStationAPI.copyToCollection(targetCollectionId, CopyCollectionActivity.mSelectVideoList, CopyCollectionActivity.this.mCancelController);

            if (resultCode == 0) {
                return true;
            }

            return false;
        }

        protected void onPostExecute(Boolean status) {
            if (status) {
                Toast.makeText(CopyCollectionActivity.this, R.string.str_copy_to_collection_success, Toast.LENGTH_LONG).show();
                CopyCollectionActivity.this.finish();
            } else {
                CommonResource.showCustomProgressDialog(CopyCollectionActivity.this, false, null);
                Toast.makeText(CopyCollectionActivity.this, R.string.str_copy_to_collection_fail, Toast.LENGTH_LONG).show();
            }

        }
    }
}
