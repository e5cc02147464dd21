/*
 * Lets the user pick one or more transcode resolutions for the chosen videos and submits them to
 * the station as a single bit mask per video. createIntent stores the videos in a static list
 * shared by every instance. initControl then acquires a session on a worker thread and signals
 * sessionGetHandler, which decides which resolution rows to show. For a single video the rows may
 * be limited to the video's own resolution, with resolutions that already exist locked as checked.
 * The confirm button validates the selection and runs VideoTranscodeTask, which may check the
 * station license before sending one transcode call per video.
 */
package com.zendavel.qvideo.activity.videotranscodesettings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class VideoTranscodeSettingsActivity extends BaseActivity {
    /**
     * Bit flags OR-ed into one int that is sent with each transcode call; for example, 240p and
     * 720p checked gives 1 | 8 = 9, and every option checked gives 63.
     */
    public static final int RESOLUTION_240 = 1;
    public static final int RESOLUTION_360 = 2;
    public static final int RESOLUTION_480 = 4;
    public static final int RESOLUTION_720 = 8;
    public static final int RESOLUTION_1080 = 16;
    public static final int RESOLUTION_ORIGINAL = 32;
    /**
     * Static, so the selection set by createIntent or setFileList reaches the new activity
     * instance without passing through the intent; each call replaces the whole list.
     */
    private static ArrayList<VideoEntry> mSelectVideoList = new ArrayList<>();

    private CheckedTextView mCheckBox240p;
    private CheckedTextView mCheckBox360p;
    private CheckedTextView mCheckBox480p;
    private CheckedTextView mCheckBox720p;
    private CheckedTextView mCheckBox1080p;
    private CheckedTextView mCheckBoxOriginal;
    private Button mButtonConfirm;
    private VideoEntry mCurrentVideoEntry;
    private LinearLayout mLinearLayout240p;
    private LinearLayout mLinearLayout360p;
    private LinearLayout mLinearLayout480p;
    private LinearLayout mLinearLayout720p;
    private LinearLayout mLinearLayout1080p;
    private LinearLayout mLinearLayoutOriginal;
    private QCL_Session mSession = null;
    private RelativeLayout progressLayoutAll = null;
    private AsyncTask<Integer, Void, Boolean> mVideoTranscodeAsyncTask = null;
    /**
     * Set when a single video already has that resolution; checkButtonConfirmStatus reads these
     * flags to decide whether anything is left to request.
     */
    private boolean hasOffline240P = false;
    private boolean hasOffline360P = false;
    private boolean hasOffline480P = false;
    private boolean hasOffline720P = false;
    private boolean hasOffline1080P = false;
    private boolean hasOfflineOriginal = false;
    @Override
    protected boolean processBackPressed() {
        Toast.makeText(this, "processBackPressed from Activity", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Builds the launch intent with the server extra and, as a side effect, replaces the shared
     * static video list, so it must be called with the final selection before the activity starts.
     */
    public static Intent createIntent(Context packageContext, QCL_Server server, ArrayList<VideoEntry> list) {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.setClass(packageContext, VideoTranscodeSettingsActivity.class);
        setFileList(list);
        return intent;
    }

    /**
     * Clears before copying so entries from an earlier launch never remain; an empty list leaves
     * no videos, so the task makes no transcode call and reports failure.
     */
    public static void setFileList(ArrayList<VideoEntry> list) {
        mSelectVideoList.clear();
        mSelectVideoList.addAll(list);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.str_add_to_transcode_queue);
        // Views are looked up before listeners are attached, since initListeners wires only the
        // views that were found.
        findResources();
        initListeners();
        return true;
    }

    @Override
    protected boolean initControl() {
        super.initControl();
        // The session is acquired off the main thread; the empty message then hands control back
        // to sessionGetHandler so checkVideoOfflineStatus can change views.
        Thread sessionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // mSession may be null here; for a single video checkVideoOfflineStatus then skips
                // the version shortcut and takes the per-resolution path.
                mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer,mCommandResultController);
                sessionGetHandler.sendEmptyMessage(0);
            }
        });
        sessionThread.start();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        //Provide navigation to parent activity
        switch (menuItem.getItemId()) {
            // The up button cancels and closes, the same as the back key.
            case android.R.id.home:
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here, so on back the activity finishes with RESULT_CANCELED instead
            // of passing the key on.
            case KeyEvent.KEYCODE_BACK:
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An uninitialised session manager ends the screen with result 0, which equals
        // RESULT_CANCELED.
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            setResult(0);
            finish();
        }
        // Also closes when the chromecast-notification flag is set while the main page has not
        // been destroyed.
        if (CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE) {
            finish();
        }
    }

    private void findResources() {
        mCheckBox240p = findViewById(R.id.checkBox240p);
        mCheckBox360p = findViewById(R.id.checkBox360p);
        mCheckBox480p = findViewById(R.id.checkBox480p);
        mCheckBox720p = findViewById(R.id.checkBox720p);
        mCheckBox1080p = findViewById(R.id.checkBox1080p);
        mCheckBoxOriginal = findViewById(R.id.checkBoxOriginal);
        mButtonConfirm = findViewById(R.id.ConfirmButton);
        mLinearLayout240p = findViewById(R.id.layout240p);
        mLinearLayout360p = findViewById(R.id.layout360p);
        mLinearLayout480p = findViewById(R.id.layout480p);
        mLinearLayout720p = findViewById(R.id.layout720p);
        mLinearLayout1080p = findViewById(R.id.layout1080p);
        mLinearLayoutOriginal = findViewById(R.id.layoutOriginal);
    }

    private void initListeners() {
        // Every check row shares one listener that flips its checked state; rows missing from the
        // layout are skipped.
        if (mCheckBox240p != null) {
            mCheckBox240p.setOnClickListener(onClickCheckEvent);
        }
        if (mCheckBox360p != null) {
            mCheckBox360p.setOnClickListener(onClickCheckEvent);
        }
        if (mCheckBox480p != null) {
            mCheckBox480p.setOnClickListener(onClickCheckEvent);
        }
        if (mCheckBox720p != null) {
            mCheckBox720p.setOnClickListener(onClickCheckEvent);
        }
        if (mCheckBox1080p != null) {
            mCheckBox1080p.setOnClickListener(onClickCheckEvent);
        }
        if (mCheckBoxOriginal != null) {
            mCheckBoxOriginal.setOnClickListener(onClickCheckEvent);
        }
        if (mButtonConfirm != null) {
            mButtonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the mask from the checked rows; rows locked because the resolution
                    // already exists are still checked, so their bits are sent too.
                    int resolutions = 0;
                    if (mCheckBox240p != null && mCheckBox240p.isChecked()) {
                        resolutions |= RESOLUTION_240;
                    }
                    if (mCheckBox360p != null && mCheckBox360p.isChecked()) {
                        resolutions |= RESOLUTION_360;
                    }
                    if (mCheckBox480p != null && mCheckBox480p.isChecked()) {
                        resolutions |= RESOLUTION_480;
                    }
                    if (mCheckBox720p != null && mCheckBox720p.isChecked()) {
                        resolutions |= RESOLUTION_720;
                    }
                    if (mCheckBox1080p != null && mCheckBox1080p.isChecked()) {
                        resolutions |= RESOLUTION_1080;
                    }
                    if (mCheckBoxOriginal != null && mCheckBoxOriginal.isChecked()) {
                        resolutions |= RESOLUTION_ORIGINAL;
                    }

                    DebugLog.log("[QNAP]---videotranscode choices:" + resolutions);
                    // validateChoices repeats the same checks, so the mask is non-zero whenever
                    // the task starts.
                    if (!validateChoices()) {
                        //show error message
                        QBU_MessageDialog.show(VideoTranscodeSettingsActivity.this, R.string.str_add_to_transcode_queue, R.string.str_needresolutions);
                    } else {
                        // A new task is made for each press, since an AsyncTask instance can
                        // execute only once.
                        mVideoTranscodeAsyncTask = new VideoTranscodeTask();
                        if (mVideoTranscodeAsyncTask != null) {
                            mVideoTranscodeAsyncTask.execute(Integer.valueOf(resolutions));
                        }
                    }
                }
            });
        }
    }

    protected void showProgressLayout(boolean isShow) {
        if (progressLayoutAll != null) {
            if (isShow) {
                progressLayoutAll.setVisibility(View.VISIBLE);
            } else {
                progressLayoutAll.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true at the first checked row found; false means the mask built by the confirm
     * button would be 0.
     */
    private boolean validateChoices() {
        if (mCheckBox240p != null && mCheckBox240p.isChecked()) {
            return true;
        }
        if (mCheckBox360p != null && mCheckBox360p.isChecked()) {
            return true;
        }
        if (mCheckBox480p != null && mCheckBox480p.isChecked()) {
            return true;
        }
        if (mCheckBox720p != null && mCheckBox720p.isChecked()) {
            return true;
        }
        if (mCheckBox1080p != null && mCheckBox1080p.isChecked()) {
            return true;
        }
        if (mCheckBoxOriginal != null && mCheckBoxOriginal.isChecked()) {
            return true;
        }
        DebugLog.log("[QNAP]---videotranscode validateChoices() return false");
        return false;
    }

    /**
     * Shows every row up to 1080p; the original row appears only when IS_SUPPPORT_VS5 is set. No
     * box is checked or locked here, so all stay editable.
     */
    private void showAllChoices() {
        if (mLinearLayout240p != null) {
            mLinearLayout240p.setVisibility(View.VISIBLE);
        }
        if (mLinearLayout360p != null) {
            mLinearLayout360p.setVisibility(View.VISIBLE);
        }
        if (mLinearLayout480p != null) {
            mLinearLayout480p.setVisibility(View.VISIBLE);
        }
        if (mLinearLayout720p != null) {
            mLinearLayout720p.setVisibility(View.VISIBLE);
        }
        if (mLinearLayout1080p != null) {
            mLinearLayout1080p.setVisibility(View.VISIBLE);
        }
        if(CommonResource.IS_SUPPPORT_VS5){
            if (mLinearLayoutOriginal != null) {
                mLinearLayoutOriginal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With exactly one video, the rows shown depend on the version check or on the video's own
     * resolution; with zero or several videos every row is shown.
     */
    private void checkVideoOfflineStatus() {
        if (mSelectVideoList != null && mSelectVideoList.size() == 1) {
            mCurrentVideoEntry = mSelectVideoList.get(0);
            int resolution = 0;
            // When compareAPPversion of "2.1.4" against the NAS app version returns zero or more,
            // all rows are shown and no resolution is marked as already present.
            if (mSession != null && QCL_FirmwareParserUtil.compareAPPversion("2.1.4", mSession.getNASAppVersion()) >= 0) {
                showAllChoices();
                return;
            } else {
                // calcVideoResolution gives the value compared below; a result of 720, for
                // example, reveals the 240p to 720p rows and leaves 1080p hidden.
                resolution = SystemConfig.calcVideoResolution(mCurrentVideoEntry);
            }

            if (resolution >= 240) {
                if (mLinearLayout240p != null) {
                    mLinearLayout240p.setVisibility(View.VISIBLE);
                }
                // A resolution the video already has is checked and disabled so the user cannot
                // clear it, and its hasOffline flag is set.
                if (mCurrentVideoEntry.isHasV240p()) {
                    hasOffline240P = true;
                    mCheckBox240p.setChecked(true);
                    mCheckBox240p.setEnabled(false);
                }
            }
            if (resolution >= 360) {
                if (mLinearLayout360p != null) {
                    mLinearLayout360p.setVisibility(View.VISIBLE);
                }
                if (mCurrentVideoEntry.isHasV360p()) {
                    hasOffline360P = true;
                    mCheckBox360p.setChecked(true);
                    mCheckBox360p.setEnabled(false);
                }
            }
            if (resolution >= 480) {
                if (mLinearLayout480p != null) {
                    mLinearLayout480p.setVisibility(View.VISIBLE);
                }
                if (mCurrentVideoEntry.isHasV480p()) {
                    hasOffline480P = true;
                    mCheckBox480p.setChecked(true);
                    mCheckBox480p.setEnabled(false);
                }
            }
            if (resolution >= 720) {
                if (mLinearLayout720p != null) {
                    mLinearLayout720p.setVisibility(View.VISIBLE);
                }
                if (mCurrentVideoEntry.isHasV720p()) {
                    hasOffline720P = true;
                    mCheckBox720p.setChecked(true);
                    mCheckBox720p.setEnabled(false);
                }
            }
            if (resolution >= 1080) {
                if (mLinearLayout1080p != null) {
                    mLinearLayout1080p.setVisibility(View.VISIBLE);
                }
                if (mCurrentVideoEntry.isHasV1080p()) {
                    hasOffline1080P = true;
                    mCheckBox1080p.setChecked(true);
                    mCheckBox1080p.setEnabled(false);
                }
            }
            // The original row is locked on its own flag alone, regardless of the computed
            // resolution, and its visibility is not changed here.
            if (mCurrentVideoEntry.isHasVoriginalRTT()) {
                hasOfflineOriginal = true;
                mCheckBoxOriginal.setChecked(true);
                mCheckBoxOriginal.setEnabled(false);
            }
            // Reached only on the per-resolution path; the all-rows paths return or branch before
            // this call and leave the button visible.
            checkButtonConfirmStatus(resolution);
        } else {
            showAllChoices();
        }
    }

    /**
     * Hides the confirm button when every resolution up to the video's own already exists; at 480,
     * for example, it hides only if 240p, 360p and 480p all exist. Any value other than the five
     * listed hides the button outright, so a result of 576 leaves nothing to submit. The original
     * row plays no part.
     */
    private void checkButtonConfirmStatus(int resolution) {
        switch (resolution) {
            case 1080:
                if (hasOffline240P && hasOffline360P && hasOffline480P && hasOffline720P && hasOffline1080P) {
                    if (mButtonConfirm != null) {
                        mButtonConfirm.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 720:
                if (hasOffline240P && hasOffline360P && hasOffline480P && hasOffline720P) {
                    if (mButtonConfirm != null) {
                        mButtonConfirm.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 480:
                if (hasOffline240P && hasOffline360P && hasOffline480P) {
                    if (mButtonConfirm != null) {
                        mButtonConfirm.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 360:
                if (hasOffline240P && hasOffline360P) {
                    if (mButtonConfirm != null) {
                        mButtonConfirm.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 240:
                if (hasOffline240P) {
                    if (mButtonConfirm != null) {
                        mButtonConfirm.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                if (mButtonConfirm != null) {
                    mButtonConfirm.setVisibility(View.INVISIBLE);
                }
                return;
        }
    }

    /**
     * CheckedTextView does not toggle by itself, so each click flips the state by hand; disabled
     * rows get no clicks and stay locked.
     */
    private View.OnClickListener onClickCheckEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckedTextView checkBox = (CheckedTextView) view;
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    };

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and can change views; the message content is ignored.
     */
    private Handler sessionGetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            checkVideoOfflineStatus();
        }
    };

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_video_transcode_settings;
    }

    private class VideoTranscodeTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Set only when the station info check runs and reports an MSP license other than 1; it
         * blocks every transcode call and selects the license message.
         */
        private boolean isCayinError = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute hides it.
            CommonResource.showCustomProgressDialog(VideoTranscodeSettingsActivity.this,true, null);
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            boolean returnValue = false;
            if (mVideoStationAPI != null){
                // The license check runs only when validNASFWversion accepts the app version
                // against 5.5.3; otherwise, or when station info is null, isCayinError stays false
                // and transcoding goes ahead.
                if ( QCL_FirmwareParserUtil.validNASFWversion("5.5.3", mVideoStationAPI.getAppVersion())) {
                    VSStationInfo stationInfo = mVideoStationAPI.getStationInfo(mCancelController);
                    if (stationInfo != null){
                        if (stationInfo.getMSP_license() == 1){
                            isCayinError = false;
                        }else{
                            isCayinError = true;
                        }
                    }

                }
            }
            if(!isCayinError && mVideoStationAPI != null) {
                // The whole mask from the confirm button goes into each call.
                int resultion = integers[0].intValue();
                int size = mSelectVideoList.size();

                // One call per selected video; returnValue keeps only the last call's result, so
                // with two videos where the first fails and the second succeeds, the task reports
                // success.
                for (int i = 0; i < size; i++) {
                    returnValue = mVideoStationAPI.videoTransCode(0, resultion, mSelectVideoList.get(i), mCancelController);
                }
            }
            // False also covers a null mVideoStationAPI, a license error and an empty video list.
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean bReturn) {
            CommonResource.showCustomProgressDialog(VideoTranscodeSettingsActivity.this,false, null);
            // Success closes the screen without setting a result; failure keeps it open, and the
            // license message takes precedence over the generic failure message.
            if (bReturn) {
                Toast.makeText(VideoTranscodeSettingsActivity.this, R.string.str_message_succeeded, Toast.LENGTH_SHORT).show();
                VideoTranscodeSettingsActivity.this.finish();
            } else {
                if(isCayinError){
                    DebugLog.log("1119 player transcodeerror :" );
                    Toast.makeText(VideoTranscodeSettingsActivity.this, R.string.transcoding_and_playing_video_on_the_fly_requires_video_station, Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(VideoTranscodeSettingsActivity.this, R.string.str_message_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
