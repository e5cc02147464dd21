/*
 * Lists the saved servers, lets the user add, edit or remove them, and logs in to the one chosen.
 * A tap goes through onItemClick, which either calls serverlogin or first asks for credentials.
 * serverlogin builds a fresh QBW_NASLoginHandler around a new VideoStationAPI, and the result
 * comes back to AuthLoginListener.loginFinished. That callback may redirect to server editing, QID
 * sign-in or folder setup, or post to loginHandler, which reports errors or publishes the session
 * and opens MainVideoActivityWithCommon. selServer, mSession, mServerID, mNasLoginHandler and
 * cancelLogin are shared across these steps, so each new login resets them before starting. The
 * launch intent's action can trigger auto-login, a TUTK login, a QID login or logout cleanup, but
 * only after the region wizard and end-of-service screens have been dealt with.
 */
package com.zendavel.qvideo.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.QidControllerManager;
import com.zendavel.qvideo.common.ServerControlManager;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.login.mmc.ListFolderActivity;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.service.UploadService;
import com.zendavel.qvideo.setting.AboutQvideoWithComm;
import com.zendavel.qvideo.setting.SystemSettingActivity;
import com.zendavel.qvideo.transferstatus.TransferStatusSummary;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.eoseol.QBU_EndOfServiceActivity;
import com.lanmetro.base.ui.activity.eoseol.QBU_EndOfServiceFragment;
import com.lanmetro.base.ui.activity.mmc.QBU_ListFolderFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.base.wrapper.adapter.QBW_ServerListAdapter;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.qid.QBW_QidTokenExpireCallback;
import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateManager;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_HistoryController;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.talraren.filemanager.FileManagerActivity;

