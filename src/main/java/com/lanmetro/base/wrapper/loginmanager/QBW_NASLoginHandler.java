/*
 * Drives one NAS login for a screen, from start to outcome. A caller builds it with Builder, which
 * also configures the shared QBW_SessionManager singleton with this handler's authentication API,
 * redirect flag and inner LoginServerStatusListener. The caller then starts a login with
 * NASLoginWithUDP, NASLoginWithTUTK or showSelectConnectDlg; each stores the screen's listener in
 * mLoginListener and ends in NASLogin. NASLogin shows a progress dialog, acquires a session on a
 * worker thread, and maps the controller's error code either to a direct loginFinished or to a
 * main-thread dialog whose buttons call loginFinished or run NASLogin again. The inner listener
 * passes every callback except sendInformation on to mLoginListener, and shows sendInformation as
 * a toast.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginSingletonInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.securitylogin.QBW_SecurityLoginFragment;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * Newer form of NASLoginHandler: runs one login for a screen. It shows a progress dialog, logs in
 * on a worker thread through QBW_SessionManager, and ends with the listener's loginFinished, after
 * asking the user what to do when the login failed.
 */
public class QBW_NASLoginHandler {

    /**
     * Outcome codes passed as loginFinished's status. The two GOTO_EDIT values ask the screen to
     * open server editing: one after error 3 (user name or password), the other after an unlisted
     * error.
     */
    public final static int LOGIN_SUCCESS = 50;
    public final static int LOGIN_FAIL = 51;
    public final static int LOGIN_CANCEL = 52;
    public final static int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
    public final static int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
    /**
     * Where the login was launched from, set through Builder.setLaunchBehavior. Only
     * FROM_MANUAL_LOGIN changes behaviour here: it makes error 3 end with LOGIN_FAIL instead of
     * the edit dialog.
     */
    public final static int FROM_APP_LOGIN = 1;
    public final static int FROM_EDIT_SERVER = 2;
    public final static int FROM_MANUAL_LOGIN = 3;

