/*
 * Shows a summary of background transfers in two panels, one for uploads and one for downloads,
 * each with an incomplete count and a transfer rate. init finds both panels and makes a tap on
 * each open its own transfer list. initControl starts a worker thread that loops every 500 ms.
 * While the activity is resumed, the worker posts a message to summaryInfoHandler, which reads a
 * SummaryInfo from each service on the main thread and writes it into the panels. The worker also
 * starts any service it cannot find, and onDestroy interrupts it to end the loop.
 */
package com.zendavel.qvideo.transferstatus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.component.SummaryInfo;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

public class TransferStatusSummary extends BaseActivity {

    private TextView mTextViewIncompleteCount_Download;
    private TextView mTextViewIncompleteCount_Upload;
    private TextView mTextViewTransferRate_Download;
    private TextView mTextViewTransferRate_Upload;

    private View mRelativeLayoutSummaryInfo_Download;
    private View mRelativeLayoutSummaryInfo_Upload;

    /**
     * Both the worker thread and the handler write these fields. Either one stays null until
     * CommonResource returns a running instance.
     */
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;

    private Thread mProcessSummaryInfoThread = null;
    /**
     * True between onResume and onPause. The worker posts UI updates only while it is true, so a
     * paused page stops refreshing but the thread keeps polling the services.
     */
    private boolean mTransferStatusSummaryPageOn = false;

    @Override
    protected boolean initMainFrameControl(Bundle savedData) {
        getSupportActionBar().setTitle(R.string.qbu_background_task);
        init();
        return true;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        // A new thread is made on each initControl call. Only the interrupt in onDestroy stops it.
        mProcessSummaryInfoThread = new Thread(ProcessSummaryInfoRunnable);
        mProcessSummaryInfoThread.start();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The interrupt makes the worker's sleep throw InterruptedException, which is the loop's
        // only exit. Without it the thread keeps running, and its anonymous Runnable keeps a
        // reference to this activity.
        if (mProcessSummaryInfoThread != null) {
            mProcessSummaryInfoThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTransferStatusSummaryPageOn = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTransferStatusSummaryPageOn = true;
        QCL_NetworkCheck.networkIsAvailable(this);
        // Closes this page at once when the static flags say it was reached from the Chromecast
        // notification and the main page has not been destroyed.
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's Up arrow simply closes this page.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        try {
            // Both panels include the same layout, so their text views share IDs. Each lookup must
            // start from its panel's root view, not from the activity.
            mRelativeLayoutSummaryInfo_Upload = findViewById(R.id.include_summary_info_upload);
            if (mRelativeLayoutSummaryInfo_Upload != null) {
                mTextViewIncompleteCount_Upload = (TextView) mRelativeLayoutSummaryInfo_Upload.findViewById(R.id.textView_IncompleteCount);
                mTextViewTransferRate_Upload = (TextView) mRelativeLayoutSummaryInfo_Upload.findViewById(R.id.textView_TransferRate);
                if (mTextViewTransferRate_Upload != null) {
                    // Shown until the first update, as 0 followed by the size-unit string and /s.
                    String initialTransfixRateValue = "0" + getResources().getString(R.string.qcl_str_size_kb) + "/s";
                    mTextViewTransferRate_Upload.setText(initialTransfixRateValue);
                }
                mRelativeLayoutSummaryInfo_Upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransferStatusSummary.this, UploadCenter.class);
                        // CLEAR_TOP reuses an UploadCenter already in the task by finishing the
                        // activities above it, instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            mRelativeLayoutSummaryInfo_Download = findViewById(R.id.include_summary_info_download);
            if (mRelativeLayoutSummaryInfo_Download != null) {
                mTextViewIncompleteCount_Download = (TextView) mRelativeLayoutSummaryInfo_Download.findViewById(R.id.textView_IncompleteCount);
                mTextViewTransferRate_Download = (TextView) mRelativeLayoutSummaryInfo_Download.findViewById(R.id.textView_TransferRate);
                if (mTextViewTransferRate_Download != null) {
                    String initialTransfixRateValue = "0" + getResources().getString(R.string.qcl_str_size_kb) + "/s";
                    mTextViewTransferRate_Download.setText(initialTransfixRateValue);
                }
                mRelativeLayoutSummaryInfo_Download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransferStatusSummary.this, DownloadCenter.class);
                        // DownloadCenter also receives selServer under the key server. The upload
                        // panel sends no extras.
                        intent.putExtra("server", selServer);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private Runnable ProcessSummaryInfoRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Ticks every 500 ms, about twice a second. The message is sent before the service
                // references are refreshed, so the handler may see the previous tick's references
                // and fetches its own when they are null.
                while (true) {
                    if (mTransferStatusSummaryPageOn) {
                        summaryInfoHandler.sendEmptyMessage(0);
                    }
                    mDownloadService = CommonResource.getDownloadService();
                    if (mDownloadService == null) {
                        // Starting a missing service here lets a later tick find it through
                        // CommonResource. This repeats on every tick while the lookup returns
                        // null.
                        CommonResource.startDownloadService(TransferStatusSummary.this);
                    }
                    mUploadService = CommonResource.getUploadService();
                    if (mUploadService == null) {
                        CommonResource.startUploadService(TransferStatusSummary.this);
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this activity, so
     * the worker's messages are handled on that thread.
     */
    private Handler summaryInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Views may only be touched from the main thread, so the update is skipped on any
            // other looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mDownloadService == null) {
                    mDownloadService = CommonResource.getDownloadService();
                }

                if (mUploadService == null) {
                    mUploadService = CommonResource.getUploadService();
                }

                // Each panel updates only when its service and its SummaryInfo are both non-null.
                // Otherwise it keeps its last text, such as the initial zero rate.
                if (mDownloadService != null) {
                    SummaryInfo summaryInfo = mDownloadService.getDownloadStatusInfo();
                    if (summaryInfo != null) {
                        mTextViewIncompleteCount_Download.setText(summaryInfo.getIncompleteCount());
                        mTextViewTransferRate_Download.setText(summaryInfo.getTransferRate());
                    }
                }

                if (mUploadService != null) {
                    SummaryInfo summaryInfo = mUploadService.getUploadStatusInfo();
                    if (summaryInfo != null) {
                        mTextViewIncompleteCount_Upload.setText(summaryInfo.getIncompleteCount());
                        mTextViewTransferRate_Upload.setText(summaryInfo.getTransferRate());
                    }
                }
            }
        }
    };

    private View.OnTouchListener layoutTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DebugLog.log("[QNAP]---v: " + v);
            DebugLog.log("[QNAP]---event: " + event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.rgb(12, 127, 171));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
                    break;
            }
            return false;
        }
    };

    /**
     * Supplies the layout that contains both include_summary_info panels.
     */
    @Override
    protected int getIdMainContentLayout() {
        return R.layout.hd_layout_summary_info;
    }

    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TransferStatusSummary.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                TransferStatusSummary.this.finish();
            }
        }
    };
}
