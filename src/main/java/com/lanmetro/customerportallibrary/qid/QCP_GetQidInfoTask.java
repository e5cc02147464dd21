/*
 * Runs a background fetch of the QID user's profile, then sends the user to the next screen based
 * on the outcome. The caller builds the task with a QID and tokens, may call setLastPageIntent and
 * setCustomerPortal, then executes it; onPreExecute shows a waiting dialog, doInBackground returns
 * an integer result code, and onPostExecute dismisses the dialog and acts on that code. On success
 * the refreshed tokens and profile fields are saved through QCP_QIDInfoStroageUtil and
 * QCP_SupportActivity is opened; with no access token the QID login screen opens instead; other
 * failures show an alert on the UI thread.
 */
package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.customerportallibrary.support.QCP_DefineValue;
import com.lanmetro.customerportallibrary.support.QCP_SupportActivity;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

/**
 * This class is used to implement QID token control and get QID val info
 */
public class QCP_GetQidInfoTask extends AsyncTask<Void, Void, Integer> {

    /**
     * After a successful fetch both tokens are replaced with the controller's values before they
     * are stored.
     */
    private String mQid;
    private String mAccessToken;
    private String mRefreshToken;
    private Context mContext;

    /**
     * Created only in doInBackground once the token and network checks pass, so it stays null for
     * results 2 and 3.
     */
    private VlinkController1_1 mVlinkController;
    private Class<?> mTargetClass;
    private Intent mLastPageIntent;
    private Dialog mWaitingDialog;
    private QCP_CustomerPortal mCustomerPortal;
    /**
     * Chooses the waiting dialog style; it stays STYLE_1 unless setLastPageIntent supplies another
     * value.
     */
    private QCP_DefineValue.SupportStyle mSupportStyleVersion = QCP_DefineValue.SupportStyle.STYLE_1;

    public QCP_GetQidInfoTask(Context context, String qid, String accessToken, String refreshToken, Class<?> targetClass) {
        mContext = context;
        mQid = qid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mTargetClass = targetClass;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read here on the UI thread, so setLastPageIntent must be called before execute for its
        // style to take effect.
        if(mSupportStyleVersion == QCP_DefineValue.SupportStyle.STYLE_2){
            mWaitingDialog = QCP_DialogManager.showColorfulProgressDialog(mContext, "");
        }else {
            mWaitingDialog = QCP_DialogManager.showTransparentDialog(mContext, false, true, "", null);
        }
    }

