/*
 * Shows the upload queue. initMainFrameControl finds the views and takes the UploadService from
 * CommonResource. onResume builds a fresh adapter over the service's list and starts a thread that
 * posts a message each second, so the handler refreshes the total on the UI thread. onPause stops
 * both. Menu actions go through confirm, which runs the chosen service call on a new thread once
 * the user presses OK.
 */
package com.zendavel.qvideo.transferstatus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.service.UploadService;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

/**
 * Upload list screen: the UploadService queue with its progress, and the bulk start, stop and
 * remove actions of the transfer status menu. Each row's own actions are the adapter's.
 */
public class UploadCenter extends BaseActivity {
    /**
     * Can still be null after initMainFrameControl. onResume looks it up again each time the
     * screen comes back.
     */
    private UploadService mService = null;
    private ListView mListView = null;
    private TransferListItemAdapter mAdapter = null;
    private TextView mTextViewTotal = null;
    /**
     * The polling thread checks this flag once a second. onPause sets it, so that loop ends within
     * about a second.
     */
    private boolean mStopUpdateProgress = false;
    /**
     * The handler is created during construction on the main thread, so it handles messages there.
     * The background thread only posts empty messages and never touches the view itself.
     */
    private Handler mUpdateTotalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The text is only set once initMainFrameControl has found the view.
            if (mTextViewTotal != null)
                mTextViewTotal.setText(getString(R.string.str_total_task) + getString(R.string.comma) + CommonResource.getUploadTotalCount());
        }
    };

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.uploadList);
        mListView = findViewById(R.id.listView_commonlist);
        mTextViewTotal = findViewById(R.id.textView_Total);
        // A null result here is retried in onResume.
        mService = CommonResource.getUploadService();
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_activity_download_center;
    }

    @Override
    protected void onResume() {
        if (mService == null)
            mService = CommonResource.getUploadService();
        if (mService != null && mListView != null) {
            // A new adapter is built on every resume, bound to the service's current upload list.
            // selServer is inherited.
            mAdapter = new TransferListItemAdapter(this, mService.getUploadList(), TransferListItemAdapter.MODE_UPLOAD, selServer);
            mAdapter.startUpdateProgress();
            mListView.setAdapter(mAdapter);
        }
        // Cleared before the new thread starts. Otherwise, after an earlier onPause, the new loop
        // would exit at once.
        mStopUpdateProgress = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mStopUpdateProgress) {
                    mUpdateTotalHandler.sendEmptyMessage(0);
                    try {
                        // One refresh per second, so a five-second visit posts about five updates.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdapter != null)
            mAdapter.stopUpdateProgress();
        mStopUpdateProgress = true;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer_status_menu, menu);
        // The shared transfer menu has a cast item, which is hidden on this screen.
        MenuItem cast = menu.findItem(R.id.media_route_menu_item);
        if (cast != null)
            cast.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.start_all_incomplete:
                // On mobile data with wifi_only on, as in DownloadCenter, the user is asked to transfer anyway.
                final boolean force3G = QCL_NetworkCheck.networkIsAvailable(this) && QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_MOBILE
                        && getSharedPreferences("qvideo_preferences", MODE_PRIVATE).getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
                // Example: on mobile data with wifi_only true, force3G is true. The dialog then
                // shows the use-3G message, and OK calls startAllIncompletedTasksForce3G instead
                // of startAllIncompletedTasks.
                confirm(R.string.str_start_all_incomplete, force3G ? R.string.str_dialog_message_use_3G : R.string.str_are_you_sure_you_want_to_start_all_incomplete_tasks, new Runnable() {
                    public void run() {
                        if (force3G)
                            mService.startAllIncompletedTasksForce3G();
                        else
                            mService.startAllIncompletedTasks();
                    }
                });
                return true;
            case R.id.stop_all:
                // Each bulk action below goes through the same confirm dialog and runs on its own
                // thread once confirmed.
                confirm(R.string.str_stop_all, R.string.str_are_you_sure_you_want_to_stop_all_incomplete_tasks, new Runnable() {
                    public void run() {
                        mService.stopAllTasks();
                    }
                });
                return true;
            case R.id.remove_all:
                confirm(R.string.str_remove_all, R.string.str_are_you_sure_you_want_to_remove_all_tasks, new Runnable() {
                    public void run() {
                        mService.removeAllTasks();
                    }
                });
                return true;
            case R.id.remove_completed:
                confirm(R.string.str_remove_completed, R.string.str_are_you_sure_you_want_to_remove_all_completed_tasks, new Runnable() {
                    public void run() {
                        mService.removeAllCompletedTasks();
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** OK runs the service call off the UI thread; without a service it does nothing. */
    private void confirm(int title, int message, final Runnable action) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mService is checked when OK is pressed, not when the dialog is built, so
                        // a service found by a later onResume is used.
                        if (mService != null)
                            new Thread(action).start();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
