/*
 * Builds the subtitle settings screen that launches a video in an external player app with chosen
 * subtitles. After a session is acquired on a worker thread, the layout shows the video thumbnail,
 * how many subtitles are selected, and the current character set, using state held by the hosting
 * AdvancedSubtitleToMXActivity. On confirm, remote videos first run
 * DownloadOnlineSearchSubtitleTask and then GetDownloadSubtitleUrlTask, while local videos go
 * straight to GetDownloadSubtitleUrlTask. That task merges the selected subtitles into
 * mFinalChoseList, resolves one path or URL per entry (after storage and folder permission checks
 * for SSL servers on newer Android), and fires the player intent.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.subtitletomx.AdvancedSubtitleToMXActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.miniplayer.SelectedAdvancedSubtitleListener;
import com.zendavel.qvideo.fragment.miniplayer.SelectedCharacterSetListener;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment whose screen collects subtitle choices and an encoding, then hands them with the video
 * to an external player through an ACTION_VIEW intent.
 */
public class AdvancedSubtitleToMXFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the fragment arguments once init runs, and the same Bundle is passed on to the NAS and
     * online-search child fragments.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Format pattern built in initLayout as the localized "selected" label followed by ": %d",
     * then filled with a count for each row.
     */
    private String mSubtitledSelectedNum = "";
    private VideoEntry mVideoEntry;
    private VideoInfo mVideoInfo;
    private SubtitleEntry mCurrentSubtitle;
    /**
     * Filled by initCharSetList, and the position of each name in it is the index that
     * composeFullCharSetName switches on, so the two must stay in the same order.
     */
    private ArrayList<String> characterSetList = null;
    private String mCurrentCharSet;
    private TextView mCharSetTextView = null;
    /**
     * Parallel to mFinalChoseList: getSubtitle appends exactly one element per chosen entry (an
     * empty string when nothing was resolved), and playToMxPlayer reads both lists by the same
     * index.
     */
    private ArrayList<String> mSubtitleSelectedUrlList = new ArrayList<>();
    /**
     * Replaced in prepareSubtitle by the list the activity returns, so items appended there are
     * added to that returned object.
     */
    private ArrayList<SubtitleEntry> mFinalChoseList=new ArrayList<>();
    private ViewGroup mViewGroup;
    private SelectedAdvancedSubtitleListener mCallback;
    /**
     * Stays -1 only when the fragment has no arguments, because Bundle.getInt returns 0 for a
     * missing key.
     */
    private int mResumeTime = -1;
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menu_inflater) {
        // Clears the menu before inflating so that a repeated create call does not add the confirm
        // item twice.
        menu.clear();
        menu_inflater.inflate(R.menu.edit_detail_menu, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_subtitle_to_mx;
    }

    /**
     * Reads the video, playback info, current subtitle, character set and resume time from the
     * arguments; the views are wired later in initLayout, once a session exists.
     */
    @Override
    protected boolean init(ViewGroup root) {
        mActivity = (AppCompatActivity) getActivity();
        setActionBarDisplayHomeAsUpEnabled(true);
        mViewGroup = root;
        if (getArguments() != null) {
            mBundle = getArguments();
            mVideoEntry = mBundle.getParcelable("videoEntry");
            mVideoInfo = mBundle.getParcelable("videoInfo");
            mCurrentSubtitle = mBundle.getParcelable("currentSubtitle");
            mCurrentCharSet = mBundle.getString("charSet");
            mResumeTime = mBundle.getInt("resumeTime");
        }

        return true;
    }

    /**
     * Runs on the handler's thread after the session is acquired. It fills the title, thumbnail,
     * selection counts and encoding row, and hides the online search and encoding rows for local
     * files.
     */
    private void initLayout() {
        // The session thread can finish after the fragment is detached, so view and resource
        // access is skipped unless it is still added.
        if (isAdded()) {
            if(mViewGroup!=null){
                mSubtitledSelectedNum = this.getResources().getString(R.string.selected) + ": %d";
                if (mVideoEntry != null) {
                    if (mSession != null) {
                        ((TextView) mViewGroup.findViewById(R.id.subtitle_mx_video_title)).setText(mVideoEntry.getPictureTitle());
                        ImageView videoImage = (ImageView) mViewGroup.findViewById(R.id.imgVideo);
                        if (mVideoEntry.isLocalFile()) {
                            String url = "file://" + mVideoEntry.getPlayUrl();
                            Glide.with(videoImage.getContext())
                                    .load(Uri.parse(url))
                                    .placeholder(R.drawable.icon_video_preview)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(false)
                                    .into(videoImage);
                        } else {
                            VideoImageLoader.setServer(currentServer);
                            VideoImageLoader.imageLoaderSet(mVideoEntry, mSession, mVideoEntry.getMediaId(), videoImage, null, null, R.drawable.icon_video_preview, mVideoEntry.getFilename(), String.valueOf(mVideoEntry.getDateModified()), false);
                        }
                    }
                }
                mViewGroup.findViewById(R.id.subtitle_mx_from_nas_layout).setOnClickListener(this);
                mViewGroup.findViewById(R.id.subtitle_mx_search_subtitles_layout).setOnClickListener(this);
                TextView nasTextView = (TextView) mViewGroup.findViewById(R.id.subtitle_mx_from_nas_selected);
                TextView subtitleTextView = (TextView) mViewGroup.findViewById(R.id.subtitle_mx_search_subtitles_selected);
                // The NAS count is the size of the activity's same-folder list, and the online
                // count is 1 or 0 depending on whether the activity holds an online entry.
                nasTextView.setText(String.format(mSubtitledSelectedNum, ((AdvancedSubtitleToMXActivity) mActivity).getSameFolderSubtitleList().size()));
                if (((AdvancedSubtitleToMXActivity) mActivity).getOnlineSubtitleEntry() != null) {
                    subtitleTextView.setText(String.format(mSubtitledSelectedNum, 1));
                } else {
                    subtitleTextView.setText(String.format(mSubtitledSelectedNum, 0));
                }
                mViewGroup.findViewById(R.id.subtitle_mx_charset_layout).setOnClickListener(this);

                initCharSetList();
                mCharSetTextView = (TextView) mViewGroup.findViewById(R.id.subtitle_mx_encoding_selected);
                // An encoding stored on the activity, for example one picked on an earlier visit,
                // overrides the one passed in the arguments when it is non-empty.
                if (!((AdvancedSubtitleToMXActivity) mActivity).getCharSet().isEmpty()){
                    mCurrentCharSet = ((AdvancedSubtitleToMXActivity) mActivity).getCharSet();
                }
                mCharSetTextView.setText(getFullCharSetName(mCurrentCharSet));
            }

            // Local files have no online search or server-side encoding, so those rows and the
            // divider are hidden.
            if (mVideoEntry.isLocalFile()) {
                mViewGroup.findViewById(R.id.subtitle_mx_search_subtitles_layout).setVisibility(View.GONE);
                mViewGroup.findViewById(R.id.subtitle_mx_search_divider).setVisibility(View.GONE);
                mViewGroup.findViewById(R.id.character_set_layout).setVisibility(View.GONE);
            }
        }
        // Runs even when the fragment is no longer added, so the dialog opened in
        // onActivityCreated is always closed.
        showProgressDialog(false);
    }

    /**
     * Created in a field initializer with no explicit Looper, so it posts back to the looper of
     * the thread that builds the fragment, which lets initLayout touch views.
     */
    private Handler initLayoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initLayout();
            return true;
        }
    });

    /**
     * Shows progress, acquires the session on a worker thread so the blocking call stays off the
     * UI thread, then signals initLayoutHandler to build the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCommandResultController = new QBW_CommandResultController();
        showProgressDialog(true);
        mProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
                initLayoutHandler.sendEmptyMessage(0);
            }
        });
        mProcessThread.start();
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.subtitle_settings);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menu_item) {
        int id = menu_item.getItemId();
        // Confirm is the only item handled. A remote video first downloads the searched online
        // subtitle to the server, then chains into the URL task; a local video goes straight to
        // it.
        if (id == R.id.confirm_menu) {
            if (mVideoEntry.isLocalFile()) {
                new GetDownloadSubtitleUrlTask().execute();
            } else {
                new DownloadOnlineSearchSubtitleTask().execute();
            }
        }
        return true;
    }

    /**
     * Back closes the whole activity instead of leaving this screen only.
     */
    @Override
    public boolean processBackPressed() {
        mActivity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.subtitle_mx_charset_layout) {
            // The dialog is built with the current encoding; mSelectCharSetListener updates this
            // screen and the activity when the user changes it.
            SelectedCharacterSetListener listener = mSelectCharSetListener;
            CharacterSetDialog charDialog = new CharacterSetDialog(mActivity, mCurrentCharSet, listener);
        }else if(v.getId() == R.id.subtitle_mx_from_nas_layout){
            // Both rows open a child fragment with the same arguments Bundle, and each replaces
            // this fragment in the activity's main container.
            Fragment fragment = new AdvancedSubtitleToMXFromNasFragment();
            fragment.setArguments(mBundle);
            ((AdvancedSubtitleToMXActivity)mActivity).replaceFragmentToMainContainer(fragment, true);
        }else if(v.getId() == R.id.subtitle_mx_search_subtitles_layout){
            Fragment fragment = new AdvancedSubtitleToMXOnlineFragment();
            fragment.setArguments(mBundle);
            ((AdvancedSubtitleToMXActivity)mActivity).replaceFragmentToMainContainer(fragment, true);
        }
    }

    /**
     * Collects the final subtitle list off the UI thread and resolves a path or URL for each
     * entry, after which the player is launched.
     */
    private class GetDownloadSubtitleUrlTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }
        @Override
        protected Boolean doInBackground(String... args) {
            prepareSubtitle();
            // With no subtitles there is nothing to resolve, and onPostExecute launches the player
            // directly.
            if (!mFinalChoseList.isEmpty()){
                // On Android R and later, an SSL server needs subtitle files downloaded to local
                // storage, so storage and download-folder permissions are checked first;
                // checkPermission later calls getSubtitle on its own thread.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        currentServer != null &&
                        currentServer.getSSL().equals("1")){
                    checkPermission();
                }else{
                    getSubtitle();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
            // When the list is not empty the launch happens inside getSubtitle, so this branch
            // only covers the case with no subtitles.
            if (mFinalChoseList.isEmpty()){
                playToMxPlayer();
            }
        }
    }

    /**
     * Builds and starts the player intent: the media URI and MIME type, subtitle URIs and titles
     * by index, a start position, orientation, and a request for a result.
     */
    private void playToMxPlayer(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mediaUrl;
        if (mVideoEntry.isLocalFile()) {
            mediaUrl = mVideoEntry.getPlayUrl();
        } else {
            mediaUrl = mVideoInfo.getMediaURL();
        }
        DebugLog.log("playToMxPlayer mediaUrl: " + mediaUrl);
        // A local video plays from its file path, and a remote one from the media URL in
        // mVideoInfo.
        intent.setDataAndType(Uri.parse(mediaUrl), mVideoEntry.getMime());
        //check mxplayer pro
        if (CommonResource.getMXPlayerInstallStatus(mActivity) == 1) {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        } else {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        }

        // Fills the subtitle arrays in parallel. Option 1 gets the online title, option 2 the
        // imported title, and any other option its own file name; an entry whose resolved string
        // is empty leaves both slots null.
        if (mFinalChoseList != null && mFinalChoseList.size() > 0) {
            Parcelable[] parcels = new Parcelable[mFinalChoseList.size()];
            String[] stringTitle = new String[mFinalChoseList.size()];

            for(int i = 0; i < mFinalChoseList.size() ; i++) {
                if (!mSubtitleSelectedUrlList.get(i).isEmpty()) {
                    if(mFinalChoseList.get(i).getSubtitleOption()==1) {
                        stringTitle[i] = mActivity.getResources().getString(R.string.subtitle_name_from_online);
                    }else if(mFinalChoseList.get(i).getSubtitleOption()==2) {
                        stringTitle[i] = mActivity.getResources().getString(R.string.subtitle_name_from_imported);
                    } else {
                        stringTitle[i] = mFinalChoseList.get(i).getSubtitleName();
                    }
                    // Local subtitles use the entry's own path, while remote ones use the string
                    // resolved by getSubtitle at the same index.
                    if (mVideoEntry.isLocalFile()) {
                        parcels[i] = Uri.parse(mFinalChoseList.get(i).getPath());
                    } else {
                        parcels[i] = Uri.parse(mSubtitleSelectedUrlList.get(i));
                    }

                }
            }

            intent.putExtra("subs", parcels);
            intent.putExtra("subs.name", stringTitle);
        } else {
            Parcelable[] parcels = {};
            intent.putExtra("subs", parcels);
        }
        // Local videos always start at 1. A remote resume time of 0 is also sent as 1, and any
        // other value, including -1, is sent unchanged.
        if (mVideoEntry.isLocalFile()) {
            intent.putExtra("position", 1);
        } else {
            if ( mResumeTime == 0) {
                intent.putExtra("position", 1);
            } else {
                intent.putExtra("position", mResumeTime);
            }
        }

        // Request code 1000 is passed with return_result true; if no matching player activity is
        // installed, a toast is shown instead of crashing.
        intent.putExtra("orientation", 10);
        intent.putExtra("return_result", true);
        try {
            mActivity.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs getSubtitle on a new thread with a progress dialog shown and hidden on the UI thread
     * around it. It is used after the permission checks, which run on the UI thread.
     */
    private void getSubtitleOnThread(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        showProgressDialog(true);
                    }
                });
                getSubtitle();
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        showProgressDialog(false);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Takes the activity's same-folder selection. If an online subtitle was chosen but no option-1
     * entry is present yet, it appends the server's option-1 subtitle so the downloaded online
     * file is played too.
     */
    private void prepareSubtitle(){
        mFinalChoseList = ((AdvancedSubtitleToMXActivity)mActivity).getSameFolderSubtitleList();
        boolean existLocalSubtitle = false;
        // Stops at the first entry with option 1, since a single match is enough to skip adding
        // another.
        Iterator<SubtitleEntry> subtitleIterator = mFinalChoseList.iterator();
        while(subtitleIterator.hasNext()) {
            if(subtitleIterator.next().getSubtitleOption() == 1) {
                existLocalSubtitle = true;
                break;
            }
        }
        if ( ((AdvancedSubtitleToMXActivity) mActivity).getOnlineSubtitleEntry() != null &&
                !existLocalSubtitle){
            // A blocking server call, which is fine here because the method runs on the task's
            // background thread.
            ArrayList<VSSubtitleEntry> vsEntryList = mVideoStationAPI.getSubtitleInfoList(mVideoEntry, new QtsHttpCancelController());
            // Scans from the end, so when several type-1 entries exist, the last one in the
            // server's list is the one added.
            for(int index = vsEntryList.size() - 1; index >= 0; index--) {
                if(vsEntryList.get(index).getType() == 1){
                    SubtitleEntry mDefaultSubtitle = new SubtitleEntry(vsEntryList.get(index).getFileName(),
                            vsEntryList.get(index).getType());
                    mFinalChoseList.add(mDefaultSubtitle);
                    break;
                }
            }
        }
    }

    /**
     * Resolves each chosen entry to a playable string in list order and then launches the player.
     * For remote videos, an SSL server gets a downloaded local file and a plain server gets a
     * download URL; local videos use the entry path.
     */
    private void getSubtitle(){
        if (mFinalChoseList != null && mFinalChoseList.size() > 0) {
            // Clearing first keeps the index match with mFinalChoseList when the confirm action is
            // run again.
            mSubtitleSelectedUrlList.clear();
            Iterator<SubtitleEntry> subtitleIterator = mFinalChoseList.iterator();
            while (subtitleIterator.hasNext()){
                File file = null;
                SubtitleEntry subtitleEntry = subtitleIterator.next();
                if ( mVideoEntry != null && !mVideoEntry.isLocalFile()) {
                    VSSubtitleEntry vsEntry = new VSSubtitleEntry();
                    vsEntry.setType(subtitleEntry.getSubtitleOption());
                    // Options 1 and 2 are addressed on the server by the fixed names "download"
                    // and "import", and the display name gets the SRT extension if it lacks one,
                    // because that name becomes the local file name.
                    if (subtitleEntry.getSubtitleOption() == 1) {
                        if (!subtitleEntry.getSubtitleName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                            subtitleEntry.setSubtitleName(subtitleEntry.getSubtitleName() + CommonResource.SUBTITLE_SRT_EXTENSTION);
                        }
                        vsEntry.setFileName("download");
                    } else if(subtitleEntry.getSubtitleOption() == 2) {
                        if (!subtitleEntry.getSubtitleName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                            subtitleEntry.setSubtitleName(subtitleEntry.getSubtitleName() + CommonResource.SUBTITLE_SRT_EXTENSTION);
                        }
                        vsEntry.setFileName("import");
                    } else {
                        vsEntry.setFileName(subtitleEntry.getSubtitleName());
                    }

                    if(currentServer != null &&
                            currentServer.getSSL().equals("1")){
                        // On R and later the file goes to the player's subtitle cache path with
                        // the fragment's cancel controller. Older versions use the external cache,
                        // or internal cache when none is mounted, under a subtitle folder with a
                        // renamed file name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            file = mVideoStationAPI.downloadSubtitle(mVideoEntry, vsEntry, Utils.getMxSubtitleCachePath(mActivity) + subtitleEntry.getSubtitleName(), 0, mCurrentCharSet, mCancelController);
                        }else{
                            File cacheDir = mActivity.getExternalCacheDir();
                            if (cacheDir == null) {
                                cacheDir = mActivity.getCacheDir();
                            }
                            String downloadFileName = CommonResource.renameDownloadSubtitleToLocal(subtitleEntry.getSubtitleName());
                            file = mVideoStationAPI.downloadSubtitle(mVideoEntry, vsEntry, cacheDir.getAbsolutePath()+"/subtitle/"+downloadFileName, 0, mCurrentCharSet, new QtsHttpCancelController());
                        }

                        // A failed download still adds an empty string, so later entries keep
                        // their index.
                        if (file != null && !file.getPath().isEmpty()) {
                            mSubtitleSelectedUrlList.add(file.getPath());
                        } else {
                            mSubtitleSelectedUrlList.add("");
                        }
                    }else {
                        // Without SSL the player fetches the subtitle itself from this URL, in the
                        // chosen encoding, so nothing is downloaded here.
                        String subtitlePath = mVideoStationAPI.getDownloadSubtitleUrl(mVideoEntry, vsEntry, 0, mCurrentCharSet);

                        if (!subtitlePath.isEmpty()) {
                            mSubtitleSelectedUrlList.add(subtitlePath);
                        } else {
                            mSubtitleSelectedUrlList.add("");
                        }
                    }
                } else {
                    mSubtitleSelectedUrlList.add(subtitleEntry.getPath());
                }
            }
        }

        if (mSubtitleSelectedUrlList.size() > 0) {
            Iterator<String> iterator = mSubtitleSelectedUrlList.iterator();
            while (iterator.hasNext()) {
                DebugLog.log("GetDownloadSubtitleUrlTask: " + iterator.next());
            }
        }
        // Called here from a background thread, unlike the empty-list launch in onPostExecute.
        playToMxPlayer();
    }

    /**
     * For remote videos, this task asks the server to fetch the subtitle picked in the online
     * search, then starts GetDownloadSubtitleUrlTask, so prepareSubtitle can find it afterwards.
     */
    private class DownloadOnlineSearchSubtitleTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }
        @Override
        protected Boolean doInBackground(String... args) {
            if (((AdvancedSubtitleToMXActivity)mActivity).getOnlineSubtitleEntry() !=null){
                SubtitleEntry mDefaultSubtitle = ((AdvancedSubtitleToMXActivity)mActivity).getOnlineSubtitleEntry();
                VSSearchSubtitleEntry vsSearchSubtitleEntry = new VSSearchSubtitleEntry();
                vsSearchSubtitleEntry.setUrl( mDefaultSubtitle.getUrl() );
                // Only the URL of the picked result is sent; the entry keeps the download on the
                // server for the video.
                mVideoStationAPI.downloadSearchSubtitle(mVideoEntry, vsSearchSubtitleEntry, new QtsHttpCancelController());
            }
            return true;
        }

        /**
         * Runs the URL task whether or not an online subtitle was picked, so confirm always leads
         * to a launch attempt.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
            new GetDownloadSubtitleUrlTask().execute();
        }
    }

    /**
     * From Android 13 on, the storage-permission prompt is skipped and only folder access is
     * checked; before that, folder access is checked only when the storage permission is granted.
     */
    private void checkPermission() {
        try {
            if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                checkDownloadFolderSafPermission();
            } else {
                checkStoragePermission(success -> {
                    if (success) {
                        checkDownloadFolderSafPermission();
                    }
                });
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Checks the configured download folder. A result of -1 opens the folder chooser and defers
     * the download to onActivityResult; any other result starts it at once.
     */
    private void checkDownloadFolderSafPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String path = SystemConfig.getDownloadPath(mActivity);
            QCL_File f = new QCL_File(mActivity, path);
            int res = f.existsAndPermission();
            if (res == -1) {
                QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(mActivity, path);
            } else {
                getSubtitleOnThread();
            }
        } else {
            getSubtitleOnThread();
        }
    }

    /**
     * Handles request 102 as the user's folder choice. Any other request code is passed to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            String choosePath = "";
            // A null intent or an unresolvable tree URI is caught, leaving choosePath empty, which
            // then fails the target-folder check.
            try {
                Uri treeUri = data.getData();
                choosePath = QCL_SAFFunc.getAbsolutePath(mActivity, treeUri, true);
                choosePath = QBW_ChooseFolderWithPermission.formatDir(choosePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugLog.log("choosePath: " + choosePath);
            // Only the folder the chooser asked for counts. It is then saved as the download path,
            // its document permission is recorded, and the subtitle download starts.
            boolean isTargetFolder = QBW_ChooseFolderWithPermission.isPermissionChooseTargetFolder(choosePath);
            if (isTargetFolder) {
                Toast.makeText(
                        mActivity,
                        getString(R.string.permission_need_access_permission, choosePath),
                        Toast.LENGTH_SHORT
                ).show();
                QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(mActivity, choosePath);
                QBW_ChooseFolderWithPermission.shouldSetDocumentFolderPermission(mActivity, requestCode, resultCode, data);
                getSubtitleOnThread();
            } else {
                // Any other folder only produces a toast naming the expected directory, and
                // nothing is downloaded.
                String expectedDir = QBW_ChooseFolderWithPermission.getPermissionChooseFolder();
                Toast.makeText(
                        mActivity,
                        getString(R.string.permission_folder_not_get, expectedDir),
                        Toast.LENGTH_LONG
                ).show();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Ignores a pick equal to the current encoding. Otherwise it stores the new value locally and
     * on the activity, so it survives returning from the child fragments, and shows the display
     * name the dialog passed in.
     */
    private SelectedCharacterSetListener mSelectCharSetListener = new SelectedCharacterSetListener() {
        @Override
        public void onSelectedCharacterSet(String selectedCharSet, String charName) {
            if (!mCurrentCharSet.equals(selectedCharSet)) {
                mCurrentCharSet = selectedCharSet;
                ((AdvancedSubtitleToMXActivity)mActivity).setCharSet(mCurrentCharSet);
                mCharSetTextView.setText(charName);
            }
        }
    };

    /**
     * Builds the list of encodings offered in this fragment. Each name's index selects the
     * localized group label in composeFullCharSetName.
     */
    private void initCharSetList() {
        characterSetList = new ArrayList<String>() {{
            add("UTF-8");
            add("UTF16-LE");
            add("ISO-8859-4");	//Latin-4
            add("ISO-8859-13");	//Latin-7 baltic
            add("ISO-8859-14");	//Latin-8 celtic
            add("ISO-8859-2");		//Central/Eastern European
            add("CP936");		//Simplified Chinese US
            add("GB18030");		//Simplified Chinese China
            add("CP950");		//Traditional Chinese US
            add("BIG5");		//Traditional Chinese TW
            add("ISO-8859-5");	//Latin Cyrillic (ISO)
            add("Windows-1251");	//Latin Cyrillic (Windows)
            add("KOI8-R");
            add("ISO-8859-7");
            add("SJIS");		//Japanese_(Windows)
            add("EUC-JP");
            add("ISO-2022-JP");	//Japanese_ISO
            add("EUC-KR");
            add("ISO-8859-10");	//Latin-6 nordic
            add("ISO-8859-16");	//Latin-10 Central/Eastern European
            add("ISO-8859-3");	//Latin-3 Turkish, South Europe
            add("TIS-620");	//thailand
            add("ISO-8859-9");	//Latin-5 Turkish
            add("Windows-1250"); //Central/Eastern European
            add("Windows-1252");
            add("ISO-8859-15");	//Latin-9
        }};
    }

    /**
     * Matches the name exactly and case-sensitively against the list, for example "BIG5" at index
     * 9 becomes the traditional-Chinese label followed by "(BIG5)". A name not in the list is
     * returned unchanged, and charset must be non-null because equals is called on it.
     */
    private String getFullCharSetName(String charset) {
        for (int i = 0; i < characterSetList.size(); i++) {
            if (charset.equals("" + characterSetList.get(i))) {
                return composeFullCharSetName(i, charset);
            }
        }
        return charset;
    }

    /**
     * Maps a list index to its language-group label and appends the encoding name in parentheses;
     * for example index 23 (Windows-1250) shares the Central European label with index 5. An index
     * outside 0 to 25 returns the bare name.
     */
    private String composeFullCharSetName(int charIndex, String charset) {
        switch(charIndex) {
            case 0:
            case 1:
                return getResources().getString(R.string.charset_unicode) + "(" + charset + ")";
            case 2:
            case 3:
                return getResources().getString(R.string.charset_baltic) + "(" + charset + ")";
            case 4:
                return getResources().getString(R.string.charset_celtic) + "(" + charset + ")";
            case 5:
            case 23:
                return getResources().getString(R.string.charset_ceuro) + "(" + charset + ")";
            case 6:
            case 7:
                return getResources().getString(R.string.charset_schinese) + "(" + charset + ")";
            case 8:
            case 9:
                return getResources().getString(R.string.charset_tchinese) + "(" + charset + ")";
            case 10:
            case 11:
            case 12:
                return getResources().getString(R.string.charset_cyrillic) + "(" + charset + ")";
            case 13:
                return getResources().getString(R.string.charset_greek) + "(" + charset + ")";
            case 14:
            case 15:
            case 16:
                return getResources().getString(R.string.charset_jap) + "(" + charset + ")";
            case 17:
                return getResources().getString(R.string.charset_kor) + "(" + charset + ")";
            case 18:
                return getResources().getString(R.string.charset_nordic) + "(" + charset + ")";
            case 19:
                return getResources().getString(R.string.charset_rom) + "(" + charset + ")";
            case 20:
                return getResources().getString(R.string.charset_seuro) + "(" + charset + ")";
            case 21:
                return getResources().getString(R.string.charset_thai) + "(" + charset + ")";
            case 22:
                return getResources().getString(R.string.charset_tur) + "(" + charset + ")";
            case 24:
            case 25:
                return getResources().getString(R.string.charset_weuro) + "(" + charset + ")";
            default:
                return charset;
        }
    }
}
