/*
 * Runs an interactive login to a stored NAS server record from an Android Activity. A Builder-made
 * instance starts a background worker that asks the shared SessionManager for a session, while a
 * main-looper handler shows and swaps progress dialogs. When the attempt fails, the controller's
 * error code picks what happens next: an error dialog, an offer to enable a station or the web
 * server, a certificate prompt, two-step verification, or a list of other connection methods, each
 * wrapped in a doSelectConnectType. Outcomes go through LoginServerStatusListener, which forwards
 * them to the LoginStatusListener stored by the public entry points. An optional UDP listener
 * compares reply MAC addresses to spot a changed LAN address. The context must be an Activity,
 * because most dialogs are posted with runOnUiThread.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.R;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.udp.protocol.Protocols;
import com.zendavel.common.udpsearch.PacketReceivedEvent;
import com.zendavel.common.udpsearch.PacketReceivedEventParam;
import com.zendavel.common.udpsearch.UDPControllPoint;
import com.zendavel.common.util.DialogManager;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * One instance holds the state of a single login flow at a time. NASLogin replaces the controller,
 * listener, session and worker thread on each attempt, so dialogs and threads from an earlier
 * attempt can still see fields set by a later one.
 */
public class NASLoginHandler
{

	/**
	 * Map keys for each row in createConnectionDialog. They must match the from-array given to the
	 * SimpleAdapter, or the row text stays blank.
	 */
	private static final String LOGIN_METHOD = "login_method";
	private static final String LOGIN_HOST_NAME_INFO = "host_name";
	/**
	 * Package id used in three places: to find the authenticator app among installed packages, to
	 * get its launch intent, and to build the store URLs in downloadGoogleAuthenticator.
	 */
	private static final String GOOGLE_AUTHENTICATOR_PACKAGE_NAME = "com.google.android.apps.authenticator2";
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";

	/**
	 * The one progress or method-list dialog that is on screen. Every progressDialogHandler case
	 * and createConnectionDialog dismisses it before putting a new one here.
	 */
	private AlertDialog mLoginDialog = null;
	/**
	 * Current worker thread. NASLogin and NASLoginWithTwoStepVerification replace it, and the
	 * cancel paths interrupt it after cancelling the controller.
	 */
	private Thread mLoginThread = null;
	/**
	 * Thread and handler that parse UDP replies. Only the constructor creates them, and
	 * stopUDPthread quits the looper and nulls both. After that, packet events are dropped by the
	 * null check in mUDPPacketReceivedEvent for the rest of this instance's life.
	 */
	private HandlerThread mParsePacketHandlerThread = null;
	private Handler mParsePacketHandler = null;
	/**
	 * Carries the error code, cancel flag, last connection IP/port and two-step data for the
	 * current attempt. NASLogin swaps in a new one each time, so getters read the most recent
	 * attempt.
	 */
	private CommandResultController mCommandResultController = new CommandResultController();
	private View mView = null;
	private Context mContext = null;

	/**
	 * Server being logged into. It is set by NASLogin, showSelectConnectDlg and NASLoginWithTUTK.
	 * The connect actions read it when connect() runs, not when they are built.
	 */
	private Server mSelServer = null;
	/**
	 * Session from the latest acquireSession call. It is handed to listeners on cancel and failure
	 * too, where it may be null or hold an empty sid.
	 */
	private Session mNewSession = null;
	private Session mNewSessionTwoStepVerification = null;

	/**
	 * Internal listener. NASLogin replaces it and registers the new one with SessionManager. Every
	 * instance forwards to mLoginListener, so dialogs that kept an older instance still reach the
	 * same caller.
	 */
	private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
	/**
	 * External listener set by the public entry points. While it is null,
	 * LoginServerStatusListener drops every result.
	 */
	private LoginStatusListener mLoginListener = null;

	private EditText mUserNameEditText = null;
	private EditText mUserPasswordEditText = null;
	private Dialog mEditDialog = null;
	/**
	 * Filled by the packet handler when a reply whose MAC matches the server comes from an address
	 * not in its LAN IP map. A non-empty mNewIP sends the default failure branch to
	 * showIPchangeDlg instead of the usual error dialog.
	 */
	boolean mUseNewIP = true;
	private String mNewIP = "";

	/**
	 * Bound to the looper of the thread that builds this object. It is used only to post the
	 * 30-second UDP stop.
	 */
	private Handler mHandler = new Handler();
	private UDPControllPoint mUDPControllPoint = null;

	/**
	 * Maps list position to connect action. createConnectionDialog fills it with keys 0..n-1 in
	 * the same order as the adapter rows, so a tapped position finds its action.
	 */
	private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, doSelectConnectType>();

	private TextView mTextViewConnectionType = null;
	private TextView mTextViewConnectTo = null;
	/**
	 * Wall-clock milliseconds. mStartTime is set when NASLogin begins, and end minus start is
	 * stored as the login process time on success or failure.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	private AuthenticationAPI mAuthAPI = null;
	/**
	 * Address handed to the public NASLoginWithUDP. It is reused when enableStation or
	 * enableWebServer log in again after a successful enable.
	 */
	private IPInfoItem mIPInfoItem = null;
	/**
	 * Full host name that the worker computes when no address was given. It stays "" until then,
	 * and every connect action and two-step retry passes it to LoginUtil.getConnetItem.
	 */
	private String hostFullName = "";
	/**
	 * One of the FROM_* values. It decides which dialog, or which plain LOGIN_FAIL, a
	 * wrong-password or generic failure produces.
	 */
	private int mLaunchFrom = 1;
	public final static int showconfirmdlg = 1;
	/**
	 * The what values for progressDialogHandler. Each one except DISMISS replaces the current
	 * dialog with a new layout.
	 */
	private final static int PROGRESS_DIALOG_SHOW = 1;
	private final static int PROGRESS_DIALOG_DISMISS = 2;
	private final static int PROGRESS_DIALOG_ENABLEING_STATION = 3;
	private final static int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
	private final static int PROGRESS_DIALOG_SEND_REQUEST = 5;
	/**
	 * Event codes passed to loginFinished. The caller tells cancel, failure and the two "go edit"
	 * outcomes apart by these values.
	 */
	public final static int LOGIN_SUCCESS = 50;
	public final static int LOGIN_FAIL = 51;
	public final static int LOGIN_CANCEL = 52;
	public final static int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
	public final static int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
	public final static int LOGIN_SAVE_ANYWAY = 55;
	/**
	 * Launch origins. The error branches test only FROM_EDIT_SERVER, FROM_APP_LOGIN and
	 * FROM_MANUAL_LOGIN, so FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER and any other value take the
	 * final else branch.
	 */
	public final static int FROM_APP_LOGIN = 1;
	public final static int FROM_EDIT_SERVER = 2;
	public final static int FROM_MANUAL_LOGIN = 3;
	public final static int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;
	
	/**
	 * Cleared when an attempt completes without being cancelled. Both connect-error dialogs read
	 * it to choose between LOGIN_GOTO_EDIT_USERPASSWORD_ERROR and LOGIN_GOTO_EDIT_UNKNOWN_ERROR.
	 */
	private boolean mIsUserNamePasswordError = false;
	/**
	 * Error dialog built by showAPPLoginConnectErrorDlg or showEditModeConnectErrorDlg. Their
	 * buttons dismiss it through this field, because it is not cancelable.
	 */
	private AlertDialog mLoginErrorAlertDlg = null;
	private boolean mLoginTryTutkOnly = false;
	private EditText mEditTextSecurityCode = null;
	private TextView mTextViewSecurityQuestion = null;
	private EditText mEditTextSecurityAnswer = null;
	/**
	 * Question text fetched by getSecurityQuestion on a worker thread and read on the UI thread
	 * when the answer dialog is built.
	 */
	private String securityQuestion = "";
	/**
	 * Values for the verifyBy argument of NASLoginWithTwoStepVerification. They choose whether the
	 * input is stored as a security code or a security answer, and which acquire call is made.
	 */
	public final static int TWO_STEP_VERIFY_BY_CODE = 0;
	public final static int TWO_STEP_VERIFY_BY_ANSWER = 1;
	private boolean isFirstTryTwoStep = true;


	/**
	 * Posted by checkMACandUDP 30 seconds after listening starts, so the listener does not outlive
	 * the attempt even when no matching reply comes.
	 */
	private Runnable waitResultRunnable = new Runnable() {

		@Override
		public void run() {
			stopUDPthread();
		}
	};
	