    /**
     * Used for every dialog, string and toast. showSecurityLogin casts it to QBU_Toolbar, so a
     * second-step login needs this to be such a screen.
     */
    private Context mContext;
    private QBW_AuthenticationAPI mAuthAPI;
    private int mLaunchFrom;
    /**
     * Controller of the login now running. NASLogin cancels the old one and stores a fresh one
     * here, and cancel, getErrorCode and each dialog read whichever is current when they run.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * One instance, handed to the session manager in the constructor and to every login started
     * here. Because it relays to mLoginListener, replacing mLoginListener redirects all later
     * callbacks.
     */
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    /**
     * Null until a public login entry sets it; while it is null, the relayed callbacks,
     * loginFinished included, are dropped.
     */
    private QBW_LoginStatusListener mLoginListener = null;
    private QCL_Server mSelServer = null;
    /**
     * Session sent with LOGIN_CANCEL from the progress and choice dialogs. It is an empty
     * QCL_Session from NASLogin's start until the worker stores the acquired one.
     */
    private QCL_Session mNewSession = null;
    /**
     * Worker of the latest NASLogin, kept so that a new login can interrupt it.
     */
    private Thread mLoginThread = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Bound to the main looper, because results arrive on worker threads while dialogs, toasts and
     * fragment changes must run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private QBW_NASLoginHandler(Builder builder) {
        mContext = builder.context;
        mAuthAPI = builder.authAPI;
        mLaunchFrom = builder.launchFrom;
        // The session manager is process-wide, so its progress callbacks are configured to go
        // through this handler's relay listener.
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(mContext)
                .setAuthenticationAPI(mAuthAPI)
                .setLoginStatusListener(mNASLoginHandlerListener)
                .setSupportRedirect(builder.supportRedirect)
                .build());
    }

    /**
     * Lets a handler show its dialogs on another screen; anything posted after this call uses the
     * new context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem connectAddr) {
        mLoginListener = listener;
        // The handler's own relay listener is passed on, not the screen's, so the outcome reaches
        // the screen through mLoginListener.
        NASLogin(mNASLoginHandlerListener, server, connectAddr);
    }

    /**
     * forceVerify makes a cached session be checked with the NAS before it is reused.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem connectAddr, boolean forceVerify) {
        mLoginListener = listener;
        // Set on the shared manager before NASLogin, so the acquireSession calls of this login see
        // it.
        QBW_SessionManager.getSingletonObject().setForceSessionVerify(forceVerify);
        NASLogin(mNASLoginHandlerListener, server, connectAddr);
    }

    /**
     * Logs in through the cloud link only.
     */
    public void NASLoginWithTUTK(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem connectAddr) {
        // mSelServer must be set first, because doConnectTUTK.connect reads it. connectAddr is not
        // used: the cloud-link item is fixed inside doConnectTUTK.
        mLoginListener = listener;
        mSelServer = server;
        new doConnectTUTK(mNASLoginHandlerListener).connect();
    }

    /**
     * An empty address lets the session manager try every address the server has. A given address
     * is tried first; when it fails for a reason other than the NAS's own answer, every address is
     * tried.
     */
    public synchronized void NASLogin(final LoginServerStatusListener listener, final QCL_Server server, final QCL_IPInfoItem connectAddr) {
        // A null server returns without a dialog or any loginFinished call.
        if (server == null) {
            return;
        }
        // showProgressDialog always posts, so the dialog appears only after this method has
        // returned, even when it is called on the main thread.
        showProgressDialog(true);
        // Stops a login already running. Its controller is cancelled, so its worker returns at the
        // isCancelled check without reporting, and its thread is interrupted.
        mCommandResultController.cancel();
        if (mLoginThread != null) {
            mLoginThread.interrupt();
        }
        mSelServer = server;
        // Reset so that a cancel during this login reports an empty session, not the previous
        // login's.
        mNewSession = new QCL_Session();
        // A fresh controller for each login. ctx is captured so that this worker keeps using its
        // own controller after a later NASLogin replaces the field.
        mCommandResultController = new QBW_CommandResultController();
        mCommandResultController.setCallByUi(true);
        final QBW_CommandResultController ctx = mCommandResultController;
        mLoginThread = new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                QBW_SessionManager sessionManager = QBW_SessionManager.getSingletonObject();
                QCL_Session session;
                // With no usable address, the manager is given only the server and so can try all
                // of its addresses.
                if (connectAddr == null || connectAddr.getAddress().isEmpty()) {
                    session = sessionManager.acquireSession(server, ctx, true);
                } else {
                    session = sessionManager.acquireSession(server, connectAddr, ctx);
                    // Falls back to all addresses only if the user did not cancel, no SID came
                    // back, and the error is not one that checkLoginError marks as final. For
                    // example, code 3 is final, so wrong credentials are not tried again on every
                    // other address.
                    if (!ctx.isCancelled() && session.getSid().isEmpty() && !QBW_SessionHelper.checkLoginError(ctx.getErrorCode())) {
                        session = sessionManager.acquireSession(server, ctx, true);
                    }
                }
                // Recorded before the cancel check, so a cancelled login also carries its elapsed
                // time.
                ctx.setLoginProcessTime(System.currentTimeMillis() - startTime);
                // A cancelled login reports nothing from here. The progress dialog's cancel
                // listener sends LOGIN_CANCEL itself, and a newer NASLogin reports for its own
                // login.
                if (ctx.isCancelled()) {
                    return;
                }
                mNewSession = session;
                showProgressDialog(false);
                // Success needs both a non-empty SID and an error code other than 13. A SID that
                // comes with code 13 falls through to the switch and, having no case there, ends
                // in the connection-failed dialog.
                if (session.getSid().length() > 0 && ctx.getErrorCode() != 13) {
                    listener.loginFinished(LOGIN_SUCCESS, session, ctx);
                    return;
                }
                // Each failure path hands over this session, now carrying the server, to
                // loginFinished or to a dialog.
                session.setServer(server);
                switch (ctx.getErrorCode()) {
                    // A manual login reports LOGIN_FAIL at once; any other launch asks whether to
                    // edit the server.
                    case 3:
                        if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                            listener.loginFinished(LOGIN_FAIL, session, ctx);
                        } else {
                            showLoginErrorDlg(listener, session, R.string.wrongUsernameorPassword, LOGIN_GOTO_EDIT_USERPASSWORD_ERROR);
                        }
                        break;
                    // These end with LOGIN_FAIL and show no dialog.
                    case 1:
                    case 16:
                        listener.loginFinished(LOGIN_FAIL, session, ctx);
                        break;
                    // Offers to trust the certificate and log in again.
                    case 41:
                        showCertificateDlg(listener, session, connectAddr);
                        break;
                    // 32 offers to enable the station, 33 says the account can't enable it, and 35
                    // or 87 say it is not installed.
                    case 32:
                        showEnableStationDlg(listener, session, connectAddr);
                        break;
                    case 33:
                        showStationAlarm(listener, session, R.string.station_not_enable_user_is_not_admin);
                        break;
                    case 35:
                    case 87:
                        showStationAlarm(listener, session, R.string.station_not_install);
                        break;
                    // Hands over to the second-step screen. No loginFinished is sent from this
                    // thread; the outcome comes later from that screen.
                    case 49:
                    case 135:
                        showSecurityLogin(listener, connectAddr);
                        break;
                    // Any unlisted code, 13 with a SID included, offers server editing with
                    // LOGIN_GOTO_EDIT_UNKNOWN_ERROR.
                    default:
                        showLoginErrorDlg(listener, session, R.string.str_connection_failed, LOGIN_GOTO_EDIT_UNKNOWN_ERROR);
                        break;
                }
            }
        };
        // Returns at once; the caller learns the outcome only through the listener.
        mLoginThread.start();
    }

    /**
     * Asks whether to edit the server; editing ends with editEvent, dismissing with LOGIN_CANCEL.
     */
    private void showLoginErrorDlg(final LoginServerStatusListener listener, final QCL_Session session, final int messageId, final int editEvent) {
        // Captured now, so the buttons report this login's controller even if another login has
        // started before they are pressed.
        final QBW_CommandResultController ctx = mCommandResultController;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the back key can't close it without one of the two outcomes
                // being sent.
                new AlertDialog.Builder(mContext)
                        .setTitle(mSelServer.getName())
                        .setMessage(messageId)
                        .setCancelable(false)
                        .setPositiveButton(R.string.edit, (dialog, which) -> listener.loginFinished(editEvent, session, ctx))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> listener.loginFinished(LOGIN_CANCEL, session, ctx))
                        .show();
            }
        });
    }

    /**
     * The NAS's certificate could not be verified at the address last tried: trusting it logs in
     * again with the certificate accepted; cancel ends with LOGIN_CANCEL.
     */
    private void showCertificateDlg(final LoginServerStatusListener listener, final QCL_Session session, final QCL_IPInfoItem connectAddr) {
        final QBW_CommandResultController ctx = mCommandResultController;
        // Read before posting. An empty address selects the message that names no address.
        final String address = ctx.getLastConnectionIP();
        mHandler.post(() -> new AlertDialog.Builder(mContext)
                .setTitle(mSelServer.getName())
                .setMessage(address.isEmpty() ? mContext.getString(R.string.cannot_confirm_address_is_secure)
                        : mContext.getString(R.string.cannot_confirm_address_is_secure_by_address, address))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // The server is marked as having its certificate accepted, and its
                    // already-tried list is cleared, before the same server and address are logged
                    // in again.
                    mSelServer.setSslCertificatePass(true);
                    mSelServer.cleanAlreadyConnectList();
                    NASLogin(listener, mSelServer, connectAddr);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.loginFinished(LOGIN_CANCEL, session, ctx))
                .show());
    }

    /**
     * The station is off and the account is an admin: confirming turns it on through the auth API
     * and logs in again; cancel drops the session and ends with LOGIN_CANCEL.
     */
    private void showEnableStationDlg(final LoginServerStatusListener listener, final QCL_Session session, final QCL_IPInfoItem connectAddr) {
        final QBW_CommandResultController ctx = mCommandResultController;
        mHandler.post(() -> new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.station_not_enable_user_is_admin, mContext.getString(R.string.video_station)))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialog, which) -> new Thread(() -> {
                    // The button callback runs on the main thread, so enabling runs on its own
                    // thread. Success logs in again from a clean tried list; failure shows a
                    // dismiss-only alarm ending in LOGIN_CANCEL.
                    if (mAuthAPI.enableStation(mSelServer, ctx, mHandler)) {
                        mSelServer.cleanAlreadyConnectList();
                        NASLogin(listener, mSelServer, connectAddr);
                    } else {
                        showStationAlarm(listener, session, R.string.enable_station_or_server_failed);
                    }
                }).start())
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // The session is dropped from the shared manager before the outcome is sent.
                    QBW_SessionManager.getSingletonObject().removeSession(session);
                    listener.loginFinished(LOGIN_CANCEL, session, ctx);
                })
                .show());
    }

    /**
     * The station can't be used with this account (not an admin, not installed, still installing):
     * says so and ends with LOGIN_CANCEL.
     */
    private void showStationAlarm(final LoginServerStatusListener listener, final QCL_Session session, final int messageId) {
        // Captured here, because the dismiss button may be pressed after a new login has replaced
        // the field.
        final QBW_CommandResultController ctx = mCommandResultController;
        mHandler.post(() -> new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(messageId, mContext.getString(R.string.video_station)))
                .setCancelable(false)
                .setPositiveButton(R.string.dismiss, (dialog, which) -> listener.loginFinished(LOGIN_CANCEL, session, ctx))
                .show());
    }

    /**
     * The account needs a second step: the security-login screen takes over on the calling screen
     * (a QBU_Toolbar), with this login's collaborators; it ends the login with LOGIN_SUCCESS.
     * The login screens bring their own content without a container for child screens, so it goes
     * over that content, in the main frame itself. It opens on the security question (160), whose
     * answer the API sends as the second step (loginTwoStepVerification); the app's API answers the
     * typed-code ways (loginWithSecurityLogin) with nothing.
     */
    private void showSecurityLogin(final LoginServerStatusListener listener, final QCL_IPInfoItem connectAddr) {
        // A Bundle carries only the server and the verify type, so the fragment receives these
        // objects through static fields. Each second-step login overwrites the last one's.
        QBW_SecurityLoginSingletonInfo.authenticationAPI = mAuthAPI;
        QBW_SecurityLoginSingletonInfo.commandResultController = mCommandResultController;
        QBW_SecurityLoginSingletonInfo.loginServerStatusListener = listener;
        QBW_SecurityLoginSingletonInfo.securityLoginItem = connectAddr;
        QBW_SecurityLoginSingletonInfo.nasLoginHandler = this;
        // Lets the fragment start NASLogin again with the same listener and address through
        // doConnectAddress.connect.
        QBW_SecurityLoginSingletonInfo.selectConnectType = new doConnectAddress(listener, connectAddr);
        final Bundle args = new Bundle();
        args.putParcelable("server", mSelServer);
        args.putInt(QBW_SecurityLoginFragment.KEY_VERIFY_TYPE, 160);
        // Relayed to the screen before the fragment is posted. The progress dialog has already
        // been dismissed by the worker.
        listener.notifyTwoStepVerification(true);
        // Posted because this method runs on the login worker thread.
        mHandler.post(() -> {
            QBW_SecurityLoginFragment fragment = new QBW_SecurityLoginFragment();
            fragment.setArguments(args);
            ((QBU_Toolbar) mContext).replaceFragmentToMainContainer(R.id.qbu_fragment_main_container, true, fragment, null, true, null, false);
        });
    }

    /**
     * Lets the user pick the address to log in with: automatic, the host, each LAN IP, the
     * external IP, each DDNS name, or the cloud link.
     */
    public void showSelectConnectDlg(QBW_LoginStatusListener listener, final QCL_Server server) {
        // Set before the choices are built, because addAddressChoice reads mSelServer's port and
        // each choice reads mSelServer when it connects.
        mLoginListener = listener;
        mSelServer = server;
        // names and choices stay index-aligned: tapping row 'which' runs choices.get(which), so
        // every add to one list must be matched by an add to the other.
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<doSelectConnectType> choices = new ArrayList<doSelectConnectType>();
        names.add(mContext.getString(R.string.login));
        // The first row passes a null item, which doConnectAddress turns into a new
        // QCL_IPInfoItem, so the login follows NASLogin's empty-address path.
        choices.add(new doConnectAddress(mNASLoginHandlerListener, null));
        // Duplicates are skipped by text. If the external IP equals the host string, only the host
        // row appears, with the host's type value.
        addAddressChoice(names, choices, server.getHost(), 0);
        for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
            addAddressChoice(names, choices, entry.getValue(), 1);
        }
        addAddressChoice(names, choices, server.getExternalIP(), 2);
        for (String ddns : server.getDdnsList()) {
            addAddressChoice(names, choices, ddns, 3);
        }
        // The cloud-link row is always last and always present.
        names.add("myQNAPcloud Link");
        choices.add(new doConnectTUTK(mNASLoginHandlerListener));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(server.getName())
                        .setItems(names.toArray(new String[0]), (dialog, which) -> choices.get(which).connect())
                        .setOnCancelListener(dialog -> mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController))
                        .show();
            }
        });
    }

    private void addAddressChoice(ArrayList<String> names, ArrayList<doSelectConnectType> choices, String address, int connectIPType) {
        // Null, empty and already-listed addresses add no row. The check runs against the display
        // names, which hold the addresses themselves.
        if (address == null || address.isEmpty() || names.contains(address)) {
            return;
        }
        names.add(address);
        // Each row logs in on the server's default port, with the type value passed by the caller.
        choices.add(new doConnectAddress(mNASLoginHandlerListener, new QCL_IPInfoItem(address, mSelServer.getPort(), -1, connectIPType, 1, true, false)));
    }

    /**
     * Every change is posted to the main thread. Showing while a dialog is already up does
     * nothing, so repeated show calls leave a single dialog.
     */
    private void showProgressDialog(final boolean show) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setMessage(mContext.getString(R.string.loading));
                        // Cancelable: cancelling stops the controller, so the worker returns
                        // silently, and sends LOGIN_CANCEL from here instead.
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setOnCancelListener(dialog -> {
                            cancel();
                            mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        });
                        mProgressDialog.show();
                    }
                } else if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    // Cleared so that the next show builds a new dialog.
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * Lets a screen hide the progress dialog, for example after a second-step login ends, without
     * cancelling the login.
     */
    public void disableProgressDialog() {
        showProgressDialog(false);
    }

    /**
     * Cancels only the current controller. It neither interrupts the thread nor reports anything;
     * the worker sees the flag and returns.
     */
    public void cancel() {
        if (!mCommandResultController.isCancelled()) {
            mCommandResultController.cancel();
        }
    }

    /**
     * After NASLogin starts, this is the new login's code, not the previous one's.
     */
    public int getErrorCode() {
        return mCommandResultController.getErrorCode();
    }

    /**
     * Two-step codes are entered on the security-login screen (QBW_SecurityLoginFragment), so a
     * pasted code has no field here and is only logged.
     */
    public void setSecurtiyCode(String securityCode) {
        DebugLog.log("setSecurtiyCode: no security code field is showing");
    }

    /**
     * One way of starting a login. It is used for the rows of the choice dialog and as the
     * security-login screen's retry hook.
     */
    public interface doSelectConnectType {
        void connect();
    }

    /**
     * Reads mSelServer when connect runs, not when it is built, so it logs in to whichever server
     * is selected at that moment.
     */
    private class doConnectAddress implements doSelectConnectType {
        private final LoginServerStatusListener listener;
        private final QCL_IPInfoItem item;

        doConnectAddress(LoginServerStatusListener listener, QCL_IPInfoItem item) {
            this.listener = listener;
            this.item = item;
        }

        @Override
        public void connect() {
            NASLogin(listener, mSelServer, item != null ? item : new QCL_IPInfoItem());
        }
    }

    /**
     * Always logs in through the fixed cloud-link item, whatever address the caller held.
     */
    private class doConnectTUTK implements doSelectConnectType {
        private final LoginServerStatusListener listener;

        doConnectTUTK(LoginServerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void connect() {
            NASLogin(listener, mSelServer, new QCL_IPInfoItem("cloudlinkretry", "", -1, 4, 3, true, false));
        }
    }

    /**
     * Shows progress text from the login on the screen and hands the outcome to the screen's
     * listener.
     */
    public class LoginServerStatusListener implements QBW_LoginStatusListener {
        @Override
        public void sendInformation(final String message) {
            // Shown as a debug toast on the main thread, and never passed to the screen.
            mHandler.post(() -> DebugToast.show(mContext, message, Toast.LENGTH_SHORT));
        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {
            // Logged, then passed on when a screen listener is set.
            DebugLog.log("Connection Type: " + connectionType);
            if (mLoginListener != null) {
                mLoginListener.notifyConnectionTypeChange(connectionType);
            }
        }

        @Override
        public void notifyTwoStepVerification(boolean isShowDlg) {
            if (mLoginListener != null) {
                mLoginListener.notifyTwoStepVerification(isShowDlg);
            }
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            if (mLoginListener != null) {
                mLoginListener.updateServerAsForceSSL(server);
            }
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
            if (mLoginListener != null) {
                mLoginListener.notifyOnNasLoginStart(server, ipInfoItem);
            }
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
            if (mLoginListener != null) {
                mLoginListener.notifyOnNasLoginEnd(server, ipInfoItem);
            }
        }

        @Override
        public void notifyBatteryInfo(String batteryStatus, String batteryCapacity) {
            if (mLoginListener != null) {
                mLoginListener.notifyBatteryInfo(batteryStatus, batteryCapacity);
            }
        }

        /**
         * The single exit for login outcomes. Without a screen listener the outcome is lost.
         */
        @Override
        public void loginFinished(int event, QCL_Session newSession, QBW_CommandResultController ctx) {
            if (mLoginListener != null) {
                mLoginListener.loginFinished(event, newSession, ctx);
            }
        }
    }

    /**
     * Defaults: no authentication API, FROM_APP_LOGIN, and redirect off.
     */
    public static class Builder {
        private final Context context;
        private QBW_AuthenticationAPI authAPI = null;
        private int launchFrom = FROM_APP_LOGIN;
        private boolean supportRedirect = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI) {
            this.authAPI = authAPI;
            return this;
        }

        /**
         * One of FROM_APP_LOGIN, FROM_EDIT_SERVER, FROM_MANUAL_LOGIN.
         */
        public Builder setLaunchBehavior(int launchFrom) {
            this.launchFrom = launchFrom;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        /**
         * Building also configures the shared session manager, through the constructor.
         */
        public QBW_NASLoginHandler create() {
            return new QBW_NASLoginHandler(this);
        }
    }
}
