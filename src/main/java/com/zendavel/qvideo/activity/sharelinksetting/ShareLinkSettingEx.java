package com.zendavel.qvideo.activity.sharelinksetting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkInfo;
import com.zendavel.qdk.qtshttp.videostationpro.definedata.VSSharelinkResponse;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.adapter.VideoListSharelinkAdapter;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.HTTPRequestConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Makes a share link for the chosen videos: lists them, takes how long the link stays valid, asks
 * the NAS for the link and hands its LAN and internet addresses to SelectCopyLinkActivity.
 */
public class ShareLinkSettingEx extends BaseActivity {
    /** The videos to share, set by createIntent (as CopyCollectionActivityVS5 keeps its list). */
    private static ArrayList<VideoEntry> mVideoList = new ArrayList<>();
    private RadioButton mAlwaysValid;
    private DatePicker mExpireDate;
    private TimePicker mExpireTime;

    public static Intent createIntent(Context context, QCL_Server server, QCL_Session session, ArrayList<VideoEntry> videoList) {
        Intent intent = new Intent(context, ShareLinkSettingEx.class);
        intent.putExtra("server", server);
        intent.putExtra("SESSION", session);
        mVideoList = new ArrayList<>(videoList);
        return intent;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.activity_share_link_setting;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.share_link_menu);
        selServer = getIntent().getParcelableExtra("server");
        mSession = getIntent().getParcelableExtra("SESSION");
        mAlwaysValid = (RadioButton) findViewById(R.id.radioButton_AlwaysValid);
        mExpireDate = (DatePicker) findViewById(R.id.datePicker_ExpireDate);
        mExpireTime = (TimePicker) findViewById(R.id.timePicker_ExpireTime);
        final View expiration = findViewById(R.id.linearLayout_ExpirationSetting);
        mAlwaysValid.setOnCheckedChangeListener((button, always) -> expiration.setVisibility(always ? View.GONE : View.VISIBLE));
        mAlwaysValid.setChecked(true);
        ((ListView) findViewById(R.id.listVideo)).setAdapter(new VideoListSharelinkAdapter(this, R.layout.videos_list_sub, mVideoList, mSession));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.edit_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm_menu) {
            String expire = mAlwaysValid.isChecked() ? "" : String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", mExpireDate.getYear(),
                    mExpireDate.getMonth() + 1, mExpireDate.getDayOfMonth(), mExpireTime.getHour(), mExpireTime.getMinute());
            new CreateShareLinkTask().execute(expire);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The link to the share on the given host, or null when there is no host. */
    private String link(String host, String port, String id) {
        if (TextUtils.isEmpty(host)) return null;
        return (selServer.isSSL() ? "https" : "http") + String.format(HTTPRequestConfig.PS_COMMAND_VS5_SHARE_VIDEO_LINK, host, port, id);
    }

    private class CreateShareLinkTask extends AsyncTask<String, Void, VSSharelinkResponse> {
        @Override
        protected void onPreExecute() {
            CommonResource.showCustomProgressDialog(ShareLinkSettingEx.this, true, null);
        }

        @Override
        protected VSSharelinkResponse doInBackground(String... expire) {
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(selServer, mCommandResultController);
            if (mVideoStationAPI == null) mVideoStationAPI = CommonResource.getVideoStationAPI();
            VSSharelinkInfo info = new VSSharelinkInfo();
            ArrayList<String> ids = new ArrayList<>();
            for (VideoEntry entry : mVideoList) ids.add(entry.getMediaId());
            info.setMediaIdList(ids);
            info.setExpiration(expire[0]);
            return mVideoStationAPI.createSharelink(info, mCancelController);
        }

        @Override
        protected void onPostExecute(VSSharelinkResponse response) {
            CommonResource.showCustomProgressDialog(ShareLinkSettingEx.this, false, null);
            if (response == null || TextUtils.isEmpty(response.getLinkId())) {
                QBU_MessageDialog.show(ShareLinkSettingEx.this, R.string.warning, R.string.share_link_failed);
                return;
            }
            ArrayList<String> wan = new ArrayList<>(), lan = new ArrayList<>();
            String port = selServer.isSSL() ? selServer.getSystemSSLPort() : selServer.getSystemPort();
            String local = link(selServer.getHost(), port, response.getLinkId());
            if (local != null) lan.add(local);
            int externalPort = selServer.isSSL() ? selServer.getExternalHttpsPort() : selServer.getExternalHttpPort();
            String external = link(selServer.getExternalIP(), Integer.toString(externalPort), response.getLinkId());
            if (external != null && externalPort > 0) wan.add(external);
            startActivity(SelectCopyLinkActivity.createIntent(ShareLinkSettingEx.this, wan, lan));
            finish();
        }
    }
}
