/*
 * Hosts an AdvancedSubtitleToMXFragment and hands it the launch extras: video and subtitle
 * entries, charset, resume position and server. initMainFrameControl builds the fragment's
 * arguments from the intent, adds the current subtitle to mSameFolderSubtitleList unless its
 * option is -1 or -2, and installs the fragment in content_frame. The subtitle list, online
 * subtitle and charset are held here behind getters and setters. Results with request code 102 are
 * forwarded to the fragment, and any other result ends the activity with RESULT_OK and the
 * returned data.
 */
package com.zendavel.qvideo.activity.subtitletomx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.advsubtitle.AdvancedSubtitleToMXFragment;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

public class AdvancedSubtitleToMXActivity extends BaseActivity {
    private ArrayList<SubtitleEntry> mSameFolderSubtitleList = new ArrayList<>();
    private SubtitleEntry mOnlineSubtitleEntry = null;
    private String mCharSet = "";
    private Fragment mCurrFragment = null;

    /**
     * The server goes in as a direct extra and the rest in a bundle merged by putExtras, so all
     * keys land in the same extras read back in initMainFrameControl; position is stored under
     * resumeTime.
     */
    public static Intent createIntent(Context ctx, VideoEntry videoEntry, VideoInfo videoInfo,
                                      SubtitleEntry subtitleEntry, String charSet, int position, QCL_Server server) {
        Intent intent = new Intent();
        intent.putExtra("server",server);
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoEntry", videoEntry);
        bundle.putParcelable("videoInfo", videoInfo);
        bundle.putParcelable("currentSubtitle", subtitleEntry);
        bundle.putString("charSet", charSet);
        bundle.putInt("resumeTime", position);
        intent.putExtras(bundle);
        intent.setClass(ctx, AdvancedSubtitleToMXActivity.class);
        return intent;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.content_frame;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_upload_settings;
    }

    @Override
    protected boolean initControl() {
        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstances) {
        // The fragment is created before the extras are read, so this same instance receives the
        // arguments and is the one onActivityResult later forwards to.
        mCurrFragment = new AdvancedSubtitleToMXFragment();

        Intent intent = getIntent();
        Bundle intentBundle = intent.getExtras();
        // Replaces the server entry placed by createIntent with selServer in the arguments handed
        // to the fragment.
        intentBundle.putParcelable("server", selServer);
        if (intentBundle.getParcelable("currentSubtitle") != null) {
            mSameFolderSubtitleList.add((SubtitleEntry) intentBundle.getParcelable("currentSubtitle"));
        }

        // Drop subtitles whose option is -2 or -1
        Iterator<SubtitleEntry> iterator = mSameFolderSubtitleList.iterator();
        // The list starts empty, so at this point it holds at most the current subtitle, and the
        // loop only decides whether that single entry is kept.
        while (iterator.hasNext()) {
            SubtitleEntry item = iterator.next();
            if (item.getSubtitleOption() == -2 ||
                item.getSubtitleOption() == -1) {
                iterator.remove();
            }
        }

        // Arguments are set before the fragment is added to the container, as Fragment requires.
        mCurrFragment.setArguments(intentBundle);
        replaceFragmentToMainContainer(mCurrFragment, true);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null selServer skips the session check, so without a server the screen stays open
        // here.
        if(selServer != null && !QBW_SessionManager.getSingletonObject().isInited()){
            setResult(RESULT_CANCELED);
            finish();
        }
        // Also closes, without setting a result, when CommonResource reports a click from the
        // Chromecast notification while the main page is not destroyed.
        if(CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && !CommonResource.IS_DESTROYED_MAIN_PAGE){
            finish();
        }
    }

    public ArrayList<SubtitleEntry> getSameFolderSubtitleList() {
        return mSameFolderSubtitleList;
    }

    public void setSameFolderSubtitleList(ArrayList<SubtitleEntry> subtitleList) {
        // Replaces the reference, so a list obtained earlier from the getter no longer reflects
        // later changes.
        mSameFolderSubtitleList = subtitleList;
    }

    public SubtitleEntry getOnlineSubtitleEntry() {
        return mOnlineSubtitleEntry;
    }

    public void setOnlineSubtitleEntry(SubtitleEntry subtitleEntry) {
        mOnlineSubtitleEntry = subtitleEntry;
    }

    public String getCharSet() {
        return mCharSet;
    }

    public void setCharSet(String charSet) {
        mCharSet = charSet;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---AdvancedSubtitleToMX onActivityResult() requestCode:" + reqCode);
        DebugLog.log("[QNAP]---AdvancedSubtitleToMX onActivityResult() resultCode:" + resultCode);

        // Request 102 is handled only by the fragment, and the activity stays open; if the current
        // fragment is of another type, the result goes unhandled.
        if (reqCode == 102) {
            if (mCurrFragment instanceof AdvancedSubtitleToMXFragment) {
                mCurrFragment.onActivityResult(reqCode, resultCode, data);
            }

            return;
        }

        // The extras are only logged, and data is passed on unchanged.
        if (data != null && data.getExtras() != null ){
            if(data.getExtras().getString("end_by")!=null){
                DebugLog.log("[QNAP]---AdvancedSubtitleToMX onActivityResult() end_by:" + data.getExtras().getString("end_by"));
            }
            DebugLog.log("[QNAP]---AdvancedSubtitleToMX onActivityResult() position:" + data.getExtras().getInt("position"));
            DebugLog.log("[QNAP]---AdvancedSubtitleToMX onActivityResult() duration:" + data.getExtras().getInt("duration"));
        }

        // Every other request code, including a null data intent, ends this screen with RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }
}