    /**
     * @param voids
     * @return 2 if there is no access token, 3 if the network is unavailable, 1 if an exception occurs,
     * otherwise the result of fetching the QID info (0 on success)
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        // Checked before the network, so a missing or empty token yields 2 even when offline.
        if(mAccessToken == null || mAccessToken.isEmpty()){
            return 2;
        }
        try{
            if(QCL_NetworkCheck.isNetworkAvailable(mContext) == false){
                return 3;
            }
            mVlinkController = new VlinkController1_1(mContext);
            // 0 means success; any other value is passed through to onPostExecute unchanged.
            int resultCode = mVlinkController.fetchQidMeInfo(mQid, mAccessToken, mRefreshToken);
            if(resultCode == 0){
                mAccessToken = mVlinkController.getAccessToken();
                mRefreshToken = mVlinkController.getRefreshToken();

                // Profile fields are stored before the tokens; both writes run on the background
                // thread and only when the fetch succeeded.
                QCP_QIDInfoStroageUtil.setQCPQIDUserInfo(mContext, mQid,
                        mVlinkController.getQIDEmail(),
                        mVlinkController.getQIDPhone(),
                        mVlinkController.getQIDDisplayName(),
                        mVlinkController.getQIDLastName(),
                        mVlinkController.getQIDSite());
                QCP_QIDInfoStroageUtil.setQCPQIDTokenInfo(mContext, mAccessToken,
                        mRefreshToken);
            }
            return resultCode;
        }catch (Exception e){
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The dialog is dismissed first, on every result path.
        if(mWaitingDialog != null ){
            mWaitingDialog.dismiss();
        }
        if (result == 0 && mVlinkController !=null) {
            //success case
            QCL_HelperUtil.getVlinkAppPackageName(mContext);
            Intent intent = null;
            // Copying the previous page's intent carries its extras, such as the support style,
            // into the next screen; setIntentClass then replaces the target component.
            if (mLastPageIntent == null) {
                intent = new Intent();
            } else {
                intent = new Intent(mLastPageIntent);
            }
            setIntentClass(mContext, intent);
            String contactId = mVlinkController.getContactId();
            // The contact id extra is added only when the controller supplies a non-empty value.
            if (contactId != null && !contactId.isEmpty()){
                intent.putExtra("key_contact_id", contactId);
            }
            mContext.startActivity(intent);
        } else if(result == 3) {
            showNoNetworkAlarm(mContext);
        }else if(result == 2){
            showTokenExpireDialog(mContext);
        } else if(result != 0){
            //failed case
            showGetCloudServerFailedDlg(mContext);
        }
    }

    public void setLastPageIntent(Intent lastPageIntent) {
        mLastPageIntent = lastPageIntent;
        if(mLastPageIntent != null){
            // If the intent lacks this extra the style becomes null, and onPreExecute then shows
            // the transparent dialog because null never equals STYLE_2.
            mSupportStyleVersion = (QCP_DefineValue.SupportStyle) lastPageIntent.getSerializableExtra("key_support_activity_style");
        }
    }

    public void setCustomerPortal(QCP_CustomerPortal customerPortal) {
        mCustomerPortal = customerPortal;
    }

    private void showGetCloudServerFailedDlg(Context context) {
        if (context != null) {
            try {
                // The dialog is built inside a Runnable so it can run on the main thread: through
                // runOnUiThread for an Activity, or through a Handler on the application's main
                // looper otherwise.
                Runnable decorateDialog = new Runnable() {
                    @Override
                    public void run() {
                        // Theme id 0 makes AlertDialog.Builder use its default dialog theme when
                        // rounded corners are not supported.
                        AlertDialog dialog = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0).setTitle(R.string.qid_signin_failed_server_error)
                                .setMessage(R.string.qid_signin_failed_server_error_message)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                        // Touches outside the dialog do not close it; the positive button
                        // dismisses it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                };
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(decorateDialog);
                } else {
                    Context appContext = context.getApplicationContext();
                    Handler mainHandler = new Handler(appContext.getMainLooper());
                    mainHandler.post(decorateDialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same posting pattern as showGetCloudServerFailedDlg, with the no-network title and message
     * and a Yes button.
     */
    private void showNoNetworkAlarm(Context context) {
        if (context != null) {
            try {
                Runnable decorateDialog = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded()?R.style.qcp_round_corners_dialog:0).setTitle(R.string.qid_signin_failed_no_network)
                                .setMessage(R.string.qid_signin_failed_no_network_message)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                };
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(decorateDialog);
                } else {
                    Context appContext = context.getApplicationContext();
                    Handler mainHandler = new Handler(appContext.getMainLooper());
                    mainHandler.post(decorateDialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for result 2: instead of a dialog, it opens the QID login screen filled in with the
     * stored email, user id and sign-in site.
     */
    private void showTokenExpireDialog(Context context){
        if(context != null){
            try {
                String qid = QCP_QIDInfoStroageUtil.getQCPQidEmail(context);
                // If no email was stored, one is looked up for mQid through QCL_CloudUtil;
                // otherwise the stored email is read again.
                if(qid.isEmpty()){
                    qid = QCL_CloudUtil.getEmailInfo(context, mQid);
                } else {
                    qid = QCP_QIDInfoStroageUtil.getQCPQidEmail(mContext);
                }
                String userId = QCP_QIDInfoStroageUtil.getQCPUserId(context);
                String site = QCP_QIDInfoStroageUtil.getQCPSigninUrlSite(context);
                startSignInQidActivity(qid, userId, site);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a name to show in this order: stored display name, stored email, stored phone, then
     * mQid if it contains '@', else an empty string. For example, with no display name but a
     * stored email, the email is returned even when mQid also contains '@'.
     */
    private String getNickInfo(Context context){
        if(context == null) return "";

        try {
            String displayName;
            String email;
            String phono;
            displayName = QCP_QIDInfoStroageUtil.getQCPDisplayName(context);
            if(displayName != null && displayName.isEmpty() == false){
                return displayName;
            }

            email = QCP_QIDInfoStroageUtil.getQCPQidEmail(context);
            if(email != null && email.isEmpty() == false){
                return email;
            }

            phono = QCP_QIDInfoStroageUtil.getQCPPhone(context);
            if(phono != null && phono.isEmpty() == false){
                return phono;
            }

            if(mQid.contains("@")){
                return mQid;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private void startSignInQidActivity(String email, String userId, String signinSite){
        Intent intent = null;
        if (mLastPageIntent == null) {
            intent = new Intent();
        } else {
            intent = new Intent(mLastPageIntent);
        }
        setSignInQidClass(mContext, intent);
        // Each extra is added only when non-empty, so the login screen gets no value rather than a
        // blank one.
        if(!TextUtils.isEmpty(email)) {
            intent.putExtra("key_email", email);
        }
        if (!TextUtils.isEmpty(userId)){
            intent.putExtra("key_qiduser_id", userId);
        }
        if(!TextUtils.isEmpty(signinSite)) {
            intent.putExtra("key_QidSigninUrlSite", signinSite);
        }
        mContext.startActivity(intent);
    }

    /**
     * Sets the success destination; it is public and not final, so a subclass can override it to
     * open another activity.
     */
    public void setIntentClass(Context context, Intent intent){
        intent.setClass(context , QCP_SupportActivity.class);
    }

    /**
     * Sets the destination used by startSignInQidActivity, and can be overridden in the same way.
     */
    public void setSignInQidClass(Context context, Intent intent){
        intent.setClass(context, QCP_QidLogin.class);
    }
}
