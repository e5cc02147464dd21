/*
 * Shows the download service's task list, lets the user play a finished file, and offers bulk
 * start, stop and remove actions. onResume builds a TransferListItemAdapter over the service's
 * list and starts two once-a-second refreshes: the adapter's own, and a thread that posts to
 * mUpdateTotalHandler to redraw the total line. onPause stops both. Each bulk action passes
 * through a confirm dialog whose OK button calls the service on a new thread. Tapping an item
 * reaches LocalItemClickListener, which checks permissions where needed, fills the inherited
 * current video entry from the local file and passes it to the player chooser.
 */
package com.zendavel.qvideo.transferstatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qvideo.LocalFolderBaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.videoplaybackprocess.VideoPlayBackUtil;
import com.zendavel.qvideo.widget.TransferListItem;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.projectiontypechecker.mp4Xmp.mp4XmpUtil;

import java.util.ArrayList;

import org.talraren.filemanager.util.FileUtils;

public class DownloadCenter extends LocalFolderBaseActivity {
    /**
     * Taken from CommonResource in initMainFrameControl and fetched again in onResume while still
     * null; every task call checks it for null first because it can stay null.
     */
    private DownloadService mService = null;
    private ListView mListView = null;
    private TransferListItemAdapter mAdapter = null;
    private TextView mTextViewTotal = null;

