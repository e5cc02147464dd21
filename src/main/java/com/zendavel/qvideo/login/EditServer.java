/*
 * Provides the Android screen for adding or editing one saved server entry: host, nickname,
 * credentials, SSL, port mode and WebDAV port. It then either saves the entry and closes, or logs
 * in straight away. initMainFrameControl fills the widgets from selServer, or leaves defaults when
 * there is none, and wires listeners that keep the simple port field, the internal and external
 * port fields and mServer in step. The Done menu item runs checkBtnDoneStatus, then
 * getServerEditText, which validates the form into plain fields and posts to handDone; onDone then
 * turns those fields into mServer and stores it through mServerController. When login is
 * requested, serverlogin starts a QBW_NASLoginHandler whose AuthLoginListener.loginFinished
 * reports back; success and failure are then finished on the main thread by loginHandler,
 * updateErrorIconHandler or the QID login activity.
 */
package com.zendavel.qvideo.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zendavel.qvideo.util.Constants;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.mmc.QBU_ListFolderFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Form values move through shared fields rather than parameters: getServerEditText writes
 * serverName, serverHost, port and the others, and onDone reads them. The flags logingFlag,
 * mLoginNow and cancelLogin tie the background login callbacks to the handlers that change the UI,
 * so the order in which these methods run matters.
 */
public class EditServer extends BaseActivity{
    /**
     * These codes arrive in the "errorCode" extra and through updateErrorIconHandler, and
     * setErrorMark reads them. ERROR_NONE clears all error icons, ERROR_UNKNOWN marks host, user
     * name and password, and ERROR_USERNAME_PASSWORD marks only the two credential titles.
     */
    public static final int    ERROR_NONE					= 0;
    public static final int    ERROR_UNKNOWN				= 1;
    public static final int    ERROR_USERNAME_PASSWORD		= 2;

    /**
     * One request code serves both QID login launches in loginFinished (statuses 60 and 61), so
     * onActivityResult tells them apart only by resultCode.
     */
    private static final int  REQUEST_CODE_QID_LOGIN = 1;
    /**
     * When the launching intent carries this action, the "login immediately" switch starts
     * unchecked, so Done saves without logging in. Any other action starts it checked.
     */
    public static final String ACTION_EDITSERVER = "editserver";
    Context currentContext = null;

    EditText    serverNameEditText = null;
    EditText    serverHostEditText = null;
    EditText    userNameEditText = null;
    EditText    userPasswordEditText = null;
    LinearLayout domainLinearLayout = null;
    TextView serverLocalEditText = null;
    TextView serverDDNSEditText = null;
    TextView serverExternalEditText = null;

    TextView mTextViewSSL = null;
    TextView mTextViewGuestLogin = null;
    Switch rememberPasswordBox = null;
    EditText    webdavPort = null;
    Switch useSSLBox = null;
    Switch mCheckBoxGuestLogin = null;
    LinearLayout linearLayoutWebDav = null;

    /**
     * loginHandler dismisses this dialog, if it is showing, whatever the login outcome.
     */
    public ProgressDialog   loginDialog	= null;
    private ProgressDialog   progressDialog = null;
    /**
     * True while serverlogin's request is in flight. loginHandler treats a message as a real login
     * result only while this is set; otherwise it takes the message as a cancellation.
     */
    private boolean         logingFlag = false;

    /**
     * String values written into the server's SSL field: "1" when the SSL switch is on and "0"
     * when it is off.
     */
    private static final String requestON       = "1";
    private static final String requestOFF      = "0";
    private static final String WEBDAV_SSLON 	= "8081";
    private static final String WEBDAV_SSLOFF 	= "80";

    private QCL_Session mSession = null;

    /**
     * The host text when the screen opened. getServerEditText compares the current text against it
     * to decide whether the stored local IPs, DDNS names and external IP still apply.
     */
    private String  serverHostOrig = "";
    /**
     * mServer is the working copy that onDone rewrites and saves. mOriginalServer is the untouched
     * snapshot it is compared against to detect changed host or credentials, and it is the copy
     * used for deletion and session removal.
     */
    private QCL_Server mServer = new QCL_Server();
    private QCL_Server mOriginalServer = new QCL_Server();
    private boolean mAddServer = false;
    private QBW_ServerController mServerController;

    /**
     * Parsed form values filled by getServerEditText and consumed by onDone and setServerInfo.
     * checkFlag turns false on the first validation error.
     */
    boolean checkFlag = true;
    String  serverName = "";
    String  serverHost = "";
    String  userName = "";
    String  userPassword = "";
    String  rememberPassword = "";
    String  port = "";
    String  useSSL = "";
    HashMap<String,String> local_ips = new HashMap<String,String>();
    private ArrayList<String> ddnsList = new ArrayList<String>();
    String  external_ip = "";
    String  loginRefresh = "";
    String  webDavport = "";
    boolean enableQsync = false;
    /**
     * True when the host text still matches serverHostOrig. This keeps the original domain info
     * and leaves loginRefresh empty; a changed host sets loginRefresh to "1".
     */
    boolean oldServerHost = true;
    private QBW_CommandResultController mErrorHandlingContext = null;

    private Switch checkBoxLoginImmediately = null;
    private QBW_NASLoginHandler  mNasLoginHandler = null;

    /**
     * Timestamps taken around a login and used only for the elapsed-time debug log and toast in
     * loginHandler.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    private LinearLayout    mAutoportLinearLayout = null;
    private LinearLayout    mNicknameLinearLayout = null;
    private Switch mUseAutoPortBox = null;
    private EditText mInternalPortEditText = null;
    private EditText mExternalPortEditText = null;
    private FrameLayout    mGotoAdvancedFrame = null;
    private boolean mFirstChange = true;

    private ScrollView mEditNasWidget = null;


    /**
     * Copy of the auto-port switch taken in getServerEditText. onDone stores it with
     * setUseAutoPort.
     */
    private boolean mUseAutoPort = true;

    /**
     * Tracks the SSL switch so that the port hint text can follow it. portChange updates it.
     */
    private boolean mUseSSLConnect = false;

    /**
     * Spinner index for port priority, in the order the adapter lists its labels: 0 LAN first, 1
     * internet first, 2 LAN only, 3 internet only. Modes 0 and 2 take the port from the internal
     * field, and modes 1 and 3 from the external field.
     */
    private int mUserUseInputPortMode = 0;

    /**
     * The internal and external port text as last read by getServerEditText, saved as the server's
     * user-input ports in onDone.
     */
    private String mUserInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

    private String mUserInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

    private TextView mUserInputInternalPortInfo = null;
    private TextView mUserInputExternalPortInfo = null;

    private ProgressDialog mDoneDialog = null;
    private Spinner mHostUsePortBySpinner = null;
    private boolean mAddServerFromAutoSearch = false;


    private Button mBtnGotoAdvanceSetting = null;
    private Button mBtnGotoSimpleSetting = null;

    private TextView mServerNameEditTitle = null;
    private TextView mServerHostEditTitle = null;
    private TextView mUserNameEditTitle = null;
    private TextView mUserPasswordEditTitle = null;
    private TextView mShowPasswordDetail = null;

     private EditText mPortSimple = null;

    private String mTempPasswrd = "";

    private LinearLayout    mHostTitleAllAreaLinearLayout = null;
    private LinearLayout    mUsernameTitleAllAreaLinearLayout = null;
    private LinearLayout    mUserpdTitleAllAreaLinearLayout = null;
	/**
	 * Set while the password field has focus. Together with a disabled show-password toggle, it
	 * means the next keystroke should replace the stored password instead of editing it.
	 */
	private boolean mPasswordGetFocus = false;

    private TextView mHostErrorIcon = null;
    private TextView mUsernameErrorIcon = null;
    private TextView mPasswordErrorIcon = null;
    private TextView mAutoPortErrorIcon = null;
    private TextView mUseAutoPortText = null;

    /**
     * The single character captured by onTextChanged while a stored password is being replaced. It
     * is empty after a deletion.
     */
    private String mPasswordTemp = "";
    private LinearLayout    mHostSelectPortAllAreaLinearLayout = null;

    private TextView mMoreDetail = null;
    private LinearLayout    mAutoPortSimpleArea = null;
    private LinearLayout    mAutoPortAdvanceArea = null;
    private boolean mInitCompleted = false;
    /**
     * True when the screen opened with no selServer. onDone then asks the server to try default
     * ports.
     */
    private boolean mManualAdd = false;

    /**
     * Clipboard helper used only while a two-step verification dialog is up (isShowDlg), so a
     * copied security code can be handed to the login handler on resume.
     */
    private QCL_AutoPasteUtil mAutoPasteCtrl = null;
    private boolean isShowDlg = false;
    /**
     * Set by the failure branch of loginFinished. The success branch checks it so that a login
     * already marked as failed is not carried on to the video page.
     */
    private boolean cancelLogin = false;

    /**
     * Created afresh for each serverlogin call. Its login result info is pushed into
     * CommonResource once a session exists.
     */
    private VideoStationAPI	mVideoStationAPI	= null;
    private String          mServerID = "";
    private Thread updateDomainListThread = null;
    /**
     * Blocks the Done menu item while a login started from this screen is running. Failure, cancel
     * and QID results clear it again.
     */
    private boolean mLoginNow = false;
    /**
     * Copied from selServer at start. When set, any host edit detaches the screen from selServer,
     * as clearing the host does.
     */
    private boolean mIsTasServerByAuto = false;
    /**
     * Port values and the SSL state captured by the isInit call to changeInternalExternalPortInfo.
     * They are restored when the SSL switch returns to the state the screen opened with and ports
     * are entered by hand.
     */
    private String mPrevPortSimple = "";
    private String mPrevInternalPort = "";
    private String mPrevExternalPort = "";
    private boolean mPrevIsSSL = false;

