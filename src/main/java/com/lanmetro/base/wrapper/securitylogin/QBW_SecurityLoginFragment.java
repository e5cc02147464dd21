/*
 * Runs the second step of a two-step login on top of the base security login page. Its
 * collaborators come from static QBW_SecurityLoginSingletonInfo fields in onCreate.
 * startSecurityLogin starts the chosen verification on a worker thread, then fills the page and
 * starts a one-second countdown on the main thread. Types 2, 4, 16 and 32 then poll the server
 * every three seconds, other types check the typed code once, and type 240 repeats the full login.
 * On success the session is handed to the login listener and the page is left through
 * mBackPressHandler.
 */
package com.lanmetro.base.wrapper.securitylogin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.securitylogin.QBU_SecurityLoginFragment;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginSingletonInfo;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class QBW_SecurityLoginFragment extends QBU_SecurityLoginFragment {

    /**
     * Key under which a session returned by acquireSessionTwoStepVerification carries its
     * QBW_SecurityLoginInfo result; both the polling and the one-shot check read it.
     */
    public static final String KEY_SECURITY_LOGIN_INFO = "SECURITY_LOGIN_INFO";

    private QBW_AuthenticationAPI mAuthAPI;
    private QBW_CommandResultController mCommandResultController;
    private QBW_NASLoginHandler.LoginServerStatusListener mLoginServerListener;
    private QBW_NASLoginHandler mNasLoginHandler;
    /**
     * Set from the start result and used by getLoginStatus for the polling request and by
     * cancelSecurityLogin; while empty, cancel does not contact the server.
     */
    private String mSessionId;

    /**
     * Message codes for mBackPressHandler; after a time-out a second back press is done when the
     * fragment is hidden after the first one.
     */
    private final int BACK_WHEN_TIME_OUT = 0;
    private final int BACK_WHEN_SUCCESS = 1;

    private QBW_NASLoginHandler.doSelectConnectType mSelectConnectType = null;

    /**
     * Countdown lengths in seconds: 180 for type 1, 300 for types 64, 128 and 160; other types
     * take the remaining time from the server. mRemainTime reaching -1 marks expiry.
     */
    private static final int OTP_REMAIN_TIME = 180;
    private static final int SEND_EMAIL_REMAIN_TIME = 300;
    private int mRemainTime = OTP_REMAIN_TIME;
    private ScheduledFuture mCheckRequestFuture = null;
    private ExecutorService mStartExecutor = null;
    private Handler mBackPressHandler = null;
    /**
     * -1 means no back press is waiting to be replayed in onResume.
     */
    private int mDelayBackPressType = -1;
    private QCL_Session mLoginSuccessSession = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any start or status call, since those return early while these
        // collaborators are null.
        initSingletonInfo();

        // A back press throws IllegalStateException while the activity's state is saved. The first
        // failure is stored for onResume to replay; any later one is retried here every 500 ms.
        mBackPressHandler = new Handler(message -> {
            try {
                if (getActivity() != null){
                    getActivity().onBackPressed();
                    //if BACK_WHEN_TIME_OUT, performing back one more time.
                    if (message.what == BACK_WHEN_TIME_OUT && isHidden()){
                        getActivity().onBackPressed();
                    }
                }
            } catch (IllegalStateException e) {
                if (mDelayBackPressType == -1){
                    mDelayBackPressType = message.what;
                }else {
                    mBackPressHandler.sendEmptyMessageDelayed(message.what, 500);
                }
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // remainTimeEnd skips going back while the state is saved, so an expired countdown, left
        // at -1, is finished again once the fragment is visible.
        if (mRemainTime == -1){
            remainTimeEnd();
        }
        if (mDelayBackPressType != -1){
            // Cleared before sending so a new failure in the handler can be stored again.
            int type = mDelayBackPressType;
            mDelayBackPressType = -1;
            mBackPressHandler.sendEmptyMessage(type);
        }
    }

    @Override
    public void startSecurityLogin() {
        // Without the shared collaborators nothing starts and the page keeps its current state.
        if (mAuthAPI == null || mServer == null || mCommandResultController == null){
            return;
        }
        // The controller is shared with the other login pages, so cancel-related flags are cleared
        // before it is reused for a new request.
        mCommandResultController.resetCancelRelatedFlag();
        Handler handler = new Handler(Looper.getMainLooper());
        showProgressInPage(true);
        updateUI(true, false);
        updateActionUI(true, false);
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // Kept so cancelSecurityLogin can shut it down; the check after the request then drops the
        // result instead of updating the page.
        mStartExecutor = executor;
        executor.execute(() -> {
            QBW_SecurityLoginInfo info = null;

            // Types 1, 64, 128 and 240 make no call here and leave info null, so the countdown
            // uses fixed values. Type 160 fetches the security question. Any other type starts
            // verification on the server, first passing the address and port of mSecurityLoginItem
            // when it is set.
            switch (mLastVerifyType){
                case 1:
                case 64:
                case 128:
                    break;

                case 160:
                    info = new QBW_SecurityLoginInfo();
                    String question = mAuthAPI.getSecurityQuestion(mServer, mCommandResultController);
                    info.setQuestion(question);
                    break;
                case 240:
                    break;
                default:
                    if (mSecurityLoginItem!=null){
                        mCommandResultController.setLastConnectionIP(mSecurityLoginItem.getAddress());
                        mCommandResultController.setLastConnectionPort(mSecurityLoginItem.getPort());
                    }
                    info = mAuthAPI.startSecurityLogin(mLastVerifyType, mServer, mCommandResultController);
            }

            if (info != null){
                // When info is null the id from an earlier start is kept.
                mSessionId = info.getSessionId();
            }

            // After cancelSecurityLogin shut this executor down, the result is dropped rather than
            // shown.
            if (executor != null && !executor.isShutdown()) {
                QBW_SecurityLoginInfo finalInfo = info;
                handler.post(() -> {
                    updateUI(finalInfo);
                    showProgressInPage(false);
                    updateUI(false, false);
                    updateActionUI(false, false);

                    // Polling types start checking as soon as the QR code or approve code is on
                    // the page.
                    if (isNeedCheckLoginStatusType(mLastVerifyType)){
                        getLoginStatus();
                    }
                });
            }

        });
    }

    @Override
    public void cancelSecurityLogin() {
        // shutdown lets a running start request finish but marks the executor, so its result is
        // not posted.
        if (mStartExecutor != null){
            mStartExecutor.shutdown();
            mStartExecutor = null;
        }
        cancelTimerPooling();

        // The server is told to cancel only when a session id exists; the call runs off the main
        // thread because it goes over the network.
        if (mAuthAPI == null || mServer == null || mCommandResultController == null || TextUtils.isEmpty(mSessionId)){
            return;
        }
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.execute(() -> {
            mAuthAPI.cancelSecurityLogin(mLastVerifyType, mSessionId, mServer, mCommandResultController);
        });
    }

    @Override
    public void getLoginStatus() {
        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())){
            return;
        }

        if (mAuthAPI == null || mServer == null || mCommandResultController == null){
            return;
        }

        // Type 240 has no code to verify; it logs in again with the password the user typed.
        if (mLastVerifyType == 240){
            doAuthLogin();
            return;
        }

        QBW_SecurityLoginInfo info = null;
        if (mLastVerifyType == 160){
            // Both values are strings parsed as ints; with count "3" and limit "3" the limit
            // screen is shown and no request is made. If either is empty the check is skipped. For
            // type 160, info stays null.
            if (!TextUtils.isEmpty(mCommandResultController.getEmergencyTryCount()) && !TextUtils.isEmpty(mCommandResultController.getEmergencyTryLimit())){
                if (Integer.parseInt(mCommandResultController.getEmergencyTryCount()) >= Integer.parseInt(mCommandResultController.getEmergencyTryLimit())){
                    showTryLimitFailed();
                    return;
                }
            }
        } else {
            info = new QBW_SecurityLoginInfo();
            info.setSessionId(mSessionId);
            info.setVerifyType(mLastVerifyType);
        }

        if (isNeedCheckLoginStatusType(mLastVerifyType)){
            // A new loop starts only when none is active, so repeated calls do not stack polling
            // tasks; other types show a progress dialog and check once.
            if (mCheckRequestFuture == null || mCheckRequestFuture.isCancelled()){
                pollingVerifyResult(info);
            }
        }else {
            showProgressDialog(true);
            getVerifyResult(info);
        }
    }

    @Override
    protected void startCountDownTimer() {
        if (mLastVerifyType == 240){
            return;
        }
        // Removing pending ticks before sending keeps a single countdown loop, since each tick
        // schedules the next one.
        mCountDownTimeHandler.removeMessages(0);
        mCountDownTimeHandler.sendEmptyMessage(0);
    }

    /**
     * First run is immediate, then each run starts three seconds after the previous one ends. A
     * remaining time above 0 resets the countdown; authPass 1 succeeds, above 1 is denied, and
     * error code 1 ends as expired. Any other answer keeps polling until cancelTimerPooling
     * cancels the future.
     */
    private void pollingVerifyResult(QBW_SecurityLoginInfo info) {
        Handler handler = new Handler(Looper.getMainLooper());
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mCheckRequestFuture = scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Polling waits for approval elsewhere, so no typed code is sent.
                info.setVerifyCode("");
                QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(mServer, mCommandResultController, info);
                QBW_SecurityLoginInfo finalResultInfo = session != null ? (QBW_SecurityLoginInfo)session.getExtraInfo(KEY_SECURITY_LOGIN_INFO) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResultInfo != null){
                            if (finalResultInfo.getRemain() > 0){
                                mRemainTime = finalResultInfo.getRemain();
                                updateTime(mRemainTime);
                            }

                            if (finalResultInfo.getAuthPass() == 1) {
                                verifySuccess(session);
                            } else if (finalResultInfo.getAuthPass() > 1) {
                                showVerifyDenied();
                            } else if (finalResultInfo.getErrorCode() == 1) {
                                remainTimeEnd();
                            }
                        }
                    }
                });
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    /**
     * Checks the typed input once on a worker thread. For type 160 the input is the answer to the
     * security question, set on the controller, and success means a session with a non-empty sid.
     * Other types put the input on info and take authPass from the returned extra info.
     */
    private void getVerifyResult(QBW_SecurityLoginInfo info) {
        Handler handler = new Handler(Looper.getMainLooper());
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int authPass = 0;
                QCL_Session session = null;

                switch (mLastVerifyType){
                    case 160:
                        mCommandResultController.setSecurityAnswer(getInputCode());
                        session = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(mServer, mCommandResultController, 0);
                        if (session != null && !TextUtils.isEmpty(session.getSid())){
                            authPass = 1;
                        }
                        break;
                    default:
                        info.setVerifyCode(getInputCode());
                        session = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(mServer, mCommandResultController, info);
                        QBW_SecurityLoginInfo finalResultInfo = session != null ? (QBW_SecurityLoginInfo)session.getExtraInfo(KEY_SECURITY_LOGIN_INFO) : null;
                        if (finalResultInfo!=null){
                            authPass = finalResultInfo.getAuthPass();
                        }
                        break;
                }

                int finalAuthPass = authPass;
                QCL_Session finalSession = session;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any value other than 1, including 0 when no session came back, counts as
                        // a failure.
                        if (finalAuthPass == 1) {
                            verifySuccess(finalSession);
                        } else {
                            verifyFail();
                        }
                        showProgressDialog(false);
                    }
                });
            }
        });
    }

    @Override
    protected boolean isNeedCheckLoginStatusType(int verifyType) {
        // These four types are confirmed by polling; all others need input from the user before a
        // single check.
        return (verifyType == 2 ||
                verifyType == 4 ||
                verifyType == 16 ||
                verifyType == 32);
    }

    @Override
    protected void gotoAnotherWayFragment() {
        // The next page gets the server and the list of enabled types under the keys "server" and
        // "EnabledVerifyList"; if the activity is not a QBU_Toolbar nothing is shown.
        QBW_VerifyAnotherWayFragment fragment = new QBW_VerifyAnotherWayFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("server", mServer);
        bundle.putIntegerArrayList("EnabledVerifyList", mEnabledVerifyList);
        fragment.setArguments(bundle);
        if (getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).addFragmentToMainContainer(fragment, true);
        }
    }

    @Override
    protected void deinit() {
        super.deinit();
        // A stored success session is reported to the listener with code 50 when the page is torn
        // down.
        if (mLoginSuccessSession!=null){
            mLoginServerListener.loginFinished(50, mLoginSuccessSession, mCommandResultController);
        }
    }

    /**
     * Static fields shared with QBW_VerifyAnotherWayFragment, so both pages work on the same
     * controller and API objects.
     */
    private void initSingletonInfo() {
        mAuthAPI = QBW_SecurityLoginSingletonInfo.authenticationAPI;
        mCommandResultController = QBW_SecurityLoginSingletonInfo.commandResultController;
        mLoginServerListener = QBW_SecurityLoginSingletonInfo.loginServerStatusListener;
        mSecurityLoginItem = QBW_SecurityLoginSingletonInfo.securityLoginItem;
        mNasLoginHandler = QBW_SecurityLoginSingletonInfo.nasLoginHandler;
        mSelectConnectType = QBW_SecurityLoginSingletonInfo.selectConnectType;
    }

    /**
     * Stops the countdown, takes the remaining time from info, then overrides it for fixed-length
     * types. Type 240 returns without restarting the countdown. The first tick runs at once, so
     * 180 is shown as 179.
     */
    private void updateUI(QBW_SecurityLoginInfo info) {
        mCountDownTimeHandler.removeMessages(0);
        if (info != null){
            mRemainTime = info.getRemain();
        }
        switch (mLastVerifyType){
            case 1:
                mRemainTime = OTP_REMAIN_TIME;
                break;
            case 64:
            case 128:
                mRemainTime = SEND_EMAIL_REMAIN_TIME;
                break;
            case 160:
                mRemainTime = SEND_EMAIL_REMAIN_TIME;
                String question = info.getQuestion();
                updateQuestion(question);
                break;
            case 240:
                return;
            case 2:
            case 16:
                if (info!=null){
                    byte[] bytes = info.getQrCodeBytes();
                    if (bytes!=null && bytes.length > 0){
                        // An empty or missing byte array leaves the current QR image in place.
                        updateQrCode(bytes);
                    }
                }
                break;
            case 4:
            case 32:
                if (info!=null){
                    updateApproveCode(info.getVerifyCode());
                }
                break;
        }

        mCountDownTimeHandler.sendEmptyMessage(0);
    }

    /**
     * If this app's own package equals the literal name checked here, the session is reported at
     * once. Otherwise, while the activity named below is on top, it checks again every 500 ms. On
     * reporting, pending retries are removed, since they all use what 0, and BACK_WHEN_SUCCESS
     * leaves the page.
     */
    private final Handler verifySuccessHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.obj instanceof QCL_Session){
                if (QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qnapauthenticator")){
                    mLoginServerListener.loginFinished(50, (QCL_Session)msg.obj, mCommandResultController);
                    verifySuccessHandler.removeMessages(0);
                    mBackPressHandler.sendEmptyMessage(1);
                }else {
                    String topActivityName = getTopActivityName();
                    // retry later while the authenticator's verify screen is still on top
                    if (topActivityName.equalsIgnoreCase("com.zendavel.qnapauthenticator.otherapp.VerifyOtherAppActivity")){
                        // A new Message is needed because the handled one is recycled by the
                        // Looper after handleMessage returns.
                        Message message = new Message();
                        message.obj =  msg.obj;
                        verifySuccessHandler.sendMessageDelayed(message, 500);
                    }else {
                        mLoginServerListener.loginFinished(50, (QCL_Session)msg.obj, mCommandResultController);
                        verifySuccessHandler.removeMessages(0);
                        mBackPressHandler.sendEmptyMessage(1);
                    }
                }
            }
            return true;
        }
    });

    /**
     * A null session or listener is ignored. Polling types also cancel the server request; the
     * others only stop the countdown.
     */
    private void verifySuccess(QCL_Session session){
        if (session != null && mLoginServerListener != null){
            setLastVerifyType(mLastVerifyType);

            Message message = new Message();
            message.obj = session;

            verifySuccessHandler.sendMessage(message);

            if (isNeedCheckLoginStatusType(mLastVerifyType)){
                cancelSecurityLogin();
            }else {
                cancelTimerPooling();
            }
        }
    }

    /**
     * Each tick takes one second off and schedules the next. From 30 down the action area is
     * updated, and on reaching -1 the page expires. Starting from 180, the 181st tick, about 180
     * seconds later, hits -1.
     */
    private final Handler mCountDownTimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            mRemainTime--;
            if (mRemainTime == -1){
                remainTimeEnd();
            }else {
                if (mRemainTime <= 30){
                    updateActionUI(false, true);
                }
                updateTime(mRemainTime);
                mCountDownTimeHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    });

    /**
     * Leaves the page after cancelling; a second back press is made when the fragment is still
     * hidden after the first.
     */
    private void remainTimeEnd(){
        cancelSecurityLogin();
        try{
            FragmentManager fragmentManager = getChildFragmentManager();
            // While the state is saved no back press is made; onResume repeats this because
            // mRemainTime stays at -1.
            if (getActivity()!=null && !fragmentManager.isStateSaved()){
                getActivity().onBackPressed();
                if (isHidden()){
                    getActivity().onBackPressed();
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    private void cancelTimerPooling(){
        mCountDownTimeHandler.removeMessages(0);
        if (mCheckRequestFuture != null){
            // cancel(true) interrupts a poll that is running, and clearing the field lets
            // getLoginStatus start a new loop.
            mCheckRequestFuture.cancel(true);
            mCheckRequestFuture = null;
        }
    }

    /**
     * Reads the class name of the top activity in the first task returned by getAppTasks.
     */
    private String getTopActivityName(){
        ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> taskList = manager.getAppTasks();
        ActivityManager.AppTask appTask = taskList.get(0);
        return appTask.getTaskInfo().topActivity.getClassName();
    }

    /**
     * Copies the typed password and the keep-logged-in choice onto mServer and saves username and
     * password to the stored server with the same unique id. It then logs in again, using
     * mSecurityLoginItem for a direct login when it is set, else mSelectConnectType, else an empty
     * address item.
     */
    private void doAuthLogin() {
        String pw = "";
        if (mPasswordEt.getText() != null) {
            pw = mPasswordEt.getText().toString();
        }

        mServer.setPassword(pw);
        mServer.setPWUIShown(true);
        if (mKeepLoggedInSwitch != null){
            boolean isChecked = mKeepLoggedInSwitch.isChecked();
            // The remember flag is stored as the string "1" or "0".
            mServer.setRememberPassword(isChecked ? "1" : "0");
        }

        QBW_ServerController serverController = new QBW_ServerController(mContext);

        QCL_Server server = serverController.getServerByUniqueID(mServer.getUniqueID());
        if (server != null){
            server.setUsername(mServer.getUsername());
            server.setPassword(pw);
            serverController.updateServer(mServer.getUniqueID(), server);
        }

        if (mCommandResultController != null){
            mCommandResultController.resetCancelRelatedFlag();
        }

        mServer.cleanLoginRelatedList();
        if (mSecurityLoginItem != null){
            QCL_IPInfoItem ipInfoItem = mSecurityLoginItem;
            ipInfoItem.setLoginDirect(true);
            mNasLoginHandler.setContext(getActivity());
            mNasLoginHandler.NASLogin(mLoginServerListener, mServer, ipInfoItem);
            return;
        }
        if (mSelectConnectType != null){
            mSelectConnectType.connect();
            return;
        }

        mNasLoginHandler.setContext(getActivity());
        mNasLoginHandler.NASLogin(mLoginServerListener, mServer, new QCL_IPInfoItem());
    }
}