    /**
     * Loop flag for the thread started by startUpdateProgress: false keeps it posting, and true
     * makes it exit at its next check.
     */
    private boolean mStopUpdateProgress = false;
    /**
     * A Handler built without a Looper argument binds to the thread running this field
     * initializer, the main thread that constructs the activity, so handleMessage may touch views.
     * Every message, whatever its what value, rebuilds the total text.
     */
    private Handler mUpdateTotalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mTextViewTotal != null) {

                // Joins the label, the comma resource and CommonResource's count string; with a
                // count of "3", the view shows the label, the separator, then 3.
                String total = getString(R.string.str_total_task);
                String downloadingCount = CommonResource.getDownloadTotalCount();
                total = total + getResources().getString(R.string.comma)
                        + downloadingCount;
                mTextViewTotal.setText(total);
            }

        }
    };

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Only looks up views and the service; the adapter is built in onResume, so the list is
        // empty until then.
        getSupportActionBar().setTitle(R.string.downloadList);
        mListView = findViewById(R.id.listView_commonlist);
        mTextViewTotal = findViewById(R.id.textView_Total);
        mService = CommonResource.getDownloadService();
        return true;
    }

    @Override
    public boolean initControl() {
        super.initControl();
        DebugLog.log("[QNAP]---QBU_Base::initControl() called");

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // acquireSession runs on its own thread, away from the UI thread; mSession is
                // assigned only when the call returns, so a read before that sees the earlier
                // value.
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);
            }
        })).start();
        return true;
    }

    @Override
    protected void onPause() {
        DebugLog.log("[QNAP]---onPause() called");

        DebugLog.log("[QNAP]---mService.setDownloadCenterActivityOn(false)");
        // Stops both refresh loops, the adapter's and this activity's; onResume starts them again
        // on a new adapter.
        if (mAdapter != null)
            mAdapter.stopUpdateProgress();
        stopUpdateProgress();

        super.onPause();
    }

    @Override
    protected void onResume() {
        DebugLog.log("[QNAP]---onResume() called");

		// The service may have been null when initMainFrameControl ran, so each resume tries
		// again.
		if(mService == null){
			DebugLog.log("[QNAP]---Download Service == null");
		    mService = CommonResource.getDownloadService();
		} 

        if (mService != null && mListView != null) {

            // Each resume builds a new adapter over the service's current download list, replacing
            // the one from the previous resume.
            mAdapter = new TransferListItemAdapter(this, mService.getDownloadList(), 2, selServer);
            mAdapter.startUpdateProgress();
            // Item actions from the adapter come back to LocalItemClickListener, which plays the
            // file.
            mAdapter.setTransferItemActionNotifyListener(new LocalItemClickListener());

            mListView.setAdapter(mAdapter);
            mListView.setFastScrollEnabled(true);
        }

        // Runs even when no adapter could be made, so the total line still refreshes.
        startUpdateProgress();

        super.onResume();

        // When the CommonResource flags say the screen was reached from the notification and the
        // main page has not been destroyed, the activity closes right after resuming.
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION) {
            if (!CommonResource.IS_DESTROYED_MAIN_PAGE) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("[QNAP]---onDestroy() called");
        super.onDestroy();
    }



    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_activity_download_center;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer_status_menu, menu);
        // The media route button is attached to the inflated item; onPrepareOptionsMenu decides
        // whether it shows.
        mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DebugLog.log("[QNAP]---onPrepareOptionsMenu()");
        MenuItem item = menu.findItem(R.id.media_route_menu_item);
        // Hidden when QCL_BoxServerUtil.isTASDevice() is true and shown otherwise; this is
        // evaluated each time the menu is prepared.
        item.setVisible(!QCL_BoxServerUtil.isTASDevice());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each handled id returns true so the menu event stops here; any other id goes to the
            // superclass.
            case android.R.id.home:
                 finish();
                return true;

            case R.id.remove_all:

                showRemoveAllConfirmDB();

                return true;

            case R.id.start_all_incomplete:

                // The force-mobile dialog replaces the normal one only on a mobile connection with
                // the wifi_only preference on (its default comes from SystemConfig). On Wi-Fi,
                // with no network, or with the preference off, the normal start dialog appears.
                if(QCL_NetworkCheck.networkIsAvailable(DownloadCenter.this)
                        && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE) {
                    // Same preferences file and key as in showActionMenu; the two places must
                    // change together.
                    SharedPreferences pref = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
                    boolean isWifiOnly = pref.getBoolean("wifi_only"
                            , SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
                    if (isWifiOnly) {

                        showStartAllForce3GConfirm();
                        return true;
                    }
                }

                showStartAllConfirmDB();

                return true;

            case R.id.stop_all:

                showStopAllConfirmDB();

                return true;

            case R.id.remove_completed:

                showRemoveCompleteConfirmDB();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Confirms, then asks the service to start every incomplete task. The call runs on a new
     * thread, and mService is read inside that thread at run time.
     */
    protected void showStartAllConfirmDB() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_start_all_incomplete);
        builder.setMessage(R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The catch covers only creating and starting the thread; an exception thrown
                // inside run stays on that thread and is not caught here. The other confirm
                // dialogs follow the same pattern.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (mService != null)
                                mService.startAllIncompletedTasks();
                        }
                    }).start();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        // Cancel adds no action; the dialog dismisses itself when a button is pressed.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    /**
     * Shown in place of showStartAllConfirmDB on mobile data with the Wi-Fi-only preference on; OK
     * calls the service's startAllIncompletedTasksForce3G instead of startAllIncompletedTasks.
     */
    protected void showStartAllForce3GConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_start_all_incomplete);
        builder.setMessage(R.string.str_dialog_message_use_3G);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (mService != null)
                                mService.startAllIncompletedTasksForce3G();
                        }
                    }).start();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }


    /**
     * Same confirm-then-background-thread pattern; OK calls startAllOverwriteSkippedTasks.
     */
    protected void showOverwriteAllSkippedConfirmDB() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_overwrite_all_skipped);
        builder.setMessage(R.string.str_are_you_sure_you_want_to_overwrite_all_skipped_tasks);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (mService != null)
                                mService.startAllOverwriteSkippedTasks();
                        }
                    }).start();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    /**
     * OK calls stopAllTasks on a new thread.
     */
    protected void showStopAllConfirmDB() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_stop_all);
        builder.setMessage(R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.stopAllTasks();
                        }
                    }).start();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    /**
     * OK calls removeAllTasks on a new thread.
     */
    protected void showRemoveAllConfirmDB() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_remove_all);
        builder.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_tasks);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mService != null)
                                mService.removeAllTasks();
                        }
                    }).start();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * OK calls removeAllCompletedTasks on a new thread.
     */
    protected void showRemoveCompleteConfirmDB() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_remove_completed);
        builder.setMessage(R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (mService != null)
                                mService.removeAllCompletedTasks();
                        }
                    }).start();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    @SuppressWarnings("unused")
    private void showActionMenu() {
        // Builds the dialog only when called on the main looper; from any other thread the method
        // does nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CharSequence[] items = { getResources().getString(R.string.str_start_all_incomplete),
                    getResources().getString(R.string.str_stop_all),
                    getResources().getString(R.string.str_remove_all),
                    getResources().getString(R.string.str_remove_completed)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // which is the index into items: 0 start all, 1 stop all, 2 remove all, 3 remove
            // completed. Reordering the array means reordering the cases.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The list dialog is dismissed before the chosen confirm dialog opens.
                    dialog.dismiss();

                    switch (which) {
                        case 0:
                            // Same Wi-Fi-only check as in onOptionsItemSelected; here return
                            // simply leaves the listener, as break would.
                            if(QCL_NetworkCheck.networkIsAvailable(DownloadCenter.this)
                                    && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE) {
                                SharedPreferences pref = getSharedPreferences("qvideo_preferences", MODE_PRIVATE);
                                boolean isWifiOnly = pref.getBoolean("wifi_only"
                                        , SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
                                if (isWifiOnly) {

                                    showStartAllForce3GConfirm();
                                    return;
                                }
                            }

                            showStartAllConfirmDB();

                            break;

                        case 1:

                            showStopAllConfirmDB();

                            break;

                        case 2:

                            showRemoveAllConfirmDB();

                            break;

                        case 3:

                            showRemoveCompleteConfirmDB();

                            break;

                        default:
                            break;

                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Clears the flag, then starts a thread that posts one message to mUpdateTotalHandler, sleeps
     * 1000 ms, and repeats until the flag is true, so the total line redraws about once a second.
     */
    public void startUpdateProgress() {

        mStopUpdateProgress = false;
        (new Thread(new Runnable() {

            @Override
            public void run() {

                while (!mStopUpdateProgress) {
                    mUpdateTotalHandler.sendEmptyMessage(0);

                    try {
                        // An interrupt is logged and the loop continues; only the flag ends it.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLog.log(e );
                    }
                }

            }
        })).start();

    }

    /**
     * The thread checks the flag after each sleep, so it stops within about a second and may post
     * at most one more message.
     */
    public void stopUpdateProgress() {
        mStopUpdateProgress = true;
    }

    /**
     * Plays the tapped item whatever action arrives; actionCode and position are not read.
     */
    public class LocalItemClickListener implements TransferItemActionNotifyListener {

        @Override
        public void actionExecuted(int actionCode, int position, TransferListItem item) {
            // On Android 13 (Tiramisu) or later, playback waits for QBU_DynamicPermission's check;
            // the object is kept in the inherited qbuDynamicPermission field.
            if(QCL_AndroidVersion.isTiramisuOrLatter()) {
                qbuDynamicPermission = new QBU_DynamicPermission(DownloadCenter.this, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        playVideo(item);
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                        // On denial, a toast is shown and nothing plays.
                        Toast.makeText(DownloadCenter.this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    }
                });
                qbuDynamicPermission.checkPermission(250);
            }else{
                playVideo(item);
            }
        }

        private void playVideo(TransferListItem item){
            DebugLog.log("[QNAP]---Item name:" + item.getData().getFilename());

            TransferVideoItem data = item.getData();
            // The destination path and filename are joined with no separator, so the destination
            // must end with one: "dir/" and "clip.mp4" give "dir/clip.mp4".
            String path = data.getDownloadDestPath() + item.getData().getFilename();
            // Duration and MIME type are computed before the existence check and are used only
            // when the file exists.
            long dura = FileUtils.getLocalVideoDuration(path);
            String mime = mMimeTypes.getMimeType(item.getData().getFilename());

            mTargetFile = new QCL_File(DownloadCenter.this, path);

            if (mTargetFile.exists()) {
                DebugLog.log("[QNAP]---Item video duration:" + dura);
                DebugLog.log("[QNAP]---Item video mime:" + mime);

                // The entry is filled only when the inherited mCurrentVideoEntry is non-null.
                if (mCurrentVideoEntry != null) {
                    // The (int) cast keeps only the low 32 bits of the long duration before it
                    // becomes a string.
                    mCurrentVideoEntry.setDuration(Integer.toString((int) dura));
                    mCurrentVideoEntry.setFilename(data.getFilename());
                    mCurrentVideoEntry.setPictureTitle(data.getFilename());
                    mCurrentVideoEntry.setMime(mime);
                    mCurrentVideoEntry.setLocalFile(true);
                    mCurrentVideoEntry.setPlayUrl(path);
                    mCurrentVideoEntry.setFileSize(data.getFileSize());
                    mCurrentVideoEntry.setMediaType(2);

                    int type = mp4XmpUtil.getSphericalType(path);
                    // getSphericalType results 1 and 2 set the projection type to true; 0,
                    // negatives and values above 2 set it to false.
                    if (type > 0 && type <= 2) {
                        mCurrentVideoEntry.setProjectionType(true);
                    } else {
                        mCurrentVideoEntry.setProjectionType(false);
                    }
                }


                // The now-playing list holds only this entry, at index 0, so the player gets a
                // one-item list.
                ArrayList<VideoEntry> commonDataList = new ArrayList<>();
                commonDataList.add(mCurrentVideoEntry);
                VideoPlayBackUtil.setNowPlayingList(commonDataList);
                VideoPlayBackUtil.setNowPlayingSelectIndex(0);

                // Static fields on LocalFolderBaseActivity keep this path and file for code that
                // reads them later.
                LocalFolderBaseActivity.pathLocal = path;
                LocalFolderBaseActivity.aLocalFile = mTargetFile;
                // Passes the cast managers, the filled entry and the mSession set by initControl's
                // thread to the player chooser.
                VideoPlayBackUtil.selectPlayerDialogLocal(path, mTargetFile, mConnectCastManually, mCastManager, null, mMultiZoneManager, mCurrentVideoEntry, DownloadCenter.this, mSession, -1);

            } else {
                // A missing file only shows a toast; the entry and the playing list are left
                // untouched.
                Toast.makeText(DownloadCenter.this, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            }
        }



    }
}
