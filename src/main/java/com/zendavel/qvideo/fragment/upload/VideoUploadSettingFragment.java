/*
 * Collects the settings for uploading one or more local video files and queues them with the
 * upload service. onActivityCreated reads the source paths and starts LoadFile off the main
 * thread; LoadFile fetches the API, the session and the station info, then posts to handler, which
 * runs fillData to show the destination folder and any preselected collection. Dialogs and
 * activities started for a result update the policy, folder and collection fields. The upload menu
 * item checks that the folder is writable before startUpload runs on a background thread. That
 * thread checks the quota, builds one transfer item per file, then reports to
 * mMultiUploadInitializeFinishHandler, which either starts the upload or shows a quota dialog.
 */
package com.zendavel.qvideo.fragment.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSUserQuota;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.copytocollection.CopyCollectionActivityVS5;
import com.zendavel.qvideo.activity.upload.VideoUploadDestFolderActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.transferstatus.UploadCenter;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

import org.talraren.filemanager.util.FileUtils;

public class VideoUploadSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mUploadToTextView = null;
    private TextView mIfFileExistTextView = null;
    private TextView mCopyToCollectionTextView = null;
    private Switch mCopyToCollectionSwitch = null;
    /**
     * mTmpIfExist holds the radio choice while the dialog is open, and mCurrIfExist keeps the
     * value accepted with OK. Index 0 means rename, 1 skip and 2 overwrite, matching the dialog
     * labels and getUploadPolicy.
     */
    private int mTmpIfExist = 0;
    private int mCurrIfExist = 0;
    private static final int REQUEST_UPLOAD_COPYTOCOLLECTION = 10;
    private static final int REQUEST_UPLOAD_DEST_FOLDER = 20;
    private static final String POLICY_RENAME = "rename";
    private static final String POLICY_SKIP = "skip";
    private static final String POLICY_OVERWRITE = "replace";

    /**
     * An empty collection id means the files are not copied to any collection. The switch listener
     * and the picker result both reset the id to empty.
     */
    private String mCollectionId = "";
    private String mCollectionTitle = "";

    private String mUploadDestPath = "";
    /**
     * Quota left on the destination share in MB, as worked out by the last isQuotaAvailable call;
     * the quota warning dialog formats this value into its message.
     */
    private int mQuotaAvailable = 0;

    private ArrayList<String> mSrcUploadFilePathList = new ArrayList<String>();
    private VSStationInfo mStationInfo = null;

    private ViewGroup mTitleGroup = null;

    private EditText mTitleName = null;

    private String mExtension = "";

    private LinearLayout mTitleArea = null;

    /**
     * Binds the rows and reads the collection arguments. The source path list is still empty at
     * this point, so the updateTitle call here hides the title area until onActivityCreated fills
     * the list and calls it again.
     */
    @Override
    protected boolean init(ViewGroup viewGroup) {
        setActionBarDisplayHomeAsUpEnabled(true);
        mUploadToTextView = (TextView) viewGroup.findViewById(R.id.upload_to);
        mUploadToTextView.setOnClickListener(this);

        mIfFileExistTextView = (TextView) viewGroup.findViewById(R.id.if_file_exists);
        mIfFileExistTextView.setOnClickListener(this);

        mCopyToCollectionTextView = (TextView) viewGroup.findViewById(R.id.copy_to_collection);
        mCopyToCollectionTextView.setOnClickListener(this);

        mCopyToCollectionSwitch = (Switch) viewGroup.findViewById(R.id.copy_to_collection_switch);

        mCollectionId = getArguments().getString("collectionId");
        mCurrentCollectionUsrID = getArguments().getInt("collectionUserId", 0);
        mCurrentCollectionProtection = getArguments().getInt("collectionProtectionStatus", 0);

        mTitleArea = (LinearLayout)viewGroup.findViewById(R.id.upload_file_name_area);
        if(mTitleArea != null){
            mTitleName = (EditText) mTitleArea.findViewById(R.id.edit_title);
            // Each edit rebuilds the options menu, so doPrepareOptionsMenu can hide the upload
            // item while the title is empty.
            mTitleName.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable arg0) {
                    try{
                        mActivity.invalidateOptionsMenu();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                        int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                        int arg2, int arg3) {
                }});
        }
        updateTitle();
        DebugLog.log("1210 mSrcUploadFilePathList : "+mSrcUploadFilePathList);
        return true;
    }

    /**
     * The title field is shown only when exactly one file is being uploaded and it exists. With
     * several files, or a missing file, the area is hidden and the files keep their own names.
     */
    private void updateTitle(){
        if(mTitleName != null && mTitleArea != null){
            try{
                if(mSrcUploadFilePathList != null && mSrcUploadFilePathList.size() == 1){
                    String fullName = mSrcUploadFilePathList.get(0);
                    QCL_File videoFile = new QCL_File(mActivity, fullName);
                    if(videoFile.exists()){
                        DebugLog.log("VideoUploadSettingFragment full name :"+videoFile.getName());
                        mExtension = FileUtils.getExtension(videoFile.getName());
                        DebugLog.log("VideoUploadSettingFragment mExtension:"+mExtension);
                        // The extension is cut off so only the base name can be edited;
                        // startUpload puts mExtension back onto the edited title when it builds
                        // the new file name.
                        String filename = videoFile.getName().replace(mExtension, "");

                        DebugLog.log("VideoUploadSettingFragment filename:"+filename);
                        mTitleName.setText(filename);
                        mTitleName.requestFocus();
                        // Puts the cursor at the end of the prefilled name so the user can keep
                        // typing.
                        mTitleName.setSelection(mTitleName.length());
                        mTitleArea.setVisibility(View.VISIBLE);
                    }else{
                        mTitleArea.setVisibility(View.GONE);
                    }
                }else{
                    mTitleArea.setVisibility(View.GONE);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress dialog stays up until fillData runs after LoadFile finishes.
        showProgressDialog(true);
        if (getArguments() != null && getArguments().getStringArrayList("srcUploadPathList") != null) {
            mSrcUploadFilePathList = getArguments().getStringArrayList("srcUploadPathList");
        }
        updateTitle();
        if (currentServer != null) {
            // Any loader thread still running from an earlier call is interrupted before a new one
            // replaces it.
            if (mProcessThread != null) {
                mProcessThread.interrupt();
            }
            mProcessThread = new Thread(new LoadFile());
            mProcessThread.start();
        }
    }

    /**
     * Runs on the handler's thread after LoadFile has set mStationInfo. A folderPath argument
     * takes priority; the station's default upload folder is used only when that argument is
     * missing or empty.
     */
    private void fillData() {
        mUploadDestPath = getArguments().getString("folderPath");
        if (mUploadDestPath == null || mUploadDestPath.isEmpty()) {
            if (mStationInfo != null) {
                mUploadDestPath = mStationInfo.getSharedVideosDefaultUpload();
            }
        }

        mUploadToTextView.setText(mUploadDestPath);

        // A collection passed in by the caller is preselected only if the user may edit items in
        // it. Otherwise the id is cleared, so the files are not copied there.
        if (mCollectionId != null && !mCollectionId.isEmpty()) {
            if (checkVideoItemEditAuthority(mSession.isAdmin(), mCurrentCollectionUsrID, false)) {
                mCopyToCollectionSwitch.setChecked(true);
                mCollectionTitle = getArguments().getString("collectionName");
                mCopyToCollectionTextView.setText(mCollectionTitle);
            } else {
                mCollectionId = "";
            }
        }
        // The listener is attached only after the preset setChecked(true), so preselecting a
        // collection does not open the collection picker.
        mCopyToCollectionSwitch.setOnCheckedChangeListener(this);
        updateTitle();
        showProgressDialog(false);
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.upload);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.action_menu_upload_setting, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        try{
            if(menu.findItem(R.id.upload) != null){
                // With a single file the upload item hides itself while the title is empty,
                // because the new name would then be just the extension. With several files it is
                // always visible.
                if (mSrcUploadFilePathList != null && mSrcUploadFilePathList.size() == 1 && mTitleName != null) {
                    if(TextUtils.isEmpty(mTitleName.getText().toString())){
                        menu.findItem(R.id.upload).setVisible(false);
                    }else{
                        menu.findItem(R.id.upload).setVisible(true);
                    }
                }
                else menu.findItem(R.id.upload).setVisible(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.upload:
                if (mUploadDestPath != null && !mUploadDestPath.isEmpty()) {
                    // A trailing slash is added before the authority check and the upload. For
                    // example, "Multimedia/Videos" becomes "Multimedia/Videos/".
                    if (!mUploadDestPath.substring(mUploadDestPath.length() - 1).equals("/")) {
                        mUploadDestPath = mUploadDestPath + "/";
                    }
                    // The check answers through this handler with a Boolean in msg.obj. The upload
                    // starts only when that value is true.
                    checkWritableFolderAuthority(mUploadDestPath, true, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if ((Boolean) msg.obj) {
                                startUpload();
                            }
                        }
                    });
                }
                break;
            default:
                // Other items are passed on to the base handling, which reports on its own whether
                // they were consumed.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_UPLOAD_COPYTOCOLLECTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns both the id and the display title. An empty id means
                    // nothing was picked, so the switch is turned off below, and onCheckedChanged
                    // then clears the fields.
                    mCollectionId = data.getExtras().getString("collectionId");
                    mCollectionTitle = data.getExtras().getString("collectionTitle");
                    mCopyToCollectionTextView.setText(mCollectionTitle);
                    if (mCollectionId == null || mCollectionId.isEmpty()) {
                        mCopyToCollectionSwitch.setChecked(false);
                    }
                } else {
                    // If the picker is cancelled while no collection was chosen before, the switch
                    // flips back off. An earlier choice stays as it was.
                    if (mCollectionId == null || mCollectionId.isEmpty()) {
                        mCopyToCollectionSwitch.setChecked(false);
                    }
                }
                break;
            case REQUEST_UPLOAD_DEST_FOLDER:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen path is stored exactly as returned; the trailing slash is only
                    // added when upload is pressed.
                    mUploadDestPath = data.getExtras().getString("uploadDestPath");
                    mUploadToTextView.setText(mUploadDestPath);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mUploadToTextView) {
            Intent intent = new Intent();
            // The folder picker needs the current server so it can browse that station's folders.
            intent.putExtra("server", currentServer);
            intent.setClass(mActivity, VideoUploadDestFolderActivity.class);
            startActivityForResult(intent, REQUEST_UPLOAD_DEST_FOLDER);
        } else if (view == mIfFileExistTextView) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean isDarkMode = QCL_ScreenUtil.isDarkMode(mActivity);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, isDarkMode ?
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setCancelable(false);
            View ifExistsDialogLayout = inflater.inflate(R.layout.upload_if_file_exist_dialog, null);

            builder.setView(ifExistsDialogLayout);
            builder.setTitle(R.string.if_file_exists);
            RadioGroup ifFileExistsRGroup = (RadioGroup) ifExistsDialogLayout.findViewById(R.id.rgroup);
            ifFileExistsRGroup.setOnCheckedChangeListener(ifFileExistListener);
            // The dialog opens with the last accepted choice. Closing it with Cancel leaves
            // mCurrIfExist unchanged, because only OK copies mTmpIfExist into it.
            mTmpIfExist = mCurrIfExist;
            // This uses the policy index as the radio button's child position, so the layout must
            // list rename, skip and overwrite in that order.
            RadioButton rb = (RadioButton) ifFileExistsRGroup.getChildAt(mTmpIfExist);
            rb.setChecked(true);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCurrIfExist = mTmpIfExist;
                    // Any index other than 1 or 2 shows rename, which matches the fallback in
                    // getUploadPolicy.
                    switch (mCurrIfExist) {
                        case 0:
                            mIfFileExistTextView.setText(R.string.rename);
                            break;
                        case 1:
                            mIfFileExistTextView.setText(R.string.rule_skip);
                            break;
                        case 2:
                            mIfFileExistTextView.setText(R.string.rule_overwirte);
                            break;
                        default:
                            mIfFileExistTextView.setText(R.string.rename);
                            break;
                    }

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } else if (view == mCopyToCollectionTextView) {
            if (mCopyToCollectionSwitch.isChecked()) {
                // The text row opens the picker only while the switch is on. With the switch off,
                // tapping it does nothing.
                startActivityForResult(CopyCollectionActivityVS5.createIntent(mActivity, currentServer), REQUEST_UPLOAD_COPYTOCOLLECTION);
            }
        } else if (view == mCopyToCollectionSwitch) {
            if (mCopyToCollectionSwitch.isChecked()) {
                startActivityForResult(CopyCollectionActivityVS5.createIntent(mActivity, currentServer), REQUEST_UPLOAD_COPYTOCOLLECTION);
            } else {
                mCopyToCollectionTextView.setText(R.string.none);
                mCollectionId = "";
                mCollectionTitle = "";
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            startActivityForResult(CopyCollectionActivityVS5.createIntent(mActivity, currentServer), REQUEST_UPLOAD_COPYTOCOLLECTION);
        } else {
            mCopyToCollectionTextView.setText(R.string.none);
            mCollectionId = "";
            mCollectionTitle = "";
        }
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_video_upload_setting;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Does network work on a background thread. It reuses the shared API object when one exists
     * and builds one for currentServer otherwise.
     */
    private class LoadFile implements Runnable {
        public LoadFile() {
        }

        @Override
        public void run() {
            if (mVideoStationAPI == null) {
                mVideoStationAPI = CommonResource.getVideoStationAPI();
                if (mVideoStationAPI == null && currentServer != null) {
                    mVideoStationAPI = new VideoStationAPI(mActivity, currentServer);
                }
            }

            // The session acquired here is read later by fillData for the admin check in
            // checkVideoItemEditAuthority.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(currentServer, mCommandResultController);
            if (mVideoStationAPI != null) {
                mStationInfo = mVideoStationAPI.getStationInfo(mCancelController);
            }
            // Handing off to the handler moves fillData onto the thread whose looper the handler
            // was created with, where the views can be touched.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Maps the checked radio id to the policy index. An unknown id gives -1, and getUploadPolicy
     * would turn that into rename if it were committed.
     */
    private RadioGroup.OnCheckedChangeListener ifFileExistListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.skip:
                    mTmpIfExist = 1;
                    break;
                case R.id.overwrite:
                    mTmpIfExist = 2;
                    break;
                case R.id.rename:
                    mTmpIfExist = 0;
                    break;
                default:
                    mTmpIfExist = -1;
                    break;
            }
        }
    };

    /**
     * Turns the stored index into the policy string put on every transfer item: 1 gives "skip", 2
     * gives "replace", and any other value gives "rename".
     */
    private String getUploadPolicy() {
        switch (mCurrIfExist) {
            case 1:
                return POLICY_SKIP;
            case 2:
                return POLICY_OVERWRITE;
            default:
                return POLICY_RENAME;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    fillData();
                    break;
            }
        }
    };

    /**
     * Being static, this guard is shared by every instance. While one initialisation thread is
     * running, later presses of upload do nothing until the finish handler sets it back to null.
     */
    private static Thread multiUploadInitialThread;
    private void startUpload() {
        if (multiUploadInitialThread == null) {
            showProgressDialog(true);
            multiUploadInitialThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The quota check calls the station API, so it runs here on the worker
                        // thread. When the files do not fit, message 1 makes the finish handler
                        // show the limit dialog instead.
                        if (!isQuotaAvailable()) {
                            mMultiUploadInitializeFinishHandler.sendEmptyMessage(1);
                            return;
                        }

                        if (mSrcUploadFilePathList.size() != 0) {
                            String newFileName = "";
                            // A custom name applies only to a single file. In that case the edited
                            // title plus the saved extension is used, for example "holiday" plus
                            // the extension taken from "trip.mp4". In every other case an empty
                            // name is passed.
                            if(mSrcUploadFilePathList.size() == 1 && mTitleName != null){
                                String title = mTitleName.getText().toString();
                                DebugLog.log("VideoUploadSettingFragment startUpload :"+title);
                                newFileName = title + mExtension;
                                DebugLog.log("VideoUploadSettingFragment startUpload new name:"+newFileName);
                            }
                            for (int i = 0; i < mSrcUploadFilePathList.size(); i++) {
                                QCL_File sourceFile = new QCL_File(mActivity, mSrcUploadFilePathList.get(i));
                                // Directories in the list are skipped; only plain files become
                                // transfer items.
                                if (!sourceFile.isDirectory()) {
                                    TransferVideoItem transferItem = TransferVideoItem.valueOf(sourceFile);
                                                // When the service has no pending uploads, the saved
                                                // upload list preferences are cleared before the new
                                                // item is added.
                                                if (mUploadService.getUploadList().size() == 0) {
                                                    SharedPreferences sh = mActivity.getSharedPreferences("PreferencesUploadList", Context.MODE_PRIVATE);
                                                    sh.edit().clear().commit();
                                                }
                                                transferItem.setCollectionId(mCollectionId);
                                                transferItem.setCollectionName(mCollectionTitle);
                                                // The target path is set only when it is non-empty.
                                                // The display path and the path argument to
                                                // addUploadItem get mUploadDestPath either way.
                                                if (mUploadDestPath != null && mUploadDestPath.length() > 0) {
                                                    transferItem.setTargetPath(mUploadDestPath);
                                                }
                                                transferItem.setUploadPolicy(getUploadPolicy());
                                                transferItem.setNewFileName(newFileName);
                                                transferItem.setDisplayUploadTargetPath(mUploadDestPath);
                                                CommonResource.getNotificationManager(getActivity());
                                                mUploadService.addUploadItem(currentServer, transferItem, mUploadDestPath, true);
                                }
                            }
                            mMultiUploadInitializeFinishHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                        // An exception still sends message 0, so the guard thread is reset and the
                        // dialog is closed. The service is started only if some items were queued
                        // before the failure.
                        mMultiUploadInitializeFinishHandler.sendEmptyMessage(0);
                    }
                }
            });
            multiUploadInitialThread.start();
        }
    }

    /**
     * Runs on the handler's thread after the worker finishes. It resets the static guard so upload
     * can be pressed again, then acts on the message: 0 starts the service, 1 shows the quota
     * dialog.
     */
    private Handler mMultiUploadInitializeFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (multiUploadInitialThread.isAlive()) {
                    multiUploadInitialThread.interrupt();
                }
                multiUploadInitialThread = null;
                showProgressDialog(false);
                switch (msg.what) {
                    case 0:
                        // Nothing is launched when no items reached the upload list, for example
                        // when every path was a directory.
                        if (mUploadService.getUploadList().size() > 0) {
                            Intent srvIntent = new Intent();
                            srvIntent.putExtra("server", currentServer);
                            srvIntent.setClass(mActivity, UploadService.class);
                            mActivity.startService(srvIntent);

                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadCenter.class);
                            startActivity(intent);

                            // Returns RESULT_OK to the caller and closes this screen once the
                            // upload centre has been opened.
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                        break;
                    case 1:
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        // The message shows the MB still free, taken from mQuotaAvailable as set
                        // by the quota check that just failed.
                        alertDialog.setCancelable(false).setMessage(String.format(mActivity.getResources().getString(R.string.upload_quota_limit), getQuotaAvailable())).setPositiveButton(mActivity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        break;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * Returns true when no quota record comes back or the limit is zero or less, which is treated
     * as unlimited. Otherwise the files must fit strictly inside the remaining space.
     */
    private boolean isQuotaAvailable() {
        if (mVideoStationAPI == null) {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }
        // The quota is looked up for the top-level share of the destination path
        String targetPath = "";
        if (mUploadDestPath.contains("/")) {
            // Only the first path segment is used as the share name. For example,
            // "Multimedia/Videos/" gives "Multimedia".
            targetPath = mUploadDestPath.substring(0, mUploadDestPath.indexOf("/"));
        } else {
            targetPath = mUploadDestPath;
        }
        VSUserQuota vsUserQuota = mVideoStationAPI.getUserQuota(targetPath, mCancelController);
        if (vsUserQuota != null) {
            if (vsUserQuota.getQuotaLimit() <= 0) {
                return true;
            }
        } else {
            return true;
        }
        // Sizes are summed in MB to match the quota unit
        int sourcefileTotalSize = 0;
        for (int i = 0; i < mSrcUploadFilePathList.size(); i++) {
            File tempFile = new File(mSrcUploadFilePathList.get(i));
            // Integer division counts each file in whole MB, rounded down. A file of 1.5 MB counts
            // as 1, and anything under 1 MB counts as 0.
            sourcefileTotalSize += tempFile.length() / (1024 * 1024);
        }
        // The remaining space is the limit minus the space used. It is stored so the finish
        // handler can show it if the check fails.
        int available = (int) (vsUserQuota.getQuotaLimit() - vsUserQuota.getQuotaUsed());
        setQuotaAvailable(available);
        // The comparison is strict. A total of 100 MB against exactly 100 MB available fails the
        // check.
        return sourcefileTotalSize < getQuotaAvailable();
    }

    /**
     * Returns the value stored by the last call to isQuotaAvailable; it stays 0 until that method
     * has found a positive quota limit.
     */
    public int getQuotaAvailable() {
        return mQuotaAvailable;
    }

    public void setQuotaAvailable(int quota) {
        mQuotaAvailable = quota;
    }

}