	/**
	 * Cancel teardown in the same order as the dialog's Cancel button. Unlike that button, it
	 * leaves mNewSession registered with SessionManager.
	 */
	private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			stopUDPthread();
			if (mCommandResultController != null)
			{
				mCommandResultController.cancel();
			}
			mLoginThread.interrupt();
			progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
			mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
		}
		
	};
	
	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that builds
	 * this object. Worker threads send it messages so that dialogs are only touched there.
	 */
	private Handler progressDialogHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {

	        // Messages are ignored unless this handler's looper is the main looper, because views
	        // may only be built on the UI thread.
	        if (Looper.myLooper() == Looper.getMainLooper())
	        {			
				// Station label for the enable and loading texts. Packages other than the four
				// tested leave it "", so the formatted text gets an empty name.
				String appName = "";
				String appPackageName = HelperUtil.getVlinkAppPackageName(mContext);
				
				if (appPackageName.equalsIgnoreCase("com.zendavel.qfile") || appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
				{
					appName = mContext.getResources().getString(R.string.file_station);
				}
				else
				if (appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
				{
					appName = mContext.getResources().getString(R.string.music_station);
				}
				else
				if (appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
				{
					appName = mContext.getResources().getString(R.string.photo_station);
				}
				else
				if (appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
				{
					appName = mContext.getResources().getString(R.string.video_station);
				}
				
				switch(msg.what)
				{
					case PROGRESS_DIALOG_SHOW:
						// A dialog that is no longer showing is not dismissed again; its reference
						// is simply overwritten below.
						if (mLoginDialog != null)
						{
							if (mLoginDialog.isShowing())
							{
								mLoginDialog.dismiss();
								mLoginDialog = null;
							}
						}

						View dialog = View.inflate(mContext, R.layout.login_dialog, null);
						String connectTo = String.format(mContext.getResources().getString(R.string.connect_to),
								mSelServer.getName());
						mTextViewConnectTo = (TextView) dialog.findViewById(R.id.textView_Loading);
						mTextViewConnectTo.setText(connectTo);

						// Opens the connection-method list. createConnectionDialog cancels the
						// running attempt before showing it.
						Button btnUseOtherConnection = (Button) dialog.findViewById(R.id.button_UseOtherConnection);
						btnUseOtherConnection.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								createConnectionDialog();
							}
						});
						
						// The steps are ordered on purpose. UDP is stopped first, then the
						// controller is cancelled so the worker's isCancelled checks return early
						// without showing UI, then the thread is interrupted. Only after that is
						// the dialog closed, the session removed from SessionManager and
						// LOGIN_CANCEL reported.
						Button btnCancel = (Button) dialog.findViewById(R.id.button_Cancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								stopUDPthread();
								if (mCommandResultController != null)
								{
									mCommandResultController.cancel();
								}
								mLoginThread.interrupt();
								if (mLoginDialog != null)
								{
									if (mLoginDialog.isShowing())
									{
										mLoginDialog.dismiss();
										mLoginDialog = null;
									}
								}
								if (mNewSession != null)
								{
									SessionManager.getSingletonObject().removeSession(mNewSession);
								}
								mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});

						mTextViewConnectionType = (TextView) dialog.findViewById(R.id.textView_ConnectionType);
						mTextViewConnectionType.setText(mContext.getResources().getString(R.string.preparing));

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
						// Handles only ACTION_UP of the back key, so one press runs the teardown
						// once. Returning true consumes the key so the dialog does not also close
						// itself.
						alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
								boolean bResult = false;
								if ((event.getAction() == KeyEvent.ACTION_UP))
								{
									switch (keyCode)
									{
										case KeyEvent.KEYCODE_BACK:
											stopUDPthread();
											if (mCommandResultController != null)
											{
												mCommandResultController.cancel();
											}
											mLoginThread.interrupt();
											if (mLoginDialog != null)
											{
												if (mLoginDialog.isShowing())
												{
													mLoginDialog.dismiss();
													mLoginDialog = null;
												}
											}
											if (mNewSession != null)
											{
												SessionManager.getSingletonObject().removeSession(mNewSession);
											}
											mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
											bResult = true;
											break;
									}
								}
								return bResult;
							}
						});
						mLoginDialog = alertBuilder.setView(dialog).create();
						// Touching outside cannot close the progress dialog; back and Cancel are
						// the only ways out, and both run the full teardown.
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.show();

						break;
					// Every end of progress also ends UDP listening. The MAC check therefore lasts
					// at most until the worker finishes or 30 seconds pass, whichever is first.
					case PROGRESS_DIALOG_DISMISS:
						stopUDPthread();
						if (mLoginDialog != null)
						{
							if (mLoginDialog.isShowing())
							{
								try
								{
									// Casts the context to Activity, and skips dismiss when the
									// Activity is finishing. Any exception is logged, and the
									// field is cleared in every case.
									if (!((Activity) mContext).isFinishing())
									{
										mLoginDialog.dismiss();
									}									
								} catch (Exception e)
								{
									DebugLog.log(e);
								}
							}
						}
						mLoginDialog = null;
						break;
					// Enabling dialogs are neither cancelable nor closed by outside touch. Only a
					// later PROGRESS_DIALOG_DISMISS from the enable thread removes them.
					case PROGRESS_DIALOG_ENABLEING_STATION: {
						if (mLoginDialog != null)
						{
							if (mLoginDialog.isShowing())
							{
								mLoginDialog.dismiss();
								mLoginDialog = null;
							}
						}
						View enableStationDialog = View.inflate(mContext, R.layout.enable_stationserver_dialog, null);
						connectTo = String.format(mContext.getResources().getString(R.string.connect_to),
								mSelServer.getName());
						TextView textViewConnectTo = (TextView) enableStationDialog.findViewById(R.id.textView_Loading);
						textViewConnectTo.setText(connectTo);
						
						String progressing = String.format(
								mContext.getResources().getString(R.string.enabling_station), appName);
						TextView textViewConnectionType = (TextView) enableStationDialog
								.findViewById(R.id.textView_ConnectionType);
						textViewConnectionType.setText(progressing);
						AlertDialog.Builder enablestationAlertBuilder = new AlertDialog.Builder(mContext);
						mLoginDialog = enablestationAlertBuilder.setView(enableStationDialog).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();
					}
						break;
					case PROGRESS_DIALOG_ENABLEING_WEB_SERVER:
						{							
							if (mLoginDialog != null)
							{
								if (mLoginDialog.isShowing())
								{
									mLoginDialog.dismiss();
									mLoginDialog = null;
								}
							}
							// Same layout as the station case; only the status text differs, using
							// the enabling_web string with the station label.
							View enableWebServerDialog = View.inflate(mContext, R.layout.enable_stationserver_dialog, null);
							connectTo = String.format(mContext.getResources().getString(R.string.connect_to),
									mSelServer.getName());
							TextView textViewConnectTo = (TextView) enableWebServerDialog.findViewById(R.id.textView_Loading);
							textViewConnectTo.setText(connectTo);
							
							String progressing = String.format(mContext.getResources().getString(R.string.enabling_web),
									appName);
							TextView textViewConnectionType = (TextView) enableWebServerDialog.findViewById(R.id.textView_ConnectionType);
							textViewConnectionType.setText(progressing);
							AlertDialog.Builder enablestationAlertBuilder = new AlertDialog.Builder(mContext);
							mLoginDialog = enablestationAlertBuilder.setView(enableWebServerDialog).create();
							mLoginDialog.setCanceledOnTouchOutside(false);
							mLoginDialog.setCancelable(false);
							mLoginDialog.show();
						}
						break;
					case PROGRESS_DIALOG_SEND_REQUEST:
					{
						if (mLoginDialog != null)
						{
							if (mLoginDialog.isShowing())
							{
								mLoginDialog.dismiss();
								mLoginDialog = null;
							}
						}
						View sendRequestDialog = View.inflate(mContext, R.layout.enable_stationserver_dialog, null);
						connectTo = String.format(mContext.getResources().getString(R.string.connect_to),
								mSelServer.getName());
						TextView textViewConnectTo = (TextView) sendRequestDialog.findViewById(R.id.textView_Loading);
						textViewConnectTo.setText(connectTo);
						// The request-sending dialog hides the "connect to" line and shows only
						// the loading text.
						textViewConnectTo.setVisibility(View.GONE);
						
						String progressing = String.format(mContext.getResources().getString(R.string.loading),
								appName);
						TextView textViewConnectionType = (TextView) sendRequestDialog.findViewById(R.id.textView_ConnectionType);
						textViewConnectionType.setText(progressing);
						AlertDialog.Builder enablestationAlertBuilder = new AlertDialog.Builder(mContext);
						mLoginDialog = enablestationAlertBuilder.setView(sendRequestDialog).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();
					}
						break;
				}
	        }
		}
		
	};

	/**
	 * Called by the UDP control point for each received packet. It wraps the packet in a what=0
	 * Message for the parsing thread, and drops it when that thread has been stopped.
	 */
	private PacketReceivedEvent mUDPPacketReceivedEvent = new PacketReceivedEvent() {

		@Override
		public void fire(PacketReceivedEventParam param) {
			if (param != null)
			{
				Message msg = Message.obtain();
				if (msg != null)
				{
					msg.what = 0;
					msg.obj = param;
					if(mParsePacketHandler != null)
					{
						DebugLog.log("mUDPPacketReceivedEvent.sendMessage()");
						mParsePacketHandler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * Copies the Builder values and passes this instance's auth API and internal listener to the
	 * shared SessionManager's init. It then starts the packet-parsing thread.
	 */
	private NASLoginHandler(Builder builder)
	{
		mContext = builder.context;
		mAuthAPI = builder.authAPI;
		mLaunchFrom = builder.launchFrom;
		SessionManager.getSingletonObject().init( new SessionManagerConfiguration.Builder(mContext)
														.setAuthenticationAPI(mAuthAPI)
														.seLoginStatusListener(mNASLoginHandlerListener)
														.build());
		// Both fields are always null in a fresh instance, so this branch runs on every
		// construction.
		if (mParsePacketHandlerThread == null && mParsePacketHandler == null)
		{
			mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
			mParsePacketHandlerThread.start();
			mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					PacketReceivedEventParam param	= (PacketReceivedEventParam) msg.obj;
					if (param != null)
					{
						byte[] buf = param.getByteArrayData();
						if (buf != null)
						{
							String address = param.getLocalAddress();
							address = address.substring(address.indexOf("/") + 1, address.length());
							DebugLog.log("address: " + address);
							String macAddress = Protocols.getCmdHeaderMacAddress(buf);
							// Hyphens become colons so the header MAC can be compared, ignoring
							// case, with getMAC0; for example "AA-BB-CC-DD-EE-FF" becomes
							// "AA:BB:CC:DD:EE:FF". Replies from devices with another MAC change
							// nothing.
							macAddress = macAddress.replaceAll("-", ":");
							if (mSelServer.getMAC0().compareToIgnoreCase(macAddress) == 0)
							{
								mNewIP = "";
								mUseNewIP = false;

								boolean bChange = true;
								// Compares the reply address with each value in the server's LAN
								// IP map. A single match means the NAS is still at a known
								// address.
								for (Map.Entry<String, String> entry : mSelServer.getLocalIP().entrySet())
								{
									if (entry.getValue().equals(address))
									{
										bChange = false;
										break;
									}
								}

								// The reply came from an address that is already known
								if (!bChange)
								{
									// Known address: listening stops and mNewIP stays "", so a
									// later failure shows the usual error dialog, not the
									// IP-change prompt.
									if(mUDPControllPoint != null)
									{
										mUDPControllPoint.asyncStop();
										mUDPControllPoint = null;
									}
									return;
								}
								else
								{
									// Unknown address: it is recorded here and also handed to the
									// controller, so the default failure branch can offer it in
									// showIPchangeDlg.
									mUseNewIP = true;
									mNewIP = address;
									if (mCommandResultController != null)
									{
										mCommandResultController.setNewIP(mNewIP);
									}
								}
								
								DebugLog.log("!!!!!! get new IP " + mNewIP);
							}
						}
					}
				}
			};
		}
	}

	/**
	 * Cancels the current attempt's controller, but only if it is not already cancelled.
	 */
	public void cancel()
	{
		if (!mCommandResultController.isCancelled())
		{
			mCommandResultController.cancel();
		}		
	}

	/**
	 * Both getters read whatever controller NASLogin created last, so they describe the most
	 * recent attempt.
	 */
	public int getErrorCode()
	{
		return mCommandResultController.getErrorCode();
	}

	public long getLoginProcessTime()
	{
		return mCommandResultController.getLoginProcessTime();
	}

	/**
	 * Calling this twice is harmless: the second call finds both references null. The parse thread
	 * is stopped by quitting its looper after the fields have been cleared.
	 */
	public void stopUDPthread()
	{
		if(mUDPControllPoint != null)
		{
			mUDPControllPoint.asyncStop();
			mUDPControllPoint = null;
		}
		if(mParsePacketHandler != null && mParsePacketHandlerThread != null)
		{
			mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
			mParsePacketHandler = null;
			// The thread is copied to a local so the field is nulled before the quit.
			HandlerThread destroyThread = mParsePacketHandlerThread;
			mParsePacketHandlerThread = null;
			destroyThread.getLooper().quit();
		}
	}
	
	/**
	 * Shows a non-cancelable, one-button message on the UI thread. With retFail true, pressing the
	 * button also reports LOGIN_CANCEL to the given listener; with false, the flow simply stops at
	 * this dialog.
	 */
	private void alarm(final LoginServerStatusListener listener, final String message, final int btnString,
			final boolean retFail, final View v) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message).setPositiveButton(mContext.getResources().getString(btnString),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (retFail)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						}).setCancelable(false);

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Runs the enable request off the UI thread. For the file apps, the session-based call is made
	 * and its result is not checked, so the flow reports LOGIN_SUCCESS with the current session.
	 * Other apps call the server with the last IP and port: success logs in again, and failure
	 * shows an alarm that reports LOGIN_CANCEL.
	 */
	public void enableStation(final LoginStatusListener listener)
	{
		Thread startEnableStationThread = new Thread() {

			@Override
			public void run() {
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_STATION);
				
				String appPackageName = HelperUtil.getVlinkAppPackageName(mContext);
				boolean showErrorMsg = false;
				boolean relogin = false;
				
				if (appPackageName.equalsIgnoreCase("com.zendavel.qfile") || appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
				{
					mAuthAPI.enableStation(mNewSession, mCommandResultController);
				}
				else
				{
					// Points the enable request at the address and port that the failed login last
					// used, as recorded in the controller.
					NASControlInfo info = new NASControlInfo.Builder().setConnectionIp(mCommandResultController.getLastConnectionIP()).setConnectionPort(mCommandResultController.getLastConnectionPort())
							.setServer(mSelServer).build();
					if (mAuthAPI.enableStation(info, mCommandResultController))
					{
						relogin = true;
					}
					else
					{
						showErrorMsg = true;
					}
				}

				// The enabling dialog is closed before any outcome, so the relogin's own progress
				// dialog or the alarm replaces it.
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				if (!relogin)
				{
					if (!showErrorMsg)
					{
						listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
					}
					else if (showErrorMsg)
					{
						String appName = "";
						if (appPackageName.equalsIgnoreCase("com.zendavel.qfile") || appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
						{
							appName = mContext.getResources().getString(R.string.file_station);
						}
						else if (appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
						{
							appName = mContext.getResources().getString(R.string.music_station);
						}
						else if (appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
						{
							appName = mContext.getResources().getString(R.string.photo_station);
						}
						else if (appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
						{
							appName = mContext.getResources().getString(R.string.video_station);
						}
						String errorMessage = String.format(mContext.getResources().getString(R.string.enable_station_or_server_failed), appName);
						alarm(mNASLoginHandlerListener, errorMessage, R.string.dismiss, true, mView);
					}
				}
				else
				{
					// Clears the record of addresses already tried, so the relogin can try them
					// all again.
					mSelServer.CleanAlreadyConnectList();
					// Uses the private overload with the internal listener, so mLoginListener
					// stays as the caller set it and still gets the final result.
					NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
				}
			}
		};
		startEnableStationThread.start();
	}

	/**
	 * Confirm runs enableStation. Cancel removes the pending session from SessionManager and
	 * reports LOGIN_CANCEL.
	 */
	protected void showEnableStationConfirmDlg(final LoginServerStatusListener listener, final Server server,
			final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message).setPositiveButton(mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								enableStation(listener);
							}
						}).setNegativeButton(mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								SessionManager.getSingletonObject().removeSession(mNewSession);
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	public void enableWebServer(final LoginStatusListener listener)
	{
		Thread startEnableWebServiceThread = new Thread() {
			@Override
			public void run() {
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_WEB_SERVER);
				mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));
				boolean relogin = false;
				// Works on a copy of the server. A successful relogin passes the copy to NASLogin,
				// which makes that copy the new mSelServer.
				Server tmpServer = new Server(mSelServer);
				NASControlInfo info = new NASControlInfo.Builder().setConnectionIp(mCommandResultController.getLastConnectionIP()).setConnectionPort(mCommandResultController.getLastConnectionPort())
						.setServer(tmpServer).build();
				// Uses the last connection IP and port recorded by the failed login, as
				// enableStation does.
				if (mAuthAPI.enableWebServer(info, mCommandResultController))
				{
					relogin = true;
				}
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				if (relogin)
				{
					info.getServer().CleanAlreadyConnectList();
					NASLoginWithUDP(mNASLoginHandlerListener, info.getServer(), mIPInfoItem);
				}
				else
				{
					String errorMessage = String.format(
							mContext.getResources().getString(R.string.enable_station_or_server_failed),
							mContext.getResources().getString(R.string.web_server));
					alarm(mNASLoginHandlerListener, errorMessage, R.string.dismiss, true, mView);
				}
			}
		};
		startEnableWebServiceThread.start();
	}

	protected void showEnableWebServerConfirmDlg(final LoginServerStatusListener listener, final Server server,
			final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message).setPositiveButton(mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								enableWebServer(listener);
							}
						}).setNegativeButton(mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								SessionManager.getSingletonObject().removeSession(mNewSession);
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
	
	/**
	 * Asks whether to trust a certificate that could not be verified. On confirm it marks the
	 * server's certificate as accepted and retries through the connection path that produced the
	 * warning. The app label here comes from the application's own package name, not from
	 * HelperUtil.getVlinkAppPackageName.
	 */
	protected void showVerifyCertificateConfirmDlgV2(final LoginServerStatusListener listener, final Server server,
			final String message, final String lastAddress) {
		
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String appName = "";
				String appPackageName = mContext.getApplicationContext().getPackageName();
				if (appPackageName.equalsIgnoreCase("com.zendavel.qfile"))
				{
					appName = mContext.getResources().getString(R.string.qfile);
				}
				else if (appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
				{
					appName = mContext.getResources().getString(R.string.qmusic);
				}
				else if (appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
				{
					appName = mContext.getResources().getString(R.string.qphoto);
				}
				else if (appPackageName.equalsIgnoreCase("com.zendavel.qmanager"))
				{
					appName = mContext.getResources().getString(R.string.qmanager);
				}
				else if (appPackageName.equalsIgnoreCase("com.zendavel.qremote"))
				{
					appName = mContext.getResources().getString(R.string.qremote);
				}
				else if (appPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
				{
					appName = mContext.getResources().getString(R.string.qphotohd);
				}
				else if (appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
				{
					appName = mContext.getResources().getString(R.string.qvideo);
				}				
				DialogManager.showMessageDialog2(
						mContext, 
						appName,
						message, 
						false, 
						"", 
						null, 
						mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) {
								// The stored error code is overwritten before the retry, and the
								// already-tried list is cleared so the chosen path is not skipped.
								mCommandResultController.setErrorCode(2);
								server.CleanAlreadyConnectList();
								server.setSslCertificatePass(true);
								// Retry through the same kind of connection that reported the certificate
								if (lastAddress.contains(MYQNAPCLOUD_LOWER_CASE))
								{
									new doConnectmyqnapcloud(mNASLoginHandlerListener, lastAddress).connect();
								}
								else if (lastAddress.equals(server.getDDNS()))
								{
									new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
								}
								else if (lastAddress.equals(server.getExternalIP()))
								{
									new doConnectExternal(mNASLoginHandlerListener, lastAddress).connect();
								}
								else if (lastAddress.equals("127.0.0.1"))
								{
									new doConnectTUTK(mNASLoginHandlerListener).connect();
								}
								else if (lastAddress.equals(server.getHost()))
								{
									new doConnectHost(mNASLoginHandlerListener, lastAddress).connect();
								}
								else if (!lastAddress.isEmpty())
								{
									// A LAN IP match connects to that IP, and return ends the
									// click handler. When no value matches, the loop falls through
									// to doAutoConnect.
									for (Map.Entry<String, String> entry : server.getLocalIP().entrySet())
									{
										if (lastAddress.equals(entry.getValue()))
										{
											new doConnectLanIP(mNASLoginHandlerListener, lastAddress).connect();
											return;
										}
									}
									new doAutoConnect(mNASLoginHandlerListener).connect();
								}
								else
								{
									new doAutoConnect(mNASLoginHandlerListener).connect();
								}
							}
						}, 
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
							}
						});				
			}
		});		
	}
	
	/**
	 * One-button certificate message. Its only button reports LOGIN_CANCEL.
	 */
	protected void showVerifyCertificateConfirmDlg(final LoginServerStatusListener listener, final Server server,
			final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message)
				.setNegativeButton(mContext.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}		
							}
						});
				
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Error dialog for app login with wrong credentials. Its single choice reports
	 * LOGIN_GOTO_EDIT_USERPASSWORD_ERROR with a new Session that carries the server. The key
	 * listener reports LOGIN_CANCEL for every key event it receives, with no key or action filter,
	 * and returns false.
	 */
	protected void showLoginUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final Server server)
	{
		final Server serverNew = server;
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CharSequence[] choices = 
				{
				 mContext.getResources().getString(R.string.modifynasinfo),
				};

				DialogManager.showChoiceDialog(
						mContext,
						mContext.getResources().getString(R.string.connection_failure),
						mContext.getResources().getString(R.string.incorrect_username_or_password),
						choices, 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogInterface, int item)
							{
								Session session = new Session();
								session.setServer(serverNew);
								switch (item)
								{
									case 0:
										if (listener != null)
										{
											listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
										}
										break;
								}
							}						
						}, 
						new DialogInterface.OnKeyListener() 
						{							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
							{
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
								return false;
							}
						}, 
						false, 
						new DialogInterface.OnCancelListener()
						{							
							@Override
							public void onCancel(DialogInterface dialog)
							{
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}	
							}
						});
			}
		});
	}
	
	/**
	 * Offers two choices after a failure: pick another connection method, or edit the user name
	 * and password. Back on key-up or cancelling the dialog reports LOGIN_CANCEL.
	 */
	protected void showConnectErrorDlg(final LoginServerStatusListener listener, final Server server) {
		final Server serverNew = server;
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CharSequence[] choices = { mContext.getResources().getString(R.string.other_connection),
						mContext.getResources().getString(R.string.edit_user_pwd) };

				AlertDialog.Builder choiceDialog = new AlertDialog.Builder(mContext);
				choiceDialog.setTitle(
						mContext.getResources().getString(R.string.connect_fail_recommend_you_use_other_connection));
				choiceDialog.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int item) {
						dialogInterface.dismiss();
						switch (item) {
						case 0: {
							showSelectConnectDlg(listener, serverNew);
						}
							break;
						case 1:
							showEditUserPsdDlg(listener, serverNew);
							break;
						}
					}
				});
				choiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bResult = false;
						DebugLog.log("onKey() called");
						if ((event.getAction() == KeyEvent.ACTION_UP)) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								dialog.dismiss();
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
								bResult = true;
								break;
							}
						}
						return bResult;
					}
				});
				choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (listener != null)
						{
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}

					}
				});
				AlertDialog alertDlg = choiceDialog.create();

				alertDlg.show();
			}
		});
	}

	/**
	 * Offers to log in at the address found by UDP. Yes adds mNewIP to the LAN IP map (key and
	 * value both the address), clears both connect lists and logs in directly at that address. No
	 * shows the method list when the server has more than one connect entry; otherwise it reports
	 * LOGIN_FAIL.
	 */
	protected void showIPchangeDlg(final LoginServerStatusListener listener, final Server server) {
		final Server serverNew = server;
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources()
						.getString(R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (mUseNewIP)
								{
									if (!mNewIP.equals(""))
									{
										// An empty mNewIP adds nothing to the map, but the login
										// below still builds its LAN item from mNewIP.
										serverNew.getLocalIP().put(mNewIP, mNewIP);
									}
								}

								serverNew.CleanAlreadyConnectList();
								serverNew.CleanConnectList();

								IPInfoItem LanItem = null;
								// The port source is read from mSelServer: the user-entered
								// internal port when auto port is off, otherwise getPort().
								if (!mSelServer.isUseAutoPort())
								{
									LanItem = new IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, 1, 1,
											true, true);
								}
								else
								{
									LanItem = new IPInfoItem(mNewIP, mSelServer.getPort(), -1, 1, 1, true, false);
								}
								
								NASLogin(listener, serverNew, LanItem);
							}
						});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mUseNewIP = false;
						dialog.dismiss();
						if(serverNew.GetConnectList().size() > 1)
						{
							showSelectConnectDlg(listener, serverNew);
						}
						else
						{
							listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
						}
					}
				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bResult = false;
						if ((event.getAction() == KeyEvent.ACTION_UP))
						{
							switch (keyCode)
							{
								case KeyEvent.KEYCODE_BACK:
									dialog.dismiss();
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
									bResult = true;
									break;
							}
						}
						return bResult;
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Lets the user enter the credentials again. Done saves them both to mSelServer and to the
	 * stored server loaded by unique id, then starts a fresh login. The Cancel button only closes
	 * the dialog; the back key also reports LOGIN_CANCEL.
	 */
	protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final Server server) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customDialogView = null;
				customDialogView = factory.inflate(R.layout.edit_user_pwd_dialog, null);
				if (mEditDialog != null)
				{
					mEditDialog.dismiss();
					mEditDialog = null;
				}

				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(customDialogView);

				mEditDialog.setTitle(mContext.getResources().getString(R.string.wrong_user_password_enter_again));

				mUserNameEditText = (EditText) mEditDialog.findViewById(R.id.editText_username);
				mUserPasswordEditText = (EditText) mEditDialog.findViewById(R.id.editText_userpassword);

				Button btnDone = (Button) mEditDialog.findViewById(R.id.btn_ok);

				CheckBox checkBoxRememberPassword = (CheckBox) mEditDialog.findViewById(R.id.checkBox_RememberPassword);
				// The remember-password box is ticked only when the server's flag is the string
				// "1".
				checkBoxRememberPassword.setChecked(mSelServer.getDoRememberPassword().equals("1"));
				
				mUserNameEditText.setText(mSelServer.getUsername());
				mUserPasswordEditText.setText("");
				btnDone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						String strUserName = "";
						String strPassword = "";
						String errorMessage = "";
						boolean checkFlag = true;

						// A user name is required. A password may be empty; it is flagged only
						// when its EditText is missing.
						if ((mUserNameEditText != null) && String.valueOf(mUserNameEditText.getText()).length() > 0)
						{
							strUserName = String.valueOf(mUserNameEditText.getText());
						}
						else
						{
							errorMessage += (mContext.getResources().getString(R.string.no_username) + "\n");
							checkFlag = false;
						}

						if (mUserPasswordEditText != null)
						{
							if (String.valueOf(mUserPasswordEditText.getText()).length() > 0)
							{
								strPassword = String.valueOf(mUserPasswordEditText.getText());
							}
							else
							{
								strPassword = "";
							}
						}
						else
						{
							errorMessage += (mContext.getResources().getString(R.string.no_password) + "\n");
							checkFlag = false;
						}

						HelperUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
						// The dialog is closed before validation is acted on. When a field is
						// missing, only the alarm stays on screen, and it reports nothing because
						// retFail is false.
						mEditDialog.dismiss();

						if (checkFlag == true)
						{
							mSelServer.setUsername(strUserName);
							mSelServer.setPassword(strPassword);
							ServerController ctrl = new ServerController(mContext);
							// Loads the stored copy by unique id so that only the name and
							// password change in storage, not other edits held in mSelServer.
							Server serverOld = ctrl.getServer(mSelServer.getUniqueID());
							serverOld.setUsername(strUserName);
							serverOld.setPassword(strPassword);

							ctrl.updateServer(mSelServer.getUniqueID(), serverOld);

							if (mCommandResultController != null)
							{
								// Resets the controller so state from the failed attempt does not
								// carry into the new login.
								mCommandResultController.reset();
							}

							mSelServer.CleanAlreadyConnectList();
							mSelServer.CleanConnectList();
							// A default IPInfoItem is passed. The worker treats it as "no address"
							// when its getAddress() is empty and then picks the connection path
							// itself.
							NASLogin(listener, mSelServer, new IPInfoItem());
						}
						else
						{
							alarm(listener, errorMessage, R.string.confirm, false, mView);
						}
					}
				});

				Button cancelButton = (Button) mEditDialog.findViewById(R.id.btn_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HelperUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
						mEditDialog.cancel();
					}
				});

				mEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bResult = false;
						if ((event.getAction() == KeyEvent.ACTION_UP))
						{
							switch (keyCode)
							{
								case KeyEvent.KEYCODE_BACK:
									dialog.dismiss();
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
									bResult = true;
									break;
							}
						}
						return bResult;
					}
				});

				mEditDialog.show();
			}
		});
	}

	/**
	 * Public entry: stores the caller's listener, then shows the method list with the internal
	 * listener.
	 */
	public void showSelectConnectDlg(LoginStatusListener listener, Server server) {
		mLoginListener = listener;
		showSelectConnectDlg(mNASLoginHandlerListener, server);
	}
	
	protected void showSelectConnectDlg(final LoginServerStatusListener listener, final Server server) {
		// Clears the old position-to-action map and takes the given server before the list is
		// rebuilt on the UI thread.
		mSelectMap.clear();
		mSelServer = server;
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				createConnectionDialog();
			}
		});
	}

	/**
	 * Connection-failure dialog for app login with two buttons. "Other connection" opens the
	 * method list. "Modify" reports one of the two go-edit codes, chosen by
	 * mIsUserNamePasswordError. The save-anyway button is hidden here.
	 */
	protected void showAPPLoginConnectErrorDlg(final LoginServerStatusListener listener, final Server server) {
		final Server serverNew = server;
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View dialog = View.inflate(mContext, R.layout.widget_login_error_dialog, null);

				TextView message = (TextView) dialog.findViewById(R.id.textView_error_info);
				message.setText(R.string.connect_fail_recommend_you_use_other_connection);

				Button btnUseOtherConnection = (Button) dialog.findViewById(R.id.button_UseOtherConnection);
				btnUseOtherConnection.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoginErrorAlertDlg.dismiss();
						showSelectConnectDlg(listener, serverNew);
					}
				});

				Button btnModify = (Button) dialog.findViewById(R.id.button_Modify);
				btnModify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoginErrorAlertDlg.dismiss();
						Session session = new Session();
						session.setServer(serverNew);
						if (listener != null)
						{
							if (mIsUserNamePasswordError) {
								listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
							}
							else
							{
								listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, session, mCommandResultController);
							}
						}
					}
				});

				Button btnSaveAnyway = (Button) dialog.findViewById(R.id.button_Save_anyway);
				btnSaveAnyway.setVisibility(View.GONE);				

				AlertDialog.Builder choiceDialog = new AlertDialog.Builder(mContext);
				choiceDialog.setTitle(R.string.connection_failure);
				choiceDialog.setCancelable(false);
				// Back reports LOGIN_CANCEL with no ACTION_UP test. The listener returns false, so
				// the platform still handles the key afterwards.
				choiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						DebugLog.log("onKey() called");
						switch (keyCode)
						{
							case KeyEvent.KEYCODE_BACK:
								dialog.dismiss();
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
								break;
						}
						return false;
					}
				});
				choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});
				mLoginErrorAlertDlg = choiceDialog.setView(dialog).create();

				mLoginErrorAlertDlg.show();
			}
		});
	}

	/**
	 * Same choice dialog as showLoginUsernamePasswordErrorDlg, but its choice opens the in-place
	 * edit dialog. It is built on the calling thread with no runOnUiThread, and in NASLogin that
	 * caller is the login worker.
	 */
	protected void showUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final Server server)
	{
		final Server serverNew = server;
		CharSequence[] choices = 
			{
			 mContext.getResources().getString(R.string.edit_user_pwd),			 
			};

			DialogManager.showChoiceDialog(
					mContext,
					mContext.getResources().getString(R.string.connection_failure),
					mContext.getResources().getString(R.string.incorrect_username_or_password),
					choices, 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int item)
						{
							switch (item)
							{
								case 0:
									showEditUserPsdDlg(listener, serverNew);
									break;
							}
						}						
					}, 
					new DialogInterface.OnKeyListener() 
					{							
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							if (listener != null)
							{
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
							return false;
						}
					}, 
					false, 
					new DialogInterface.OnCancelListener()
					{							
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if (listener != null)
							{
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}	
						}
					});
	}	

	/**
	 * Wrong-credential dialog for edit mode. The choices report LOGIN_GOTO_EDIT_USERPASSWORD_ERROR
	 * or LOGIN_SAVE_ANYWAY, each with a new Session carrying the server, so the editor can either
	 * return to the form or keep the entry.
	 */
	protected void showEditModeUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final Server server)
	{
		final Server serverNew = server;
		CharSequence[] choices = 
			{
			 mContext.getResources().getString(R.string.edit_this_connect),			 
			 mContext.getResources().getString(R.string.save_this_connection),			 
			};

			DialogManager.showChoiceDialog(
					mContext,
					mContext.getResources().getString(R.string.connection_failure),
					mContext.getResources().getString(R.string.incorrect_username_or_password),
					choices, 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int item)
						{
							Session session = new Session();
							session.setServer(serverNew);
							switch (item)
							{
								case 0:
									if (listener != null)
									{
										listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
									}
									break;
								case 1:
									if (listener != null)
									{
										listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
									}									
									break;
							}
						}						
					}, 
					new DialogInterface.OnKeyListener() 
					{							
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							if (listener != null)
							{
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
							return false;
						}
					}, 
					false, 
					new DialogInterface.OnCancelListener()
					{							
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if (listener != null)
							{
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}	
						}
					});
	}		

	/**
	 * Edit-mode connection failure. The other-connection button is hidden, and Modify is
	 * relabelled "edit this connection". Save-anyway reports LOGIN_SAVE_ANYWAY with a new Session
	 * for the server.
	 */
	protected void showEditModeConnectErrorDlg(final LoginServerStatusListener listener, final Server server) {
		final Server serverNew = server;
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View dialog = View.inflate(mContext, R.layout.widget_login_error_dialog, null);
				
				TextView message = (TextView) dialog.findViewById(R.id.textView_error_info);
				message.setText(R.string.connect_fail_try_again);

				Button btnUseOtherConnection = (Button) dialog.findViewById(R.id.button_UseOtherConnection);
				btnUseOtherConnection.setVisibility(View.GONE);				

				Button btnModify = (Button) dialog.findViewById(R.id.button_Modify);
				btnModify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoginErrorAlertDlg.dismiss();
						Session session = new Session();
						session.setServer(serverNew);
						if (listener != null)
						{
							if (mIsUserNamePasswordError) {
								listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
							}
							else
							{
								listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, session, mCommandResultController);
							}
						}
					}
				});
				btnModify.setText(R.string.edit_this_connect);

				Button btnSaveAnyway = (Button) dialog.findViewById(R.id.button_Save_anyway);
				btnSaveAnyway.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoginErrorAlertDlg.dismiss();
						Session session = new Session();
						session.setServer(serverNew);
						if (listener != null)
						{
							listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
						}
					}
				});				

				AlertDialog.Builder choiceDialog = new AlertDialog.Builder(mContext);
				choiceDialog.setTitle(R.string.connection_failure);
				choiceDialog.setCancelable(false);
				choiceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						DebugLog.log("onKey() called");
						switch (keyCode)
						{
							case KeyEvent.KEYCODE_BACK:
								dialog.dismiss();
								if (listener != null)
								{
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
								break;
						}
						return false;
					}
				});
				choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});
				mLoginErrorAlertDlg = choiceDialog.setView(dialog).create();

				mLoginErrorAlertDlg.show();
			}
		});
	}	
	
	/**
	 * Closes the progress dialog by message, so it can be called from any thread. This also stops
	 * UDP listening.
	 */
	public void disableProgressDialog()
	{
		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
	}
	
	/**
	 * Reports only the progress or method-list dialog in mLoginDialog, not the error or two-step
	 * dialogs.
	 */
	public boolean progressDialogIsShowing()
	{
		boolean dialogIsShowing = false;
		if (mLoginDialog != null && mLoginDialog.isShowing())
		{
			dialogIsShowing = true;
		}
		
		return dialogIsShowing;
	}

	/**
	 * Public entry that stores the caller's listener and the address for later relogins, then runs
	 * the internal flow.
	 */
	public void NASLoginWithUDP(LoginStatusListener listener, Server server, IPInfoItem connectAddr)
	{
		mLoginListener = listener;
		mIPInfoItem = connectAddr;
		NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr);
	}
	
	public void NASLoginWithUDP(LoginStatusListener listener, Server server, IPInfoItem connectAddr, boolean forceVerify)
	{
		mLoginListener = listener;
		mIPInfoItem = connectAddr;
		NASLoginWithUDP(mNASLoginHandlerListener, server, connectAddr, forceVerify);
	}
	
	/**
	 * Starts the login worker first and then the MAC check on the calling thread. Any exception is
	 * printed and otherwise ignored.
	 */
	private void NASLoginWithUDP(LoginServerStatusListener listener, Server server, IPInfoItem connectAddr)
	{
		try
		{
			NASLogin(listener, server, connectAddr);
			checkMACandUDP(server);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void NASLoginWithUDP(LoginServerStatusListener listener, Server server, IPInfoItem connectAddr, boolean forceVerify)
	{
		try
		{
			NASLogin(listener, server, connectAddr);
			checkMACandUDP(server);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Logs in only through the cloudlink path. Turning the remember-priority flag on makes
	 * doConnectTUTK store priority 4 for this server. Setting mLoginTryTutkOnly sets the break
	 * flag, so the worker does not fall back to other addresses.
	 */
	public void NASLoginWithTUTK(LoginStatusListener listener, Server server, IPInfoItem connectAddr)
	{
		try
		{
			server.setRememberLoginFirstPriority(true);
			// doConnectTUTK reads mSelServer when connect() runs, so it must be set before the
			// call.
			mSelServer = server;	//must to use this value
			mLoginListener = listener;
			mIPInfoItem = connectAddr;
			mLoginTryTutkOnly = true;
			new doConnectTUTK(mNASLoginHandlerListener).connect();
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			if(mUDPControllPoint != null)
			{
				mUDPControllPoint.asyncStop();
			}
		}
	}	
	
	/**
	 * Starts a 30-second UDP listen, but only when the server has a MAC, at least one LAN IP, and
	 * NetworkCheck.getConnectiveType() returns 2. Only the first LAN value found is required to be
	 * non-empty; that value is not used further.
	 */
	private void checkMACandUDP(Server server)
	{
		try
		{
			if(!server.getMAC0().isEmpty())
			{
				String strLan = "";
				if(server.getLocalIP().size() > 0)
				{
					for(Map.Entry<String, String> entry : server.getLocalIP().entrySet())
					{
						if(strLan.isEmpty())
						{
							strLan = entry.getValue();
							
						}
					}
				}
				
				if (!strLan.equals("") && NetworkCheck.getConnectiveType() == 2) {
					// A new listen replaces any running one. Parse messages still queued from the
					// old listener are removed first, so a stale reply cannot set mNewIP.
					if (mUDPControllPoint != null) 
					{
						mUDPControllPoint.asyncStop();
					}
					if(mParsePacketHandler != null)
					{
						mParsePacketHandler.removeMessages(0);
					}
					mUDPControllPoint = new UDPControllPoint();
					mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);
					// Stop listening for UDP replies after 30 seconds
					mHandler.postDelayed(waitResultRunnable, 30000);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(mUDPControllPoint != null)
			{
				mUDPControllPoint.asyncStop();
			}
		}		
	}

	/**
	 * Core login. It shows progress, cancels and replaces the previous attempt's controller,
	 * worker and listener, then starts a worker. The worker chooses a connection path, acquires a
	 * session and turns the result into success, a dialog or a plain LOGIN_FAIL. A null server
	 * does nothing.
	 */
	private void NASLogin(LoginServerStatusListener listener, Server server, IPInfoItem connectAddr)
	{
		if(server != null)
		{
			try
			{
				mStartTime = java.lang.System.currentTimeMillis();
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
				// The old controller is cancelled before the old thread is interrupted, so the old
				// worker's isCancelled checks return before it can show dialogs for a superseded
				// attempt.
				mCommandResultController.cancel();
				if(mLoginThread != null)
				{
					mLoginThread.interrupt();
					mLoginThread = null;
				}

				mNewSession = new Session();
	
				// The new internal listener is registered with SessionManager so progress texts
				// from this attempt reach the current dialog.
				mCommandResultController = new CommandResultController();
				mNASLoginHandlerListener = new LoginServerStatusListener();
				SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);
				mCommandResultController.setBreakFlag(mLoginTryTutkOnly);
				mCommandResultController.resetCancel();

				mSelServer = server;
				final IPInfoItem tempConnectAddr = connectAddr;

				mLoginThread = new Thread() {
					public void run()
					{
						try
						{
							// The worker keeps its own controller reference, so a later NASLogin
							// that replaces the field does not change which controller this worker
							// checks for cancellation.
							CommandResultController inThreadCommandResultController = mCommandResultController;
							
							// No explicit address means the path comes from the server record. Any
							// cloud name, LAN IP, external IP, myCloudNAS value or DDNS makes
							// SessionManager try them all with forced verification. Otherwise the
							// host is tried as DDNS, or as a plain host.
							if (tempConnectAddr == null || tempConnectAddr.getAddress().isEmpty())
							{
								hostFullName = QNAPCommonResource.getFullHostName(mSelServer);

								if (hostFullName.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)
										|| mSelServer.getLocalIP().size() != 0
										|| !mSelServer.getExternalIP().equals("")
										|| !mSelServer.getMycloudnas().equals("") || !mSelServer.getDDNS().equals(""))
									
								{
									SessionManager.getSingletonObject().setForceSessionVerify(true);
									mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, inThreadCommandResultController, true);
								}
								else if (QNAPCommonResource.checkIsDDNS(hostFullName))
								{
									IPInfoItem HostItem = null;
									if (!mSelServer.isUseAutoPort())
									{
										// With auto port off, LoginUtil.getConnetItem builds the
										// item from the user-entered ports; with it on, the
										// server's single port is used.
										HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
												7, false);
									}
									else
									{
										HostItem = new IPInfoItem(hostFullName, mSelServer.getPort(), -1, 7, 2, true,
												false);
									}
									mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, HostItem, inThreadCommandResultController);
								}
								else
								{
									IPInfoItem HostItem = null;
									if (!mSelServer.isUseAutoPort())
									{
										HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
									}
									else
									{
										HostItem = new IPInfoItem(hostFullName, mSelServer.getPort(), -1, 0, 1, true, false);
									}
									mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, HostItem, inThreadCommandResultController);
								}
							}
							else
							{
								// The explicit address is tried first. A cancelled attempt returns
								// without touching dialogs, because the cancel path has already
								// dismissed them and reported LOGIN_CANCEL.
								mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, tempConnectAddr, inThreadCommandResultController);
								if (inThreadCommandResultController.isCancelled())
								{
									return;
								}
								// Fall back to trying all known addresses, unless the NAS reported
								// a station, web server or certificate problem
								if (inThreadCommandResultController.getErrorCode() != 20
										&& inThreadCommandResultController.getErrorCode() != 21
										&& inThreadCommandResultController.getErrorCode() != 37
										&& inThreadCommandResultController.getErrorCode() != 32
										&& inThreadCommandResultController.getErrorCode() != 33
										&& inThreadCommandResultController.getErrorCode() != 35
										&& inThreadCommandResultController.getErrorCode() != 17
										&& inThreadCommandResultController.getErrorCode() != 18
										&& inThreadCommandResultController.getErrorCode() != 36
										&& inThreadCommandResultController.getErrorCode() != 23
										&& inThreadCommandResultController.getErrorCode() != 24
										&& inThreadCommandResultController.getErrorCode() != 40
										&& inThreadCommandResultController.getErrorCode() != 41
										&& !inThreadCommandResultController.getBreakFlag()
										&& (mNewSession == null || mNewSession.getSid().length() <= 0))
								{
									SessionManager.getSingletonObject().setForceSessionVerify(true);
									mNewSession = SessionManager.getSingletonObject().acquireSession(mSelServer, inThreadCommandResultController, true);
								}
							}
							
							// A cancelled attempt ends silently; otherwise the progress dialog
							// closes before any outcome is reported.
							if (!inThreadCommandResultController.isCancelled())
							{
								mIsUserNamePasswordError = false;
								progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
								
								// A session with a sid still counts as failure when the code is
								// 13, so the switch below can offer to enable the station.
								if (mNewSession != null && 
									mNewSession.getSid().length() > 0 && 
									mCommandResultController.getErrorCode() != 13)
								{
									// LOGIN_SUCCESS is reported before the process time is stored,
									// so a listener that reads getLoginProcessTime inside
									// loginFinished sees the previous value.
									listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
									mEndTime = java.lang.System.currentTimeMillis();
									DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
									mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
								}
								else
								{								
									mEndTime = java.lang.System.currentTimeMillis();
									DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
									mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);	
								
									// The app label is needed only by the update-the-app message
									// in case 25.
									String appName = "";
									String appPackageName = HelperUtil.getVlinkAppPackageName(mContext);
									
									if (appPackageName.equalsIgnoreCase("com.zendavel.qfile"))
									{
										appName = mContext.getResources().getString(R.string.qfile);
									}
									else
									if (appPackageName.equalsIgnoreCase("com.zendavel.qfilehd"))
									{
										appName = mContext.getResources().getString(R.string.qfilehd);
									}
									else
                                    if (appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
                                    {
                                        appName = mContext.getResources().getString(R.string.qmusic);
                                    }									
									else
									if (appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
									{
										appName = mContext.getResources().getString(R.string.qphoto);
									}
									else
                                    if (appPackageName.equalsIgnoreCase("com.zendavel.qmanager"))
                                    {
                                        appName = mContext.getResources().getString(R.string.qmanager);
                                    }                                   
                                    else
                                    if (appPackageName.equalsIgnoreCase("com.zendavel.qremote"))
                                    {
                                        appName = mContext.getResources().getString(R.string.qremote);
                                    }                                   
                                    else
                                    if (appPackageName.equalsIgnoreCase("com.zendavel.qphotohd"))
                                    {
                                        appName = mContext.getResources().getString(R.string.qphotohd);
                                    }                                   
									
									switch (mCommandResultController.getErrorCode())
									{
										// Wrong user name or password
										case 3:
											// Which response a wrong password gets depends on the
											// launch origin. Manual login gets no dialog: it
											// reports LOGIN_FAIL with the server attached to the
											// session.
											if (mLaunchFrom == FROM_EDIT_SERVER)
						                    {
						                        showEditModeUsernamePasswordErrorDlg(listener, mSelServer);
						                    }
						                    else if (mLaunchFrom == FROM_APP_LOGIN)
						                    {
						                        showLoginUsernamePasswordErrorDlg(listener, mSelServer);
						                    }
						                    else if (mLaunchFrom == FROM_MANUAL_LOGIN)
						                    {
						                    	mNewSession.setServer(mSelServer);
						                        listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);									    
						                    }
						                    else
                                            {
                                                showUsernamePasswordErrorDlg(listener, mSelServer);
                                            }						                    
											break;
										// Codes 1 and 16 end the flow with LOGIN_FAIL and no
										// dialog.
										case 1:
										case 16:
											listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
									    	break;									
										// Login failed because FileStation service is not enabled but Admin,
										// show enable FileStation confirm dialog.
										case 13:
										{										    
											// Codes 13, 17, 20 and 32 follow one pattern: the
											// admin variant of the not-enabled message, with the
											// station label, and a confirm that runs
											// enableStation.
											String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.file_station));
											showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
										}
											break;
											// Login failed because FileStation service is not enabled and not Admin,
											// show confirm dialog: Enable FileStation session not allowed. 
										case 14:
											{
												// Codes 14, 18, 21 and 33 use the non-admin variant,
												// and codes 15, 19, 22 and 34 the no-permission
												// message. Each shows an alarm that reports
												// LOGIN_CANCEL when dismissed.
												String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.file_station));
												alarm(listener, errorMessage, R.string.dismiss,
												        true, mView);
										    }
											break;
										// No permission to access FileStation service
										case 15:
								        {
											String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.file_station));
											alarm(listener, errorMessage, R.string.dismiss, true, mView);
								        }
											break;
										case 17:
										{
											String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.photo_station));
											showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
										}
											break;
										case 18:
											{
												String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.photo_station));
												alarm(listener, errorMessage, R.string.dismiss,
												        true, mView);
										    }
											break;
										case 19:
								        {
											String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.photo_station));
											alarm(listener, errorMessage, R.string.dismiss,
											        true, mView);
								        }
											break;
										case 20:
										{											
											String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.music_station));
											showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
										}
											break;
										case 21:
											{
												String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.music_station));
												alarm(listener, errorMessage, R.string.dismiss, true, mView);
										    }
											break;
										case 22:
											{
												String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.music_station));
												alarm(listener, errorMessage, R.string.dismiss, true, mView);
										    }
											break;
									    case 32:
									    {
											String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), mContext.getResources().getString(R.string.video_station));
											showEnableStationConfirmDlg(listener, mSelServer, errorMessage);
									    }
	                                        break;	
									    case 33:
                                        {
                                            String errorMessage = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), mContext.getResources().getString(R.string.video_station));
                                            alarm(listener, errorMessage, R.string.dismiss, true, mView);
                                        }
                                            break;
									    case 34:
										    {
										    	String errorMessage = String.format(mContext.getResources().getString(R.string.user_no_permission), mContext.getResources().getString(R.string.video_station));
											    alarm(listener, errorMessage, R.string.dismiss, true, mView);
										    }
											break;									
									    case 23:
									    {
									    	// Code 23 offers to enable the web server; code 24
									    	// only informs.
									    	String errorMessage = mContext.getResources().getString(R.string.web_is_not_enable);
									    	showEnableWebServerConfirmDlg(listener, mSelServer, errorMessage);
									    }
											break;
									    case 24:
									    {
									    	String errorMessage = mContext.getResources().getString(R.string.web_server_is_disable);
									    	alarm(listener, errorMessage, R.string.dismiss,
											    true, mView);
									    }
											break;
									    case 25:
									    {
								        	String errorMessage = String.format(mContext.getResources().getString(R.string.please_update_the_app_to_the_latest_version), appName);
								        	alarm(listener, errorMessage, R.string.dismiss, true, mView);
									    }
											break;
									    // NAS firmware is older than the app supports
									    case 11:
									    {
									    	// The firmware floor shown is chosen by package.
									    	// Packages not listed here get a plain LOGIN_FAIL and
									    	// no message.
									    	String appFWLimit = ""; 
									    	boolean showMessage = false;
									    	
									    	if (appPackageName.equalsIgnoreCase("com.zendavel.qmusic"))
									    	{
									    		appFWLimit = "3.8.1";
									    		showMessage = true;
									    	}
									    	if (appPackageName.equalsIgnoreCase("com.zendavel.qvideo"))
									    	{
									    		appFWLimit = "4.1.0";
									    		showMessage = true;
									    	}
									    	if (appPackageName.equalsIgnoreCase("com.zendavel.qphoto"))
									    	{
									    		appFWLimit = "4.0.0";
									    		showMessage = true;
									    	}
									    	if (appPackageName.equalsIgnoreCase("com.zendavel.qmanagerhd"))
									    	{
									    		appFWLimit = "3.6.1";
									    		showMessage = true;
									    	}									    	
									    	
									    	if (showMessage)
									    	{
										    	String errorMessage = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), appFWLimit);
										    	alarm(listener, errorMessage, R.string.dismiss, true, mView);
									    	}
									    	else
									    	{
									    		listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
									    	}
									    }
											break;
									    case 36:
											{
												// Codes 36, 37 and 35 report that the photo, music
												// or video station is not installed.
												String errorMessage = String
														.format(mContext.getResources().getString(R.string.station_not_install),
																mContext.getResources().getString(R.string.photo_station));
												alarm(listener, errorMessage, R.string.dismiss, true, mView);
											}
												break;
									    case 37:
											{
												String errorMessage = String
														.format(mContext.getResources().getString(R.string.station_not_install),
																mContext.getResources().getString(R.string.music_station));
												alarm(listener, errorMessage, R.string.dismiss, true, mView);
											}
												break;	
									    case 35:
											{
												String errorMessage = String
														.format(mContext.getResources().getString(R.string.station_not_install),
																mContext.getResources().getString(R.string.video_station));
												alarm(listener, errorMessage, R.string.dismiss, true, mView);
											}
												break;	
									    case 40:
									    {
											String errorMessage = String.format(mContext.getResources().getString(R.string.str_isadmin_error), mContext.getResources().getString(R.string.qmanager));
											alarm(listener, errorMessage, R.string.dismiss, true, mView);
									    }
											break;
									    // Server certificate could not be verified
									    case 41:
									    {
											// A loopback last address is shown as the cloudlink
											// label. An empty address produces the message without
											// an address. The text shown is what is passed on as
											// lastAddress for the retry.
											String errorMessage = "";
											String lastAddress = mCommandResultController.getLastConnectionIP();
											if (lastAddress.equals("127.0.0.1"))
											{
												lastAddress = mContext.getResources().getString(R.string.str_connect_via_cloudlink);
											}

											
											if (lastAddress.isEmpty())
											{
												errorMessage = mContext.getResources().getString(R.string.cannot_confirm_address_is_secure);
											}
											else
											{
												errorMessage = String.format(mContext.getResources().getString(R.string.cannot_confirm_address_is_secure_by_address), lastAddress);
											}
											showVerifyCertificateConfirmDlgV2(listener, mSelServer, errorMessage, lastAddress);
									    }
											break;
									    // Two-step verification required
									    case 49:
									    {
											// The message is built the same way as for code 41,
											// then the two-step dialog opens with the address to
											// retry.
											String errorMessage = "";
											String lastAddress = mCommandResultController.getLastConnectionIP();
											if (lastAddress.equals("127.0.0.1"))
											{
												lastAddress = mContext.getResources().getString(R.string.str_connect_via_cloudlink);
											}

											
											if (lastAddress.isEmpty())
											{
												errorMessage = mContext.getResources().getString(R.string.cannot_confirm_address_is_secure);
											}
											else
											{
												errorMessage = String.format(mContext.getResources().getString(R.string.cannot_confirm_address_is_secure_by_address), lastAddress);
											}
									    	show2StepVerificationDlg(listener, mSelServer, errorMessage, lastAddress);
									    }
											break;											
										default:
											// An address found by UDP takes priority over the
											// launch-origin dialogs and offers to log in there.
											if (inThreadCommandResultController.getErrorCode() == 3)
											{
												mIsUserNamePasswordError = true;
											}
											if (!mNewIP.equals(""))
											{
												showIPchangeDlg(listener, mSelServer);
											}
											else
											{
												if (mLaunchFrom == FROM_EDIT_SERVER)
							                    {
													showEditModeConnectErrorDlg(listener, mSelServer);
							                    }
							                    else if (mLaunchFrom == FROM_APP_LOGIN)
							                    {
							                    	showAPPLoginConnectErrorDlg(listener, mSelServer);
							                    }
							                    else if (mLaunchFrom == FROM_MANUAL_LOGIN)
							                    {
							                        mNewSession.setServer(mSelServer);
							                        listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
							                    }
							                    else
							                    {
							                    	showConnectErrorDlg(listener, mSelServer);
							                    }
											}
											
											break;
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mLoginThread.start();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Public entry. synchronized covers only storing the listener and starting the worker; the
	 * login itself runs on the worker thread.
	 */
	public synchronized void NASLogin(LoginStatusListener listener, Server server, IPInfoItem connectAddr) {
		mLoginListener = listener;
		NASLogin(mNASLoginHandlerListener, server, connectAddr);
	}

	/**
	 * Stops the running attempt and closes its dialog. It then lists every known connection
	 * method, with a matching connect action stored in mSelectMap under the same position. Must
	 * run on the UI thread.
	 */
	private void createConnectionDialog()
	{
		if (mCommandResultController != null)
		{
			mCommandResultController.cancel();
		}

		if (mLoginThread != null)
		{
			mLoginThread.interrupt();
		}

		if (mLoginDialog != null)
		{
			if (mLoginDialog.isShowing())
			{
				mLoginDialog.dismiss();
				mLoginDialog = null;
			}
		}

		View dialog = View.inflate(mContext, R.layout.login_method_dialog, null);
		ListView listViewLoginMethods = (ListView) dialog.findViewById(R.id.listView_LoginMethod);
		listViewLoginMethods.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());   
		
		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox_LoginPriority);
		// The checkbox shows whether the next chosen method is remembered as the first-priority
		// login for this server.
		boolean useSelectionPriority = mSelServer.isRememberLoginFirstPriority();
		checkBox.setChecked(useSelectionPriority);

		View v = (View) dialog.findViewById(R.id.LoginPriority);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row flips the box and the server flag. The change is saved when the
				// dialog is dismissed.
				boolean useSelectionPriority = true;
				if (checkBox.isChecked()) {
					useSelectionPriority = false;
				} else {
					useSelectionPriority = true;
				}
				checkBox.setChecked(useSelectionPriority);
				mSelServer.setRememberLoginFirstPriority(useSelectionPriority);
			}
		});

		ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> choiceList;
		int nCount = 0;
		// The host row is left out when the host duplicates other address info.
		if (!mSelServer.hasDuplicateHostInfo())
		{
			choiceList = new HashMap<String, Object>();
			choiceList
					.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_host));
			choiceList.put(LOGIN_HOST_NAME_INFO, mSelServer.getHost());
			arrayChoiceList.add(choiceList);
			// Host, each LAN IP, cloud name, cloudlink, DDNS and external IP are added in this
			// order. nCount is the next adapter position and map key for each.
			mSelectMap.put(nCount, (doSelectConnectType) new doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
			nCount++;
		}

		for (Map.Entry<String, String> entry : mSelServer.getLocalIP().entrySet())
		{
			choiceList = new HashMap<String, Object>();
			choiceList.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_lan_ip));
			choiceList.put(LOGIN_HOST_NAME_INFO, entry.getValue());
			arrayChoiceList.add(choiceList);
			mSelectMap.put(nCount, new doConnectLanIP(mNASLoginHandlerListener, entry.getValue()));
			nCount++;
		}

		// The cloud-name row appears when myCloudNAS is set or the host contains either cloud
		// substring. Its address prefers the myCloudNAS value over the host.
		if (!mSelServer.getMycloudnas().isEmpty() || mSelServer.getHost().contains(MYQNAPCLOUD_LOWER_CASE) || mSelServer.getHost().contains(MYCLOUDNAS_LOWER_CASE))
		{
			String mycloudnas = "";
			if (!mSelServer.getMycloudnas().isEmpty())
			{
				mycloudnas = mSelServer.getMycloudnas();
			}
			else
			{
				mycloudnas = mSelServer.getHost();
			}
			choiceList = new HashMap<String, Object>();
			choiceList.put(LOGIN_METHOD,
					mContext.getResources().getString(R.string.by_myqnapcloud));
			choiceList.put(LOGIN_HOST_NAME_INFO, mycloudnas);
			arrayChoiceList.add(choiceList);
			mSelectMap.put(nCount, new doConnectmyqnapcloud(mNASLoginHandlerListener, mycloudnas));
			nCount++;
		}

		if (mSelServer.getMycloudnas().contains(MYQNAPCLOUD_LOWER_CASE)
				|| mSelServer.getHost().contains(MYQNAPCLOUD_LOWER_CASE))
		{
			// CloudLink shows only the device name part of the myQNAPcloud host
			String mycloudnas = "";
			// Keeps the part before the first dot; for example "office.cloud.example" becomes
			// "office". Only the label is shortened; the cloudlink action takes no address.
			if (!mSelServer.getMycloudnas().isEmpty())
			{
				mycloudnas = mSelServer.getMycloudnas().substring(0,
						mSelServer.getMycloudnas().indexOf("."));
			}
			else
			{
				mycloudnas = mSelServer.getHost().substring(0,
						mSelServer.getHost().indexOf("."));
			}
			choiceList = new HashMap<String, Object>();
			choiceList.put(LOGIN_METHOD,
					mContext.getResources().getString(R.string.by_cloudlink));
			choiceList.put(LOGIN_HOST_NAME_INFO, mycloudnas);
			arrayChoiceList.add(choiceList);
			mSelectMap.put(nCount, new doConnectTUTK(mNASLoginHandlerListener));
			nCount++;
		}

		if (!mSelServer.getDDNS().isEmpty())
		{
			choiceList = new HashMap<String, Object>();
			choiceList.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_ddns));
			choiceList.put(LOGIN_HOST_NAME_INFO, mSelServer.getDDNS());
			arrayChoiceList.add(choiceList);
			mSelectMap.put(nCount, (doSelectConnectType) new doConnectDDNS(mNASLoginHandlerListener, mSelServer.getDDNS()));
			nCount++;
		}

		if (!mSelServer.getExternalIP().isEmpty()) {
			choiceList = new HashMap<String, Object>();
			choiceList.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_wan_ip));
			choiceList.put(LOGIN_HOST_NAME_INFO, mSelServer.getExternalIP());
			arrayChoiceList.add(choiceList);
			mSelectMap.put(nCount, (doSelectConnectType) new doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
			nCount++;
		}
		
		Button btnCancel = (Button) dialog.findViewById(R.id.button_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sends DISMISS rather than dismissing directly, so UDP also stops and the dismiss
				// listener saves the server before LOGIN_CANCEL is reported.
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				if(mNewSession != null)
				{
					SessionManager.getSingletonObject().removeSession(mNewSession);
				}
				mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
			}
		});
		SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, arrayChoiceList,
				R.layout.listview_item_login_method,
				new String[] { LOGIN_METHOD, LOGIN_HOST_NAME_INFO },
				new int[] { R.id.textView_MethodDescriptor, R.id.textView_HostNameInfo });
		listViewLoginMethods.setAdapter(simpleAdapter);
		listViewLoginMethods.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		mLoginDialog = alertBuilder.setView(dialog).create();
		// Saves the server, including the priority flag, each time the list closes. That also
		// happens when a method is chosen, because NASLogin's PROGRESS_DIALOG_SHOW dismisses this
		// dialog.
		mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ServerController ctrl = new ServerController(mContext);
				ctrl.updateServer(mSelServer.getUniqueID(), mSelServer);
			}
		});

		// Back on key-up runs the same teardown as the progress dialog's Cancel button.
		mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				boolean bResult = false;
				if ((event.getAction() == KeyEvent.ACTION_UP)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						stopUDPthread();
						if (mCommandResultController != null) {
							mCommandResultController.cancel();
						}

						if (mLoginThread != null)
							mLoginThread.interrupt();

						if (mLoginDialog != null) {
							if (mLoginDialog.isShowing()) {
								mLoginDialog.dismiss();
								mLoginDialog = null;
							}
						}

						if (mNewSession != null)
						{
							SessionManager.getSingletonObject().removeSession(mNewSession);
						}

						mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);

						bResult = true;
						break;
					}
				}
				return bResult;
			}
		});

		mLoginDialog.show();
	}
	
	/**
	 * Stops the current attempt and closes its dialog, then shows the security-code dialog on the
	 * UI thread. Login sends the code through NASLoginWithTwoStepVerification. The other buttons
	 * open the authenticator app, email a code or switch to the security question, or cancel.
	 */
	protected void show2StepVerificationDlg(final LoginServerStatusListener listener, final Server server, final String message, final String lastAddress)
	{
		if (mCommandResultController != null) {
			mCommandResultController.cancel();
		}

		if (mLoginThread != null) {
			mLoginThread.interrupt();
		}

		if (mLoginDialog != null) {
			if (mLoginDialog.isShowing()) {
				mLoginDialog.dismiss();
				mLoginDialog = null;
			}
		}


		if (isFirstTryTwoStep)
		{
			isFirstTryTwoStep = false;
		}
		
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customDialogView = null;
				customDialogView = factory.inflate(R.layout.login_dialog_two_step_verification, null);
				if (mEditDialog != null)
				{
					mEditDialog.dismiss();
					mEditDialog = null;
				}

				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(customDialogView);
				
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
				
				
				mEditTextSecurityCode = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput);
                
				// The hint appears only when the server's remember-password flag is "1".
				if (server.getDoRememberPassword().equals("1"))
				{
					((TextView)mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.VISIBLE);
				}	
				else
				{
					((TextView)mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.GONE);
				}
				
				if (listener != null)
				{
					// Hands the code field to the external listener so the caller can fill it, for
					// example through setSecurtiyCode.
					listener.notifyTwoStepVerification(true, mEditTextSecurityCode);
				}

				Button buttonLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				buttonLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						String securityCode = "";
						String errorMessage = "";
						boolean checkFlag = true;

						if (mEditTextSecurityCode != null)
						{
							// An empty code is still sent; only a missing EditText blocks the
							// request.
							if (String.valueOf(mEditTextSecurityCode.getText()).length() > 0)
							{
								securityCode = String.valueOf(mEditTextSecurityCode.getText());
							}
							else
							{
								securityCode = "";
							}
						}
						else
						{
							errorMessage += (mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n");
							checkFlag = false;
						}

						if (checkFlag)
						{
							NASLoginWithTwoStepVerification(listener, server, message, lastAddress, securityCode, TWO_STEP_VERIFY_BY_CODE);
						}
						else
						{
							alarm(listener, errorMessage, R.string.confirm, false, mView);
						}
						
						// The dialog closes and the listener is told it is hidden whether or not
						// the request was sent.
						HelperUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
						mEditDialog.dismiss();	
						
						if (listener != null)
						{
							listener.notifyTwoStepVerification(false, null);
						}
					}
				});
				
				Button buttonVerifyAnotherWay = (Button) mEditDialog.findViewById(R.id.button_VerifyAnotherWay);
				buttonVerifyAnotherWay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Compares the controller's emergency try count with its limit, both
						// parsed from strings. At or above the limit, only the maximum-reached
						// alarm shows.
						int retryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
						int retryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
						
						if (retryCount >= retryLimit)
						{
							String errorMessage = mContext.getResources().getString(R.string.have_reached_maximum);
							alarm(listener, errorMessage, R.string.confirm, false, mView);
						}
						else
						{
						    // 1: security code by e-mail, 2: security question
						    if (mCommandResultController.getLostPhone() == 1)
						    {
						        // Asks first, because confirming sends an email through
						        // sendSecurityCodeByMail while this dialog stays open.
						        DebugLog.log("sendSecurityCodeByMail");
						        
	                            new AlertDialog.Builder(mContext)
						        .setMessage(mContext.getResources().getString(R.string.are_you_sure_that_you_want_to_email_a_security_code))
						        .setCancelable(false)
						        .setPositiveButton(
						                mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id)
						            {
						                sendSecurityCodeByMail(listener, lastAddress);
						                dialog.dismiss();
						            }
						        })
						        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id)
						            {
						                dialog.dismiss();
						            }
						        })
						        .create().show();
						    }
						    else if (mCommandResultController.getLostPhone() == 2)
						    {
						        // The code dialog closes before the question is fetched; the
						        // question dialog replaces it once the question arrives.
						        mEditDialog.dismiss();
						        getSecurityQuestion(listener, server, message, lastAddress);
                            }
						}
					}
				});
				
				int lostPhone = mCommandResultController.getLostPhone();
				DebugLog.log("lostPhone = " + lostPhone);
				// The other-way button is shown only when the controller reports lost-phone mode 1
				// or 2, the two modes handled above.
				if (lostPhone == 1 || lostPhone == 2)
                {
                    buttonVerifyAnotherWay.setVisibility(View.VISIBLE);
                }
				else
				{
				    buttonVerifyAnotherWay.setVisibility(View.GONE);
				}

				Button buttonGetSecurityCode = (Button) mEditDialog.findViewById(R.id.button_GetSecurityCode);
				buttonGetSecurityCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Launches the authenticator when it is installed; otherwise opens its
						// store page.
						if (isGoogleAuthenticatorInstalled())
						{
							launchGoogleAuthenticator();
						}
						else
						{
							downloadGoogleAuthenticator();
						}
					}
				});
				
				Button buttonCancelLogin = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				buttonCancelLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if (listener != null)
						{
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
						
						mEditDialog.dismiss();
					}
				});

				mEditDialog.show();
			}
		});
	}

	/**
	 * Same teardown as show2StepVerificationDlg, then an answer dialog showing the fetched
	 * question. Back returns to the code dialog, and Cancel reports LOGIN_CANCEL.
	 */
	protected void show2StepVerificationQuestionDlg(final LoginServerStatusListener listener, final Server server, final String message, final String lastAddress)
	{
		if (mCommandResultController != null) {
			mCommandResultController.cancel();
		}

		if (mLoginThread != null) {
			mLoginThread.interrupt();
		}

		if (mLoginDialog != null) {
			if (mLoginDialog.isShowing()) {
				mLoginDialog.dismiss();
				mLoginDialog = null;
			}
		}

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customDialogView = null;
				customDialogView = factory.inflate(R.layout.login_dialog_two_step_verification_security_answer, null);
				if (mEditDialog != null)
				{
					mEditDialog.dismiss();
					mEditDialog = null;
				}

				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(customDialogView);
				
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
				
                mTextViewSecurityQuestion = (TextView) mEditDialog.findViewById(R.id.textview_security_question);
                
                DebugLog.log("securityQuestion = " + securityQuestion);
                
                // The layout text is used as a format template with the question. It is applied
                // only when a question was fetched, so an empty question leaves the template text
                // unchanged.
                String question = String.format(mTextViewSecurityQuestion.getText().toString(), securityQuestion);
                
                if (mTextViewSecurityQuestion != null && securityQuestion.length() > 0)
                {
                    mTextViewSecurityQuestion.setText(question);
                }
                
                mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);

				Button buttonLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				buttonLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						String securityAnswer = "";
						String errorMessage = "";
						boolean checkFlag = true;

						if (mEditTextSecurityAnswer != null)
						{
							if (String.valueOf(mEditTextSecurityAnswer.getText()).length() > 0)
							{
								securityAnswer = String.valueOf(mEditTextSecurityAnswer.getText());
							}
							else
							{
								securityAnswer = "";
							}
						}
						else
						{
							errorMessage += (mContext.getResources().getString(R.string.failed_to_check_security_answer) + "\n");
							checkFlag = false;
						}

						// Unlike the code dialog, this one stays open after sending; it is
						// replaced when the result dialog reopens it.
						if (checkFlag)
						{
							NASLoginWithTwoStepVerification(listener, server, message, lastAddress, securityAnswer, TWO_STEP_VERIFY_BY_ANSWER);
							HelperUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
						}
						else
						{
							// A missing answer field at the try limit shows the maximum message
							// and returns to the code dialog; below the limit it shows the plain
							// alarm.
							int retryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
							int retryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
							
							if (retryCount >= retryLimit)
							{
								String errorMessage2 = mContext.getResources().getString(R.string.have_reached_maximum);
								new AlertDialog.Builder(mContext)
						        .setMessage(errorMessage2)
						        .setPositiveButton(
						                mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id)
						            {
						                show2StepVerificationDlg(listener, server, message, lastAddress);
						                dialog.dismiss();
						            }
						        })
						        .setCancelable(false)
						        .create().show();
							}
							else
							{
							    alarm(listener, errorMessage, R.string.confirm, false, mView);
							}
						}
					}
				});
				
				Button buttonBack = (Button) mEditDialog.findViewById(R.id.button_Back);
				buttonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						show2StepVerificationDlg(listener, server, message, lastAddress);
					}
				});
				
				Button buttonCancelLogin = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				buttonCancelLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
						{
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
						
						mEditDialog.dismiss();
					}
				});

				mEditDialog.show();
			}
		});		
	}
	
	/**
	 * Sends a security code or answer to the address that asked for verification. It rebuilds that
	 * address's connection item with the same rules as the certificate retry, and calls the
	 * matching acquire variant on a new worker. Success reports LOGIN_SUCCESS; failure shows a
	 * message and reopens the dialog of the same kind.
	 */
	public void NASLoginWithTwoStepVerification(final LoginServerStatusListener listener, final Server server, final String message, final String lastAddress, final String data, final int verifyBy)
	{
		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
		
		mLoginThread = new Thread()
		{
			public void run()
			{
				// The earlier dialog cancelled this controller, so the cancel flag is cleared
				// before the retry.
				mCommandResultController.resetCancel();
				mCommandResultController.setErrorCode(2);
				if (verifyBy == TWO_STEP_VERIFY_BY_CODE)
				{
				    mCommandResultController.setSecurityCode(data);
				}
				else
				{
				    mCommandResultController.setSecurityAnswer(data);
				}
				
				// Records the address so the controller knows which address to verify against.
				mCommandResultController.setLastConnectionIP(lastAddress);
				mCommandResultController.resetCancel();
				
				IPInfoItem HostItem = null;
				
				if (lastAddress.contains(MYQNAPCLOUD_LOWER_CASE))
				{
					if (!mSelServer.isUseAutoPort())
						HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, lastAddress, true, 3, false);
					else
						HostItem = new IPInfoItem(lastAddress, mSelServer.getPort(), -1, 3, 2, true, false);
				}
				else if (lastAddress.equals(server.getDDNS()))
				{
					if (!mSelServer.isUseAutoPort())
						HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, lastAddress, true, 7, false);
					else
						HostItem = new IPInfoItem(lastAddress, mSelServer.getPort(), -1, 7, 2, true, false);
				}
				else if (lastAddress.equals(server.getExternalIP()))
				{
					if (!mSelServer.isUseAutoPort())
						HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, lastAddress, true, 2, false);
					else
						HostItem = new IPInfoItem(lastAddress, mSelServer.getPort(), -1, 2, 2, true, false);
				}
				else if (lastAddress.equals("127.0.0.1"))
				{
					// The same fixed cloudlink item that doConnectTUTK uses.
					HostItem = new IPInfoItem("cloudlinkretry", "", -1, 4, 3, true, false);
				}
				else if (lastAddress.equals(server.getHost()))
				{
					if (!mSelServer.isUseAutoPort())
						HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true, 0, true);
					else
						HostItem = new IPInfoItem(hostFullName, mSelServer.getPort(), -1, 0, 1, true, false);
				}
				else if (!lastAddress.isEmpty())
				{
					boolean match = false;
					for (Map.Entry<String, String> entry : server.getLocalIP().entrySet())
					{
						if (lastAddress.equals(entry.getValue()))
						{
							match = true;
							if (!mSelServer.isUseAutoPort())
								HostItem = LoginUtil.getConnetItem(mSelServer, hostFullName, lastAddress, true, 1, true);
							else
								HostItem = new IPInfoItem(lastAddress, mSelServer.getPort(), -1, 1, 1, true, false);
							break;
						}
					}
					// A non-empty address that matches no LAN IP gets a default item, as an empty
					// address does.
					if (!match)
					{
						HostItem = new IPInfoItem();
					}
				}
				else
				{
					HostItem = new IPInfoItem();
				}
								
				if (verifyBy == TWO_STEP_VERIFY_BY_CODE)
				{
					mNewSessionTwoStepVerification = SessionManager.getSingletonObject().acquireSessionTwoStepVerification(mSelServer, HostItem, mCommandResultController);
				}
				else
				{
					mNewSessionTwoStepVerification = SessionManager.getSingletonObject().acquireSessionTwoStepVerificationUseAnswer(mSelServer, HostItem, mCommandResultController);
				}
				
				DebugLog.log("mNewSessionTwoStepVerification sid length = " + mNewSessionTwoStepVerification.getSid().length());
				
				// Only a session with a non-empty sid counts as verified.
				if (mNewSessionTwoStepVerification != null && mNewSessionTwoStepVerification.getSid().length() > 0)
				{
					listener.loginFinished(LOGIN_SUCCESS, mNewSessionTwoStepVerification, mCommandResultController);
			        mEndTime = java.lang.System.currentTimeMillis();
			        DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
			        mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);	
			        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				}
				else
				{
					((Activity) mContext).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
	                        int retryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
	                        int retryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
	                        
	                        // At the try limit the message is "maximum reached"; below it,
	                        // "incorrect answer". Both reopen the same dialog kind when confirmed.
	                        if (retryCount >= retryLimit)
	                        {
		                        String errorMessage = mContext.getResources().getString(R.string.have_reached_maximum);
		                        new AlertDialog.Builder(mContext)
		                        .setMessage(errorMessage)
		                        .setPositiveButton(
		                                mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() 
		                        {
		                            public void onClick(DialogInterface dialog, int id)
		                            {
		                                dialog.dismiss();
		                                
		                                if (verifyBy == TWO_STEP_VERIFY_BY_CODE)
		                                {
		                                    show2StepVerificationDlg(listener, server, message, lastAddress);
		                                }
		                                else
		                                {
		                                    show2StepVerificationQuestionDlg(listener, server, message, lastAddress);
		                                }
		                                
		                            }
		                        })
		                        .setCancelable(false)
		                        .create().show();
	                        }
	                        else
                            {
	                            String errorMessage = mContext.getResources().getString(R.string.incorrect_answer);
	                            new AlertDialog.Builder(mContext)
	                            .setMessage(errorMessage)
	                            .setPositiveButton(
	                                    mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() 
	                            {
	                                public void onClick(DialogInterface dialog, int id)
	                                {
	                                    dialog.dismiss();
	                                    
	                                    if (verifyBy == TWO_STEP_VERIFY_BY_CODE)
	                                    {
	                                        show2StepVerificationDlg(listener, server, message, lastAddress);
	                                    }
	                                    else
	                                    {
	                                        show2StepVerificationQuestionDlg(listener, server, message, lastAddress);
	                                    }
	                                    
	                                }
	                            })
	                            .setCancelable(false)
	                            .create().show();
                            }
						}
					});
				}
			}
		};
		
		mLoginThread.start();
	}
	
	/**
	 * Sends the email request on a worker and maps the result to a message. 1 means sent, 0 means
	 * failed, and any other value uses the notification-disabled text. The alarm does not end the
	 * login, because retFail is false.
	 */
	public void sendSecurityCodeByMail(final LoginStatusListener listener, final String lastAddress)
	{
	    Thread startSendSecurityCodeThread = new Thread() 
        {
            @Override
            public void run() 
            {
                String errorMessage = "";
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
                String appPackageName = HelperUtil.getVlinkAppPackageName(mContext);
                DebugLog.log("appPackageName = " + appPackageName);
                mCommandResultController.resetCancel();
                
                mCommandResultController.setLastConnectionIP(lastAddress);
                
                // Records the last address before the request, so the controller is set up for the
                // same address that asked for verification.
                int sendResult = mAuthAPI.sendSecurityCodeByMail(mSelServer, mCommandResultController);
                
                DebugLog.log("sendResult = " + sendResult);
                
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                
                String appName = mContext.getResources().getString(R.string.qmanager);
                int stringId = -1;
                
                // 1: sent, 0: failed, otherwise the mail service is disabled
                if (sendResult == 1)
                {
                    stringId = R.string.a_security_code_has_been_emailed_to_you;
                }
                else if (sendResult == 0)
                {
                    stringId = R.string.failed_to_email_the_security_code;
                }
                else
                {
                    stringId = R.string.the_email_notification_service_is_currently_disabled;
                }

                errorMessage = String.format(mContext.getResources().getString(stringId), appName);
                alarm(mNASLoginHandlerListener, errorMessage, R.string.confirm, false, mView);
                
            }
        };
        
        startSendSecurityCodeThread.start();
	}
	
	/**
	 * Fetches the security question on a worker. A null result shows an alarm that reports
	 * LOGIN_CANCEL. Any other result, even an empty string, opens the answer dialog.
	 */
	public void getSecurityQuestion(final LoginServerStatusListener listener, final Server server, final String message, final String lastAddress)
    {
	    DebugLog.log("getSecurityQuestion");
        Thread startGetSecurityQuestionThread = new Thread() 
        {
            @Override
            public void run() 
            {
                String errorMessage = "";
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
                String appPackageName = HelperUtil.getVlinkAppPackageName(mContext);
                boolean showErrorMsg = false;
                DebugLog.log("appPackageName = " + appPackageName);
                mCommandResultController.resetCancel();
                
                mCommandResultController.setLastConnectionIP(lastAddress);
                
                securityQuestion = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
                
                if (securityQuestion == null)
                {
                    showErrorMsg = true;
                }

                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                
                String appName = mContext.getResources().getString(R.string.qmanager);
                
                if (!showErrorMsg)
                {
                    show2StepVerificationQuestionDlg(listener, server, message, lastAddress);
                }
                else if (showErrorMsg)
                {
                    errorMessage = String.format(mContext.getResources().getString(R.string.failed_to_get_security_question), appName);
                    alarm(mNASLoginHandlerListener, errorMessage, R.string.confirm, true, mView);
                }                
            }
        };
        
        startGetSecurityQuestionThread.start();
    }
	
    /**
     * Scans all installed applications for the authenticator package id and reports whether it is
     * present.
     */
    public boolean isGoogleAuthenticatorInstalled() {
        PackageManager packageManager = mContext.getPackageManager();
        boolean found = false;
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : applicationInfoList) {
            if (applicationInfo.packageName != null && GOOGLE_AUTHENTICATOR_PACKAGE_NAME.equals(applicationInfo.packageName)) {
                found = true;
                break;
            }
        }
        return found;
    }    

    /**
     * Opens the store app's page for the authenticator. When no activity handles the market URI,
     * it opens the web store page instead. Returns true in both cases.
     */
    public boolean downloadGoogleAuthenticator() {
        try
        {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_AUTHENTICATOR_PACKAGE_NAME)));
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();

            // No store app: open the store page in a browser
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_AUTHENTICATOR_PACKAGE_NAME)));
        }

        return true;
    }

    /**
     * Returns true only when the authenticator was found, has a launch intent and started without
     * ActivityNotFoundException.
     */
    public boolean launchGoogleAuthenticator() {
        boolean success = false;
        PackageManager packageManager = mContext.getPackageManager();

        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : applicationInfoList) {
            if (applicationInfo.packageName != null && GOOGLE_AUTHENTICATOR_PACKAGE_NAME.equals(applicationInfo.packageName)) {
                Intent GoogleAuthenticatorIntent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);

                if (GoogleAuthenticatorIntent != null) {
                    try
                    {
                        mContext.startActivity(GoogleAuthenticatorIntent);
                        success = true;
                    }
                    catch (ActivityNotFoundException e)
                    {
                        success = false;
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
        return success;
    }

    /**
     * Fills the security-code field when the two-step dialog has been built; otherwise it only
     * logs.
     */
    public void setSecurtiyCode(String securityCode)
	{
		if (mEditTextSecurityCode != null)
		{
			mEditTextSecurityCode.setText(securityCode);
		}
		else
		{
			DebugLog.log("mEditTextSecurityCode = " + mEditTextSecurityCode);
		}
	}
	
	/**
	 * Runs the connect action stored for the tapped row. Positions not below the map size are
	 * ignored.
	 */
	class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener 
	{
		 @Override
		 public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		 {
			 if(position < mSelectMap.size() )
			 {
				 DebugLog.log("mSelectMap.get(position).connect()");
				 mSelectMap.get(position).connect();
			 }
		 }
	}

	/**
	 * One connection choice. connect() starts a NASLogin over a specific path for the current
	 * mSelServer.
	 */
	public interface doSelectConnectType
	{
		void connect();
	}

	/**
	 * Passes a null address, so the worker picks the path from the server record and the stored
	 * host string is not used.
	 */
	private class doConnectHost implements doSelectConnectType
	{
		String mConnectIP = "";
		LoginServerStatusListener listener = null;
		public doConnectHost(LoginServerStatusListener listener, String host)
		{
			mConnectIP = host;
			this.listener = listener;
		}
		@Override
		public void connect()
		{
			NASLogin(listener, mSelServer, null);
		}
	}
	
	/**
	 * Connects to one LAN IP. With priority remembering on, it stores 1 as the server's first
	 * priority. The port comes from user input unless auto port is on.
	 */
	private class doConnectLanIP implements doSelectConnectType
	{
		String connectIP = "";
		LoginServerStatusListener listener = null;
		public doConnectLanIP(LoginServerStatusListener listener, String lanIP)
		{
			connectIP = lanIP;
			this.listener = listener;
		}
		@Override
		public void connect()
		{
			if (mSelServer.isRememberLoginFirstPriority())
			{
				mSelServer.setLoginFirstPriority(1);
			}
			
			IPInfoItem LanItem = null;
			if (!mSelServer.isUseAutoPort())
				LanItem = LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1, true);
			else
				LanItem = new IPInfoItem(connectIP, mSelServer.getPort(), -1, 1, 1, true, false);
			NASLogin(listener, mSelServer, LanItem);
		}
	}
	
	/**
	 * DDNS path. The value stored as first priority, 7, is also the number passed when the item is
	 * built.
	 */
	private class doConnectDDNS implements doSelectConnectType
	{
		String mConnectIP = "";
		LoginServerStatusListener listener = null;
		public doConnectDDNS(LoginServerStatusListener listener, String ddns)
		{
			mConnectIP = ddns;
			this.listener = listener;
		}
		@Override
		public void connect()
		{
			if (mSelServer.isRememberLoginFirstPriority())
			{
				mSelServer.setLoginFirstPriority(7);
			}
			IPInfoItem ddnsItem = null;
			if (!mSelServer.isUseAutoPort())
				ddnsItem = LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7, false);
			else
				ddnsItem = new IPInfoItem(mConnectIP, mSelServer.getPort(), -1, 7, 2, true, false);
			NASLogin(listener, mSelServer, ddnsItem);
		}
	}
	
	/**
	 * External-IP path. The value stored as first priority, 2, is also the number passed when the
	 * item is built.
	 */
	private class doConnectExternal implements doSelectConnectType
	{
		String connectIP = "";
		LoginServerStatusListener listener = null;
		public doConnectExternal(LoginServerStatusListener listener, String externalip)
		{
			connectIP = externalip;
			this.listener = listener;
		}
		@Override
		public void connect()
		{
			if (mSelServer.isRememberLoginFirstPriority())
			{
				mSelServer.setLoginFirstPriority(2);
			}
			IPInfoItem externalItem = null;
			if (!mSelServer.isUseAutoPort())
				externalItem = LoginUtil.getConnetItem(mSelServer,
						hostFullName, connectIP, true, 2, false);
			else
				externalItem = new IPInfoItem(connectIP,
						mSelServer.getPort(), -1, 2, 2, true, false);
			
			NASLogin(listener, mSelServer, externalItem);
		}
	}

	/**
	 * Cloudlink path, stored as priority 4. It uses a fixed item with an empty port and no address
	 * of its own.
	 */
	private class doConnectTUTK implements doSelectConnectType
	{
		LoginServerStatusListener listener = null;
		public doConnectTUTK(LoginServerStatusListener listener)
		{
			this.listener = listener;
		}
		
		@Override
		public void connect()
		{
			if (mSelServer.isRememberLoginFirstPriority())
			{
				mSelServer.setLoginFirstPriority(4);
			}
			IPInfoItem TUTKItem = null;
			TUTKItem = new IPInfoItem("cloudlinkretry", "", -1, 4, 3, true, false);
			
			NASLogin(listener, mSelServer, TUTKItem);
			
			// Cleared after NASLogin has already copied the flag into the controller, so only this
			// one attempt runs without fallback.
			mLoginTryTutkOnly = false;
		}
	}

	/**
	 * Cloud-name path, stored as priority 3. The address is the cloud name given when the action
	 * was built.
	 */
	private class doConnectmyqnapcloud implements doSelectConnectType
	{
		String connectIP = "";
		LoginServerStatusListener listener = null;
		public doConnectmyqnapcloud(LoginServerStatusListener listener, String myqnapcloud)
		{
			connectIP = myqnapcloud;
			this.listener = listener;
		}
		@Override
		public void connect() {
			if (mSelServer.isRememberLoginFirstPriority())
			{
				mSelServer.setLoginFirstPriority(3);
			}
			IPInfoItem MycloudnasItem = null;
			if (!mSelServer.isUseAutoPort())
				MycloudnasItem = LoginUtil.getConnetItem(mSelServer,
						hostFullName, connectIP, true, 3, false);
			else
				MycloudnasItem = new IPInfoItem(connectIP,
						mSelServer.getPort(), -1, 3, 2, true, false);
			
			NASLogin(listener, mSelServer, MycloudnasItem);
		}
	}

	/**
	 * Logs in with a default IPInfoItem and leaves the path choice to the worker.
	 */
	private class doAutoConnect implements doSelectConnectType
	{
		LoginServerStatusListener listener = null;
		public doAutoConnect(LoginServerStatusListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void connect()
		{
			NASLogin(listener, mSelServer, new IPInfoItem());
		}
	}
	/**
	 * Internal listener. Text updates and toasts are posted to the UI thread, and results and
	 * two-step notices are forwarded to mLoginListener when one is set.
	 */
	class LoginServerStatusListener implements LoginStatusListener
	{
		@Override
		public void notifyConnectionTypeChange(final String connectionType)
		{
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The label in the latest PROGRESS_DIALOG_SHOW dialog. Updates are skipped
					// until that dialog has been built.
					if (mTextViewConnectionType != null && connectionType != null)
					{
						mTextViewConnectionType.setText(connectionType);
						DebugToast.show(mContext, connectionType, Toast.LENGTH_LONG);
						DebugLog.log("Connection Type: " + connectionType);
					}
				}
			});
		}

		@Override
		public void sendInformation(final String message)
		{
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DebugToast.show(mContext, message, Toast.LENGTH_SHORT);
				}
			});
		}

		@Override
		public void loginFinished(final int event, final Session newSession, final CommandResultController ctx)
		{
			if(mLoginListener != null)
			{
				mLoginListener.loginFinished(event, newSession, ctx);
			}
		}
		
		@Override
		public void notifyTwoStepVerification(final boolean isShow, final EditText securityCodeText)
		{
			if(mLoginListener != null)
			{
				mLoginListener.notifyTwoStepVerification(isShow, securityCodeText);
			}
		}
	}
	


	/**
	 * Collects the constructor arguments. The context must be an Activity. The auth API defaults
	 * to null, and the launch origin defaults to FROM_APP_LOGIN.
	 */
	public static class Builder {
		private Context context = null;
		private AuthenticationAPI authAPI = null;
		private int launchFrom = FROM_APP_LOGIN;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setAuthenticationAPI(AuthenticationAPI authAPI) {
			this.authAPI = authAPI;
			return this;
		}

		/**
		 * Takes one of the FROM_* values; the value is not checked.
		 */
		public Builder setLaunchBehavior(int commnad) {
			this.launchFrom = commnad;
			return this;
		}

		/**
		 * Each call builds a new handler, which passes its settings to SessionManager's init and
		 * starts its own packet-parsing thread.
		 */
		public NASLoginHandler create() {
			return new NASLoginHandler(this);
		}
	}

        
}
