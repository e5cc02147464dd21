/*
 * Lets the user request the security code by email as another verification route. sendCodeByEmail
 * calls the server on a worker thread, using the collaborators read from the shared
 * QBW_SecurityLoginSingletonInfo fields during init. The result is then shown in a one-button
 * dialog on the main thread.
 */
package com.lanmetro.base.wrapper.securitylogin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanmetro.base.ui.widget.securitylogin.QBU_VerifyAnotherWayFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginSingletonInfo;
import com.lanmetro.common.library.util.QCL_AndroidDevice;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class QBW_VerifyAnotherWayFragment extends QBU_VerifyAnotherWayFragment {

    private QBW_AuthenticationAPI mAuthAPI;
    private QBW_CommandResultController mCommandResultController;

    @Override
    protected boolean init(ViewGroup container) {
        // The shared collaborators are read after the base setup; the method returns true in every
        // case.
        super.init(container);

        initSingletonInfo();

        return true;
    }

    @Override
    protected void sendCodeByEmail(int verifyType) {
        // Without the shared collaborators no request is sent and no dialog appears.
        if (mAuthAPI == null || mServer == null || mCommandResultController == null){
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        showProgressDialog(true);
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.execute(() -> {
            // Type 128 sends the flag as false; every other type sends true. It goes to the
            // controller under the key shown, before the request reads it.
            boolean sendPW = (verifyType != 128);
            mCommandResultController.setExtraInfo("send security code email with password", sendPW);
            // Clears cancel-related flags on the shared controller so an earlier cancel does not
            // affect this request.
            mCommandResultController.resetCancelRelatedFlag();
            int result = mAuthAPI.sendSecurityCodeByMail(mServer, mCommandResultController);
            handler.post(() -> {
                showProgressDialog(false);
                // The page may have been left or rotated away while the mail was sent.
                if (getActivity() != null) {
                    showSendEmailResult(result);
                }
            });
        });
    }

    private void initSingletonInfo() {
        mAuthAPI = QBW_SecurityLoginSingletonInfo.authenticationAPI;
        mCommandResultController = QBW_SecurityLoginSingletonInfo.commandResultController;
    }

    /**
     * Result 1 shows the sent message, 0 the failure message, and any other value the
     * service-disabled message. The title is empty and the rounded style is used when the device
     * supports it.
     */
    private void showSendEmailResult(int resultCode) {
        int titleId;
        switch (resultCode){
            case 1:
                titleId = R.string.qbu_2sv_email_sent_msg;
                break;
            case 0:
                titleId = R.string.failed_to_email_the_security_code;
                break;
            default:
                titleId = R.string.the_email_notification_service_is_currently_disabled;
                break;
        }

        AlertDialog.Builder builder;
        if (QCL_AndroidDevice.isSupportUiRounded()){
            builder = new AlertDialog.Builder(getActivity(), R.style.qbu_round_corners_dialog);
        }else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle("");
        builder.setMessage(getResources().getString(titleId));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only a successful send returns to the previous page, and only while the fragment
                // is still attached to an activity.
                if (resultCode == 1 && getActivity() != null){
                    getActivity().onBackPressed();
                }
            }
        });
        AlertDialog listDialog = builder.create();
        listDialog.show();
    }
}
