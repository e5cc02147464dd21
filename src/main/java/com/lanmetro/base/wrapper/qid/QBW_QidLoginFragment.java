/*
 * Completes a QID web sign-in and reconciles the account's cloud devices with the locally saved
 * server list. When the web view finishes, a worker thread exchanges the access token for the QID
 * and stores the account in the database. It then takes one of two paths. If the hosting
 * QBW_QidLogin supplies a target server, that server is scored against the cloud devices, and the
 * account is signed out again when nothing matches. Otherwise every local server is merged with
 * the cloud devices and written back. The fetch flags set along the way decide, on the UI thread,
 * whether a success, mismatch or list-failure dialog appears, and activity results carry the QID
 * or the matched server back to the caller.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.ui.activity.qid.QBU_QidLoginFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_VlinkInfoHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Supplies the app credentials read from assets and the post-sign-in follow-up to the base QID
 * login fragment. Most fields are written by the worker thread in onWebViewFinished and read again
 * inside runnables posted back to the UI thread.
 */
public class QBW_QidLoginFragment extends QBU_QidLoginFragment
{

    /**
     * Captured in onCreate and used later from the worker thread, both to post UI work and to
     * build controllers.
     */
    protected Activity mActivity = null;
    /**
     * Set only when the host activity is a QBW_QidLogin. It stays null otherwise, which makes
     * onWebViewFinished take the merge path instead of the target-server path.
     */
    protected QBW_QidLogin qidLoginActivity = null;

    /**
     * Created in init together with mServerController. onWebViewFinished uses both without a null
     * check, so init has to run first.
     */
    protected QBW_QidController mQidController;
    protected VlinkController1_1 mVlinkController;
    private QBW_ServerController mServerController;

    /**
     * Replaced by a new thread on each call to onWebViewFinished.
     */
    protected Thread mGetQidThread = null;

    /**
     * This field and the four below are filled by loadDataFromAsset. They stay empty strings if
     * loading the asset throws.
     */
    private String mAppPackageName = "";
    private String mAppName = "";
    private String mAppId = "";
    private String mAppKey = "";
    private String mRedUrl = "";

    /**
     * Argument key read in onCreate; the value defaults to true when the argument is absent.
     */
    public static final String KEY_ADD_SERVER_IF_NOT_EXIST = "Add QidServer to ServerList if not exist";

    public static final String KEY_QID = "Logged_In_QID";

    /**
     * Starts at 3 and is replaced by the asset value when loading succeeds. getQidInfoVerion hands
     * it to the base class.
     */
    private int mFetchQidInfoVerion = 3;

    /**
     * Argument key for the login URL site; the value defaults to an empty string.
     */
    public static final String KEY_QID_LOGIN_URL_SITE = "QID_Login_Url_Site";

    /**
     * The merged server list built by mergeCloudDeviceListToServerList; init resets it to a fresh
     * empty list.
     */
    protected ArrayList<QCL_Server> mQclServerList = null;
    /**
     * Result of compareTargetServerWithCloudDeviceList, stored so the runnable posted to the UI
     * thread can choose between the success dialog and the mismatch dialog.
     */
    protected boolean mIsTargetServerMatch = false;
    /**
     * These three flags record whether the last fetch of each cloud list succeeded. Both the merge
     * method and the compare method overwrite them, and onWebViewFinished and mergeQidInfo read
     * them to pick a dialog.
     */
    protected boolean mIsFetchMyDeviceList = false;
    protected boolean mIsFetchSharedDeviceList = false;
    protected boolean mIsFetchOrganizationDeviceList = false;

    private AlertDialog mServerNotMatchDlg = null;

    private boolean addServerIfNotExist = true;