    /**
     * Shows the SSL-dependent hint only while the field is empty and unfocused. On focus it moves
     * the caret to the end so that typing appends.
     */
    private View.OnFocusChangeListener mPortFocusChangeListener = new View.OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View view, boolean focus) {
            if (view instanceof  EditText)
            {
                String lHintPortText = QCL_QNAPCommonResource.getHintPortText(view.getContext(), mUseSSLConnect);
                EditText lEditText = (EditText)view;
                lEditText.setHint((!focus) ? lHintPortText : "");
                if (focus)
                {
                    lEditText.setSelection(lEditText.length());
                }
            }
        }

    };

    private View.OnClickListener deleteEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            deleteServerConfirm();
        }
    };

    /**
     * Hides the keyboard before the layout changes, so the scroll to the top in
     * gotoAdvancedSetting is not thrown off by the keyboard.
     */
    private View.OnClickListener advancedSettingsEvent = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            InputMethodManager lImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            lImm.hideSoftInputFromWindow(v.getWindowToken(),0);
            gotoAdvancedSetting();
        }

    };

    private View.OnClickListener simpleSettingsEvent = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            InputMethodManager lImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            lImm.hideSoftInputFromWindow(v.getWindowToken(),0);
            gotoSimpleSetting();
        }

    };

    /**
     * getServerEditText posts here after validation passes. The non-cancelable progress dialog
     * stays up until onDone dismisses it, and onDone runs on this handler's thread.
     */
    private Handler handDone = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            DebugLog.log("[QNAP]---EditServer handDone()" );
            mDoneDialog = new ProgressDialog(EditServer.this);
            if (mDoneDialog != null)
            {
                mDoneDialog.setCanceledOnTouchOutside(false);
                mDoneDialog.setCancelable(false);
                mDoneDialog.show();
            }
            onDone();
        };
    };

    /**
     * Forces white text on every touch action and returns false, so the normal click still reaches
     * the delete listener.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // cover the touch event
            Button btn = (Button) v.findViewById(v.getId());
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    btn.setTextColor(Color.WHITE);
                    break;
                default:
                    btn.setTextColor(Color.WHITE);
            }
            return false;
        }
    };

    /**
     * Runs when the SSL switch flips. It chooses the port text for the simple, internal and
     * external fields from the new SSL state, selServer's discovered ports and the snapshot taken
     * at start. With selServer, the snapshot is restored only when the switch returns to its
     * initial state and auto-port is off; otherwise the discovered http or https ports are used.
     * Without selServer, the defaults for the new state are used.
     */
    private OnCheckedChangeListener portChange = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        {
            mUseSSLConnect = isChecked;

            String lInternalPort;
            String lExternalPort;
            if (isChecked) {
                lInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                lExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                // Example: the screen opened with SSL off and auto-port on, and the user turns SSL
                // on. mPrevIsSSL is false, so the else branch loads selServer's system SSL port
                // and its https internal and external ports.
                if (selServer != null) {

                    if (mPrevIsSSL && !mUseAutoPortBox.isChecked()) {
                        port = mPrevPortSimple;
                        lExternalPort = mPrevExternalPort;
                        lInternalPort = mPrevInternalPort;
                    } else {
                         port = selServer.getSystemSSLPort();
                        lExternalPort = Integer.toString(selServer.getExternalHttpsPort());
                        lInternalPort = Integer.toString(selServer.getInternalHttpsPort());
                    }

                }else
                {
                    port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                    lInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                }
            }else
            {
                lExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                lInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;


                if (selServer != null)
                {

                    if (mPrevIsSSL || mUseAutoPortBox.isChecked()) {
                        port = selServer.getSystemPort();
                        lExternalPort = Integer.toString(selServer.getExternalHttpPort());
                        lInternalPort = Integer.toString(selServer.getInternalHttpPort());
                    } else {
                        port = mPrevPortSimple;
                        lExternalPort = mPrevExternalPort;
                        lInternalPort = mPrevInternalPort;
                    }
                }else
                {
                    port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                    lInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                }
            }
            // Setting mPortSimple fires its TextWatcher, which copies the value into both advanced
            // fields and mServer's user-input ports. The specific internal and external values are
            // therefore written after this line, so that they win.
            webdavPort.setText(port);
            mPortSimple.setText(port);
            //Update port info.
            mInternalPortEditText.setText(lInternalPort);
            // The value "-1" or "0" means no port is known. Such values are replaced by the
            // default for the current SSL state; for example, an https external port of -1 shows
            // as SYSTEM_PORT_SSL_ON.
            if (lInternalPort.equals("-1")||lInternalPort.equals("0"))
            {
                if(isChecked) {
                     mInternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mInternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                }
            } else
            {
                mInternalPortEditText.setText(lInternalPort);
            }
            if (lExternalPort.equals("-1")||lExternalPort.equals("0"))
            {
                if(isChecked) {
                    mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                }
            } else
            {
                mExternalPortEditText.setText(lExternalPort);
            }

            // The hint text depends on the SSL state, so all three port fields get it again after
            // every toggle.
            String lHintPortText = QCL_QNAPCommonResource.getHintPortText(EditServer.this, mUseSSLConnect);
            mPortSimple.setHint(lHintPortText);
            mInternalPortEditText.setHint(lHintPortText);
            mExternalPortEditText.setHint(lHintPortText);
        }
    }; 

    /**
     * Auto-port on disables every manual port control, including the port-priority spinner and the
     * "more" toggle; off enables them and puts the caret at the end. In both cases the fields are
     * then refilled through changeInternalExternalPortInfo. The isInit argument is false, so the
     * start snapshot stays as it is, and manual is true when there is no selServer.
     */
    private OnCheckedChangeListener useAutoPortChange = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        {
            if (isChecked)
            {
                mInternalPortEditText.setEnabled(false);
                mExternalPortEditText.setEnabled(false);
                mHostUsePortBySpinner.setEnabled(false);
                mUserInputInternalPortInfo.setEnabled(false);
                mUserInputExternalPortInfo.setEnabled(false);
                mPortSimple.setEnabled(false);

                TextView internal_port_title = (TextView)findViewById(R.id.internal_port_edit_title);
                internal_port_title.setEnabled(false);
                TextView external_port_title = (TextView)findViewById(R.id.external_port_edit_title);
                external_port_title.setEnabled(false);

                TextView use_internal_port_title = (TextView)findViewById(R.id.useinternalport_title);
                use_internal_port_title.setEnabled(false);
                TextView host_pot_python_title = (TextView)findViewById(R.id.host_port_mode_description);
                host_pot_python_title.setEnabled(false);
                TextView title_simple = (TextView)findViewById(R.id.port_simple_title);
                title_simple.setEnabled(false);

                TextView more_setting = (TextView) findViewById(R.id.more_toggle);
                more_setting.setEnabled(false);
                changeInternalExternalPortInfo(false, isChecked,
                        useSSLBox.isChecked(), (selServer == null),
                        mServer);
            }else
            {
                mInternalPortEditText.setEnabled(true);
                mInternalPortEditText.setSelection(mInternalPortEditText.length());
                mExternalPortEditText.setEnabled(true);
                mHostUsePortBySpinner.setEnabled(true);
                mUserInputInternalPortInfo.setEnabled(true);
                mUserInputExternalPortInfo.setEnabled(true);
                mPortSimple.setEnabled(true);
                mPortSimple.setSelection(mPortSimple.length());

                TextView internal_port_title = (TextView)findViewById(R.id.internal_port_edit_title);
                internal_port_title.setEnabled(true);
                TextView external_port_title = (TextView)findViewById(R.id.external_port_edit_title);
                external_port_title.setEnabled(true);

                TextView use_internal_port_title = (TextView)findViewById(R.id.useinternalport_title);
                use_internal_port_title.setEnabled(true);
                TextView host_pot_python_title = (TextView)findViewById(R.id.host_port_mode_description);
                host_pot_python_title.setEnabled(true);
                TextView title_simple = (TextView)findViewById(R.id.port_simple_title);
                title_simple.setEnabled(true);

                TextView more_setting = (TextView) findViewById(R.id.more_toggle);
                more_setting.setEnabled(true);
                changeInternalExternalPortInfo(false, isChecked,
                        useSSLBox.isChecked(), (selServer == null),
                        mServer);
            }
        }
    };
    
    /**
     * loginFinished passes its error code here as msg.what instead of calling setErrorMark
     * directly. This handler is created with the activity, so the icon changes run on that thread.
     */
    public Handler updateErrorIconHandler= new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {
            setErrorMark(msg.what);
        }
    };

    /**
     * Finishes a login on the main thread. With logingFlag set, a session with a non-empty sid
     * counts as success and anything else as failure, and both outcomes finish the activity.
     * Without logingFlag, the message is treated as a cancel: the error context is cancelled and
     * the domain-list thread is interrupted.
     */
    public Handler loginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (logingFlag)
            {
            	if (mSession != null && (!mSession.getSid().equals(""))) {

                    // The server ID is captured up front because the worker thread below reads the
                    // stored server back from mServerController by ID, not from mServer.
                    final String serverID = mSession.getServer().getUniqueID();

                DebugLog.log("[QNAP]---loginHandler mSession sid"+ mSession.getSid());
                    try
                    {
                        if(mVideoStationAPI !=null){
                            VSStationInfo VideoLoginInfo= (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                            mVideoStationAPI.updateLoginResultInfo(VideoLoginInfo);
                            CommonResource.setVideoStationAPI(mVideoStationAPI);
                        }

                        // A server with a device name but no QID may match a cloud device already
                        // known to the QID controller. In that case mServer is replaced by the
                        // merged entry and saved. Failures here are only printed, so the login
                        // still goes ahead.
                        if(mServer.getQid().isEmpty() && !QCL_QNAPCommonResource.getDeviceNameFromServer(mServer).isEmpty()) {

                            QBW_QidController controller = QidControllerManager.getInstance(EditServer.this);

                            if(controller.getCloudDeviceListCount() !=0){
                                mServer = controller.updateSimilarCloudDeviceToServer(mServer);
                                mServerController.updateServer(mServer.getUniqueID(),mServer);
                            }
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Background refresh of domain info. When the stored server has a device name
                    // but no vlink ID, it fetches vlink details and writes the device and vlink
                    // IDs. It then asks the station API for local, DDNS and external addresses. If
                    // the server is not yet confirmed as the same NAS, checkIsSameNAS can return a
                    // warning: with no warning the info is written to the database on yet another
                    // thread, otherwise a confirm dialog is shown.
                    updateDomainListThread = new Thread(new Runnable() {

                        @Override
                        public void run()
                        {
                            try
                            {
                                DebugLog.log("[QNAP]---updateDomainList()");
                                QCL_Server targetServer = mServerController.getServer(serverID);

                                VlinkController1_1 vlinkController = null;
                                if(!QCL_QNAPCommonResource.getDeviceNameFromServer(targetServer).isEmpty() && targetServer.getVlinkId().isEmpty()) {
                                    QBW_VlinkInfoConfiguration config = new QBW_VlinkInfoConfiguration.Builder()
                                            .setServer(targetServer)
                                            .setLoginStatusListener(null)
                                            .setContext(EditServer.this)
                                            .build();

                                    QBW_CloudLinkInfoManager cloudLinkInfoManager = QBW_CloudLinkInfoManager.getInstance();
                                    vlinkController = cloudLinkInfoManager.getVlinkInfo(config, mCommandResultController, true);

                                    if(vlinkController !=null) {
                                        targetServer.setDeviceId(vlinkController.getSearchDeviceId());
                                        targetServer.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                                    }
                                }else {
                                    // When no new vlink lookup was needed, the controller kept by
                                    // the last loginFinished call, if any, is reused.
                                    if(mCommandResultController !=null) {
                                        vlinkController = mCommandResultController.getVlinkController();

                                    }
                                }
                                QCL_DomainIPList  domainList = new QCL_DomainIPList();
                                mVideoStationAPI.getDomainIPList(domainList, mSession, mCommandResultController);
                                DebugLog.log("[QNAP]---updateDomainList() MyCloudNas:" + domainList.getMyCloudNas() );
                                DebugLog.log("[QNAP]---updateDomainList() ExternalIP:" + domainList.getExtIP() );
                                if (domainList.getDdnsList() != null)
                                {
                                    Iterator<String> ddnsListIterator = domainList.getDdnsList().iterator();
                                    while (ddnsListIterator.hasNext())
                                    {
                                        DebugLog.log("[QNAP]---updateDomainList() DDNS:"+ddnsListIterator.next());
                                    }
                                }

                                // An empty warning message means either the same-NAS check was
                                // already confirmed or it found no mismatch. Both cases go
                                // straight to the database update.
                                String warningMessage = "";
                                if (!mSession.getServer().isSameNasConfirmSuccess()) {
                                    warningMessage = QCL_QNAPCommonResource.checkIsSameNAS(EditServer.this, targetServer, domainList);
                                }
                                if (warningMessage.isEmpty()) {
                                    DebugLog.log("[QNAP]---updateDomainList() to DB");
                                    Thread updateServerDomainInfoToDBThread = new Thread(new CommonResource.updateServerDomainInfoToDB(EditServer.this, targetServer,
                                            targetServer,
                                            mSession,
                                            serverID,
                                            domainList,
                                            vlinkController));
                                    updateServerDomainInfoToDBThread.start();
                                } else {
                                    DebugLog.log("[QNAP]---updateDomainList() enter wrong nas.");
                                    String title = EditServer.this.getResources().getString(R.string.warning);
                                    CommonResource.showConfirmDialog(EditServer.this, title,
                                            warningMessage, targetServer,
                                            targetServer,
                                            mSession,
                                            serverID,
                                            domainList,
                                            mCommandResultController);
                                }

                            }
                            catch (Exception ex)
                            {
                                DebugLog.log(ex);
                            }
                        }
                        
                    });
                    updateDomainListThread.start();

                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[QNAP]---[Analysis] Login time: " + (mEndTime - mStartTime)+"ms" );
                    DebugToast.show(EditServer.this, "Login time: " + (mEndTime - mStartTime)+"ms", Toast.LENGTH_LONG );

                    // CLEAR_TOP is set so that an existing instance of the main video activity in
                    // the task is brought forward with the activities above it cleared, rather
                    // than stacked again.
                    Intent intent = new Intent();
                    intent.setClass(EditServer.this, MainVideoActivityWithCommon.class);
                    intent.putExtra("server", mServer);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // When debug toasts are on, the timing toast above already appears, so the
                    // success toast is skipped to avoid two at once.
                    if (!DebugToast.getEnable())
                    {
                        Toast.makeText(EditServer.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                    }

	    	   	} else
	       	{
                // On failure the half-made session is dropped from the session manager before the
                // error is reported.
                if (mSession != null) {
                    QBW_SessionManager.getSingletonObject().removeSession(mSession);
                }
	       		mEndTime = System.currentTimeMillis();
	    	   	DebugLog.log("[QNAP]---[Analysis] Login failed time: " + (mEndTime - mStartTime)+"ms" );
	    	   	DebugToast.show(EditServer.this, "Login time failed: " + (mEndTime - mStartTime)+"ms", Toast.LENGTH_LONG );
            
	        	// Error codes from the login handler map to toasts: 1 no network, 3 wrong user
	        	// name or password, 11 a firmware-version message formatted with "4.3.0", and 2 or
	        	// any other code connection failed.
	        	switch(mNasLoginHandler.getErrorCode())
	        	{
		        	case 1:
                        DebugLog.log("[QNAP]---Can't access network" );
		        		Toast.makeText(EditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		        		break;
		        	
		        	case 2:
		        	//unknown error
                        DebugLog.log("[QNAP]---Can't connect to server" );
		        		Toast.makeText(EditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
		        		break;
		        	
		        	case 3:
		        	//username and password not matched
                        DebugLog.log("[QNAP]---Wrong username or password" );
                        Toast.makeText(EditServer.this, R.string.wrongUsernameorPassword, Toast.LENGTH_LONG).show();
                        break;

                    case 11:
                        DebugLog.log("[QNAP]---FW support version error" );
                        String errorStr = EditServer.this.getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.3.0");
                        Toast.makeText(EditServer.this, errorStr, Toast.LENGTH_LONG).show();
                        break;

                    default:
                    DebugLog.log("[QNAP]---Can't connect to server");
                    Toast.makeText(EditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                    break;
	        	}
	        }

            // Success and failure both return RESULT_OK and close the screen. The user sees the
            // outcome through the toast or the started main activity.
            setResult(RESULT_OK);
            finish();
            }
            else
            {

                logingFlag = false;

                if (mErrorHandlingContext != null)
                {
                    mErrorHandlingContext.cancel();
                }
                if (updateDomainListThread != null)
                {
                    updateDomainListThread.interrupt();
                }
            }

            // The dialog is dismissed and the flag reset on every path, so a later message with
            // the flag still clear is treated as a cancellation.
            if(loginDialog!=null)
            {
                if(loginDialog.isShowing())
                    loginDialog.dismiss();
            }
            logingFlag = false;
        }
    };
 
    /**
     * Posted by the "Remove" choice of the transfer-task menu after tasks and certificate are
     * removed. It hides the progress dialog, then saves and closes.
     */
    private Handler updateServerAndFinishHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            CommonResource.showCustomProgressDialog(EditServer.this, false, null);
            updateServerAndCloseActivity();
        }
    };  
    
    /**
     * Posted by the delete worker thread once the server row is gone. It reports the deletion and
     * finishes with RESULT_OK on the main thread.
     */
    private Handler updateServerListHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Toast.makeText(EditServer.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Builds the launch intent. initMainFrameControl reads the "addServer" and "errorCode" extras;
     * errorStatus should be one of the ERROR_* codes.
     */
    public static Intent createIntent(Context packageContext, QCL_Server server, boolean bAction, int errorStatus) {
        Intent intent = new Intent();
        intent.setClass(packageContext, EditServer.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", bAction);
        intent.putExtra("errorCode", errorStatus);

        return intent;
    }

    /**
     * Taps on a whole settings row toggle that row's switch. The shared safe_connection row
     * toggles the SSL switch when it is shown and otherwise the guest switch.
     */
    private View.OnClickListener toggleCheckBoxItemEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.AutoPort:
                    if(mUseAutoPortBox == null) {
                        break;
                    }
                    mUseAutoPortBox.setChecked(!mUseAutoPortBox.isChecked());
                    break;

                case R.id.remember_password:
                    if (rememberPasswordBox == null) {
                        break;
                    }
                    rememberPasswordBox.setChecked(!rememberPasswordBox.isChecked());
                    break;

                case R.id.safe_connection:
                    if (useSSLBox != null && useSSLBox.isShown()) {
                        useSSLBox.setChecked(!useSSLBox.isChecked());
                    } else if (mCheckBoxGuestLogin != null && mCheckBoxGuestLogin.isShown()) {
                        mCheckBoxGuestLogin.setChecked(!mCheckBoxGuestLogin.isChecked());
                    }
                    break;

                case R.id.LoginImmediately:
                    if(checkBoxLoginImmediately == null) {
                        break;
                    }
                    checkBoxLoginImmediately.setChecked(!checkBoxLoginImmediately.isChecked());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the screen. It finds and wires the widgets, decides between add mode and edit mode
     * from the intent, and fills fields from selServer. It normalises the port fields and
     * snapshots them, then attaches the text watchers. The listeners are attached before the
     * stored switch states are applied, so applying those states runs the same port logic as a
     * user toggle.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {

        // Records in the app preferences that setup has run at least once; commit writes it
        // synchronously.
        SharedPreferences sp = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
		sp.edit().putInt("second_launch", 1).commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mServerController = ServerControlManager.getInstance(this);

        serverNameEditText = (EditText) findViewById(R.id.server_name_edit);
        mServerNameEditTitle = (TextView) findViewById(R.id.server_name_title);
        serverHostEditText = (EditText) findViewById(R.id.server_host_edit);
        mServerHostEditTitle = (TextView) findViewById(R.id.server_host_title);

        mNicknameLinearLayout = (LinearLayout) findViewById(R.id.layout_server_name_edit);

        mUserNameEditTitle = (TextView) findViewById(R.id.textView_UserNameElementTitle);
        mUserPasswordEditTitle = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);

        userNameEditText = (EditText) findViewById(R.id.user_name_edit);
        userPasswordEditText = (EditText) findViewById(R.id.user_password_edit);
        rememberPasswordBox = (Switch) findViewById(R.id.remember_password_checkbox);
        View temp_view = (View) findViewById(R.id.remember_password);
        if (temp_view != null) {
            temp_view.setOnClickListener(toggleCheckBoxItemEvent);
        }
        webdavPort = (EditText) findViewById(R.id.webdav_port_edit);
        linearLayoutWebDav = (LinearLayout) findViewById(R.id.linearLayout_WebDavPort);

        useSSLBox = (Switch) findViewById(R.id.safe_connection_checkbox);
        // portChange is attached here, before setChecked is called further down. Loading a saved
        // server with SSL on therefore fires portChange and sets the ports for SSL.
        useSSLBox.setOnCheckedChangeListener(portChange);
        temp_view = (View) findViewById(R.id.safe_connection);
        if (temp_view != null) {
            temp_view.setOnClickListener(toggleCheckBoxItemEvent);
        }
        domainLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_domain);
        serverLocalEditText = (TextView) findViewById(R.id.localEdit);
        serverDDNSEditText = (TextView) findViewById(R.id.ddnsEdit);
        serverExternalEditText = (TextView) findViewById(R.id.externalEdit);

        serverLocalEditText.setSelected(true);
        serverDDNSEditText.setSelected(true);
        serverExternalEditText.setSelected(true);

        mAutoportLinearLayout = (LinearLayout) findViewById(R.id.layout_AutoPort);
        mUseAutoPortBox = (Switch) findViewById(R.id.autoport_checkbox);
        mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);
        temp_view = (View) findViewById(R.id.AutoPort);
        if (temp_view != null) {
            temp_view.setOnClickListener(toggleCheckBoxItemEvent);
        }

        mInternalPortEditText = (EditText) findViewById(R.id.internal_port_edit);
        mExternalPortEditText = (EditText) findViewById(R.id.external_port_edit);

        mGotoAdvancedFrame = (FrameLayout) findViewById(R.id.gotoAdvancedSettings);

        mEditNasWidget = (ScrollView)findViewById(R.id.editserver_widget);

        mUserInputInternalPortInfo = (TextView) findViewById(R.id.internal_port_edit_description);
        mUserInputExternalPortInfo = (TextView) findViewById(R.id.external_port_edit_description);
        
        mHostUsePortBySpinner = (Spinner) findViewById(R.id.host_port_mode_order);

        mUseAutoPortText = (TextView) findViewById(R.id.textView_AutoPort);

        mHostTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_host_title_allarea);
        mUsernameTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_username_title_allarea);
        mUserpdTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_userpassword_title_allarea);

        mTextViewSSL = (TextView) findViewById(R.id.textView_SSL);
        mTextViewGuestLogin = (TextView) findViewById(R.id.textView_Guest);

        mAutoPortSimpleArea = (LinearLayout) findViewById(R.id.port_simple_display);
        mAutoPortAdvanceArea = (LinearLayout) findViewById(R.id.advance_area);

        checkBoxLoginImmediately = (Switch) findViewById(R.id.checkBox_LoginImmediately);
        temp_view = (View) findViewById(R.id.LoginImmediately);
        if (temp_view != null) {
            temp_view.setOnClickListener(toggleCheckBoxItemEvent);
        }
        mHostSelectPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.host_select_port_all);
        // The port-priority row starts hidden.
        mHostSelectPortAllAreaLinearLayout.setVisibility(View.GONE);

        mCheckBoxGuestLogin = (Switch) findViewById(R.id.checkBox_GuestLogin);

        mPortSimple = (EditText) findViewById(R.id.port_simple);

        // The defaults before any server data: the SSL-off port in the simple field and hints for
        // SSL off, since mUseSSLConnect starts false.
        mPortSimple.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
        String lHintPortText = QCL_QNAPCommonResource.getHintPortText(this, mUseSSLConnect);
        mPortSimple.setHint(lHintPortText);
        mInternalPortEditText.setHint(lHintPortText);
        mExternalPortEditText.setHint(lHintPortText);

        mShowPasswordDetail = (TextView) findViewById(R.id.showpassword_toggle);
        // Flips between visible and masked password input, based on the label currently shown. The
        // caret moves to the end because changing the input type can reset the selection.
        mShowPasswordDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mShowPasswordDetail.getText().equals(getString(R.string.show))) {
                    userPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPasswordDetail.setText(R.string.hide);
                }else {
                    userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordDetail.setText(R.string.show);
                }
                userPasswordEditText.setSelection(userPasswordEditText.length());
            }

        });

        mMoreDetail = (TextView) findViewById(R.id.more_toggle);

        // The "more" toggle opens the advanced area. Both advanced fields are seeded with the
        // simple port so the displayed port does not change when the view switches.
        mMoreDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mInternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mExternalPortEditText.setText(String.valueOf(mPortSimple.getText()));

                mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
                mAutoPortSimpleArea.setVisibility(View.GONE);

            }

        });

        currentContext = EditServer.this;

        Button deleteButton = (Button)findViewById(R.id.button_DeleteServer);
        deleteButton.setOnTouchListener(buttonOnTouch);
        deleteButton.setOnClickListener(deleteEvent);
        deleteButton.setLongClickable(false);
        
        mBtnGotoAdvanceSetting = (Button) findViewById(R.id.button_goto_advanced);
        mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
        mBtnGotoAdvanceSetting.setLongClickable(false);

        mBtnGotoSimpleSetting = (Button) findViewById(R.id.button_goto_simple);
        mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
        mBtnGotoSimpleSetting.setLongClickable(false);

        // The WebDAV port starts at "80", and its row is hidden when SystemConfig.WEBDAV_TURNON is
        // 0.
        webdavPort.setText("80");

        if (SystemConfig.WEBDAV_TURNON == 0)
        {
            linearLayoutWebDav.setVisibility(View.GONE);
        }

        rememberPasswordBox.setChecked(true);

        int errorCode = ERROR_NONE;
        Intent initIntent = getIntent();
        boolean bAddServer = false;

        // A missing "addServer" extra, or a missing intent, counts as add mode.
        if (initIntent != null) {
            bAddServer = initIntent.getBooleanExtra("addServer", true);
            errorCode = initIntent.getIntExtra("errorCode" , ERROR_NONE);
        }else  {
            bAddServer = true;
        }


        // A selServer opened in add mode came from auto search. This allows its discovered ports
        // to be used in gotoAdvancedSetting and lets the show-password toggle be used.
        if (selServer != null) {
            if (bAddServer) {
                mAddServerFromAutoSearch = true;
            }

            mIsTasServerByAuto = selServer.isTVRemoteByAuto();

            String serverID = selServer.getUniqueID();
            DebugLog.log("[QNAP]---selServer serverID: " + serverID);
            String serverPassword = selServer.getPassword();

            QCL_Server currentServer = new QCL_Server(selServer);
            if ((currentServer.getUsername().length() == 0) && (currentServer.getQid() == null || currentServer.getQid().length() == 0)) {
                currentServer.setUsername("");
			}
            
            serverNameEditText.setText(currentServer.getName());
            serverHostEditText.setText(currentServer.getHost());
            serverHostOrig = currentServer.getHost();

            userNameEditText.setText(currentServer.getUsername());
            if ((getIntent().getAction() != null) && getIntent().getAction().equals(ACTION_EDITSERVER)) {
                checkBoxLoginImmediately.setChecked(false);

            }else {
                checkBoxLoginImmediately.setChecked(true);
            }

            // An empty remember-password flag is treated as "1" before the switch and password
            // field are filled.
            if (currentServer.getDoRememberPassword().isEmpty()) {
                currentServer.setRememberPassword("1");
            }

            boolean doRememberPassword = currentServer.getDoRememberPassword().equals("1");
            rememberPasswordBox.setChecked(doRememberPassword);

            mTextViewSSL.setVisibility(View.VISIBLE);
            mTextViewGuestLogin.setVisibility(View.GONE);
            useSSLBox.setVisibility(View.VISIBLE);
            mCheckBoxGuestLogin.setVisibility(View.GONE);
            // Password source order: selServer's own password if non-empty, else the stored
            // password when remembered, else the working copy's password is cleared.
            if(!serverPassword.equals("")) {
                userPasswordEditText.setText(serverPassword);
            }else {
                if (currentServer.getDoRememberPassword().equals("1")) {
                    userPasswordEditText.setText(currentServer.getPassword());
                }else {
                    currentServer.setPassword("");
                }
            }

			boolean sslChecked = currentServer.getSSL().equals("1");
            // When sslChecked is true, this fires portChange, which fills the port fields from
            // selServer. The widgets it uses were all found above.
            useSSLBox.setChecked(sslChecked);
            DebugLog.log("[QNAP]---QCL_Server for edit: " + serverID);

            // Both copies are taken after the password and remember flag were normalised, so
            // onDone's comparisons are not triggered by those changes alone.
            mServer = new QCL_Server(currentServer);
            mOriginalServer = new QCL_Server(currentServer);

            // For a saved entry the show-password toggle starts disabled, so the stored password
            // cannot be revealed. The password watcher enables it once the user starts typing a
            // new one.
            if (mAddServerFromAutoSearch) {
                mShowPasswordDetail.setEnabled(true);
            }
            else {
                mShowPasswordDetail.setEnabled(false);
            }
        }else {
            // Manual add: the toolbar and domain rows are hidden, and login-immediately is on by
            // default.
            mManualAdd = true;
            rememberPasswordBox.setChecked(true);
            FrameLayout lToolBar = (FrameLayout) findViewById(R.id.ToolBar);
            lToolBar.setVisibility(View.GONE);
            domainLinearLayout.setVisibility(View.GONE);
            checkBoxLoginImmediately.setChecked(true);
            mShowPasswordDetail.setEnabled(true);
        }

        processEditText(userNameEditText);

        // Add mode shows only the basic fields and the "advanced" button. Edit mode shows
        // nickname, auto-port and toolbar, with the domain row only when at least one local IP,
        // DDNS name or external IP is stored.
        if (bAddServer) {
            domainLinearLayout.setVisibility(View.GONE);
            mAutoportLinearLayout.setVisibility(View.GONE);
            mNicknameLinearLayout.setVisibility(View.GONE);
            mGotoAdvancedFrame.setVisibility(View.VISIBLE);
            FrameLayout lToolBar = (FrameLayout) findViewById(R.id.ToolBar);
            lToolBar.setVisibility(View.GONE);
        }else {
            mAutoportLinearLayout.setVisibility(View.VISIBLE);
            mNicknameLinearLayout.setVisibility(View.VISIBLE);
            mGotoAdvancedFrame.setVisibility(View.GONE);
            FrameLayout lToolBar = (FrameLayout) findViewById(R.id.ToolBar);
            lToolBar.setVisibility(View.VISIBLE);

            if(mServer.getLocalIP().size()==0&&mServer.getDdnsList().isEmpty()&&mServer.getExternalIP().isEmpty())
            {
                domainLinearLayout.setVisibility(View.GONE);

            }else
            {
                domainLinearLayout.setVisibility(View.VISIBLE);
            }

        }

        // Joins the local IP values for display. Empty values are skipped, but the ", " separator
        // is still added after every entry except the last.
        String lLocal_IPs = "";
        Iterator<Map.Entry<String,String>> localIPsIterators = mServer.getLocalIP().entrySet().iterator();

        while (localIPsIterators.hasNext())
        {
            Map.Entry<String,String> lLocalIPItem = localIPsIterators.next();
            if(!lLocalIPItem.getValue().isEmpty())
            {
                lLocal_IPs += lLocalIPItem.getValue();
            }
            if(localIPsIterators.hasNext())
            {
                lLocal_IPs += ", ";
            }
        }

        // Each DDNS name gets a leading ", " and the first one is then stripped. For example,
        // names host1 and host2 give ", host1, host2", which becomes "host1, host2".
        String lDDNSAll = "";
        Iterator<String> ddnsIterators = mServer.getDdnsList().iterator();
        while(ddnsIterators.hasNext())
        {
            lDDNSAll += ", "+ddnsIterators.next();

        }
        if (!lDDNSAll.isEmpty()) {
            lDDNSAll = lDDNSAll.replaceFirst(", ", "");
        }

        DebugLog.log("[QNAP]---localips: " + lLocal_IPs);
        serverLocalEditText.setText(lLocal_IPs);
        serverDDNSEditText.setText(lDDNSAll);
        serverExternalEditText.setText(mServer.getExternalIP());

        mAddServer = bAddServer;

        // Applying the stored auto-port state fires useAutoPortChange when it differs from the
        // switch's current state.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());

        DebugLog.log("[QNAP]---EditServer mAddServer:" + mAddServer);

        // A user-input port of "-1" means none was ever entered. Both are seeded from the server's
        // port, which defaults by SSL state when empty, and auto-port is forced on. The port is
        // also stored as the system port for the current SSL state.
        if (mServer.getUserInputInternalPort().equals("-1") || mServer.getUserInputExternalPort().equals("-1"))
        {
            if(mServer.getPort().equals("")){
                if(mServer.getSSL().equals("1")){
                    mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                }else {
                    mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                }
            }
            mServer.setUserInputInternalPort(mServer.getPort());
            mServer.setUserInputExternalPort(mServer.getPort());
            mServer.setUseAutoPort(true);
            mUseAutoPortBox.setChecked(true);

            if (useSSLBox.isChecked())
            {
                mServer.setSystemSSLPort(mServer.getPort());
            }else
            {
                mServer.setSystemPort(mServer.getPort());
            }
        }

        // isInit is true here, so besides filling the fields this call snapshots them into the
        // mPrev fields that portChange and later calls restore from.
        changeInternalExternalPortInfo(true, mUseAutoPortBox.isChecked(),
                useSSLBox.isChecked(), (selServer == null),
                mServer);

        initUserPortPriority();

        //set onClick to area
        setClickArea();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Clearing the host, or editing any host of an auto-found TAS server, detaches the form
        // from selServer. The server's port is reset to the SSL default and all four discovered
        // ports become -1, so later SSL or auto-port changes use defaults. In add mode with the
        // nickname row hidden, the name is also cleared so that getServerEditText falls back to
        // the host.
        serverHostEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable value)
            {
                String curServerHost = value.toString().replaceAll("\\s", "");
                boolean bEmptyHost = curServerHost.isEmpty();
                if ((bEmptyHost) || (true == mIsTasServerByAuto))
                {
                    mAddServerFromAutoSearch = false;
                    mServer.setPort((useSSLBox.isChecked()) ?
                            QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                    mServer.setInternalHttpPort(-1);
                    mServer.setInternalHttpsPort(-1);
                    mServer.setExternalHttpPort(-1);
                    mServer.setExternalHttpsPort(-1);
                    selServer = null;
                }
                mFirstChange = false;
                if (mAddServer) {
                    if (mNicknameLinearLayout.getVisibility() == View.GONE) {
                        mServer.setName("");
                        serverNameEditText.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

        });

        // The auto-port state is applied again after the listeners above were attached and the
        // port fields settled.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());

        mTempPasswrd = String.valueOf(userPasswordEditText.getText());
        userPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userPasswordEditText.setHint(R.string.str_hint_userpassword);
                    mPasswordGetFocus = false;

                } else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                    userPasswordEditText.setHint("");
                    mPasswordGetFocus = true;
                    userPasswordEditText.setSelection(userPasswordEditText.length());
                }
            }
        });
        // Replaces a stored password on its first edit. While the toggle is disabled and the field
        // has focus, onTextChanged records the typed character. afterTextChanged then enables the
        // toggle, clears the focus flag and posts a setText of just that character, so the whole
        // stored password is replaced. The replacement is posted rather than set directly, because
        // setting text inside afterTextChanged would call the watchers again while they are still
        // running.
        userPasswordEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable value)
            {
                String temp = value.toString();
                if(temp!=null&&temp.length()>0){
                    // first edit of a stored password replaces it with the typed character
                    if(mPasswordGetFocus && (!mShowPasswordDetail.isEnabled())) {
                        mShowPasswordDetail.setEnabled(true);
                        mPasswordGetFocus = false;

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                userPasswordEditText.setText(mPasswordTemp);
                                userPasswordEditText.setSelection(userPasswordEditText.length());
                            }

                        }, 1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if (!mShowPasswordDetail.isEnabled() && mPasswordGetFocus) {
                    // Example: with the stored password masked, typing "x" has before=0 and
                    // count=1, so "x" becomes the new password. A backspace (before=1, count=0)
                    // leaves it empty, and pasting over a selection keeps only the first new
                    // character.
                    if (before == 0 && count == 1) {
                        mPasswordTemp = temp.substring(start, start + 1);
                    } else if (before == 1 && count == 0) {
                        mPasswordTemp = "";
                    } else if (before > 0 && count > 0) {
                        mPasswordTemp = temp.substring(start, start + 1);
                    }
                }
            }

        });

        // The simple port field is the source for both advanced fields and mServer's user-input
        // ports. Every change to it, including changes made in code, overwrites all three.
        mPortSimple.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable s)
            {
                String temp = s.toString();
                if(mServer!=null) {
                    mServer.setUserInputInternalPort(temp);
                    mServer.setUserInputExternalPort(temp);
                }

                mInternalPortEditText.setText(temp);
                mExternalPortEditText.setText(temp);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        // These three steps run only after the port fields and listeners are final: choose the
        // simple or advanced port view, focus the first empty field, then show any error passed in
        // the intent.
        updatePortArea();
        setDefaultFocus();
        setErrorMark(errorCode);

        // For a TV-remote server found automatically on a TAS device, host, credentials,
        // remember-password, WebDAV and auto-port rows are all hidden, leaving the remaining
        // switches and Done.
        if(mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()){
            FrameLayout gotoAdvancedSettings = (FrameLayout)findViewById(R.id.gotoAdvancedSettings);
            gotoAdvancedSettings.setVisibility(View.GONE);
            FrameLayout toobar = (FrameLayout)findViewById(R.id.ToolBar);
            toobar.setVisibility(View.GONE);
            LinearLayout domain = (LinearLayout)findViewById(R.id.linearlayout_domain);
            domain.setVisibility(View.GONE);
            LinearLayout serverhost_title = (LinearLayout)findViewById(R.id.server_host_title_allarea);
            serverhost_title.setVisibility(View.GONE);
            LinearLayout server_username_title = (LinearLayout)findViewById(R.id.server_username_title_allarea);
            server_username_title.setVisibility(View.GONE);
            LinearLayout server_user_password = (LinearLayout)findViewById(R.id.server_userpassword_title_allarea);
            server_user_password.setVisibility(View.GONE);
            LinearLayout remember_password = (LinearLayout)findViewById(R.id.remember_password);
            remember_password.setVisibility(View.GONE);
            LinearLayout linearLayout_WebDavPort = (LinearLayout)findViewById(R.id.linearLayout_WebDavPort);
            linearLayout_WebDavPort.setVisibility(View.GONE);
            LinearLayout layout_AutoPort = (LinearLayout)findViewById(R.id.layout_AutoPort);
            layout_AutoPort.setVisibility(View.GONE);
        }



        mInitCompleted = true;

        //For auto paste feature
        mAutoPasteCtrl = QCL_AutoPasteUtil.build(this);

        return true;
    }

    @Override
    protected boolean initControl()
    {
        super.initControl();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.server_setting_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done is ignored while a login from this screen is running, which prevents a second save and
     * login. Home hides the keyboard and cancels.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.server_edit_done:
                {
                    if (false == mLoginNow)
                    {
                        checkBtnDoneStatus();
                    }
                    break;
                }
            case android.R.id.home:
                {
                    hideSoftInput();
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }
            default:
                {
                    return super.onOptionsItemSelected(item);
                }
        }
        return true;
    }

    /**
     * Focus order: an empty nickname if its row is visible, then an empty visible host field,
     * otherwise the user name with the caret at the end.
     */
    private void setDefaultFocus() {
        if ((null != mNicknameLinearLayout) && (mNicknameLinearLayout.getVisibility() == View.VISIBLE))
        {
            if ((null != serverNameEditText) && (0 == String.valueOf(serverNameEditText.getText()).length()))
            {
                serverNameEditText.requestFocus();
                return;
            }
        }
        if ((null != serverHostEditText) && (View.VISIBLE == serverHostEditText.getVisibility()))
        {
            if (0 == String.valueOf(serverHostEditText.getText()).length())
            {
                serverHostEditText.requestFocus();
                return;
            }
        }
        userNameEditText.requestFocus();
        userNameEditText.setSelection(userNameEditText.length());
    }

    /**
     * Shows the single port field only when the internal and external ports match. For example,
     * 8080 and 8080 gives the simple view showing 8080, while 8080 and 80 gives the advanced view.
     */
    private void updatePortArea() {
        if (String.valueOf(mExternalPortEditText.getText()).equals(String.valueOf(mInternalPortEditText.getText())))
        {
            mPortSimple.setText(mInternalPortEditText.getText());
            mAutoPortSimpleArea.setVisibility(View.VISIBLE);
            mAutoPortAdvanceArea.setVisibility(View.GONE);
        } else
        {
            mAutoPortSimpleArea.setVisibility(View.GONE);
            mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts an error icon on the field titles for the given code and moves focus to the first field
     * to fix. For either error, the remember-password switch is reset from mServer.
     */
    private void setErrorMark(int errorStatus) {
        switch (errorStatus)
        {
            case ERROR_USERNAME_PASSWORD:
                {
                    mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
                    mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
                    userNameEditText.requestFocus();
                    userNameEditText.setSelection(userNameEditText.length());
                    if (null != mServer)
                    {
                        boolean isRemember = (mServer.getDoRememberPassword().equals("1")) ? true : false;
                        rememberPasswordBox.setChecked(isRemember);
                    }
                }
                break;
            case ERROR_UNKNOWN:
                mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
                mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
                mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);

                serverHostEditText.requestFocus();
                serverHostEditText.setSelection(serverHostEditText.length());
                if (null != mServer)
                {
                    boolean isRemember = (mServer.getDoRememberPassword().equals("1")) ? true : false;
                    rememberPasswordBox.setChecked(isRemember);
                }
                break;
            case ERROR_NONE:
            default:
                mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }

    /**
     * Taps on a field's title or title area focus that field with the caret at the end. Focus
     * changes hide hints while a field is focused and show them again when it loses focus.
     */
    private void setClickArea() {
        mServerNameEditTitle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                serverNameEditText.setSelection(serverNameEditText.length());
                serverNameEditText.requestFocus();
            }

        });
        mHostTitleAllAreaLinearLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                serverHostEditText.setSelection(serverHostEditText.length());
                serverHostEditText.requestFocus();
            }

        });
        mServerHostEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serverHostEditText.setSelection(serverHostEditText.length());
                serverHostEditText.requestFocus();
            }

        });
        mUserNameEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.length());
                userNameEditText.requestFocus();
            }

        });
        mUsernameTitleAllAreaLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setSelection(userNameEditText.length());
                userNameEditText.requestFocus();
            }

        });
        mUserPasswordEditTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.length());
                userPasswordEditText.requestFocus();
            }

        });
        mUserpdTitleAllAreaLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userPasswordEditText.setSelection(userPasswordEditText.length());
                userPasswordEditText.requestFocus();
            }

        });
        mPortSimple.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPortSimple.setSelection(mPortSimple.length());
                mPortSimple.requestFocus();
            }

        });
        mInternalPortEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInternalPortEditText.setSelection(mInternalPortEditText.length());
                mInternalPortEditText.requestFocus();
            }

        });
        mExternalPortEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExternalPortEditText.setSelection(mExternalPortEditText.length());
                mExternalPortEditText.requestFocus();
            }

        });
        serverHostEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    serverHostEditText.setHint(R.string.str_hint_hostip);
                } else {
                    serverHostEditText.setHint("");
                    serverHostEditText.setSelection(serverHostEditText.length());
                }
            }
        });

        serverNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    serverNameEditText.setHint(R.string.str_hint_servername);
                } else {
                    serverNameEditText.setHint("");
                }
            }
        });

        userNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userNameEditText.setHint(R.string.str_hint_user_name);
                } else {
                    userNameEditText.setHint("");
                }
            }
        });

        mExternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mInternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
        mPortSimple.setOnFocusChangeListener(mPortFocusChangeListener);
    }

    /**
     * Handles the two activities started for a result. For QID login, result 10 reloads mServer
     * from the store and logs in again, while result 11 and a cancel only re-enable Done. For the
     * folder setting page, success refreshes the folder flags and continues the pending login
     * through loginHandler, and anything else drops the session.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        DebugLog.log("[QNAP]---EditServer onActivityResult() requestCode:" + requestCode);
        DebugLog.log("[QNAP]---EditServer onActivityResult() resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_QID_LOGIN) {
            if (resultCode == RESULT_OK) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Activity.RESULT_OK");
            }else if (resultCode == 10) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Target match");
                mServer = mServerController.getServer(mServer.getUniqueID());
                serverlogin();
            } else if (resultCode == 11) {
                DebugLog.log("[QNAP]---EditServer onActivityResult() Target not match");
                mLoginNow = false;
            }else if (resultCode == RESULT_CANCELED) {

                DebugLog.log("[QNAP]---EditServer onActivityResult() Activity.RESULT_CANCELED");
                mLoginNow = false;

            }
        }else if (requestCode == QBU_ListFolderFragment.REQUEST_SET_MMC_FOLDER) {
                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        // The Qsync and user-home flags are read from the session's station info
                        // and saved on mServer. A failure there is only printed, so loginHandler
                        // still runs.
                        VideoStation VS = (VideoStation)mSession.getExtraInfo("VideoStation");
                        try
                        {
                            boolean EnQSync = ((VS.getStationInformation().getQsync().equalsIgnoreCase("TRUE"))?true:false);
                            boolean EnUserHome = ((VS.getStationInformation().getUserHome().equalsIgnoreCase("TRUE"))?true:false);

                            if(null != mServer)
                            {
                                mServer.setQsyncFolderEnable(EnQSync);
                                mServer.setUserHome(EnUserHome);
                                if(null != mServerController)
                                    mServerController.updateServer(mServer.getUniqueID(), mServer);
                            }
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        loginHandler.sendEmptyMessage(0);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    if (mSession != null) {
                        QBW_SessionManager.getSingletonObject().removeSession(mSession);
                    }
                }
        }
    }

    /**
     * While a two-step verification dialog is up, a clipboard that changed while the app was in
     * the background is passed to the login handler as the security code.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (true == isShowDlg)
        {
            mAutoPasteCtrl.activityOnResume();
            if (true == mAutoPasteCtrl.isClipboardChanged())
            {
                mNasLoginHandler.setSecurtiyCode(mAutoPasteCtrl.getClipboardText().toString());
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (true == isShowDlg)
        {
            mAutoPasteCtrl.activityOnPause();
        }
    }

    protected void processEditText(EditText editText)
    {
        editText.requestFocus();
    }
    /**
     * Pending messages are dropped so that these handlers do not finish or update an activity that
     * is already destroyed.
     */
    @Override
    protected void onDestroy() {
        if(loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }

        if(updateServerAndFinishHandler != null){
            updateServerAndFinishHandler.removeCallbacksAndMessages(null);
        }

        if(updateServerListHandler !=null) {
            updateServerListHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Shows a modal message whose only button dismisses it. The focusView argument is not used.
     */
    private void  alarm(String msg, View focusView)
    {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Validates the form into the shared fields. On success it sets mLoginNow, posts to handDone
     * and returns mServer; on failure it shows all collected messages in one dialog and returns
     * null. The only caller ignores the return value, so the visible effect is the post or the
     * dialog.
     */
    private QCL_Server getServerEditText()
    {
        DebugLog.log("[QNAP]---EditServer getServerEditText()" );
        checkFlag = true;
        String errorMsg = "";

        // (1) check host
        if (null != serverHostEditText && (0 < String.valueOf(serverHostEditText.getText()).length())) {
            // All whitespace is removed from the host, so "nas .lan" becomes "nas.lan".
            serverHost = String.valueOf(serverHostEditText.getText()).replaceAll("\\s", "");
            DebugLog.log("[QNAP]---serverHost: " + serverHost);
        }else {
            errorMsg += getString(R.string.noServerHost)+"\n";
            DebugLog.log("[QNAP]---No serverHost");
            checkFlag = false;
        }

        // (2) check server name
        if (null != serverNameEditText && (0 < String.valueOf(serverNameEditText.getText()).length()))
        {
            serverName = String.valueOf(serverNameEditText.getText());
            DebugLog.log("[QNAP]---serverName: " + serverName);
        }else {
            serverName = serverHost;
            DebugLog.log("[QNAP]---No server name,set with serverHost name");
        }

        // (3) check user name
        if (null != userNameEditText && (userNameEditText.getText().toString().length() > 0)) {
            userName = String.valueOf(userNameEditText.getText());
        }else {
            errorMsg += getString(R.string.noUsername)+"\n";
            DebugLog.log("[QNAP]---No userName");
            checkFlag = false;
        }

        // (4) check rememberpassword
        if (null != rememberPasswordBox) {
            if (rememberPasswordBox.isChecked()) {
                rememberPassword = "1";
            }else{
                rememberPassword = "0";
            }
        }

        // (5) check user password
        if(userPasswordEditText != null)
        {
            // An empty password is accepted here as "". Whether it is asked for later depends on
            // the remember-password setting in onDone.
            if(userPasswordEditText.getText().length()>0)
            {
                userPassword = String.valueOf(userPasswordEditText.getText());
            }else
            {
                userPassword = "";
            }
        }else
        {
            errorMsg += getString(R.string.noPassword)+"\n";
            DebugLog.log("[QNAP]---No userPassword");
            checkFlag = false;
        }

        // (6) check login with SSL
        if(useSSLBox!=null)
        {
            if (useSSLBox.isChecked())
            {
                useSSL = requestON;
            }else
            {
                useSSL = requestOFF;
            }
        }

        // (7) check auto port checkbox
        if(mUseAutoPortBox!=null)
        {
            mUseAutoPort = mUseAutoPortBox.isChecked();
        }else {
            mUseAutoPort = false;
        }

        // (8) check Port, Internal port and External port
        if (null != mUseAutoPortBox) {
            if (mUseAutoPort) {
                if (useSSL == requestON)
                {
                    port = (mPortSimple.getText().equals("")) ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON :
                        String.valueOf(mPortSimple.getText());
                } else {
                    port = (mPortSimple.getText().equals("")) ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF :
                        String.valueOf(mPortSimple.getText());
                }
            } else {
                // With manual ports in the advanced view, both fields must be non-empty, and the
                // priority mode chooses which one becomes the login port. Example: mode 1 with
                // internal 8080 and external 9000 gives port "9000".
                if (mAutoPortAdvanceArea.getVisibility() == View.VISIBLE) {
                    if((null != mInternalPortEditText) && (mInternalPortEditText.getText().toString().length() > 0))
                    {
                        if (mUserUseInputPortMode == 0 || mUserUseInputPortMode ==2)
                        {
                            port = String.valueOf(mInternalPortEditText.getText());
                        }
                    } else
                    {
                        errorMsg += getString(R.string.nolanport)+"\n";
                        checkFlag = false;
                    }
                    if((null != mExternalPortEditText) && mExternalPortEditText.getText().toString().length() > 0)
                    {
                        if (mUserUseInputPortMode == 1 || mUserUseInputPortMode ==3)
                        {
                            port = String.valueOf(mExternalPortEditText.getText());
                        }
                    } else
                    {
                        errorMsg += getString(R.string.nointernetport)+"\n";
                        checkFlag = false;
                    }
                } else {
                    if (null != mPortSimple && (mPortSimple.getText().toString().length() > 0))
                    {
                        port = String.valueOf(mPortSimple.getText());
                    } else {
                        errorMsg += getString(R.string.nolanport)+"\n";
                        checkFlag = false;
                    }
                }
            }
        }

        // (9) get internal port
        if (null != mInternalPortEditText) {
            mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
        }
        
        // (10) get external port
        if (null != mExternalPortEditText) {
            mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
        }

        // (11) check WebDav port
        if (null != webdavPort && (webdavPort.getText().toString().length() > 0)) {
            webDavport = String.valueOf(webdavPort.getText());
        }else if (SystemConfig.WEBDAV_TURNON == 1) {
            errorMsg += "No WebDav port\n";
            DebugLog.log("[QNAP]---No WebDav Port");
            checkFlag = false;
        }else {
            webDavport = "80";
        }

        // (12) check server host
        if(String.valueOf(serverHostEditText.getText()).equals(serverHostOrig))
        {
            oldServerHost = true;
        }else
        {
            oldServerHost = false;
        }

        {
            // (13) check local IP
            if ((null != serverLocalEditText && (serverLocalEditText.getText().toString().length() > 0)))
            {
                // Domain info is copied from the original server only when the host is unchanged.
                // With a new host the lists are cleared, so no stale addresses are saved.
                local_ips.clear();
                if(oldServerHost)
                {
                    HashMap<String, String> originalLocalIPs = mOriginalServer.getLocalIP();
                    if (originalLocalIPs != null)
                    {
                        local_ips.putAll(originalLocalIPs);
                    }
                }
            }

            // (14) check DDNS
            if ((null != serverDDNSEditText && (serverDDNSEditText.getText().toString().length() > 0)))
            {
                ddnsList.clear();
                if (oldServerHost && (mOriginalServer.getDdnsList()!=null))
                {
                    ddnsList.addAll(mOriginalServer.getDdnsList());
                }
            }

            // (15) check external IP
            if (null != serverExternalEditText && serverExternalEditText.getText().toString().length() > 0) {
                if(oldServerHost)
                {
                    external_ip = String.valueOf(serverExternalEditText.getText());
                }
            }
        }

        DebugLog.log("[QNAP]---EditServer getServerEditText() checkFlag:"+checkFlag );
        if(checkFlag) {
            if(oldServerHost) {
                loginRefresh = "";
            }else {
                loginRefresh = "1";
            }

            mLoginNow = true;
            handDone.sendEmptyMessage(0);

            return mServer;
        } else {
            alarm(errorMsg,getCurrentFocus());
            return null;
        }
    }

    /**
     * Runs on handDone's thread after validation. It writes the form into mServer, clears the
     * token or QID data that a host or credential change makes stale, and inserts or updates the
     * entry in add mode. It then either logs in, asks for a password, routes to ServerLogin when
     * there is no network, or saves and closes. In edit mode the entry is saved by
     * updateServerAndCloseActivity, not here.
     */
    private void onDone()
    {
    	QCL_ServerListDatabaseManager db =  new QCL_ServerListDatabaseManager(this);
    	int result = 0;
    	try
        {
    		// Marks cloud access as permitted for this entry. Errors are only printed and the
    		// result is only logged.
    		result = db.setCloudAccessPermission(mServer.getUniqueID(),true);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    	
    	DebugLog.log("210913 - Update value CloudAccessPermission, result:"+result );
        DebugLog.log("[QNAP]---EditServer onDone()");
        mShowPasswordDetail.setText(R.string.show);
        userPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A changed host resets the discovered data: ports become -1 and the connection lists and
        // identifiers are empty. With the same host, the existing values from mServer are kept.
        if (!serverHost.equals(mServer.getHost()))
        {
            mServer.setServerInfo(serverName,
                    serverHost,
                    userName,
                    userPassword,
                    rememberPassword,
                    port,
                    useSSL,
                    local_ips,
                    "",
                    ddnsList,
                    external_ip,
                    loginRefresh,
                    false,
                    "",
                    "",
                    "",
                    "",
                    -1,
                    -1,
                    -1,
                    -1,
                    "",
                    "",
                    new HashMap<String, String>(),
                    new ArrayList<String>(),
                    -1);
            domainLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            mServer.setServerInfo(serverName,
                    serverHost,
                    userName,
                    userPassword,
                    rememberPassword,
                    port,
                    useSSL,
                    local_ips,
                    "",
                    ddnsList,
                    external_ip,
                    loginRefresh,
                    mServer.isEnableAutoUpload(),
                    mServer.getPhotoAutoUploadPath(),
                    mServer.getNASUid(),
                    mServer.getFWversion(),
                    mServer.getMAC0(),
                    mServer.getInternalHttpPort(),
                    mServer.getInternalHttpsPort(),
                    mServer.getExternalHttpPort(),
                    mServer.getExternalHttpsPort(),
                    mServer.getLastConnectAddr(),
                    mServer.getLastConnectPort(),
                    mServer.getAlreadytryList(),
                    mServer.getConnectList(),
                    mServer.getLastConnectType());
        }

        mServer.setUseAutoPort(mUseAutoPort);
        mServer.setUserInputInternalPort(mUserInputInternalPort);
        mServer.setUserInputExternalPort(mUserInputExternalPort);
        mServer.setHostUseInputPortMode(mUserUseInputPortMode);
        boolean needRemoveSession = false;
        // A new host, user name or password, or remember-password off, invalidates the saved token
        // and any open sessions of the original entry.
        if (!mServer.getHost().equals(mOriginalServer.getHost()) || !mServer.getUsername().equals(mOriginalServer.getUsername())
                || !mServer.getPassword().equals(mOriginalServer.getPassword()) ||  mServer.getDoRememberPassword().equals("0"))
        {
            mServer.setQtoken("");
            needRemoveSession = true;

        }
        // A new host also drops the last-connection data and QID info, since they belong to the
        // previous device.
        if (!mServer.getHost().equals(mOriginalServer.getHost()))
        {
            mServer.resetLastConnectionInfo();
            QCL_Server cleanQidInfoServer = QCL_QNAPCommonResource.cleanSever(mServer, this);
            mServer = cleanQidInfoServer;
            mServer.resetQIDInfo();

        }

        if (mAddServer) {
            DebugLog.log("[QNAP]---EditServer onDone() mServer.getUniqueID():" + mServer.getUniqueID());
            if (mManualAdd)
            {
                mServer.setTryDefaultPort(true);
            }

            // An empty unique ID means the entry is not in the store yet. After newServer, the
            // latest ID from the controller is adopted so that later updates and deletes target
            // the new row.
            if (mServer.getUniqueID().equals("")) {
                mServer.updateModifiedTime();
                mServerController.newServer(mServer);
                String uniqueID = ServerControlManager.getInstance(this).getLatestServerUniqueID();
                DebugLog.log("[QNAP]---EditServer onDone() uniqueID:" + uniqueID);
                if((uniqueID !=null)&&(!uniqueID.equals(""))) {
                    DebugLog.log("[QNAP]---EditServer onDone() set uniqueid");
                    mServer.setUniqueID(uniqueID);

                }
            } else {
                DebugLog.log("[QNAP]---EditServer onDone() not null server uniqueID:" + mServer.getUniqueID());
            	 mServerController.updateServer(mServer.getUniqueID(), mServer);
            }
        }

        if(mDoneDialog != null)
        {
            mDoneDialog.dismiss();
        }
        
        setErrorMark(ERROR_NONE);
        // With login-immediately on and the network reachable, old sessions are removed first.
        // Login then starts unless the password is both empty and not remembered, in which case
        // the credentials dialog asks for it.
        if ((null != checkBoxLoginImmediately) && (checkBoxLoginImmediately.isChecked()))
        {
            mServer.updateModifiedTime();
            boolean bNetworkOK = true;
            if (QBW_NetworkUtil.needCheckNetwork(mServer))
            {
                bNetworkOK = QCL_NetworkCheck.networkIsAvailable(EditServer.this);
            }
            if (true == bNetworkOK)
            {
                if (needRemoveSession)
                {
                    QBW_SessionManager.getSingletonObject().removeAllSession(mOriginalServer);
                }
                if(mServer.getDoRememberPassword().equals("0")&& userPassword.isEmpty())
                {
                    logingFlag = false;
                    showDialogIsRememberPasswordOFF();
                }
                else
                {
                    mStartTime = System.currentTimeMillis();
                    logingFlag = true;
                    serverlogin();
                }
            } else
            {
                // With no network, the screen hands over to ServerLogin with auto login off. An
                // entry without a remembered password gets its credentials passed as extras so
                // they are not lost.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(EditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(EditServer.this, ServerLogin.class);
                        intent.putExtra("server", mServer);
                        ServerLogin.useAutoLogin = false;
                        if (mServer.getDoRememberPassword().equals("0")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("serverID", mServer.getUniqueID());
                            bundle.putString("userName", mServer.getUsername());
                            bundle.putString("password", mServer.getPassword());
                            intent.putExtras(bundle);
                        }
                        EditServer.this.startActivity(intent);
                        EditServer.this.setResult(RESULT_OK);
                        EditServer.this.finish();
                    }
                });
            }
            //Login Server
        } else if (!mServer.equals(mOriginalServer))
        {
            //Edit Server
            if (needRemoveSession)
            {
                QBW_SessionManager.getSingletonObject().removeAllSession(mOriginalServer);
            }
            // When the original entry has transfer tasks, the user chooses to keep or remove them
            // before the change is saved.
            if (CommonResource.hasTransferTasks(mOriginalServer))
            {
                showCustomizedModifyTaskSelectMenu();
            } else {
                updateServerAndCloseActivity();
            }
            
        } else {
            // Reached when nothing changed; the entry is still saved and the screen closes.
            updateServerAndCloseActivity();
        }
    }

    /**
     * Login callbacks from the login handler. Only the forced-SSL, two-step and finish callbacks
     * act; the other notifications are ignored.
     */
    class AuthLoginListener implements QBW_LoginStatusListener{

        public void sendInformation(String msg){

        }

        public void notifyBatteryInfo(String modelName,String batteryInfo){

        }

        public void notifyOnNasLoginStart(QCL_Server server,QCL_IPInfoItem ipInfoItem){

        }

        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem){

        }

        public void notifyConnectionTypeChange(String type){

        }

        /**
         * The server requires SSL, so the entry and the switch are both set to SSL. Checking the
         * switch also fires portChange.
         */
        public void updateServerAsForceSSL(QCL_Server server)
        {
            mServer.setSSL("1");
            if (null != useSSLBox)
            {
                useSSLBox.setChecked(true);
            }
        }

        public void notifyTwoStepVerification(boolean showMsg){
             isShowDlg = showMsg;
        }

        /**
         * Routes the login outcome. Statuses 52 to 54 are failures, 55 saves and closes, 60 and 61
         * open QID login, and any other status counts as success. The controller passed in is kept
         * in mCommandResultController for the domain-list refresh in loginHandler.
         */
        public void loginFinished(int status, QCL_Session session , QBW_CommandResultController errorHandlingContext){
            DebugLog.log("[QNAP]---loginFinished() event:"+status );
            mCommandResultController = errorHandlingContext;
            switch(status) {
                // login failed: 53 marks the host, 54 the account, 52 nothing
                case 52:
                case 53:
                case 54:
                {
                    final String serverID = mServer.getUniqueID();
                    DebugLog.log("[QNAP]---loginFinished() mServerID:" + mServer.getUniqueID());

                    // In add mode a failed login deletes the row just inserted in onDone, on a
                    // background thread, and clears the ID so the next Done inserts it again.
                    if (mAddServer) {
                        new Thread(new Runnable(){
                            @Override
                            public void run(){
                                DebugLog.log("[QNAP]---loginFinished() deleteServer mServerID:" + serverID);
                                mServerController.deleteServer(serverID);
                                DebugLog.log("[QNAP]---loginFinished() deleteServer setid");
                                mServer.setUniqueID("");
                            }
                        }).start();
                    }

                    if (mNasLoginHandler != null)
                    {
                        mNasLoginHandler.cancel();//cancel Thread
                        mNasLoginHandler.disableProgressDialog();//hide progressbar
                    }
                    cancelLogin = true;

                    Message msg = new Message();

                    if(status == 53) {
                        msg.what = 1;
                    } else if(status == 54) {
                        msg.what = 2;
                    } else {
                        msg.what = 0;
                    }

                    // The remember-password flag the session's server ended with is copied to
                    // mServer, so setErrorMark restores the switch to it.
                    if (mServer != null) {
                        mServer.setRememberPassword(session.getServer().getDoRememberPassword());
                    }
                    updateErrorIconHandler.sendMessage(msg);
                    mLoginNow = false;
                    break;
                }
                case 55:
                    updateServerAndCloseActivity();
                    break;
                case 60:
                {
                    Intent qid_intent = new Intent();
                    Bundle mBundleQid = new Bundle();
                    mBundleQid.putParcelable("targetServer",mServer);
                    qid_intent.putExtras(mBundleQid);
                    qid_intent.setClass(EditServer.this, QBW_QidLogin.class);
                    startActivityForResult(qid_intent, REQUEST_CODE_QID_LOGIN);
                    break;
                }
                // Same as status 60, but the QID login screen is pre-filled with the server's QID
                // and the sign-in site that QCL_CloudUtil returns for it.
                case 61:
                {
                    Intent qid_intent2 = new Intent();
                    Bundle  assignedQidBundle = new Bundle();
                    assignedQidBundle.putString("assignedQid",mServer.getQid());
                    assignedQidBundle.putParcelable("targetServer",mServer);
                    String qiDSiteUrl= QCL_CloudUtil.getSigninSiteByQid(EditServer.this,mServer.getQid());
                    assignedQidBundle.putString("qidLoginUrlSite",qiDSiteUrl);
                    qid_intent2.putExtras(assignedQidBundle);
                    qid_intent2.setClass(EditServer.this,QBW_QidLogin.class);
                    startActivityForResult(qid_intent2,REQUEST_CODE_QID_LOGIN);
                    break;
                }
                default:
                {
                    // On success the session becomes the shared selected session. The server is
                    // updated in the store, or inserted when the update fails, and then the
                    // session is pointed at the stored copy with its new ID.
                    mSession = session;
                    mServerID = session.getServer().getUniqueID();
                    DebugLog.log("[QNAP]---loginFinished() success mServerID:" + mServerID);
                    CommonResource.selectedSession = new QCL_Session(session);

                    QBW_ServerController mqbwServerControl =  ServerControlManager.getInstance(EditServer.this);

                    if (!mqbwServerControl.updateServer(session.getServer().getUniqueID(), session.getServer())) {
                        mqbwServerControl.newServer(session.getServer());
                        String uniqueIDstr =  mqbwServerControl.getLatestServerUniqueID();

                        if (!uniqueIDstr.isEmpty()) {
                            QCL_Server updateIDServer = mqbwServerControl.getServer(uniqueIDstr);
                            mSession.setServer(updateIDServer);
                            mServerID = uniqueIDstr;
                        }
                    }

                    // A station with no video shares sends the user to choose a folder first; its
                    // result comes back through onActivityResult. Otherwise loginHandler finishes
                    // the login.
                    if (cancelLogin == false) {
                        VideoStation videoStation = (VideoStation) mSession.getExtraInfo("VideoStation");
                        boolean isEmpty = videoStation.getStationInformation().getVideoShares().isEmpty();

                        if (isEmpty) {
                            mLoginNow = false;
                            gotoMMCSettingPage();
                        }else{
                            loginHandler.sendEmptyMessage(0);
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Tells the user no content source is set and offers the folder setting page. Declining
         * drops the session.
         */
        private void gotoMMCSettingPage() {
            if (mVideoStationAPI != null) {
                VSStationInfo VideoLoginInfo= (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                mVideoStationAPI.updateLoginResultInfo(VideoLoginInfo);
                CommonResource.setVideoStationAPI(mVideoStationAPI);
            }

            String failTo = getResources().getString(R.string.str_fail_to_view_nas_files);
            String content = String.format(failTo, getResources().getString(R.string.app_name));
            QBU_DialogManagerV2.showAlertDialog3(EditServer.this, getResources().getString(R.string.str_no_content_source),
                    content, -1, false, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("server", mSession.getServer());
                            intent.setClass(EditServer.this, ListFolderActivity.class);
                            startActivityForResult(intent, QBU_ListFolderFragment.REQUEST_SET_MMC_FOLDER);
                        }

                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mSession != null)
                            {
                                QBW_SessionManager.getSingletonObject().removeSession(mSession);
                            }
                        }
                    }, null, true, true);
        }
    }

    /**
     * Starts an asynchronous login for mServer and returns at once; the result arrives in
     * AuthLoginListener.loginFinished. It clears stale state first: queued loginHandler messages,
     * the shared station API, session manager configuration, the server's connection lists and any
     * earlier login handler.
     */
    private void serverlogin()
    {
    	DebugLog.log("[QNAP]---serverlogin()" );
    	try
    	{
    		boolean bNetworkOK = true;
    		if (QBW_NetworkUtil.needCheckNetwork(mServer))
    		{
    			bNetworkOK = QCL_NetworkCheck.networkIsAvailable(EditServer.this);
    		}
	        if (false == bNetworkOK)
	        {
	            Toast.makeText(EditServer.this, R.string.str_noNetwork, Toast.LENGTH_LONG).show();
	        	return;
	        }
	        // A queued message from an earlier attempt could otherwise end this new login early.
	        loginHandler.removeMessages(0);
	        
	        cancelLogin = false;
	        
	        logingFlag = true;
            
			CommonResource.setVideoStationAPI(null);
			
	        QBW_LoginStatusListener mAuthLoginListener = new AuthLoginListener();

			QBW_SessionManager sessionManager = QBW_SessionManager.getSingletonObject();
			sessionManager.resetConfiguration();
	        DebugLog.log("[QNAP]---serverlogin() host:" + mServer.getHost());
            mVideoStationAPI = new VideoStationAPI(EditServer.this, mServer);

            DebugLog.log("[QNAP]---serverlogin() mServerID:" + mServer.getUniqueID());
            DebugLog.log("[QNAP]---serverlogin() QID:" + mServer.getQid());

            mServer.cleanAlreadyConnectList();//clean "AlreadytryList" & "connectList"
            mServer.cleanConnectList();

            if(mNasLoginHandler!=null)
    		{
                mNasLoginHandler.cancel();
                mNasLoginHandler = null;
            }
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(EditServer.this).setQBW_AuthenticationAPI(mVideoStationAPI).setSupportRedirect(true).setLaunchBehavior(2).create();
            
        	 QCL_IPInfoItem lIPInfoItem = new QCL_IPInfoItem();
             mNasLoginHandler.NASLoginWithUDP(mAuthLoginListener, mServer, lIPInfoItem);
    	}
    	catch(Exception ex)
    	{
    	    DebugLog.log("[QNAP]---serverlogin() exception");
    	    DebugLog.log(ex);

            // Any exception while starting the login leaves the progress indicator up, so it is
            // hidden on the UI thread.
            runOnUiThread(new Runnable()
    	   	{
    	    	public void run()
    	    	{
    	    		if (mNasLoginHandler != null)
                    {
                           mNasLoginHandler.disableProgressDialog();//for exception
                    }
    	    	}
    	   	});
    	}
    }
    
    /**
     * Called from a worker thread, so finishing runs on the UI thread. When the app has no
     * server-login page yet, one is set up and started first so that something remains after this
     * screen closes.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!Constants.HAS_SERVERLOGIN_PAGE) {
                    DebugLog.log("[QNAP]---first init serverlogin");
                    CommonResource.initServerLogin(EditServer.this);
                    Intent intent = ServerLogin.createIntent(EditServer.this);
                    EditServer.this.startActivity(intent);
                }
                Toast.makeText(EditServer.this, getResources().getString(R.string.editServerSuccess), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Saves mServer off the main thread, then restarts transfers, and closes the screen when done.
     * Each transfer service restarts its unfinished tasks only when stopping its current task for
     * this server returned true.
     */
    private void updateServerAndCloseActivity() {
        DebugLog.log("[QNAP]---updateServerAndCloseActivity() called" );
        CommonResource.showCustomProgressDialog(EditServer.this, true, null);
        new Thread(new Runnable()
        {
            public void run()
            {
                mServerController.updateServer(mServer.getUniqueID(), mServer);

                UploadService uploadService = CommonResource.getUploadService();
                if (uploadService != null && uploadService.stopCurrentRunningTaskAndThread(mServer))
                {
                    uploadService.startAllIncompletedNotStopTasksAndThread();
                }

                DownloadService downloadService = CommonResource.getDownloadService();
                if (downloadService != null && downloadService.stopCurrentRunningTaskAndThread(mServer))
                {
                    downloadService.startAllIncompletedNotStopTasksAndThread();
                }
                CommonResource.showCustomProgressDialog(EditServer.this, false, null);
                closeActivity();
            }
        }).start();
    }

    /**
     * Both branches hide the keyboard; validation then decides whether saving goes ahead.
     */
    private void checkBtnDoneStatus()
    {
        if(mAddServer) {
            hideSoftInput();
        }else {
            hideSoftInput();
        }
        getServerEditText();
    }

    private void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText())
        {
            DebugLog.log("[QNAP]---Software Keyboard was shown");
            imm.hideSoftInputFromWindow(serverHostEditText.getWindowToken(), 0);
        } else
        {
            DebugLog.log("[QNAP]---Software Keyboard was not shown");
        }

    }

    /**
     * Shows a notice about playback with SSL unless the user has ticked "don't show again". The
     * switch writes its state to preferences immediately.
     */
    public void SelectSSLPromptingMsg()
    {
        final SharedPreferences settings = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);

        int dontShowAgain = settings.getInt("ssl_playback_dont_show_again", 0);
        if (dontShowAgain != 0)
            return ;

        View view = View.inflate(this, R.layout.checkbox_framelayout, null);
        Switch	checkbox = (Switch)view.findViewById(R.id.checkbox);
        checkbox.setText(R.string.str_do_not_show_this_message_again);
        checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
            	DebugLog.log("isChecked: " + isChecked);
                SharedPreferences.Editor editor = settings.edit();
                if(isChecked)
                    editor.putInt("ssl_playback_dont_show_again", 1).commit();
                else
                    editor.putInt("ssl_playback_dont_show_again", 0).commit();


            }
        });
        new AlertDialog.Builder(this).setMessage(R.string.not_play_in_ssl_mode).setView(view)
        .setCancelable(true)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).show();
    }

    private void deleteServerConfirm()
    {
        showDeleteServerConfirmAlarm();
    }

    /**
     * Fills the port-priority spinner and selects the server's stored mode. The listener copies
     * the selected position into mUserUseInputPortMode; positions 0 to 3 map to the same values.
     */
    private void initUserPortPriority()
    {
        if (null != mHostUsePortBySpinner)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.add(getString(R.string.lan_port_first));
            adapter.add(getString(R.string.internet_port_first));
            adapter.add(getString(R.string.lan_port_only));
            adapter.add(getString(R.string.internet_port_only));
            mHostUsePortBySpinner.setAdapter(adapter);

            mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());

            mHostUsePortBySpinner.setOnItemSelectedListener(

                    new OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {
                            if (EditServer.this.mHostUsePortBySpinner.getSelectedItemPosition() ==0)
                            {
                                mUserUseInputPortMode = 0;
                            } else if (EditServer.this.mHostUsePortBySpinner.getSelectedItemPosition() ==1)
                            {
                                mUserUseInputPortMode = 1;
                            } else if (EditServer.this.mHostUsePortBySpinner.getSelectedItemPosition() ==2)
                            {
                                mUserUseInputPortMode = 2;
                            } else if (EditServer.this.mHostUsePortBySpinner.getSelectedItemPosition() ==3)
                            {
                                mUserUseInputPortMode = 3;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0)
                        {

                        }
                    });
        }
    }

    /**
     * Opens the advanced layout. An empty nickname is filled with the host. For an auto-searched
     * server with auto-port on, the port fields are seeded from selServer; with SSL on the
     * external field gets the SSL default.
     */
    private void gotoAdvancedSetting()
    {
        mBtnGotoAdvanceSetting.setVisibility(View.GONE);
        mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);
        mEditNasWidget = (ScrollView)findViewById(R.id.editserver_widget);
        if(mEditNasWidget != null)
        {
            mEditNasWidget.smoothScrollTo(0, 0);
        }

        if ((null != serverHostEditText) && (0 < String.valueOf(serverHostEditText.getText()).length()))
        {
            serverHost = String.valueOf(serverHostEditText.getText()).replaceAll("\\s", "");
        }
        if (null != serverNameEditText &&
                (0 < String.valueOf(serverNameEditText.getText()).length()))
        {
            serverName = String.valueOf(serverNameEditText.getText());
        }else {
            serverName = serverHost;
            serverNameEditText.setText(serverName);
        }
        mNicknameLinearLayout.setVisibility(View.VISIBLE);
        if ((selServer != null) && mAddServerFromAutoSearch && (mUseAutoPortBox.isChecked()))
        {
            if (useSSLBox.isChecked())
            {
                mInternalPortEditText.setText(selServer.getSystemSSLPort());
                mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
            }else
            {
                mInternalPortEditText.setText(selServer.getSystemPort());
                mExternalPortEditText.setText(selServer.getUserInputExternalPort());
            }
        }
        mAutoportLinearLayout.setVisibility(View.VISIBLE);
        
        setDefaultFocus();
    }

    /**
     * Returns to the basic layout by hiding the auto-port and nickname rows and scrolling to the
     * top.
     */
    private void gotoSimpleSetting()
    {
        mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
        mBtnGotoSimpleSetting.setVisibility(View.GONE);

        mAutoportLinearLayout.setVisibility(View.GONE);
        mNicknameLinearLayout.setVisibility(View.GONE);
        mEditNasWidget = (ScrollView)findViewById(R.id.editserver_widget);
        if(mEditNasWidget != null)
        {
            mEditNasWidget.smoothScrollTo(0, 0);
        }
        
        setDefaultFocus();
    }
    
    /**
     * Deletes the entry after confirmation. The worker thread works on a copy of mOriginalServer:
     * it removes download and upload tasks if there are any, removes the stored certificate and
     * the server row, then reports back through updateServerListHandler.
     */
    private void showDeleteServerConfirmAlarm()
    {
        new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(mServer.getName())
        .setMessage(getResources().getString(R.string.confrimDelete))
        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                final QCL_Server serverToBeDeleted = new QCL_Server(mOriginalServer);
                
                Thread deleteServerThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        if (CommonResource.hasTransferTasks(serverToBeDeleted))
                        {
                
                            DownloadService downloadService = CommonResource.getDownloadService();
                            if (downloadService != null)
                            {
                                downloadService.removeAllServerTasks(serverToBeDeleted);
                            }
                
                            UploadService uploadService = CommonResource.getUploadService();
                            if (uploadService != null)
                            {
                                uploadService.removeAllServerTasks(serverToBeDeleted);
                            }

                        }
                        CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(), EditServer.this);
                        mServerController.deleteServer(serverToBeDeleted.getUniqueID());

                        updateServerListHandler.sendEmptyMessage(0);
                    }
                });
                
                deleteServerThread.start();

                dialog.dismiss();
            }
        })
        .setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Fills the simple, internal and external port fields. With auto-port on, saved entries use
     * their discovered ports, falling back to the system port when a discovered one is not
     * positive, while manual entries use the SSL defaults. With auto-port off, the start snapshot
     * is restored when the SSL state matches it, otherwise the stored user-input ports are used.
     * When isInit is true, the result is snapshotted for later toggles.
     */
    private void changeInternalExternalPortInfo(boolean isInit, boolean useAutoPort, boolean useSSL, boolean manual, QCL_Server server) {
        String lInternalPort = (useSSL) ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

        String lExternalPort = (useSSL) ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;

        if (useAutoPort)
        {
            if (useSSL)
            {
                if (!manual) {
                    // Example: with SSL on, an internal https port of 0 is not positive, so the
                    // system SSL port is used. If that port is "-1", the field still shows the SSL
                    // default because of the check below.
                    if(server.getInternalHttpsPort() > 0)
                    {
                        lInternalPort = Integer.toString(server.getInternalHttpsPort());
                    } else {
                        lInternalPort = server.getSystemSSLPort();
                    }

                    if(server.getExternalHttpsPort() > 0) {
                        lExternalPort = Integer.toString(server.getExternalHttpsPort());
                    } else {
                        lExternalPort = server.getSystemSSLPort();
                    }
                } else {
                    lInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                    lExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                }
            } else {
                if (!manual) {
                    if(server.getInternalHttpPort() > 0) {
                        lInternalPort = Integer.toString(server.getInternalHttpPort());
                    } else {
                        lInternalPort = server.getSystemPort();
                    }

                    if(server.getExternalHttpPort() > 0) {
                        lExternalPort = Integer.toString(server.getExternalHttpPort());
                    } else {
                        lExternalPort = server.getSystemPort();
                    }
                }else {
                    lInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                    lExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                }
            }
            mPortSimple.setText(lInternalPort);
            if (lInternalPort.equals("-1")||lInternalPort.equals("0"))
            {
                if(useSSL) {
                    mInternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mInternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                }
            } else
            {
                mInternalPortEditText.setText(lInternalPort);
            }

            if (lExternalPort.equals("-1")||lExternalPort.equals("0"))
            {
                if(useSSL) {
                    mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                } else {
                    mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                }
            } else
            {
                mExternalPortEditText.setText(lExternalPort);
            }	
        }else
        {
            if (isInit)
            {
                lInternalPort = server.getUserInputInternalPort();
                lExternalPort = server.getUserInputExternalPort();
            }else
            {
                if (useSSL)
                {
                    if (mPrevIsSSL) {
                        port = mPrevPortSimple;
                        lExternalPort = mPrevExternalPort;
                        lInternalPort = mPrevInternalPort;
                    } else {
                        port = server.getSystemSSLPort();
                        lInternalPort = server.getUserInputInternalPort();
                        lExternalPort = server.getUserInputExternalPort();
                    }
                }else
                {
                    if (mPrevIsSSL) {
                        port = server.getSystemPort();
                        lInternalPort = server.getUserInputInternalPort();
                        lExternalPort = server.getUserInputExternalPort();
                    } else {
                        port = mPrevPortSimple;
                        lExternalPort = mPrevExternalPort;
                        lInternalPort = mPrevInternalPort;
                    }
                }
            }
            // The shared port field also receives the restored value. On the isInit path it keeps
            // whatever it held before, since that path sets only the two field values.
            mPortSimple.setText(port);
            mInternalPortEditText.setText(lInternalPort);
            mExternalPortEditText.setText(lExternalPort);
            mInternalPortEditText.setSelection(mInternalPortEditText.length());
        }

        if (isInit) {
            // remember the initial values to restore when SSL is toggled back
            mPrevIsSSL = useSSLBox.isChecked();
            // Setting the simple field fires its watcher, which writes the internal value into
            // both advanced fields and the server's user-input ports. The snapshot below is read
            // after that copy.
            mPortSimple.setText(mInternalPortEditText.getText());
            mPrevPortSimple = mPortSimple.getText().toString();
            mPrevInternalPort = mInternalPortEditText.getText().toString();
            mPrevExternalPort = mExternalPortEditText.getText().toString();
        }
    }
    
	/**
	 * Asks for user name and password when remember-password is off and no password was entered.
	 * It re-enables Done first, since the login waits for this dialog. Login saves the entered
	 * values into mServer and calls serverlogin; cancel only closes the dialog.
	 */
	private void showDialogIsRememberPasswordOFF() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                mLoginNow = false;
				final Dialog alertDialog = new Dialog(EditServer.this);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(R.layout.dialog_username_or_password);
				alertDialog.setCancelable(false);
				

				final EditText NASusername = (EditText) alertDialog.findViewById(R.id.editText_username);
				final EditText NASuserpassword = (EditText) alertDialog.findViewById(R.id.editText_userpassword);
				final CheckBox NASisRememberPassword = (CheckBox) alertDialog.findViewById(R.id.checkBox_RememberPassword);

                final TextView mShowPassword = (TextView) alertDialog.findViewById(R.id.showpassword_toggle);
                mShowPassword.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mShowPassword.getText().equals(getString(R.string.show))) {
                            NASuserpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mShowPassword.setText(R.string.hide);
                        } else {
                            NASuserpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            mShowPassword.setText(R.string.show);
                        }
                        NASuserpassword.setSelection(NASuserpassword.length());
                    }

                });

				String username = mServer.getUsername();
				boolean isRememberPassword = mServer.getDoRememberPassword()
						.equals("1");
				DebugLog.log("[QNAP]---isRememberPassword = " + isRememberPassword);

				NASusername.setText(username);
				NASisRememberPassword.setChecked(isRememberPassword);
				

				Button enter = (Button) alertDialog.findViewById(R.id.btn_ok);
				Button cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
				enter.setText(getResources().getString(R.string.login));
				
				enter.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						String mustUsername;
						String mustUserpassword;
						boolean mustPasswordIsRemember;
						
						if (NASusername != null && NASusername.length() > 0) {
							mustUsername = NASusername.getText().toString();
						} else {
							mustUsername = "";
						}
						if (NASuserpassword != null && NASuserpassword.length() > 0) {
							mustUserpassword = NASuserpassword.getText().toString();
						} else {
							mustUserpassword = "";
						}
						if (NASisRememberPassword != null) {
							mustPasswordIsRemember = NASisRememberPassword.isChecked();
						} else {
							mustPasswordIsRemember = false;
						}
						mServer.setUsername(mustUsername);
						mServer.setPassword(mustUserpassword);
						mServer.setRememberPassword((mustPasswordIsRemember!=false)?"1":"0");
						QCL_ScreenUtil.hideSoftInput(EditServer.this, NASusername.getWindowToken());
						alertDialog.cancel();
						serverlogin();
					}
				});
				cancel.setOnClickListener(  new OnClickListener()
					{
                        @Override
                        public void onClick(View v)
                        {
                        	QCL_ScreenUtil.hideSoftInput(EditServer.this, NASusername.getWindowToken());
                        	alertDialog.cancel();
                        }
            		});

				alertDialog.show();
			}
		});

	}

    /**
     * Runs only on the main thread. The dialog offers Replace, which saves with the tasks kept,
     * Cancel, which stays on the screen, and Remove. Remove deletes the server's download and
     * upload tasks and its certificate, then saves and closes through
     * updateServerAndFinishHandler.
     */
    private void showCustomizedModifyTaskSelectMenu()
    {
        DebugLog.log("[QNAP]---showCustomizedModifyTaskSelectMenu" );
        if(Looper.myLooper() == Looper.getMainLooper()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditServer.this);
            builder.setTitle(getResources().getString(R.string.app_name));

            if (CommonResource.hasTransferTasks(mOriginalServer))
            {
                builder.setMessage(R.string.str_edit_server_prompt_upload_download_message_title);
            }

            builder.setCancelable(false)
                    .setPositiveButton(R.string.str_replace, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Replace
                            updateServerAndCloseActivity();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.remove, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Remove, need to update UI simultaneously

                            DownloadService downloadService = CommonResource.getDownloadService();
                            if (downloadService != null)
                            {
                                downloadService.removeAllServerTasks(mServer);
                            }

                            UploadService uploadService = CommonResource.getUploadService();
                            if (uploadService != null)
                            {
                                uploadService.removeAllServerTasks(mServer);
                            }
                
                            CertificateHelper.removeCertification(mServer.getUniqueID(), EditServer.this);
                
                            updateServerAndFinishHandler.sendEmptyMessage(0);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.hd_activity_edit_server;
    }
}
