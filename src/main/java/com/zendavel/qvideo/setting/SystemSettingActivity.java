/*
 * Hosts the settings fragment in content_frame and gives it helpers for three jobs: signing out a
 * QID account, clearing the cache and applying the Wi-Fi-only transfer rule. initControl reads the
 * station version and the server from the launching intent, opens the qvideo_preferences store and
 * creates the settings fragment. The sign-out thread later calls that fragment, so initControl
 * must run first. Sign-out and cache deletion run on background threads and report back on the UI
 * thread, through runOnUiThread and mHandlerCache respectively.
 */
package com.zendavel.qvideo.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.ServerControlManager;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.util.CacheParse;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.preference.QBU_PreferenceFragment;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.io.File;
import java.util.ArrayList;

public class SystemSettingActivity extends BaseActivity
		implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

	private QBW_ServerController mServerController = null;
	/**
	 * Set by createCacheSettingDialog; mHandlerCache writes the new cache size into its summary.
	 */
	private Preference mPreCache= null;
	private Preference mPreVideoResolution = null;

	/**
	 * Created in initControl and used by the sign-out thread without a null check.
	 */
	private SettingFragment mSettingFragment = null;

	private AlertDialog mQidSignoutDialog = null;
	private SharedPreferences mSharedPreferences;

	private VlinkController1_1 mVlinkController = null;

	/**
	 * Holds the latest sign-out thread; a new call replaces the reference without stopping an
	 * earlier thread.
	 */
	private Thread mSignoutQidThread = null;

	private String mStationVersion = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forward results of request 100 to the setting fragment
		if(requestCode == 100){
			if(mSettingFragment != null){
				mSettingFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {		
		return true;
	}

	@Override
	protected boolean initControl() {
		super.initControl();

		if(mVlinkController == null)
			mVlinkController = new VlinkController1_1(this);

		// Mode 0 is MODE_PRIVATE. getFolderSize reads this same store, and the Wi-Fi rule thread
		// reads the wifi_only key from it.
		mSharedPreferences = this.getSharedPreferences("qvideo_preferences", 0);

        mServerController = ServerControlManager.getInstance( this );

        Intent mainIntent = this.getIntent();
        if(mainIntent !=null){
            // getStringExtra overwrites the "" default, so getStationVersion returns null when the
            // extra is absent; selServer is an inherited field that getLoginServer returns.
            mStationVersion = mainIntent.getStringExtra("stationVersion");
            selServer = mainIntent.getParcelableExtra("server");
        }

		mSettingFragment = new SettingFragment();
		// Placed without a back stack entry, so Back does not undo this replacement.
		switchContent(mSettingFragment);

		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.preferences_layout;
	}

	public void switchContent(Fragment fragment){
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit();
	}

	/**
	 * Unlike switchContent, this adds the replacement to the back stack under tag, so Back
	 * restores the previous fragment.
	 */
	public void switchContentStack(Fragment fragment, String tag){
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION&&!CommonResource.IS_DESTROYED_MAIN_PAGE) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
    	menuItem.getItemId();
    	return super.onOptionsItemSelected(menuItem);
    }


	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
		return false;
	}

	public void signoutQidAccount(final String accessToken, final boolean mKeepDevice)
	{
		// A null or empty token returns silently, before the network check and before the progress
		// dialog is shown.
		if(accessToken == null || accessToken.equals("" ))
		{
			return;
		}

		if(!QCL_NetworkCheck.networkIsAvailable(this))
		{
			Toast.makeText( this, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
			return ;
		}

		// This dialog is dismissed only by the UI-thread runnable at the end of the worker thread.
		CommonResource.showCustomProgressDialog(this,true,null);
		mSignoutQidThread = new Thread()
		{
			@Override
			public void run() 
			{
				super.run();

				if(mVlinkController == null)
				{
					mVlinkController = new VlinkController1_1(SystemSettingActivity.this);
				}

				if(mServerController == null)
				{
					mServerController = ServerControlManager.getInstance(SystemSettingActivity.this);
				}

				// The server list is read before any deletion, so it can still be used below to
				// clear cloud link info after the servers are gone.
				ArrayList<QCL_Server> serverInfoList = mServerController.getServerList(accessToken,true);

				//clear belongtype
				if(!mKeepDevice)
				{
					mServerController.deleteServerByQid(accessToken);
				}
				else
				{
					clearCloudDeviceBelongType(accessToken);
				}

				QCL_CloudInfo cloudInfo = new QCL_CloudInfo("",accessToken,"");
				mVlinkController.signOutQid(cloudInfo,true);
				// the account's row goes from the QID table the settings list is read from
				QCL_CloudUtil.deleteQidInfoFromDB(SystemSettingActivity.this, accessToken);

				QBW_CloudLinkInfoManager.getInstance().clearServerCloudLinkInfoByQid(serverInfoList);

				// The cloud device list for this token is removed on the worker thread; only the
				// list refresh and the dialog dismissal are posted to the UI thread.
				mSettingFragment.deleteCloudDeviceListFromDB(accessToken);
				SystemSettingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSettingFragment.initQidAccountList();
						CommonResource.showCustomProgressDialog(SystemSettingActivity.this, false,null);
					}
				});
			}
		};
		mSignoutQidThread.start();
	}

	private void clearCloudDeviceBelongType(String hostID)
	{
		// Called with the access token as hostID. Each matching server has its QID info reset and
		// is written back without changing its list order.
		ArrayList<QCL_Server> serverList = mServerController.getServerList(hostID);

		for(int i = 0 ; i < serverList.size(); i++)
		{
			serverList.get(i).resetQIDInfo();
			mServerController.updateServerNoChangeOrderToDB(serverList.get(i).getUniqueID(), serverList.get(i) );
		}
	}

	public QCL_Server getLoginServer()
	{
		return selServer;
	}

    public String getStationVersion(){
        return mStationVersion;
    }

	/**
	 * Built without an explicit Looper during field initialization, so it binds to the main thread
	 * that creates the activity; this lets the cache-deletion thread update the summary there. Any
	 * message triggers the refresh, whatever its what value.
	 */
	private Handler mHandlerCache = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg){
			mPreCache.setSummary(QCL_FileSizeConvert.convertToStringRepresentation(SystemSettingActivity.this, getCacheSize()));

			return true;
		}
	});

    public void createCacheSettingDialog( QBU_PreferenceFragment mFragment){
        // Must be set before the dialog shows, because the handler dereferences mPreCache after
        // deletion.
        mPreCache = mFragment.findPreference("cacheSetting");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_to_delete_cache)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletion runs off the UI thread; sending message 0 afterwards hands the
                        // summary update to mHandlerCache.
                        new Thread(
                                new Runnable(){
                                    public void run(){
										CacheParse.deleteCache(SystemSettingActivity.this);
										mHandlerCache.sendEmptyMessage(0);
                                    }
                                }
                        ).start();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
	}

	private long getCacheSize(){
		File fInternalCacheDir = this.getCacheDir();
		File fExternalCacheDir = this.getExternalCacheDir();
		long totalSize = 0;

		// Only the direct entries of each cache directory are summed, and a missing directory or a
		// null listing adds 0. For example, internal files of 1024 and 2048 bytes plus an external
		// file of 512 bytes give 3584.
		if(fInternalCacheDir != null && fInternalCacheDir.listFiles() != null){
			File[] files = fInternalCacheDir.listFiles();
			for(File f:files){
				totalSize += f.length();
			}
		}

		if(fExternalCacheDir != null && fExternalCacheDir.listFiles() != null){
			File[] files2 = fExternalCacheDir.listFiles();
			for(File f:files2){
				totalSize += f.length();
			}
		}

		return totalSize;
	}

	public static String getFolderSize(Context activity, int folderType){
		SharedPreferences shareP = activity.getSharedPreferences("qvideo_preferences", 0);
		// folderType is not consulted; the method returns the stored local_folder_size string, or
		// "0" if it was never saved.
		return shareP.getString( "local_folder_size", "0");
	}

	public void showDialogWifiOnlyRuleChange(){
		Thread thread = new Thread(
				new Runnable(){
					public void run(){
						// The rule is applied on a worker thread while the dialog below appears at
						// once, without waiting for the thread.
						boolean isOnlyWifi = mSharedPreferences.getBoolean( "wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);
						UploadService uploadService = CommonResource.getUploadService();
						DownloadService downloadService = CommonResource.getDownloadService();
						if(isOnlyWifi){
							// With Wi-Fi-only on and no network, nothing is changed.
							if(!QCL_NetworkCheck.networkIsAvailable(SystemSettingActivity.this)){
							} else {
								// Only a CONNECTIVE_LAN connection resumes tasks that were paused
								// for Wi-Fi; any other connection pauses all uploads and
								// downloads.
								if(QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_LAN){
									if(uploadService != null){
										uploadService.startAllIncompletedWifiPausedTasks();
									}
									if(downloadService != null){
										downloadService.startAllIncompletedWifiPausedTasks();
									}
								} else {
									if(uploadService != null){
										uploadService.pauseAllTasks();
									}
									if(downloadService != null){
										downloadService.pauseAllTasks();
									}
								}
							}
						} else {
							// With the rule off, paused tasks resume whenever any network is
							// available; with no network, nothing changes.
							if(QCL_NetworkCheck.networkIsAvailable(SystemSettingActivity.this)){
								if(uploadService != null){
									uploadService.startAllIncompletedWifiPausedTasks();
								}
								if(downloadService != null){
									downloadService.startAllIncompletedWifiPausedTasks();
								}
							}
						}
					}
				}
		);
		thread.start();

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.str_wifi_only_rule_change_message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog only informs the user; confirm just closes it.
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