    private String mQidLoginUrlSite = "";

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_add_nas);
    }

    @Override
    protected String getAppId() {
        return mAppId;
    }

    @Override
    protected String getRedirectUrl() {
        return mRedUrl;
    }

    @Override
    protected int getCloudServerSiteType() {
        return 3;
    }

    @Override
    protected String getQidEmail() {
        // With no QBW_QidLogin host the assigned QID stays empty, and the lookup is done with that
        // empty value.
        String assignedQid = "";
        if(qidLoginActivity != null) {
            assignedQid = qidLoginActivity.getAssignedQidCallback();
        }
        return QCL_CloudUtil.getEmailInfo(getActivity(), assignedQid);
    }

    @Override
    protected String getQidLoginUrlSite() {
        return mQidLoginUrlSite;
    }

    @Override
    protected int getQidInfoVerion() {
        return mFetchQidInfoVerion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        if (mActivity instanceof QBW_QidLogin) {
            qidLoginActivity = (QBW_QidLogin) mActivity;
        }

        // The assets are loaded before the arguments are read, so a failed asset load does not
        // stop the arguments from being applied.
        loadDataFromAsset(mActivity.getApplicationContext());

        // Without arguments, addServerIfNotExist stays true and mQidLoginUrlSite stays empty.
        if (getArguments() != null)
        {
            addServerIfNotExist = getArguments().getBoolean(KEY_ADD_SERVER_IF_NOT_EXIST, true);
            mQidLoginUrlSite = getArguments().getString(KEY_QID_LOGIN_URL_SITE, "");
        }
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // The base init runs first, and its result is returned unchanged after the controllers are
        // set up.
        boolean result = super.init(rootView);

        // A VLink controller is created only when none is set yet; an existing instance is kept.
        if(mVlinkController == null)
        {
            mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
        }
        // Each init discards any previously merged servers.
        mQclServerList = new ArrayList<>();
        mServerController = new QBW_ServerController(mActivity);
        mQidController = new QBW_QidController(mActivity);
        return result;
    }

    @Override
    protected void onWebViewFinished() {
        // Network calls and database writes run on this thread. Every UI change goes back through
        // mActivity.runOnUiThread, and each branch first hides the progress dialog.
        mGetQidThread = new Thread()
        {
            @Override
            public void run()
            {
                // Creates the controller lazily in case none was set in init.
                if(mVlinkController == null)
                {
                    mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
                }

                // The token pair comes from the base fragment. A failed fetch leads to the
                // server-failure dialog in the outer else branch.
                if (mVlinkController.fetchQidMeInfo("", mAccessToken))
                {
                    // mQid is read later by the merge, compare and copy helpers, so it must be set
                    // before any of them run.
                    mQid = mVlinkController.getQid();
                    DebugLog.log("[QidLogin]---mGetQidThread: "+mQid);

                    // A null or empty QID is handled the same way as a failed fetch.
                    if(mQid != null && !mQid.equals("")) {
                        if (qidLoginActivity != null && qidLoginActivity.getTargetServerCallback() != null) {
                            // Target-server path. The account is stored first; if the target does
                            // not match, the stored entry is removed again a few lines below.
                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken,
                                    mVlinkController.getQIDDisplayName(),
                                    mVlinkController.getQIDPhoneList(),
                                    mVlinkController.getQIDEmailList(),
                                    mVlinkController.getQIDUserId(),
                                    mVlinkController.getQIDSite(),
                                    "default");

                            // Besides deciding the match, this call fetches the three cloud lists
                            // and sets the fetch flags checked just below.
                            mIsTargetServerMatch = compareTargetServerWithCloudDeviceList();

                            // Example: the target scores no match, so the QID is signed out with
                            // true and its database row is deleted. If a list was fetched, the
                            // mismatch dialog then follows.
                            if (!mIsTargetServerMatch) {
                                QCL_CloudInfo info = new QCL_CloudInfo("", mQid, "");
                                mVlinkController.signOutQid(info, true);
                                QCL_CloudUtil.deleteQidInfoFromDB(getActivity(), mQid);
                            }

                            // The sign-in follow-up happens only if the my-device list or the
                            // shared list was fetched; otherwise the list failure dialog is shown.
                            // The organization list alone does not count.
                            if (mIsFetchMyDeviceList || mIsFetchSharedDeviceList) {
                                // The host callback runs on this worker thread, before the UI
                                // runnable is posted.
                                if (qidLoginActivity != null) {
                                    qidLoginActivity.beforeActivityFinishedCallBack();
                                }
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog(false);
                                            if (qidLoginActivity == null && qidLoginActivity.getTargetServerCallback() == null) {
                                                Intent intent = new Intent();
                                                intent.putExtra("Result_data_logged_in_qid", mQid);
                                                mActivity.setResult(Activity.RESULT_OK, intent);

                                                showQidSigninSuccessDlg();
                                            } else {
                                                // A matched target returns result code 10 with the
                                                // target server attached to the intent. A mismatch
                                                // shows the dialog, which offers a retry or a finish
                                                // with code 11.
                                                if (mIsTargetServerMatch) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("Result_data_match_server", qidLoginActivity.getTargetServerCallback());
                                                    mActivity.setResult(10, intent);

                                                    // show QID sign-in success dialog
                                                    showQidSigninSuccessDlg();
                                                } else {
                                                    showServerNotMatchDlg();
                                                }
                                            }

                                        }
                                    });
                                }
                            } else if (mActivity != null) {
                                // Neither the my-device list nor the shared list was fetched, so
                                // the list-failure dialog is shown.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressDialog(false);
                                        QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                    }
                                });
                            }
                        } else {

                            // sign out the QID that has already been written into database
                            if (isQidExistedInDb()) {
                                QCL_CloudInfo info = new QCL_CloudInfo("", mQid, "");
                                mVlinkController.signOutQid(info, false);
                            }

                            // delete QID information from local database
                            QCL_CloudUtil.deleteQidInfoFromDB(getActivity(), mQid);

                            mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken,
                                    mVlinkController.getQIDDisplayName(),
                                    mVlinkController.getQIDPhoneList(),
                                    mVlinkController.getQIDEmailList(),
                                    mVlinkController.getQIDUserId(),
                                    mVlinkController.getQIDSite(),
                                    "default");

                            // calculate the similar score and take more similar server instance
                            mergeCloudDeviceListToServerList();

                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This path requires both the my-device and the shared
                                        // lists, while the target path accepts either one.
                                        // Example: the my-device list is fetched but the shared
                                        // list fails; here that shows the list-failure dialog.
                                        if (mIsFetchMyDeviceList && mIsFetchSharedDeviceList) {
                                            showProgressDialog(false);
                                            Intent intent = new Intent();
                                            intent.putExtra("Result_data_logged_in_qid", mQid);
                                            mActivity.setResult(Activity.RESULT_OK, intent);

                                            // show QID sign-in success dialog
                                            showQidSigninSuccessDlg();

                                        } else {
                                            showProgressDialog(false);
                                            QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    else // QID is empty
                    {
                        if(mActivity != null)
                        {
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showProgressDialog(false);
                                    QBW_QidHelper.showGetCloudServerFailedDlg(mActivity);
                                }
                            });
                        }
                    }

                }
                else
                {
                    if(mActivity != null)
                    {
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showProgressDialog(false);
                                QBW_QidHelper.showGetCloudServerFailedDlg(mActivity);
                            }
                        });
                    }
                }
            }
        };
        // Starts the worker. onWebViewFinished itself returns immediately.
        mGetQidThread.start();
    }

    /**
     * Copies app name, package, redirect URL, app id, key and info version from the asset bundle.
     */
    private void loadDataFromAsset(Context context)
    {
        try {
            QCL_VlinkInfo vlinkInfo = QCL_VlinkInfoHelper.loadDataFromAsset(context);
            mAppPackageName = vlinkInfo.mAppPackageName;
            mAppName = vlinkInfo.mAppName;
            mRedUrl = vlinkInfo.mRedUrl;
            mAppId = vlinkInfo.mAppId;
            mAppKey = vlinkInfo.mAppKey;
            mFetchQidInfoVerion = vlinkInfo.mFetchQidInfoVerion;
        } catch (Exception ex) {
            // Any exception is only logged, so the fields keep their earlier values: empty
            // strings, and 3 for the version.
            DebugLog.log(ex);
        }
    }

    // Belong types: 0 = my device, 1 = shared to me, 4 = organization
    protected void mergeCloudDeviceListToServerList()
    {
        DebugLog.log("[QidLogin]---QBW_QidLogin mergeCloudDeviceListToServerList()");
        // Devices are appended in the order my, shared, organization. Indices into this list are
        // the indices used by matchingRecords and scoreList.
        ArrayList<CloudDeviceInfo> cloudDeviceList = new ArrayList<>();

        // The list is cleared so that a repeated merge does not duplicate servers.
        if(mQclServerList == null)
        {
            mQclServerList = new ArrayList<>();
        }
        else
        {
            mQclServerList.clear();
        }

        QCL_CloudInfo info = new QCL_CloudInfo("", mQid, "");

        if(mVlinkController.fetchMyDeviceList(info))
        {
            mIsFetchMyDeviceList = true;
            for(int i = 0; i < mVlinkController.getMyDeviceList().size(); i++)
            {
                cloudDeviceList.add(mVlinkController.getMyDeviceList().get(i));
            }
        }
        else
        {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(info))
        {
            mIsFetchSharedDeviceList = true;
            for(int i = 0; i < mVlinkController.getSharedToMeDeviceList().size(); i++)
            {
                cloudDeviceList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        }
        else
        {
            mIsFetchSharedDeviceList = false;
        }

        if(mVlinkController.fetchOrganizationDeviceList(info))
        {
            mIsFetchOrganizationDeviceList = true;

            for(int i = 0; i < mVlinkController.getOrganizationDeviceList().size(); i++)
            {
                cloudDeviceList.add(mVlinkController.getOrganizationDeviceList().get(i));
            }
        }
        else
            mIsFetchOrganizationDeviceList = false;

        // The database is touched only if at least one fetch succeeded. When all three fail, both
        // the stored cloud devices and the server list stay as they were.
        if(mIsFetchMyDeviceList || mIsFetchSharedDeviceList || mIsFetchOrganizationDeviceList)
        {
            // Deleting before writing replaces this QID's stored cloud devices instead of
            // appending to them.
            mQidController.deleteCloudDeviceListFromDB(mQid);
            mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, cloudDeviceList);

            ArrayList<QCL_Server> localServerList = mServerController.getServerList();
            // Step 1: no cloud device
            if(cloudDeviceList.size() == 0)
            {
                // Step 1 uses the local list as it is, so mQclServerList becomes the list object
                // returned by getServerList.
                mQclServerList = localServerList;
            }
            else if(localServerList.size() == 0) // Step 2: no local server instance
            {
                // Devices whose belong type is not 0, 1 or 4 are skipped.
                for(int i = 0; i < cloudDeviceList.size(); i++)
                {
                    if(cloudDeviceList.get(i).getBelongType() == 0)
                    {
                        mQclServerList.add(copyCloudDeviceToServer(cloudDeviceList.get(i), 0));
                    }
                    else if(cloudDeviceList.get(i).getBelongType() == 1)
                    {
                        mQclServerList.add(copyCloudDeviceToServer(cloudDeviceList.get(i), 1));
                    }
                    else if(cloudDeviceList.get(i).getBelongType() == 4)
                    {
                        mQclServerList.add(copyCloudDeviceToServer(cloudDeviceList.get(i), 4));
                    }
                }
            }
            else // Step 3: composite step 1 & step 2 (with local server instances)
            {
                // Marks cloud devices that some local server has claimed. It is filled with FALSE
                // because the Boolean entries would otherwise be null and fail when unboxed in the
                // later check.
                Boolean matchingRecords[] = new Boolean[cloudDeviceList.size()];
                Arrays.fill(matchingRecords, Boolean.FALSE);
                ArrayList<Integer> scoreList = new ArrayList<>();

                for(int i = 0; i < localServerList.size(); i++)
                {
                    // Only local servers with no QID, or the same QID as judged by
                    // compareTwoQidInfo, are matched. Servers bound to another QID are kept
                    // untouched.
                    if(localServerList.get(i).getQid().isEmpty() || QCL_CloudUtil.compareTwoQidInfo(getActivity(), localServerList.get(i).getQid(), mQid))   // QID is empty or same
                    {
                        // scoreList is refilled for each local server, so its index j lines up
                        // with cloudDeviceList.
                        scoreList.clear();
                        for(int j = 0; j < cloudDeviceList.size(); j ++)
                        {
                            scoreList.add(mQidController.calculateSimilarScore(localServerList.get(i),cloudDeviceList.get(j)));
                        }

                        // A negative index means no cloud device was picked for this local server.
                        int maxIndex = mQidController.maxScoreIndex(scoreList);

                        if(maxIndex > -1)
                        {
                            // Nothing stops two local servers from claiming the same device. The
                            // flag only keeps that device from also being added as a new server
                            // below.
                            matchingRecords[maxIndex] = true;

                            // The local server is updated in place with the device's data and its
                            // belong type.
                            if(cloudDeviceList.get(maxIndex).getBelongType() == 0)
                            {
                                mQclServerList.add(updateSimilarCloudDeviceToServer(localServerList.get(i), cloudDeviceList.get(maxIndex), 0));
                            }
                            else if(cloudDeviceList.get(maxIndex).getBelongType() == 1)
                            {
                                mQclServerList.add(updateSimilarCloudDeviceToServer(localServerList.get(i), cloudDeviceList.get(maxIndex), 1));
                            }
                            else if(cloudDeviceList.get(maxIndex).getBelongType() == 4)
                            {
                                mQclServerList.add(updateSimilarCloudDeviceToServer(localServerList.get(i), cloudDeviceList.get(maxIndex), 4));
                            }

                        }
                        else
                        {
                            // An unmatched local server that carried a QID has its QID info reset
                            // before it is kept.
                            if(localServerList.get(i).getQid() != null && !localServerList.get(i).getQid().isEmpty())
                            {
                                localServerList.get(i).resetQIDInfo(false);
                            }
                            mQclServerList.add(localServerList.get(i));
                        }
                    }
                    else   // QID is different
                    {
                        mQclServerList.add(localServerList.get(i));
                    }
                }

                // Example: local servers A (no QID) and B (other QID), cloud devices X (type 0)
                // and Y (type 1), and A scores best against Y. The result is A updated as type 1,
                // B unchanged, then X appended as a new type 0 server.
                for(int k = 0; k < cloudDeviceList.size(); k++)
                {
                    if(!matchingRecords[k])
                    {
                        if(cloudDeviceList.get(k).getBelongType() == 0)
                        {
                            mQclServerList.add(copyCloudDeviceToServer(cloudDeviceList.get(k), 0));
                        }
                        else if(cloudDeviceList.get(k).getBelongType() == 1)
                        {
                            mQclServerList.add(copyCloudDeviceToServer(cloudDeviceList.get(k), 1));
                        }
                        else if(cloudDeviceList.get(k).getBelongType() == 4)
                        {
                            mQclServerList.add(copyCloudDeviceToServer(cloudDeviceList.get(k), 4));
                        }
                    }
                }

            }

            QCL_ServerListDatabaseManager manager = new QCL_ServerListDatabaseManager(mActivity);
            // Walks from the last entry to the first. An entry whose unique ID is already stored
            // is updated without changing the order; any other entry is added as new.
            for(int s = mQclServerList.size() - 1; s >= 0; s--)
            {
                String uniqueID = mQclServerList.get(s).getUniqueID();
                if(mServerController.getServerByUniqueID(uniqueID) != null)
                {
                    mServerController.updateServerNoChangeOrderToDB(mQclServerList.get(s).getUniqueID(), mQclServerList.get(s));
                }
                else
                {
                    mServerController.newServer(mQclServerList.get(s));
                }
                // grant cloud access permission if server has QID and unique ID
                if (!TextUtils.isEmpty(uniqueID) && !TextUtils.isEmpty(mQclServerList.get(s).getQid()))
                {
                    manager.setCloudAccessPermission(uniqueID, true);
                }

            }
        }

    }

    /**
     * Returns true when mQid equals any stored user id, any stored QID, or the first
     * comma-separated part of any stored email, checked in that order.
     */
    protected boolean isQidExistedInDb() {
        ArrayList<String> qids = mQidController.getQidListFromDB();
        ArrayList<String> userIds = mQidController.getUserIdListFromDB();
        ArrayList<String> emails = mQidController.getEmailListFromDB();

        // With all three lists empty, no lookups are done.
        if(qids.size() == 0 && userIds.size() == 0 && emails.size() == 0)
            return false;

        for(int i = 0; i < userIds.size(); i++) {
            if(mQid.equals(userIds.get(i))) {
                return true;
            }
        }

        for(int i = 0; i < qids.size(); i++) {
            if(mQid.equals(qids.get(i))) {
                return true;
            }
        }

        for(int i = 0; i < emails.size(); i++) {
            // Only the part before the first comma is compared. Example: a stored value "a@x,b@y"
            // is compared as "a@x".
            String email = emails.get(i).split(",")[0];

            if(mQid.equals(email))
                return true;
        }

        return false;
    }

    /**
     * Default form: cloud devices that no server claims are inserted as new servers.
     */
    protected boolean compareTargetServerWithCloudDeviceList() {
        return compareTargetServerWithCloudDeviceList(true);
    }

    /**
     * Fetches the three cloud lists, picks the best-scoring device for the host's target server,
     * updates that server, and then re-matches the other eligible local servers. It returns true
     * only when the target gets a match.
     */
    protected boolean compareTargetServerWithCloudDeviceList(boolean insertNewServerIfQidNotMatch) {
        // With no QBW_QidLogin host, it returns false before fetching, so the fetch flags keep
        // their previous values.
        if(qidLoginActivity == null) {
            DebugLog.log("qidLoginActivity should not be null when compareTargetServerWithCloudDeviceList");
            return false;
        }

        DebugLog.log("[QidLogin]---QBW_QidLogin compareTargetServerWithCloudDeviceList()");
        ArrayList<CloudDeviceInfo> cloudDeviceList = new ArrayList<>();

        QCL_Server targetServer = qidLoginActivity.getTargetServerCallback();

        QCL_CloudInfo info = new QCL_CloudInfo("", mQid, "");

        if(mVlinkController.fetchMyDeviceList(info))
        {
            mIsFetchMyDeviceList = true;
            for(int i = 0; i < mVlinkController.getMyDeviceList().size(); i++)
            {
                cloudDeviceList.add(mVlinkController.getMyDeviceList().get(i));
            }
        }
        else
        {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(info))
        {
            mIsFetchSharedDeviceList = true;
            for(int i = 0; i < mVlinkController.getSharedToMeDeviceList().size(); i++)
            {
                cloudDeviceList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        }
        else
        {
            mIsFetchSharedDeviceList = false;
        }

        if(mVlinkController.fetchOrganizationDeviceList(info))
        {
            mIsFetchOrganizationDeviceList = true;

            for(int i = 0; i < mVlinkController.getOrganizationDeviceList().size(); i++)
            {
                cloudDeviceList.add(mVlinkController.getOrganizationDeviceList().get(i));
            }
        }
        else
        {
            mIsFetchOrganizationDeviceList = false;
        }

        // All three fetches failed, so there is no match.
        if((!(mIsFetchMyDeviceList) && !(mIsFetchSharedDeviceList)) && !mIsFetchOrganizationDeviceList) {
            return false;
        }

        // Fetches may succeed and still return no devices. Example: an empty my-device list gives
        // false here while mIsFetchMyDeviceList is true, so onWebViewFinished signs the QID out
        // and shows the mismatch dialog.
        if(cloudDeviceList.size() == 0) {
            return false;
        }

        // Records which cloud devices a server has claimed, so that only the rest are inserted
        // when the flag is set.
        Boolean cloudRecordsRelate[] = new Boolean[cloudDeviceList.size()];
        Arrays.fill(cloudRecordsRelate, Boolean.FALSE);
        ArrayList<Integer> scoreList = new ArrayList<Integer>();
        for(int i = 0; i < cloudDeviceList.size(); i++)	{
            scoreList.add(mQidController.calculateSimilarScore(targetServer, cloudDeviceList.get(i)));
        }

        int maxIndex = mQidController.maxScoreIndex(scoreList);

        if(maxIndex > -1)
        {
            cloudRecordsRelate[maxIndex] = true;
            QCL_Server updatedServer = null;
            if(cloudDeviceList.get(maxIndex).getBelongType() == 0) {
                updatedServer = updateSimilarCloudDeviceToServer(targetServer, cloudDeviceList.get(maxIndex), 0);
            }
            else if(cloudDeviceList.get(maxIndex).getBelongType() == 1) {
                updatedServer = updateSimilarCloudDeviceToServer(targetServer, cloudDeviceList.get(maxIndex), 1);
            }
            else if(cloudDeviceList.get(maxIndex).getBelongType() == 4) {
                updatedServer = updateSimilarCloudDeviceToServer(targetServer, cloudDeviceList.get(maxIndex), 4);
            }
            // The target server is saved before the full list is re-read, so the read-back below
            // includes its new cloud data.
            if(updatedServer != null)
                mServerController.updateServer(updatedServer.getUniqueID(), updatedServer);

            ArrayList<QCL_Server> localServerList = mServerController.getServerList();
            for(int i = 0; i < localServerList.size(); i++) {
                // Applies the same QID rule as the merge, and skips the target by unique ID
                // because it was already handled.
                if((localServerList.get(i).getQid().isEmpty() || QCL_CloudUtil.compareTwoQidInfo(getActivity(), localServerList.get(i).getQid(), mQid)) && !(localServerList.get(i).getUniqueID().equals(targetServer.getUniqueID()))) {
                    scoreList.clear();
                    for (int j = 0; j < cloudDeviceList.size(); j++) {
                        scoreList.add(mQidController.calculateSimilarScore(localServerList.get(i), cloudDeviceList.get(j)));
                    }

                    int maxIndex2 = mQidController.maxScoreIndex(scoreList);

                    if (maxIndex2 > -1) {
                        cloudRecordsRelate[maxIndex2] = true;
                        if (cloudDeviceList.get(maxIndex2).getBelongType() == 0) {
                            updatedServer = updateSimilarCloudDeviceToServer(localServerList.get(i), cloudDeviceList.get(maxIndex2), 0);
                        } else if (cloudDeviceList.get(maxIndex2).getBelongType() == 1) {
                            updatedServer = updateSimilarCloudDeviceToServer(localServerList.get(i), cloudDeviceList.get(maxIndex2), 1);
                        } else if (cloudDeviceList.get(maxIndex2).getBelongType() == 4) {
                            updatedServer = updateSimilarCloudDeviceToServer(localServerList.get(i), cloudDeviceList.get(maxIndex2), 4);
                        }
                    }

                    if(updatedServer != null)
                        mServerController.updateServer(updatedServer.getUniqueID(), updatedServer);
                }
            }

            // When the flag is false, unclaimed devices are not turned into new servers.
            if(insertNewServerIfQidNotMatch) {
                for (int i = 0; i < cloudDeviceList.size(); i++) {
                    if (!cloudRecordsRelate[i]) {
                        if (cloudDeviceList.get(i).getBelongType() == 0) {
                            mServerController.newServer(copyCloudDeviceToServer(cloudDeviceList.get(i), 0));
                        } else if (cloudDeviceList.get(i).getBelongType() == 1) {
                            mServerController.newServer(copyCloudDeviceToServer(cloudDeviceList.get(i), 1));
                        } else if (cloudDeviceList.get(i).getBelongType() == 4) {
                            mServerController.newServer(copyCloudDeviceToServer(cloudDeviceList.get(i), 4));
                        }
                    }
                }
            }

            // Saves the fetched devices for this QID. This happens only when the target matched.
            mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, cloudDeviceList);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shows a non-cancelable dialog. OK reloads the web view for another sign-in; Cancel sets
     * result code 11 and finishes the activity.
     */
    void showServerNotMatchDlg() {
        DebugLog.log("[QidLogin]---QBW_QidLogin showServerNotMatchDlg()");
        final Activity activity = getActivity();

        // The dialog is opened from a posted runnable, so the activity may already be gone or the
        // fragment detached. In that case nothing is shown.
        if(activity == null || activity.isDestroyed() || !isAdded())
            return;

        if(activity.isFinishing())
            return;

        // A theme id of 0 makes the builder use the default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
        builder.setTitle(R.string.qid_server_not_match_qid);

        builder.setMessage(String.format(activity.getString(R.string.qid_server_not_match_qid_message), QCL_CloudUtil.getNickInfo(activity, mQid)));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();

                reloadWebView();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                activity.setResult(11);
                activity.finish();
            }
        });
        mServerNotMatchDlg = builder.create();
        mServerNotMatchDlg.show();
    }

    /**
     * Non-cancelable. OK only finishes the activity, so whatever result the caller set just before
     * this dialog is what the activity returns.
     */
    protected void showQidSigninSuccessDlg() {
        DebugLog.log("[QidLogin]---QBW_QidLogin showQidSigninSuccessDlg()");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.qid_signin_success));
        builder.setMessage(String.format(getResources().getString(R.string.qid_signin_success_message), QCL_CloudUtil.getNickInfo(getActivity(), mQid)));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                mActivity.finish();
            }
        });

        builder.create().show();
    }

    /**
     * Runs the merge on a new thread. When both the my-device and shared lists were fetched, it
     * sets RESULT_OK with the QID and finishes directly, without a success dialog; otherwise it
     * shows the list-failure dialog.
     */
    private void mergeQidInfo() {
        Thread addToMyServerListThread = new Thread(new Runnable() {
            @Override
            public void run() {

            mergeCloudDeviceListToServerList();

            if (mIsFetchMyDeviceList && mIsFetchSharedDeviceList) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    showProgressDialog(false);
                    Intent intent = new Intent();
                    intent.putExtra("Result_data_logged_in_qid", mQid);
                    mActivity.setResult(Activity.RESULT_OK, intent);

                    mActivity.finish();
                    }
                });

            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    showProgressDialog(false);
                    QBW_QidHelper.showGetCloudListFailedDlg(mActivity);
                    }
                });
            }
            }
        });
        addToMyServerListThread.start();
    }

    /**
     * Hides the waiting dialog through the handler, then asks whether to merge this QID's
     * information. Yes shows progress and runs mergeQidInfo; No reloads the web view.
     */
    protected void showQidExistDlg() {

        if(mProgressHandler != null) {
            // 2: dismiss progress dialog
            mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);
        }
        DebugLog.log("[QidLogin]---QBW_QidLogin showExistQidDlg()");
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0)
                .setTitle(R.string.qid_duplicate_qid_title)
                .setMessage(R.string.qid_duplicate_qid_message)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            showProgressDialog(true);
                            mergeQidInfo();
                            }
                        }
                )
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            reloadWebView();
                            }
                        }
                ).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Rounded-UI devices use the colorful progress dialog and close it through the dialog manager.
     * Other devices post show or dismiss messages to mProgressHandler, and nothing happens there
     * if the handler is null.
     */
    protected void showProgressDialog(boolean bShowProgressDialog)
    {
        if(QCL_AndroidDevice.isSupportUiRounded()) {
            if(bShowProgressDialog) {
                QBU_DialogManagerV2.showColorfulProgressDialog(mActivity, null);
            }
            else {
                QBU_DialogMgr.getInstance().closeDialog();
            }
        }
        else {
            if(mProgressHandler != null){
                // 1: show progress dialog, 2: dismiss progress dialog
                int message = bShowProgressDialog ? QBU_DialogManagerV2.WAITING_DIALOG_SHOW : QBU_DialogManagerV2.WAITING_DIALOG_DISMISS;
                mProgressHandler.sendEmptyMessage(message);
            }
        }
    }

    /**
     * Builds a new server from a cloud device, tagged with mQid and the given belong type. It
     * returns null for a null device.
     */
    protected QCL_Server copyCloudDeviceToServer(CloudDeviceInfo myCloudInfo, int belongCategory)
    {
        QCL_Server server = null;
        if(myCloudInfo != null)
        {
            server = new QCL_Server();
            // The display name falls back to the device name when the host name is empty, and the
            // host is always the device name.
            server.setName(!TextUtils.isEmpty(myCloudInfo.getHostName()) ? myCloudInfo.getHostName() : myCloudInfo.getDeviceName());
            server.setHost(myCloudInfo.getDeviceName());
            server.setModelName(myCloudInfo.getModelName());
            server.setDisplayModelName(myCloudInfo.getDisplayModelName());
            server.setMAC0(myCloudInfo.getMac0());
            server.setDeviceName(myCloudInfo.getDeviceName());
            server.addDdns(myCloudInfo.getMyQNAPcloudAddress());

            server.setQid(mQid);

            server.setDeviceId(myCloudInfo.getDeviceId());
            server.setCloudDeviceBelongType(belongCategory);
            server.setOrganizationId(myCloudInfo.getOrganizationId());
            server.setOrganizationName(myCloudInfo.getOrganizationName());

            // An empty cluster id leaves the server's cuid unset.
            if (!TextUtils.isEmpty(myCloudInfo.getClusterUid())) {
                server.setCuid(myCloudInfo.getClusterUid());
            }
            server.setInternalHttpPort(myCloudInfo.getInternalPort());
            server.setInternalHttpsPort(myCloudInfo.getInternalSslPort());
            server.setExternalHttpPort(myCloudInfo.getExternalPort());
            server.setExternalHttpsPort(myCloudInfo.getExternalSslPort());
            // Only servers created here get auto port turned on. updateSimilarCloudDeviceToServer
            // leaves that setting alone.
            server.setUseAutoPort(true);

            List<String> localIPList = new ArrayList<>();
            localIPList.addAll(myCloudInfo.getLanIpV4List());
            localIPList.addAll(myCloudInfo.getLanIpV6List());
            // IPv4 entries come first, then IPv6, joined by semicolons. Example: ["a","b"] and
            // ["c"] give "a;b;c".
            server.setLocalIPstring(String.join(";", localIPList));

            // setExternalIP is called once per WAN IPv4 entry, in list order.
            for(int i = 0; i < myCloudInfo.getWanIpV4List().size(); i++)
                server.setExternalIP(myCloudInfo.getWanIpV4List().get(i));

            server.setFWversoin(myCloudInfo.getFirmwareVersion());
            server.setFirmwareNumber(myCloudInfo.getFirmwareNumber());
        }
        return server;
    }

    /**
     * Mutates the given server and returns that same object, so callers that add the result are
     * adding the original local instance. Its name, host and auto-port setting are kept. A null
     * device gives null and leaves the server unchanged.
     */
    protected QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server, CloudDeviceInfo myCloudInfo, int belongCategory)
    {
        if(myCloudInfo != null)
        {
            server.setModelName(myCloudInfo.getModelName());
            server.setDisplayModelName(myCloudInfo.getDisplayModelName());
            server.setMAC0(myCloudInfo.getMac0());
            server.setDeviceName(myCloudInfo.getDeviceName());
            server.addDdns(myCloudInfo.getMyQNAPcloudAddress());

            server.setQid(mQid);

            server.setDeviceId(myCloudInfo.getDeviceId());
            server.setCloudDeviceBelongType(belongCategory);
            server.setOrganizationId(myCloudInfo.getOrganizationId());
            server.setOrganizationName(myCloudInfo.getOrganizationName());

            if (!TextUtils.isEmpty(myCloudInfo.getClusterUid())) {
                server.setCuid(myCloudInfo.getClusterUid());
            }
            server.setInternalHttpPort(myCloudInfo.getInternalPort());
            server.setInternalHttpsPort(myCloudInfo.getInternalSslPort());
            server.setExternalHttpPort(myCloudInfo.getExternalPort());
            server.setExternalHttpsPort(myCloudInfo.getExternalSslPort());

            List<String> localIPList = new ArrayList<>();
            localIPList.addAll(myCloudInfo.getLanIpV4List());
            localIPList.addAll(myCloudInfo.getLanIpV6List());
            server.setLocalIPstring(String.join(";", localIPList));

            for(int i = 0; i < myCloudInfo.getWanIpV4List().size(); i++)
                server.setExternalIP(myCloudInfo.getWanIpV4List().get(i));

            return server;
        }
        return null;
    }

}