public class ServerLogin extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Intent action that lets afterCheckAllPermission log in to the first listed server without a
	 * tap, but only when useAutoLogin is set.
	 */
	public static final String	ACTION_NAVIGATELOGIN						= "navigatelogin";
	/**
	 * Ids for showDialog and removeDialog; onCreateDialog builds a dialog for each one and returns
	 * null for any other id.
	 */
	private static final int	DIALOG_CONFIRM_EXIT							= 0;
	private static final int	DIALOG_SERVERLOGIN_PERMISSION_ERROR			= 1;
	private static final int	DIALOG_SERVERLOGIN_CONNECTION_FAIL			= 2;
	private static final int	DIALOG_FUNCTION_CONFIRM						= 3;
	private static final int	DIALOG_SERVERREMOVE_CONFIRM					= 4;
	private static final int	DIALOG_NETWORK_DISCONNECTED					= 5;
	private static final int	DIALOG_FIRMWARE_NOT_SUPPORTED				= 14;

	/**
	 * Request codes checked in onActivityResult. They share one switch with the REQUESTCODE_*
	 * values and QBU_ListFolderFragment.REQUEST_SET_MMC_FOLDER, so every value must stay distinct.
	 */
	private static final int	REQUEST_CODE_QID_LOGIN						= 10;
	private static final int	REQUEST_REGION								= 20;

	
	/**
	 * Public request codes for the screens this activity opens for a result; the same
	 * onActivityResult switch handles their answers.
	 */
	public static final int		REQUESTCODE_SYSTEMSETTING			= 0;
	public static final int		REQUESTCODE_EDITSERVER				= 1;
	public static final int		REQUESTCODE_SERVERSEARCH			= 2;
	public static final int		REQUESTCODE_ADDSERVERMANUALLY		= 3;
	public static final int		REQUESTCODE_LOCALFOLDER				= 4;
	/**
	 * Positions in the long-press menu for ordinary servers. They must match the order of
	 * item_menu_boxserver in onCreateDialog: Remove, Edit, then select a connection method.
	 */
	public static final int	ITEM_REMOVE						= 0;
	public static final int	ITEM_EDIT						= 1;
	public static final int	ITEM_SELECT_OTHER_ADDRESS		= 2;
	public static final int	ITEM_CANCEL						= 3;
	/**
	 * Values of msg.what for progressDialogHandler.
	 */
	private static final int	PROGRESS_DIALOG_SHOW				= 1;
	private static final int	PROGRESS_DIALOG_DISMISS				= 2;
	private final int			REQ_ACTION_GET_CONTENT				= 1;
	private final int			REQ_ACTION_SEND						= 2;
	/**
	 * Server picked by the last long press. The function menu, the delete confirmation,
	 * removeServer and selectConnectDlg all read it.
	 */
	private QCL_Server serverLongClick;
	private QBW_ServerController serverController;
	/**
	 * In-memory copy of the stored servers, cleared and refilled by getServerList. Index 0 is the
	 * server used for auto-login and after a manual add.
	 */
	private ArrayList<QCL_Server> arrayServerData 		= new ArrayList<QCL_Server>();
	private QBW_ServerListAdapter mServerListAdapter;
	private ListView	mServerListView;
	/**
	 * Reset to false at the start of every login attempt, and set to true by loginFinished for
	 * statuses 52, 53 and 54. loginHandler reads it to choose between finishing the login and
	 * cancelling it.
	 */
	private boolean		cancelLogin				= false;
	/**
	 * Built fresh for each attempt. It is published through CommonResource.setVideoStationAPI only
	 * after the session is known to be good.
	 */
	private VideoStationAPI mVideoStationAPI 	= null;
	/**
	 * Set by every exit path. When it is set, onDestroy ends the process, unless a cast session is
	 * still connected.
	 */
	private boolean		  mSystemExit			= false;
	/**
	 * Login helper rebuilt for each attempt. loginHandler, onResume and the error paths read it,
	 * so it is expected to be non-null once a login has started.
	 */
	private QBW_NASLoginHandler		mNasLoginHandler			= null;
	/**
	 * Session from the last loginFinished. loginHandler, gotoEditNasHandler and the folder-setup
	 * result all work on it.
	 */
	private QCL_Session 	mSession					= null;
	/**
	 * Unique id of the server being logged in to. The domain-update thread uses it to reload that
	 * server from serverController.
	 */
	private String				mServerID			= null;
	private QCL_HistoryController historyController;
	private QCL_AutoPasteUtil   mAutoPasteCtrl      = null;
	/**
	 * True while the two-step verification dialog is up. While it is true, onResume and onPause
	 * forward the lifecycle to mAutoPasteCtrl so that copied text can fill in the security code.
	 */
	private boolean		isShowDlg			= false;
	private ProgressDialog mLoginDialog = null;
	private Thread mLoginThread = null;
	private Thread updateDomainListThread = null;
	/**
	 * Makes the end-of-service screen open at most once for this activity. It is kept across
	 * recreation through onSaveInstanceState and onRestoreInstanceState.
	 */
	private boolean isEOSAlreadyShow 	  = false;
	protected VlinkController1_1 mVlinkController;
	/**
	 * Shows or hides the cancellable loading dialog. The handler has no explicit looper, so it
	 * runs on the thread that created the activity, and background threads can post to it.
	 */
	private Handler	progressDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Dialog work is done only on the main looper; a message handled on any other looper
			// is dropped.
			if(Looper.myLooper()==Looper.getMainLooper()){  
				DebugLog.log("[QNAP]---show handleMessage msg.what: "+msg.what);
				switch(msg.what)
				{
				case PROGRESS_DIALOG_SHOW:
					// SHOW first dismisses any dialog already up, so two loading dialogs are never
					// stacked.
					if(mLoginDialog!=null && mLoginDialog.isShowing())
					{
						mLoginDialog.dismiss();
						mLoginDialog = null;
					}
					mLoginDialog = new ProgressDialog(ServerLogin.this);
					if(mLoginDialog!=null) {
						DebugLog.log("[QNAP]---show login dialog");
						mLoginDialog.setButton(getResources().getString(R.string.cancel), loginCancelButtonListener);
						mLoginDialog.setMessage(getResources().getString(R.string.loading));
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.show();
					}
					break;
				case PROGRESS_DIALOG_DISMISS:
					if(mLoginDialog!=null && mLoginDialog.isShowing())
					{
						mLoginDialog.dismiss();
					}
					mLoginDialog = null;
					break;
				}
			}
		}
	};
	/**
	 * Cancel button of the loading dialog. It interrupts mLoginThread and removes queued
	 * loginHandler messages with what 0, the message that would otherwise finish the login after
	 * the user cancelled.
	 */
	private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mLoginThread!=null)
			{
				mLoginThread.interrupt();
				mLoginThread = null;
			}
			loginHandler.removeMessages(0);
			DebugLog.log("[QNAP]---mLoginThread interrupt");
			if(mLoginDialog!=null)
			{
				mLoginDialog.dismiss();
				mLoginDialog = null;
			}
		}
	};
	public boolean getCancelLoginStatus() {
		return cancelLogin;
	}
	/**
	 * Static, so the value is shared by every instance of this screen; only
	 * afterCheckAllPermission reads it.
	 */
	public static boolean		useAutoLogin		= false;
	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		DebugLog.log("[QNAP]---initMainFrameControl()");
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(false);
        this.getSupportActionBar().setTitle(R.string.app_name);
		serverController = ServerControlManager.getInstance(this);
		findViewById(R.id.addServer).setOnClickListener(new QBU_OnSingleClickListener(new BtnAddServerListener()));
		findViewById(R.id.localfolder).setOnClickListener(new QBU_OnSingleClickListener(new BtnLocalFolderListener()));
		findViewById(R.id.setting).setOnClickListener(new QBU_OnSingleClickListener(new BtnSettingListener()));
		mServerListView = (ListView)findViewById(R.id.realServerListView);
		mServerListView.setFastScrollEnabled(false);
		// The download and upload services started here are stopped again by the exit paths in
		// onCreateDialog and onKeyDown.
		CommonResource.startDownloadService(ServerLogin.this);
		CommonResource.startUploadService(ServerLogin.this);
		mAutoPasteCtrl  = QCL_AutoPasteUtil.build(ServerLogin.this);
		updateView();
		// Applies soft input mode 2 to this window.
		getWindow().setSoftInputMode(2);
		Intent i = getIntent();
		if(i!=null && i.getAction() != null){
			// When the region wizard opens, afterCheckAllPermission runs later from
			// onActivityResult with REQUEST_REGION, so it runs only once, after the wizard closes.
			boolean showWizardPage = checkRegionPage();
			if(showWizardPage == false){
				afterCheckAllPermission();
			}
		}
		return true;
	}
	
	/**
	 * Handles the launch action, unless another full-screen page has taken over. If a software
	 * update or new-feature page is showing, or the end-of-service screen opens here, the action
	 * dispatch and the second_launch write are skipped for this pass.
	 */
	private void afterCheckAllPermission(){
		boolean needShowUpdate = false;
		needShowUpdate = QBW_SoftwareUpdateManager.checkSoftwareUpdateOrNewFeatureIsShowing(ServerLogin.this);
		// The end-of-service screen opens once per instance, unless the user chose not to see it
		// again. Opening it sets needShowUpdate, which skips the rest of this method.
		if(isEOSAlreadyShow == false && QBU_EndOfServiceFragment.isDontShowEos(ServerLogin.this) == false){
			isEOSAlreadyShow = true;
			Intent intent = new Intent();
			intent.setClass(ServerLogin.this, QBU_EndOfServiceActivity.class);
			startActivity(intent);
			needShowUpdate = true;
		}
		if(needShowUpdate == false){
			try {
				Intent i = getIntent();
				if (i!=null) {
					// A null action makes equals throw here; the catch below logs the
					// NullPointerException and the method goes on to the preferences write.
					if(i.getAction().equals(ACTION_NAVIGATELOGIN)) {
						if(arrayServerData!=null && arrayServerData.size()>0)
						{
							selServer = arrayServerData.get(0);
							DebugLog.log("[QNAP]---onCreate() selServer.getDoRememberPassword():"+selServer.getDoRememberPassword());
							if(useAutoLogin)
							{
								// The credentials dialog is shown instead of logging in directly
								// when the password is not remembered ("0"), or when the server is
								// a cloud device (type other than -1) with an empty username.
								if(selServer.getDoRememberPassword().equals("0") || (selServer.getCloudDeviceBelongType() != -1 && selServer.getUsername().isEmpty()))
									showDialogIsRememberPasswordOFF();
								else
									serverlogin();
							}
						}
					} else if(i.getAction().equals("connecttutk")) {
						DebugLog.log("[QNAP]---Login with TUTK()");
						// The action is cleared before the login starts, so a later call of this
						// method does not start the same login again.
						getIntent().setAction("");
						serverLoginWithTUTK();
					} else if(i.getAction().equals("qidlogin")) {
						getIntent().setAction("");
						// The target server comes from the intent extra and is cleaned before QID
						// sign-in starts. The empty qid means no qid is pre-filled on the sign-in
						// screen.
						selServer = (QCL_Server) getIntent().getParcelableExtra("targetServer");
						selServer = QCL_QNAPCommonResource.cleanSever(selServer, ServerLogin.this);
						signinQID(selServer, "");
					} else if(i.getAction().equals("logout")){
						DebugLog.log("[QNAP]---Login action with Logout()");
						getIntent().setAction("");
						mSession = CommonResource.selectedSession;
						mServerID = CommonResource.selectedSession.getServer().getUniqueID();
						selServer = CommonResource.selectedSession.getServer();
						if(mSession!=null)
							QBW_SessionManager.getSingletonObject().removeSession(mSession);
						selServer = QCL_QNAPCommonResource.cleanSever(selServer, ServerLogin.this);
						serverController.updateServer(selServer.getUniqueID(), selServer);
					}
				}
			}catch(NullPointerException e){
				DebugLog.logE("Null point exception");
			}
			
			// On the first run the flag goes from 0 to 1; on later runs it is already 1 and is
			// left as is.
			SharedPreferences settings = getSharedPreferences("qvideo_preferences", 0);
			int first = settings.getInt("second_launch", 0);
			if (first == 0) {
				settings.edit().putInt("second_launch", 1).commit();
			}
		}
	}
	
	@Override
	protected boolean initControl() {
		super.initControl();
		DebugLog.log("[QNAP]---initControl()");
		if (mVlinkController == null) {
			mVlinkController = new VlinkController1_1(getApplicationContext());
		}
		return true;
	}

	@Override
    protected void onDestroy() {
    	DebugLog.log("[QNAP]---onDestroy()");
    	super.onDestroy();
    	if(mSystemExit)
    	{
    		if(mCastManager != null && !mCastManager.isApplicationConnected())
    		{
    			DebugLog.log("[QNAP]---System.exit(0)");
    			System.exit(0);
    		}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	QCL_NetworkCheck.networkIsAvailable(ServerLogin.this);
    	updateView();
    	if(isShowDlg) {
    		mAutoPasteCtrl.activityOnResume();
    		if(mAutoPasteCtrl.isClipboardChanged()) {
    			mNasLoginHandler.setSecurtiyCode(mAutoPasteCtrl.getClipboardText());
    		}
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(isShowDlg) {
    		mAutoPasteCtrl.activityOnPause();
    	}
    }
    
    /**
     * Item-click listener that logs in only when the remember flag is exactly "1", and prompts for
     * credentials otherwise. Unlike onItemClick, it does not also require a non-empty username.
     */
    class ListViewNasServerOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			selServer = arrayServerData.get(position);
			if(selServer.getDoRememberPassword().equals("1"))
			{
				serverlogin();
			}else
			{
				showDialogIsRememberPasswordOFF();
			}
			
		}
    	
    }
    
    /**
     * Long-press listener that records the server and opens the function menu. removeDialog runs
     * first so that the cached dialog is rebuilt with this server's name.
     */
    class ListViewNasServerOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
    	@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			serverLongClick = arrayServerData.get(position);
			removeDialog(DIALOG_FUNCTION_CONFIRM);
			showDialog(DIALOG_FUNCTION_CONFIRM);
			return true;
		}
    }

    /**
     * Opens the server search screen. Its result arrives as REQUESTCODE_SERVERSEARCH and is passed
     * to jumptoServerSetting whatever the result code.
     */
    class BtnAddServerListener implements android.view.View.OnClickListener
    {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(ServerLogin.this, ServerSearchWithCommon.class);
			startActivityForResult(intent, REQUESTCODE_SERVERSEARCH);
		}	
    };
    
    /**
     * Opens the local file browser with the current selServer, the folder size limit from settings
     * and MODE 1. The SystemConfig flags pick the launch: for a result with request code 1, not at
     * all, or as a plain start.
     */
    class BtnLocalFolderListener implements android.view.View.OnClickListener
    {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(ServerLogin.this, FileManagerActivity.class);
			intent.putExtra("server", selServer);
			intent.putExtra("limit", SystemSettingActivity.getFolderSize(ServerLogin.this, 0));
			intent.putExtra("MODE", 1);
			if (SystemConfig.ACTION_GET_CONTENT == 1) {
				startActivityForResult(intent, 1);
			}else if (SystemConfig.ACTION_SEND == 1) {
				return;
			}else {
				startActivity(intent);				
			}
		}	
    };
    
	/**
	 * Opens system settings for a result. A cancelled result makes onActivityResult reload the
	 * list.
	 */
	class BtnSettingListener implements android.view.View.OnClickListener
    {
		@Override
		public void onClick(View v) {
	    	Intent intent=new Intent();
			intent.setClass(ServerLogin.this, SystemSettingActivity.class);
			startActivityForResult(intent, REQUESTCODE_SYSTEMSETTING);
		}
    };
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.server_login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Java matches switch cases by value, so listing default first does not change which case
	 * runs. Home is consumed and does nothing. Transfer status opens the summary for selServer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			default:
				return super.onOptionsItemSelected(item);
			case android.R.id.home:
				break;
			case R.id.aboutInfo:
				Intent intent = new Intent();
				intent.setClass(this, AboutQvideoWithComm.class);
				startActivity(intent);
				break;
			case R.id.transferStatus:
				Intent intentTransfer = new Intent();
	            intentTransfer.putExtra("server", selServer);
	            intentTransfer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intentTransfer.setClass(this, TransferStatusSummary.class);
	            startActivity(intentTransfer);
	            return true;
			case R.id.refreshCloudDeviceList:
				CommonResource.showCustomProgressDialog(this, true, null);
				// The cloud-device refresh runs on a worker thread. Both outcomes return to the UI
				// thread to hide the progress dialog shown before the thread started.
				Thread tdRefreshDevice = new Thread(){
					@Override
					public void run() {
						if(QCL_NetworkCheck.isNetworkAvailable(ServerLogin.this)){
							refreshCloudDevice();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									updateView();
									CommonResource.showCustomProgressDialog(ServerLogin.this, false, null);
								}
							});
						}else{
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									CommonResource.showCustomProgressDialog(ServerLogin.this, false, null);
									AlertDialog dialog = new AlertDialog.Builder(ServerLogin.this)
					                .setTitle(getResources().getString(R.string.qid_signin_failed_no_network))
					                .setMessage(getResources().getString(R.string.qid_signin_failed_no_network_message))
					                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										return;
										}
									})
									.create();
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							});
						}
					}
				};
				tdRefreshDevice.start();
				return true;
		}
		return true;
	}
	
	/**
	 * Returns without doing anything when no QID controller exists. Otherwise it refreshes the
	 * cloud device list, and QidSigninListener reacts when a sign-in is needed or a qid is
	 * removed.
	 */
	private void refreshCloudDevice(){
		QBW_QidController qidController = QidControllerManager.getInstance(ServerLogin.this);
		if(qidController == null)
			return;
		QBW_QidHelper.refreshCloudDevice(qidController, mVlinkController, ServerLogin.this, new QidSigninListener());
	}
	
	/**
	 * Opens EditServer for the given server with the "editserver" action. A RESULT_OK answer
	 * reloads the list.
	 */
	private void editServerInfo(QCL_Server server){
		Intent intent = EditServer.createIntent(ServerLogin.this, server, false, 0);
		intent.setAction("editserver");
		startActivityForResult(intent,REQUESTCODE_EDITSERVER);
	}
	
	/**
	 * Returns true when the region wizard was launched. The region is marked as checked right
	 * away, so the wizard is not offered again even if the user leaves it without choosing.
	 */
	private boolean checkRegionPage(){
		if(QCL_RegionUtil.isRegionFirstLaunch(ServerLogin.this)){
			Intent intent = new Intent(ServerLogin.this, QBU_RegionSettingActivity.class);
			intent.putExtra("QBU_REGION_TYPE", 1);
			intent.putExtra("QBU_REGION_STYLE", QCL_RegionUtil.RegionStyle.STYLE_2);
			startActivityForResult(intent, REQUEST_REGION);
			QCL_RegionUtil.setAlreadyCheckRegion(ServerLogin.this);
			return true;
		}
		return false;
	}
	
    /**
     * Logs in to selServer, which must already be set. When needCheckNetwork holds and no network
     * is available, it only shows a toast. Otherwise it clears the state left by any earlier
     * attempt, builds a new handler and starts the UDP login. The outcome arrives in
     * AuthLoginListener.loginFinished. An exception hides the progress dialog and shows the
     * connection-failed dialog, which offers a retry.
     */
    private void serverlogin() {
    	DebugLog.log("[QNAP]---serverlogin()");
        try{
        	if( (QBW_NetworkUtil.needCheckNetwork(selServer)) && (!QCL_NetworkCheck.networkIsAvailable(this))) {
                Toast.makeText(this, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
        		return;
        	}
	    	// Drops any finish-login message still queued from an earlier attempt, so it cannot
	    	// run against this new one.
	    	loginHandler.removeMessages(0);
	    	cancelLogin = false;
        	mVideoStationAPI = new VideoStationAPI(this, selServer);
        	mServerID = selServer.getUniqueID();
        	// Connection lists are emptied so that entries from an earlier attempt are not reused.
        	selServer.cleanAlreadyConnectList();
			selServer.cleanConnectList();
        	// The global API stays cleared until loginHandler publishes the new one after a good
        	// session.
        	CommonResource.setVideoStationAPI(null);
        	QBW_SessionManager.getSingletonObject().resetConfiguration();
        	if(mNasLoginHandler != null) mNasLoginHandler = null;
        	mNasLoginHandler = new QBW_NASLoginHandler.Builder(ServerLogin.this)
			.setQBW_AuthenticationAPI(mVideoStationAPI)
			.setLaunchBehavior(1)
			.setSupportRedirect(true)
			.create();

    		// The extra QCL_IPInfoItem starts empty; the handler fills in the connection details
    		// itself.
    		mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), selServer, new QCL_IPInfoItem(), true);
        }catch(Exception e)
        {
        	DebugLog.log(e);
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNasLoginHandler.disableProgressDialog();
					showDialog(DIALOG_SERVERLOGIN_CONNECTION_FAIL);
				}
			});
        }
    }
    
    /**
     * Resets state the same way as serverlogin, but for the long-pressed server, with no network
     * check and without changing selServer. It shows the connection-method chooser, and the result
     * still goes to AuthLoginListener. A failure only hides the progress dialog.
     */
    private void selectConnectDlg(final QCL_Server server) {
    	try{
	    	loginHandler.removeMessages(0);
	    	cancelLogin = false;
	    	mVideoStationAPI = new VideoStationAPI(this, server);
			mServerID = server.getUniqueID();
			server.cleanAlreadyConnectList();
			server.cleanConnectList();
			QBW_SessionManager.getSingletonObject().resetConfiguration();
        	CommonResource.setVideoStationAPI(null);
        	if(mNasLoginHandler != null) mNasLoginHandler = null;
        	mNasLoginHandler = new QBW_NASLoginHandler.Builder(ServerLogin.this)
			.setQBW_AuthenticationAPI(mVideoStationAPI)
			.setLaunchBehavior(1)
			.setSupportRedirect(true)
			.create();
			mNasLoginHandler.showSelectConnectDlg(new AuthLoginListener(), server);
        }catch(Exception e)
        {
        	DebugLog.log(e);
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNasLoginHandler.disableProgressDialog();
				}
			});
        }
    }
    

    /**
     * Opens QBW_QidLogin for REQUEST_CODE_QID_LOGIN. The server and the qid are both optional; a
     * non-empty qid also passes the sign-in site worked out from it. A result code of 10 makes
     * onActivityResult log in again.
     */
    private void signinQID(QCL_Server server, String qid){
    	Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(server != null){
        	bundle.putParcelable("targetServer", server);
        }
        if(qid != null && qid.isEmpty() == false){
        	bundle.putString("assignedQid", qid);
        	bundle.putString("qidLoginUrlSite", QCL_CloudUtil.getSigninSiteByQid(ServerLogin.this, qid));
        }
        
        intent.putExtras(bundle);
        intent.setClass(ServerLogin.this, QBW_QidLogin.class);
        startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
    }
    
    /**
     * Logs in again to the server of CommonResource.selectedSession through NASLoginWithTUTK. The
     * old session is removed first. The MAC, the model names and the QGenie flag are blanked so
     * that values from the previous login are not carried over.
     */
    private void serverLoginWithTUTK() {
    	DebugLog.log("[QNAP]---serverLoginWithTUTK()");
        try{
	        cancelLogin = false;
	        mSession = CommonResource.selectedSession;
	    	mServerID = CommonResource.selectedSession.getServer().getUniqueID();
	    	selServer = CommonResource.selectedSession.getServer();
	    	if(mSession!=null)
				QBW_SessionManager.getSingletonObject().removeSession(mSession);
	    	selServer.setMAC0("");
			selServer.setModelName("");
			selServer.setInternalModelName("");
			selServer.setDisplayModelName("");
			selServer.setIsQGenie(false);
			selServer.cleanAlreadyConnectList();
			selServer.cleanConnectList();
	    	CommonResource.setVideoStationAPI(null);
	    	QBW_SessionManager.getSingletonObject().resetConfiguration();
        	mVideoStationAPI = new VideoStationAPI(this, selServer);
        	if(mNasLoginHandler != null) mNasLoginHandler = null;	
        	mNasLoginHandler = new QBW_NASLoginHandler.Builder(ServerLogin.this)
			.setQBW_AuthenticationAPI(mVideoStationAPI)
			.setLaunchBehavior(1)
			.setSupportRedirect(true)
			.create();
        	mNasLoginHandler.NASLoginWithTUTK(new AuthLoginListener(), selServer, new QCL_IPInfoItem());
        }catch(Exception e)
        {
        	DebugLog.log(e);
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNasLoginHandler.disableProgressDialog();
				}
			});
        }
    }
    
    /**
     * Non-cancellable alert titled with the server name, with one confirm button that only closes
     * it.
     */
    private void showMessageAlarm(String serverName, String message) {
			new AlertDialog.Builder(ServerLogin.this).setCancelable(false).setTitle(serverName).setMessage(message).
			setPositiveButton(getResources().getString(R.string.confirm), 
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
    }
    
	/**
	 * Finishes or aborts a login on the main thread. It runs when loginFinished or the
	 * folder-setup result posts message 0. When cancelLogin is set, it cancels the handler and
	 * interrupts the domain-update thread. Otherwise a missing or empty sid means failure, and an
	 * alert is shown. A good session publishes the API, starts the domain-update thread and opens
	 * the main video screen.
	 */
	public Handler loginHandler = new Handler(Looper.getMainLooper())
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DebugLog.log("[QNAP]---handleMessage");
			mNasLoginHandler.disableProgressDialog();
			if(!cancelLogin)
			{	
				// A session counts as failed when it is null or its sid is the empty string.
				if(mSession==null || mSession.getSid().equals("")){
					// The alert text depends on the handler's error code, as the log lines show.
					// For example, code 3 gives the wrong username or password message, code 1 the
					// no-network message, and any code without its own case the generic
					// connection-failed message.
					switch (mNasLoginHandler.getErrorCode()) {
						case 11:
							DebugLog.log("FW version error");
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.3.0"));
							break;
						case 2:
							DebugLog.log("Can't connect to server");
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed));
							break;
						case 3:
							DebugLog.log("Wrong username or password");
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.wrongUsernameorPassword));
							break;
						case 1:
							DebugLog.log("Can't access network");
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.noNetwork));
							break;
						default:
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed));
							break;
					}
					return;
				}

				DebugLog.log("[QNAP]---sid: "+mSession.getSid());
				DebugLog.log("[QNAP]---server host: "+selServer.getHost());
				if(mVideoStationAPI!=null)
				{
					// The login result stored in the session under "VideoLoginInfo" is loaded into
					// the API before the API is shared.
					VSStationInfo resultInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
					mVideoStationAPI.updateLoginResultInfo(resultInfo);
					CommonResource.setVideoStationAPI(mVideoStationAPI);
				}
				// A server that has a device name but no qid takes its cloud details from a
				// matching QID cloud device, when the controller has any. The updated server is
				// saved.
				if(selServer.getQid().isEmpty() && QCL_QNAPCommonResource.getDeviceNameFromServer(selServer).isEmpty() == false)
				{
					QBW_QidController qidController = QidControllerManager.getInstance(ServerLogin.this);
					if(qidController != null && qidController.getCloudDeviceListCount() != 0)
					{
						selServer = qidController.updateSimilarCloudDeviceToServer(selServer);
						serverController.updateServer(selServer.getUniqueID(), selServer);
					}
				}
				// Runs in parallel with opening the main screen. It reloads the server by
				// mServerID, fills in missing Vlink ids, fetches the domain and IP list, and
				// either saves it or asks the user to confirm that this is the same NAS. An
				// exception is logged and ends the thread.
				updateDomainListThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						DebugLog.log("[QNAP]---getHostnameAndExternalIpAddress()");
						QCL_Server thisServer = serverController.getServer(mServerID);
						VlinkController1_1 vlink = null;
						// The Vlink lookup runs only for a server that has a device name but no
						// Vlink id. Its device id and Vlink id are set on thisServer and passed on
						// to the database update.
						if(!QCL_QNAPCommonResource.getDeviceNameFromServer(thisServer).isEmpty() && thisServer.getVlinkId().isEmpty()){
							vlink = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(thisServer).setLoginStatusListener(null).setContext(ServerLogin.this).build(), mCommandResultController, true);
							if(vlink != null){
								thisServer.setDeviceId(vlink.getSearchDeviceId());
								thisServer.setVlinkId(vlink.getCloudDeviceConnectionInfo().getVlinkId());
							}
						}
						try {
							QCL_DomainIPList listDomainApi = new QCL_DomainIPList();
							mVideoStationAPI.getDomainIPList(listDomainApi, mSession, mCommandResultController);							
							DebugLog.log("[QNAP]---updateDomainList() MyCloudNas:"+listDomainApi.getMyCloudNas());
							DebugLog.log("[QNAP]---updateDomainList() ExternalIP:"+listDomainApi.getExtIP());
							if(listDomainApi.getDdnsList()!=null){
								for(String domainIP :listDomainApi.getDdnsList()) {
									DebugLog.log("[QNAP]---updateDomainList() DDNS:"+domainIP);
								}									
							}
							
							String isSameNASMsg = "";
							// The same-NAS check runs only while the session's server has not
							// confirmed it yet. An empty message means nothing to confirm, so the
							// domain info is written on yet another thread; a non-empty message
							// goes to a confirm dialog instead.
							if(!mSession.getServer().isSameNasConfirmSuccess())
								isSameNASMsg = QCL_QNAPCommonResource.checkIsSameNAS(ServerLogin.this, thisServer, listDomainApi);
							if(isSameNASMsg.isEmpty()) {
								new Thread(new CommonResource.updateServerDomainInfoToDB(ServerLogin.this, thisServer, thisServer, null, thisServer.getUniqueID(), listDomainApi, vlink)).start();
							}else {
								String title = getResources().getString(R.string.warning);
								CommonResource.showConfirmDialog(ServerLogin.this, title, isSameNASMsg, thisServer, thisServer, mSession, thisServer.getUniqueID(), listDomainApi, mCommandResultController);
							}
							
						} catch(Exception e) {	
							DebugLog.log(e);
							return;
						}
					}
				});
				updateDomainListThread.start();
				if(!cancelLogin)
				{
					DebugLog.log("[QNAP]---handleMessage start QvideoActivity");
					Intent i = new Intent();
					i.putExtra("server", selServer);
					// With CLEAR_TOP, an instance of the main screen already in the task is
					// brought forward and the activities above it are closed.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setClass(ServerLogin.this, MainVideoActivityWithCommon.class);
					startActivity(i);
				}
			}
			else
			{
				DebugLog.log("[QNAP]---stopLogin");
				mNasLoginHandler.cancel();
				if(updateDomainListThread!=null)
					updateDomainListThread.interrupt();
			}
		}
	};
	
	/**
	 * Posted by the delete thread once the server is gone. It hides the loading dialog, shows the
	 * "delete done" toast and reloads the list on the handler's thread.
	 */
	private Handler updateServerListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
			Toast.makeText(ServerLogin.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
			updateView();
		}
	};
	
	/**
	 * Opens the editor for the row at msg.arg1. Positions at or past the list count are ignored.
	 */
	public Handler serverMoreEditHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int position = msg.arg1;
			DebugLog.log("[QNAP]---position: "+position);
			if(position < mServerListView.getCount())
    		{    		
	    		selServer = (QCL_Server)mServerListView.getItemAtPosition(position);	    		
	    		if(selServer!=null)
	    			editServerInfo(selServer);
    		}
		}
		
	};
	
	/**
	 * Opens the function menu for the row at msg.arg1, using the same upper bound check and the
	 * same rebuild-before-show order as onItemLongClick.
	 */
	public Handler longClickServerItemHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int position = msg.arg1;
			DebugLog.log("[QNAP]---position: "+position);
			if(position < mServerListView.getCount())
    		{    		
				serverLongClick = (QCL_Server)mServerListView.getItemAtPosition(position);
				DebugLog.log("[QNAP]---serverLongClick: "+serverLongClick.getName());
				removeDialog(DIALOG_FUNCTION_CONFIRM);
				showDialog(DIALOG_FUNCTION_CONFIRM);
    		}
		}
		
	};
	
	/**
	 * Same rule as onItemClick: log in directly only when the remember flag is not "0" and the
	 * username is set; otherwise prompt for credentials.
	 */
	public Handler clickServerItemHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int position = msg.arg1;
			DebugLog.log("[QNAP]---position: "+position);
			if(position < mServerListView.getCount())
    		{    		
				selServer = (QCL_Server)mServerListView.getItemAtPosition(position);
				if(!selServer.getDoRememberPassword().equals("0") && !selServer.getUsername().isEmpty())
				{
					serverlogin();
				}else
				{
					showDialogIsRememberPasswordOFF();
				}
    		}
		}
		
	};
	
	/**
	 * Opens EditServer for the session's server, passing msg.what as the last argument.
	 * loginFinished sends 1 for status 53 and 2 for status 54, after it has stored mSession.
	 */
	private Handler gotoEditNasHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = EditServer.createIntent(ServerLogin.this, mSession.getServer(), false, msg.what);
			startActivity(intent);
		}
	};
	
	/**
	 * Edit button inside a list row. Its parent view finds the row position. getPositionForView
	 * returns -1 for an unknown view, and the range check then skips the edit.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = -1;
			try {
				View vParent = (View) v.getParent();
				position = mServerListView.getPositionForView(vParent);
				if ( position >= 0 && position < mServerListAdapter.getCount() ) {
					QCL_Server server = (QCL_Server) mServerListAdapter.getItem(position);
					if(server != null)
					{
						editServerInfo(server);
					}
				}
			}catch(Exception e) {
				DebugLog.log(e);
			}
		}
	};
	
    /**
     * Reloads the servers on the calling thread, then updates the list on the UI thread. An empty
     * list only hides the ListView; the old adapter is left in place.
     */
    public void updateView() {
    	getServerList();
		runOnUiThread(new Runnable() {
			public void run() {
				if(arrayServerData==null || arrayServerData.size()==0) {
					mServerListView.setVisibility(View.GONE);
				}else{	
					updateServerListView();
				}
			}
		});
    }
    
	/**
	 * The activity caches each dialog by id after the first build. That is why callers run
	 * removeDialog before showDialog whenever a dialog must show the current serverLongClick.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_CONFIRM_EXIT:
				// Exit saves the server list, stops and unbinds both transfer services, clears
				// every notification and marks mSystemExit before finishing, so onDestroy can end
				// the process.
				return new AlertDialog.Builder(ServerLogin.this).setCancelable(false).
				setMessage(R.string.str_confirm_to_exit).
				setPositiveButton(R.string.str_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						updateServerListBeforeExit();
						CommonResource.stopDownloadService();
						CommonResource.stopUploadService();
						CommonResource.unbindFromUploadService();
						CommonResource.unbindFromDownloadService();
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancelAll();
						mSystemExit = true;
						finish();
					}
				}).
				setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create();
			case DIALOG_SERVERLOGIN_PERMISSION_ERROR:

				// Both retry buttons call serverlogin again with the current selServer.
				return new AlertDialog.Builder(ServerLogin.this).setCancelable(false).
				setMessage(R.string.str_wrong_user_password_enter_again).
				setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						serverlogin();
					}
				}).
				setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create();

			case DIALOG_SERVERLOGIN_CONNECTION_FAIL:
				return new AlertDialog.Builder(ServerLogin.this).setCancelable(false).
				setMessage(R.string.str_connection_fail).
				setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						serverlogin();
					}
				}).
				setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create();
				
			case DIALOG_FUNCTION_CONFIRM:
			{
				// Two menus: Remove, Edit and connection method for ordinary servers, and Edit
				// alone for the automatic TV-remote server on a TAS device.
				final CharSequence[] item_menu_boxserver = new CharSequence[]{getResources().getString(R.string.menuRemove), getResources().getString(R.string.edit), getResources().getString(R.string.str_select_a_connection_method)};
				final CharSequence[] item_menu_othersource = new CharSequence[]{getResources().getString(R.string.edit)};

		    	AlertDialog.Builder builder =new AlertDialog.Builder(ServerLogin.this);
		    	// If reading the name fails, for example because serverLongClick is null, this
		    	// screen is restarted, the current instance finishes and no dialog is returned.
		    	try {
		    		DebugLog.log("[QNAP]---QCL_Server name is done: "+serverLongClick.getName());
		    		builder.setTitle(serverLongClick.getName());
		    	} catch(Exception e){
		    		Intent intent = new Intent();
					intent.setClass(ServerLogin.this, ServerLogin.class);
					startActivity(intent);
					finish();
					return null;
		    	}
		    	if(serverLongClick.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice())
		    	{
		    		// The single-item menu has only Edit, at position 0.
		    		builder.setItems(item_menu_othersource, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int position) {
							switch(position)
							{
								case 0:
									removeDialog(DIALOG_FUNCTION_CONFIRM);
									editServerInfo(serverLongClick);
									break;
								case 1:
									removeDialog(DIALOG_FUNCTION_CONFIRM);
									dialog.cancel();
									break;
							}
						}
			    	});
		    	}
		    	else
		    	{
		    		builder.setItems(item_menu_boxserver, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int position) {
							switch(position)
							{
								case ITEM_REMOVE:
									removeDialog(DIALOG_FUNCTION_CONFIRM);
									showDeleteServerConfirmAlarm();
									break;
								case ITEM_EDIT:
									removeDialog(DIALOG_FUNCTION_CONFIRM);
									editServerInfo(serverLongClick);
									break;
								case ITEM_SELECT_OTHER_ADDRESS:
									selectConnectDlg(serverLongClick);
									break;
								case ITEM_CANCEL:
									removeDialog(DIALOG_FUNCTION_CONFIRM);
									dialog.cancel();
									break;
							}
						}
			    	});
		    	}
		    	
				return builder.create();
			}
			
			// Removal confirmation for serverLongClick. OK calls removeServer on the UI thread.
			case DIALOG_SERVERREMOVE_CONFIRM:
				return new AlertDialog.Builder(ServerLogin.this)
					.setTitle(serverLongClick.getName())
					.setMessage(R.string.str_remove_server)
					.setCancelable(false)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeServer();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();

			case DIALOG_NETWORK_DISCONNECTED:
				return new AlertDialog.Builder(ServerLogin.this)
					.setMessage(R.string.str_noNetwork)
					.setCancelable(false)
					.setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							serverlogin();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
				
			case DIALOG_FIRMWARE_NOT_SUPPORTED:
				
				// The "4.3.0" text is put into the firmware message with String.format.
				String error_string=String.format(this.getResources().getString(R.string.str_only_support_nas_firmware_version_and_above), "4.3.0");
			
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(ServerLogin.this);
	            dBuilder.setMessage(error_string)
	                   .setCancelable(false)
	                   .setPositiveButton(R.string.confirm,
	                            new DialogInterface.OnClickListener() {
	                               public void onClick(DialogInterface dialog, int id) {
	                            	   dialog.cancel();
	                               }
	                });
	            return dBuilder.create();
				
		}
		return null;
	}

    /**
     * Deletes serverLongClick and its certificate on the calling thread, then reloads the list.
     * Unlike showDeleteServerConfirmAlarm, it leaves queued transfer tasks in place.
     */
    public void removeServer() {
    	serverController.deleteServer(serverLongClick.getUniqueID());
    	CertificateHelper.removeCertification(serverLongClick.getUniqueID(),this);
		Toast.makeText(ServerLogin.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
        updateView();
	}
	
	/**
	 * Asks before deleting serverLongClick. On confirm it shows the loading dialog and works on a
	 * copy of the server in a worker thread. The thread clears that server's download and upload
	 * tasks when there are any, then deletes the certificate and the record, and posts
	 * updateServerListHandler to finish on the UI thread.
	 */
	private void showDeleteServerConfirmAlarm(){
		new AlertDialog.Builder(ServerLogin.this)
			.setCancelable(false)
			.setTitle(serverLongClick.getName())
			.setMessage(getResources().getString(R.string.confrimDelete))
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
					// The copy keeps the worker on this server even if serverLongClick is replaced
					// by another long press before the thread runs.
					final QCL_Server serverToBeDeleted = new QCL_Server(serverLongClick);
					Thread deleteThread = new Thread(new Runnable() {
						public void run() {
							if(CommonResource.hasTransferTasks(serverToBeDeleted))
							{
								DownloadService downloadService = CommonResource.getDownloadService();
								if(downloadService!=null)
									downloadService.removeAllServerTasks(serverToBeDeleted);
								UploadService uploadService = CommonResource.getUploadService();
								if(uploadService!=null)
									uploadService.removeAllServerTasks(serverToBeDeleted);
							}
							CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(),ServerLogin.this);
							serverController.deleteServer(serverToBeDeleted.getUniqueID());
							updateServerListHandler.sendEmptyMessage(0);
						}
					});
					deleteThread.start();
					   
					dialog.dismiss();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), 
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
	}

	/**
	 * Back leaves the app and asks first when transfers are running. Both running: stop both and
	 * exit, or finish and keep processing. Upload only: stop both and exit, or finish while
	 * stopping downloads. Download only: stop both and exit, or finish while stopping uploads and
	 * restarting unfinished downloads. Nothing running: stop both and exit. Keys other than Back
	 * go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode ==  KeyEvent.KEYCODE_BACK)
		{
			// && binds tighter than ||, so this reads as "download service working, or upload
			// service working", and each service is null-checked before use.
			if(CommonResource.getDownloadService()!=null && CommonResource.getDownloadService().isWorking()
					|| CommonResource.getUploadService()!=null && CommonResource.getUploadService().isWorking())
			{
				if(CommonResource.getDownloadService()!=null && CommonResource.getDownloadService().isWorking()
						&& CommonResource.getUploadService()!=null && CommonResource.getUploadService().isWorking())
				{
					new AlertDialog.Builder(ServerLogin.this)
					.setTitle(R.string.notification_cancel_Title)
					.setMessage(R.string.str_logout_message_when_upload_and_download_process_is_running)
					.setPositiveButton(R.string.str_stop_the_process, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonResource.forceStopUploadService();
							CommonResource.forceStopDownloadService();
							
							// clear notify
							NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancelAll();
							mSystemExit = true;
							finish();
						}
					})
					.setNegativeButton(R.string.str_keep_processing, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
				}
				else if(CommonResource.getUploadService()!=null && CommonResource.getUploadService().isWorking())
				{
					new AlertDialog.Builder(ServerLogin.this)
					.setTitle(R.string.notification_cancel_Title)
					.setMessage(R.string.str_logout_message_when_upload_process_is_running)
					.setPositiveButton(R.string.str_stop_upload, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Stopping the upload also clears the saved upload list, so stopped
							// uploads are not resumed later.
							SharedPreferences settings = getSharedPreferences(
									"PreferencesUploadList", Context.MODE_PRIVATE);

							settings.edit().clear().commit();
							CommonResource.forceStopDownloadService();
							CommonResource.forceStopUploadService();
							
							// clear notify
							NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancelAll();
							mSystemExit = true;
							finish();
						}
					})
					.setNegativeButton(R.string.str_continue_upload,
							new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonResource.forceStopDownloadService();
							finish();
						}
					}).create().show();
				}
				else if (CommonResource.getDownloadService()!=null && CommonResource.getDownloadService().isWorking())
				{
					new AlertDialog.Builder(ServerLogin.this)
					.setTitle(R.string.notification_cancel_Title)
					.setMessage(R.string.str_logout_message_when_download_process_is_running)
					.setPositiveButton(R.string.str_stop_download,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonResource.forceStopDownloadService();
							CommonResource.forceStopUploadService();
							
							// clear notify
							NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancelAll();
							mSystemExit = true;
							finish();
						}
					})
					.setNegativeButton(R.string.str_continue_download,
							new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonResource.forceStopUploadService();
							finish();
							// Unfinished downloads are restarted right after finish() is
							// requested; finish does not end the method, so this call still runs.
							CommonResource.getDownloadService().startAllIncompletedTasks();
						}
					}).create().show();
				}
				else
				{
					CommonResource.forceStopUploadService();
					CommonResource.forceStopDownloadService();
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					DebugLog.log("notificationManager.cancelAll()");
					notificationManager.cancelAll();
					mSystemExit = true;
					finish();
				}
			}
			else
			{
				CommonResource.forceStopUploadService();
				CommonResource.forceStopDownloadService();
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				DebugLog.log("notificationManager.cancelAll()");
				notificationManager.cancelAll();
				mSystemExit = true;
				finish();
			}
			// Every Back path returns false without calling the superclass, and closing the screen
			// is left to the finish() calls above.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Saves the end-of-service flag so that a recreated activity does not open that screen again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("eosIshow", isEOSAlreadyShow);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			isEOSAlreadyShow = savedInstanceState.getBoolean("eosIshow");
		}
	}
	
	/**
	 * Result codes 10 and 11 from QID login are this app's own values; REQUEST_REGION always
	 * resumes the launch handling, whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log("[QNAP]---ServerLogin onActivityResult()");
		
		switch(requestCode)
		{
		case REQUESTCODE_EDITSERVER:
			if(resultCode == RESULT_OK) {
				updateView();
			}
			break;
		case REQUESTCODE_SERVERSEARCH:
		case REQUESTCODE_ADDSERVERMANUALLY:
			// The search result is always passed to jumptoServerSetting. A manual add with
			// RESULT_OK reloads the list and logs in to its first entry, which expects the new
			// server to be listed first.
			if(requestCode==REQUESTCODE_SERVERSEARCH) {
				jumptoServerSetting();
			}
			else if(resultCode==RESULT_OK)
			{
				updateView();
				selServer = arrayServerData.get(0);
				serverlogin();
			}
			break;
		case REQUESTCODE_SYSTEMSETTING:
			if(resultCode == RESULT_OK) {
			} else if(resultCode == RESULT_CANCELED) {
				updateView();
			}
			break;
		case REQUEST_CODE_QID_LOGIN:
			if(resultCode == RESULT_OK) {
				DebugLog.log("[QNAP]---ServerLogin onActivityResult() Activity.RESULT_OK");
			} else if(resultCode == 10) {
				DebugLog.log("[QNAP]---ServerLogin onActivityResult() Target match");
				// On a match, the server is reloaded from storage by id before the login, so data
				// saved by the QID screen is used.
				selServer = serverController.getServer(selServer.getUniqueID());
				serverlogin();	
			} else if(resultCode == 11) {
				DebugLog.log("[QNAP]---ServerLogin onActivityResult() Target not match");
			}
			break;
		case REQUEST_REGION:
			afterCheckAllPermission();
			break;
		case QBU_ListFolderFragment.REQUEST_SET_MMC_FOLDER:
			// After the folder is chosen, the Qsync and user-home flags ("TRUE" in any case) are
			// copied from the station info into selServer and saved. A failure there is only
			// printed, and message 0 still completes the login. Any other result drops the session
			// and leaves the login unfinished.
			if(resultCode == RESULT_OK){
				VideoStation vs = (VideoStation) mSession.getExtraInfo("VideoStation");
				try {
					boolean qsyncEnabled = vs.getStationInformation().getQsync().equalsIgnoreCase("TRUE");
					boolean userHomeEnabled = vs.getStationInformation().getUserHome().equalsIgnoreCase("TRUE");
					if (selServer != null) {
						selServer.setQsyncFolderEnable(qsyncEnabled);
						selServer.setUserHome(userHomeEnabled);
						if (serverController != null) {
							serverController.updateServer(selServer.getUniqueID(), selServer);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loginHandler.sendEmptyMessage(0);
			} else{
				if (mSession != null) {
					QBW_SessionManager.getSingletonObject().removeSession(mSession);
				}
				return;
			}
			break;
		}
	}

	
    /**
     * Copies the name and SSL flag from the stored server. The port follows the stored SSL
     * setting: "0" takes updateServer's own system port, and any other value takes the stored
     * server's system SSL port. Nothing changes when either argument is null.
     */
    private void updateRemoteServer(QCL_Server currentServer, QCL_Server updateServer) {
		if(currentServer != null && updateServer != null) {
			if (currentServer.getSSL().equals("0")) {
				updateServer.setPort(updateServer.getSystemPort());
			} else {
				updateServer.setPort(currentServer.getSystemSSLPort()); 
			}
			updateServer.setName(currentServer.getName()); 
			updateServer.setSSL(currentServer.getSSL());
		}
	}
	/**
	 * On a TAS device, the stored TV-remote server is first brought in line with the current box
	 * server. No box server: delete the stored one. Same box, matched by stored username and
	 * password: save it again. Different box: replace it. None stored: add the box server. Then
	 * the whole list is reloaded from serverController.
	 */
	private void getServerList()
	{
		if(QCL_BoxServerUtil.isTASDevice())
		{
			QCL_Server tvRemoteServer = serverController.getTVRemoteServer();
			QCL_Server tasServer = QCL_HelperUtil.convertTASInfoToServer(QCL_BoxServerUtil.getTASServer());
			if(tasServer == null) {
				if(tvRemoteServer != null) {
					deleteTASServer(tvRemoteServer);
				}
			}else{
				tasServer.updateModifiedTime();
				if(tvRemoteServer != null) {
					if(QCL_BoxServerUtil.isSameBoxServer(new QCL_BoxServerInfo(tvRemoteServer.getUsername(), tvRemoteServer.getPassword()))) {
						serverController.updateServer(tvRemoteServer.getUniqueID(), tvRemoteServer);
					}else{
						deleteTASServer(tvRemoteServer);
						updateRemoteServer(tvRemoteServer, tasServer);
						serverController.newServer(tasServer);
					}
				}else{
					// tvRemoteServer is null in this branch, so updateRemoteServer returns without
					// changing tasServer.
					updateRemoteServer(tvRemoteServer, tasServer);
					serverController.newServer(tasServer);
				}
			}
		}
		DebugLog.log("[QNAP]---getServerList()");
		arrayServerData.clear();
		ArrayList<QCL_Server> newServerList = serverController.getServerList();
		arrayServerData.addAll(newServerList);
	}
	
	/**
	 * Deletes the record right away. A worker thread then removes the server's transfer tasks,
	 * when it has any, and its certificate.
	 */
	private void deleteTASServer(final QCL_Server serverToBeDeleted) {
		serverController.deleteServer(serverToBeDeleted.getUniqueID());
		Thread deleteThread = new Thread(new Runnable() {
			public void run() {
				if(CommonResource.hasTransferTasks(serverToBeDeleted))
				{
					DownloadService downloadService = CommonResource.getDownloadService();
					if(downloadService!=null)
						downloadService.removeAllServerTasks(serverToBeDeleted);
					UploadService uploadService = CommonResource.getUploadService();
					if(uploadService!=null)
						uploadService.removeAllServerTasks(serverToBeDeleted);
				}
				CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(),ServerLogin.this);
			}
		});
		deleteThread.start();
	}
	
    /**
     * A new adapter is built on every refresh with mode 3 and editClickListener. The activity
     * itself handles clicks and long presses.
     */
    private void updateServerListView()
	{
		if(arrayServerData!=null)
		{
			mServerListAdapter = new QBW_ServerListAdapter(this,3,editClickListener);
			mServerListAdapter.resetServerList(arrayServerData, true);
			DebugLog.log("[QNAP]---mServerListAdapter.setDeleteItemNotifyListener()");
			mServerListView.setAdapter(mServerListAdapter);
			mServerListView.setOnItemClickListener(this);
			mServerListView.setOnItemLongClickListener(this);
			mServerListView.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void jumptoServerSetting()
	{
	}
	
	public void updateServerListBeforeExit() {
		serverController.updateServerList();
	}
	
	/**
	 * Shows the credentials dialog on the UI thread, filled with the username and remember state
	 * of selServer. OK stores the entered username and password, where empty fields become "", and
	 * the remember flag as "1" or "0". It then saves the server and calls serverlogin. Cancel only
	 * hides the keyboard and closes the dialog.
	 */
	private void showDialogIsRememberPasswordOFF()
	{

		runOnUiThread(new Runnable() {
			public void run() {
				final Dialog rememberPasswordOFF = new Dialog(ServerLogin.this);
				rememberPasswordOFF.requestWindowFeature(Window.FEATURE_NO_TITLE);
				rememberPasswordOFF.setContentView(R.layout.dialog_username_or_password);
				rememberPasswordOFF.setCancelable(false);
				
				final EditText editTextUsername = (EditText) rememberPasswordOFF.findViewById(R.id.editText_username);
				final EditText editTextUserpassword = (EditText) rememberPasswordOFF.findViewById(R.id.editText_userpassword);
				final CheckBox checkBoxRememberPassword = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_RememberPassword);
				TextView showPassword = (TextView) rememberPasswordOFF.findViewById(R.id.showpassword_toggle);
				showPassword.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView showPassword = (TextView) v;
						// The toggle's own label holds the state. A label reading "show" makes the
						// password visible and switches the label to "hide"; otherwise the
						// password is masked again.
						if (showPassword.getText().equals(getString(R.string.show))) {
							editTextUserpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							showPassword.setText(R.string.hide);
						} else {
							editTextUserpassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
							showPassword.setText(R.string.show);
						}
						// Keeps the cursor at the end of the password after the input type
						// changes.
						editTextUserpassword.setSelection(editTextUserpassword.getText().length());
					}
				});
				String userName = selServer.getUsername();
				boolean isRememberPassword = selServer.getDoRememberPassword().equals("1")? true:false;

				DebugLog.log("[QNAP]---isRememberPassword = "+isRememberPassword);
				editTextUsername.setText(userName);
				checkBoxRememberPassword.setChecked(isRememberPassword);

				Button btn_ok = (Button) rememberPasswordOFF.findViewById(R.id.btn_ok);
				Button btn_cancel = (Button) rememberPasswordOFF.findViewById(R.id.btn_cancel);

				btn_ok.setText(ServerLogin.this.getResources().getString(R.string.login));
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String usrname = "";
						String usrpassword = "";
						if (editTextUsername != null && editTextUsername.length() > 0)
							usrname = editTextUsername.getText().toString();

						if (editTextUserpassword != null && editTextUserpassword.length() > 0)
							usrpassword = editTextUserpassword.getText().toString();

						boolean isRememberPass = false;
						if (checkBoxRememberPassword != null)
							isRememberPass = checkBoxRememberPassword.isChecked();

						selServer.setUsername(usrname);
						selServer.setPassword(usrpassword);
						selServer.setRememberPassword((isRememberPass)?"1":"0");
						QCL_ScreenUtil.hideSoftInput(ServerLogin.this, editTextUsername.getWindowToken());

						rememberPasswordOFF.cancel();
						serverController.updateServer(selServer.getUniqueID(), selServer);
						serverlogin();
					}
				});

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(ServerLogin.this, editTextUsername.getWindowToken());
						rememberPasswordOFF.cancel();
					}
				});

				rememberPasswordOFF.show();
			}
		});		
	}
	
	/**
	 * Intent for this screen with CLEAR_TOP, so reaching it from deeper screens closes the
	 * activities above it.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ServerLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Receives the login outcome for serverlogin, selectConnectDlg and serverLoginWithTUTK.
	 */
	class AuthLoginListener implements QBW_LoginStatusListener {

		@Override
		public void loginFinished(int status, QCL_Session session, QBW_CommandResultController resultController) {
			DebugLog.log("[QNAP]---loginFinished() event:"+status);
			// Stored so the domain-update thread in loginHandler can reuse this result controller.
			mCommandResultController = resultController;
			if(status==52||status==53||status==54){
				if(mNasLoginHandler != null){
					mNasLoginHandler.cancel();
					mNasLoginHandler.disableProgressDialog();
				}
				cancelLogin = true;

				if(status==53||status==54)
				{
					mSession = session;
					mServerID = session.getServer().getUniqueID();
					Message msg = new Message();
					if(status==53)
						msg.what = 1;
					else
						msg.what = 2;
					DebugLog.log("[QNAP]---loginFinished() m.what:"+msg.what);
					gotoEditNasHandler.sendMessage(msg);
				}
			} else if(status == 60){
				QBW_QidController qidController = QidControllerManager.getInstance(ServerLogin.this);
				// With no QID controller or no cloud devices, the user must sign in first.
				// Otherwise the server is matched to a cloud device, and if that gives it a qid
				// the login is retried at once.
				if(qidController == null || qidController.getCloudDeviceListCount() == 0){
					signinQID(selServer, "");
				}else{
					selServer = qidController.updateSimilarCloudDeviceToServer(selServer);
					if(selServer.getQid() == null || selServer.getQid().isEmpty()){
						signinQID(selServer, "");
					}else{
						serverlogin();
					}
				}
			} else if(status == 61){
				signinQID(selServer, selServer.getQid());
			} else{
				mSession = session;
				mServerID = session.getServer().getUniqueID();
				selServer = session.getServer();
				// A copy of the session is shared through CommonResource.selectedSession, which
				// the logout and TUTK launch actions read later.
				CommonResource.selectedSession = new QCL_Session(session);
				DebugLog.log("[QNAP]---loginFinished mSession serverHost:"+mSession.getServerHost());
				DebugLog.log("[QNAP]---loginFinished mServer Host:"+selServer.getHost());
				QBW_ServerController controller = ServerControlManager.getInstance(ServerLogin.this);
				controller.updateServer(selServer.getUniqueID(), selServer);
				if(!cancelLogin){
					VideoStation vs = (VideoStation) mSession.getExtraInfo("VideoStation");
					String videoShares = vs.getStationInformation().getVideoShares();
					// When the station reports no video shares, folder setup must come first.
					// loginHandler then runs from onActivityResult once a folder is set.
					if(videoShares.isEmpty()){
						gotoMMCSettingPage();
					} else {
						loginHandler.sendEmptyMessage(0);
					}
				}
			}
				
		}

		@Override
		public void updateServerAsForceSSL(QCL_Server serverAfterSSLConfirm) {
			if(selServer != null){
				selServer.setSSL("1");
			}
		}

		/**
		 * Tracks whether the verification dialog is up, so onResume and onPause know whether to
		 * forward the lifecycle to the clipboard helper.
		 */
		@Override
		public void notifyTwoStepVerification(boolean isShowDlg) {
			ServerLogin.this.isShowDlg = isShowDlg;
		}

		@Override
		public void sendInformation(String str) {
			
		}

		@Override
		public void notifyConnectionTypeChange(String connectionTypeName) {

		}

		@Override
		public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem connInfo) {
			
		}

		@Override
		public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem connInfo) {
			
		}

		@Override
		public void notifyBatteryInfo(String batteryStatus, String batteryCapacity) {
			
		}
		
	}

	/**
	 * QID callbacks from refreshCloudDevice. A sign-in request opens QID login with the given qid
	 * and no target server; removing a qid reloads the list.
	 */
	class QidSigninListener implements QBW_QidTokenExpireCallback{

		@Override
		public void onQidSignIn(String assignedQid){
			signinQID(null, assignedQid);
		}

		@Override
		public void onRemoveQid() {
			updateView();
		}
	}
	/**
	 * Publishes the API the same way loginHandler does, then offers folder setup. The positive
	 * button opens ListFolderActivity for REQUEST_SET_MMC_FOLDER; the other button ends the
	 * session.
	 */
	private void gotoMMCSettingPage()
	{
		if(mVideoStationAPI!=null)
		{
			VSStationInfo resultInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
			mVideoStationAPI.updateLoginResultInfo(resultInfo);
			CommonResource.setVideoStationAPI(mVideoStationAPI);
		}
		final String message = String.format(getResources().getString(R.string.str_fail_to_view_nas_files), getResources().getString(R.string.app_name));
		QBU_DialogManagerV2.showAlertDialog3(ServerLogin.this, 
				getResources().getString(R.string.str_no_content_source),
				message,
				DialogInterface.BUTTON_POSITIVE,
				false,
				new DialogInterface.OnClickListener() {		

					@Override
					public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							intent.putExtra("server", selServer);
							intent.setClass(ServerLogin.this, ListFolderActivity.class);
							startActivityForResult(intent, QBU_ListFolderFragment.REQUEST_SET_MMC_FOLDER);

					}
				},
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mSession!=null)
							QBW_SessionManager.getSingletonObject().removeSession(mSession);						
					}
				}, null, true, true);
	}

	/**
	 * Logs in directly only when the remember flag is not "0" and the username is set. Any other
	 * case opens the credentials dialog, and an exception is logged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			if(position < mServerListView.getCount())
			{	
				selServer = (QCL_Server)mServerListView.getItemAtPosition(position);
				if(!selServer.getDoRememberPassword().equals("0") && !selServer.getUsername().isEmpty())
				{
					serverlogin();
				}
				else
				{
					showDialogIsRememberPasswordOFF();
				}
			}
		}catch(Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Records the long-pressed server and rebuilds the function menu so its title matches. It
	 * always reports the press as handled.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(position < mServerListView.getCount())
    	{    		
			serverLongClick = (QCL_Server)mServerListView.getItemAtPosition(position);
			DebugLog.log("[QNAP]---serverLongClick: "+serverLongClick.getName());
			removeDialog(DIALOG_FUNCTION_CONFIRM);
			showDialog(DIALOG_FUNCTION_CONFIRM);
    	}
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_activity_server_login;
	}
	/**
	 * Asks the device icon store to check for updates, and reloads the list whenever its data
	 * changes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.log("onStart");
		QnapDeviceIcon.checkUpdate(2);
		QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
			@Override
			public void onDeviceIconDataChanged() {
				DebugLog.log("DeviceIcon DB changed!!");
				updateView();
			}
		});
	}
}
