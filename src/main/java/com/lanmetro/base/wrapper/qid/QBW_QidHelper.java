/*
 * Keeps the stored QID accounts and their cloud device lists in step with the cloud service, and
 * shows the dialogs tied to that sync. refreshCloudDevice handles each stored or given qid: it
 * fetches the owned, shared and organization device lists through the VlinkController1_1, stamps
 * every device with that qid's tokens, then replaces the qid's rows through the QBW_QidController.
 * When the controller's fetch-info version is 2 or higher, it first runs updateAllQIDInfo.
 * updateAllQIDInfo reads the QID table, re-fetches each account's profile, rewrites the table and
 * the credential model, moves device and server rows saved under the account's email to the
 * fetched qid, and downloads avatars into the cache. The cursor helpers read the cloud device
 * table that updateCloudDeviceIntoDB writes, and getBiometricUUID derives a repeatable id from
 * package, device and user.
 */
package com.lanmetro.base.wrapper.qid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendavel.cloud.QnapCloud;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.login.QCL_QidInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only static methods and no fields, so calls share state only through the databases and the
 * cloud credential model they read and write.
 */
public class QBW_QidHelper {
    /**
     * Refreshes every qid stored in the controller's database and allows the failure dialogs.
     */
    public static void refreshCloudDevice(QBW_QidController controller, final VlinkController1_1 vlinkController, final Activity activity, final QBW_QidTokenExpireCallback callback) {
        refreshCloudDevice(null, controller, vlinkController, activity, callback, true);
    }

    /**
     * With qidAMPM null or empty, every qid from controller.getQidListFromDB() is refreshed;
     * otherwise only that one. Network fetches run on the calling thread while dialogs are posted
     * with runOnUiThread, so the method can run on a worker thread. Only
     * Resources.NotFoundException is caught here; any other exception from the controllers reaches
     * the caller.
     */
    public static void refreshCloudDevice(String qidAMPM, QBW_QidController controller, final VlinkController1_1 vlinkController, final Activity activity, final QBW_QidTokenExpireCallback callback, boolean showGetCloudServerFailedDlg) {
        Object qidList;
        // A null vlinkController returns before anything is read or written, including the QID
        // info sync.
        if (vlinkController == null) {
            DebugLog.log("vlinkcontroller should not be null");
            return;
        }
        try {
            int vlinkVersion = vlinkController.getmFetchQidInfoVerion();
            // At version 2 or higher the stored QID profiles and tokens are re-synced first (for
            // qidAMPM alone when given), so the device refresh below runs after that update.
            if (vlinkVersion >= 2) {
                updateAllQIDInfo(activity, qidAMPM);
            }

            // A non-empty qidAMPM is wrapped in a one-element list so both cases share the loop
            // below.
            if (TextUtils.isEmpty(qidAMPM))
                qidList = controller.getQidListFromDB();
            else {
                qidList = new ArrayList<String>();
                ((ArrayList<String>)qidList).add(qidAMPM);
            }
            // A null or empty qid list skips the whole refresh, including every dialog.
            if (qidList != null && ((ArrayList<String>) qidList).size() != 0) {
                Map<String, ArrayList<CloudDeviceInfo>> afterRefreshCloudDevice = new HashMap<>();
                for (int i = 0; i < ((ArrayList<String>) qidList).size(); i++) {
                    String qid = ((ArrayList<String>) qidList).get(i);
                    ArrayList<CloudDeviceInfo> allCloudDeviceList = new ArrayList<>();
                    DebugLog.log("refreshCloudDevice() qid: " + qid);
                    ContentValues values = controller.getQidInfoFromDB(qid);
                    // A qid with no stored info row is skipped: no fetch, no table change and no
                    // dialog.
                    if (values != null) {
                        String accessToken = values.getAsString("access_token");
                        String refreshToken = values.getAsString("refresh_token");
                        DebugLog.log("refreshCloudDevice() qid: " + qid);
                        DebugLog.log("refreshCloudDevice() accessToken: " + (TextUtils.isEmpty(accessToken) ? "empty" : "****"));
                        DebugLog.log("refreshCloudDevice() refreshToken: " + (TextUtils.isEmpty(refreshToken) ? "empty" : "****"));
                        // Only the qid field is set; the same cloudInfo is passed to all three
                        // fetches.
                        QCL_CloudInfo cloudInfo = new QCL_CloudInfo("", qid, "");
                        // Each list is added only when its own fetch succeeds, so a failed fetch
                        // adds no devices.
                        boolean isFetchMyDeviceListSuccessful = vlinkController.fetchMyDeviceList(cloudInfo);
                        if (isFetchMyDeviceListSuccessful) {
                            allCloudDeviceList.addAll(vlinkController.getMyDeviceList());
                        }

                        boolean isFetchSharedDeviceListSuccessful = vlinkController.fetchSharedDeviceList(cloudInfo);
                        if (isFetchSharedDeviceListSuccessful) {
                            allCloudDeviceList.addAll(vlinkController.getSharedToMeDeviceList());
                        }

                        boolean isFetchOrganizationDeviceListSuccessful = vlinkController.fetchOrganizationDeviceList(cloudInfo);
                        if (isFetchOrganizationDeviceListSuccessful) {
                            allCloudDeviceList.addAll(vlinkController.getOrganizationDeviceList());
                        }

                        // Every fetched device is stamped with this qid and its stored tokens
                        // before writing, so each device row written below carries the owning qid
                        // and its tokens.
                        for(CloudDeviceInfo cloudDeviceInfo : allCloudDeviceList) {
                            cloudDeviceInfo.setQid(qid);
                            cloudDeviceInfo.setAccessToken(accessToken);
                            cloudDeviceInfo.setRefreshToken(refreshToken);
                        }

                        // The qid's rows are replaced when at least one fetch succeeded; if all
                        // three failed, the previous rows are kept. Example: the owned fetch
                        // returns 3 devices, shared fails and organization returns 1, so the old
                        // rows are deleted and 4 new rows are written.
                        if (isFetchMyDeviceListSuccessful || isFetchSharedDeviceListSuccessful || isFetchOrganizationDeviceListSuccessful) {
                            DebugLog.log("refreshCloudDevice allCloudDeviceList size:" + allCloudDeviceList.size());
                            if (!(isFetchMyDeviceListSuccessful && isFetchSharedDeviceListSuccessful && isFetchOrganizationDeviceListSuccessful))
                                DebugLog.log("refreshCloudDevice my:" + isFetchMyDeviceListSuccessful + ", shared:" + isFetchSharedDeviceListSuccessful + ", organization:" + isFetchOrganizationDeviceListSuccessful);
                            //query device list success, then delete the previous cloud device of the given qid
                            DebugLog.log("refreshCloudDevice() deleteCloudDeviceListFromDB");
                            // The delete must come before the write so devices that no successful
                            // fetch returned drop out of the table.
                            controller.deleteCloudDeviceListFromDB(qid);

                            DebugLog.log("refreshCloudDevice() writeCloudDeviceIntoDB");
                            controller.writeCloudDeviceIntoDB(qid, accessToken, refreshToken, allCloudDeviceList);

                            DebugLog.log("refreshCloudDevice() updateSimilarCloudDeviceToServer");
                            controller.updateSimilarCloudDeviceToServer(qid, allCloudDeviceList);
                            // Successful qids are collected so that, after all qids have been
                            // written, the loop at the end calls updateSimilarCloudDeviceToServer
                            // again for each of them.
                            afterRefreshCloudDevice.put(qid, allCloudDeviceList);
                        }
                        // This check looks only at the owned and shared fetches; the organization
                        // result takes no part. A dialog appears when showGetCloudServerFailedDlg
                        // is true and either of those two fetches failed.
                        if(showGetCloudServerFailedDlg && !(isFetchMyDeviceListSuccessful && isFetchSharedDeviceListSuccessful)) {
                            // token expired error codes
                            if(vlinkController.getErrorCode() == 1013001 || vlinkController.getErrorCode() == 9000001) {
                                String qidDisplayDescription = String.format(activity.getResources().getString(R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(activity, qid));
                                final String currentQid = qid;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Yes asks the callback to sign this qid in again, and No
                                        // asks it to remove a qid. With a null callback, both
                                        // buttons only close the dialog. One prompt is posted for
                                        // each qid that fails, so several can stack.
                                        showTokenExpireAlarm(activity, activity.getResources().getString(R.string.qid_expired), qidDisplayDescription, currentQid, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(callback != null) {
                                                    callback.onQidSignIn(currentQid);
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(callback != null) {
                                                    callback.onRemoveQid();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGetCloudServerFailedDlg(activity);
                                    }
                                });
                            }
                        }
                    }
                }
                // Walks only the qids whose refresh succeeded; HashMap gives no particular order.
                Iterator iterator = afterRefreshCloudDevice.entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry<String,ArrayList<CloudDeviceInfo>> entry = (Map.Entry<String,ArrayList<CloudDeviceInfo>>) iterator.next();
                    controller.updateSimilarCloudDeviceToServer(entry.getKey(), entry.getValue());
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The finishing or destroyed check applies only when the context is an Activity. Showing a
     * dialog on a window that is going away makes the window manager throw, so the method returns
     * instead.
     */
    public static void showGetCloudListFailedDlg(Context context) {
        if(context instanceof Activity) {
            if(((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                DebugLog.log("showGetCloudListFailedDlg, activity is finishing or destroyed");
                return;
            }
        }

        // Theme 0 lets the builder use the context's default alert dialog theme; the rounded style
        // is used only where QCL_AndroidDevice reports support. The other two dialog builders
        // below follow the same rule.
        AlertDialog dialog = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0)
                                        .setTitle(R.string.qid_get_cloud_list_failed)
                                        .setMessage(R.string.qid_get_cloud_list_failed_message)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which){
                                                dialog.dismiss();
                                            }
                                        }).create();
        // Touching outside does not close the dialog; it closes through the confirm button or
        // back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Unlike showGetCloudListFailedDlg, this does not check the activity state. Any exception from
     * building or showing the dialog is caught and printed, so a dead window only loses the
     * message.
     */
    public static void showGetCloudServerFailedDlg(Context context) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context,
                                            QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0)
                                            .setTitle(R.string.qid_signin_failed_server_error)
                                            .setMessage(R.string.qid_signin_failed_server_error_message)
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which){
                                                    dialog.dismiss();
                                                }
                                            }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each button dismisses the dialog before forwarding the click to the caller's listener.
     * Either listener may be null, in which case the button only dismisses.
     */
    private static void showTokenExpireAlarm(Context context, String title, String message, String qid, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context, QCL_AndroidDevice.isSupportUiRounded() ? R.style.qbu_round_corners_dialog : 0)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        if(positiveBtnClickListener != null)
                            positiveBtnClickListener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        if (negativeBtnClickListener != null)
                            negativeBtnClickListener.onClick(dialog, which);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads the cursor's current row without moving it. A column missing from the cursor (index
     * -1) leaves that field at the CloudDeviceInfo default, so partial projections work. Any
     * exception is logged and the partly filled object is still returned, never null.
     */
    public static CloudDeviceInfo getCloudDeviceInfo(Cursor c) {

        CloudDeviceInfo info = new CloudDeviceInfo();
        try {
            int index = c.getColumnIndex("qid");
            if(index != -1) {
                info.setQid(c.getString(index));
            }
            index = c.getColumnIndex("access_token");
            if(index != -1) {
                info.setAccessToken(c.getString(index));
            }
            index = c.getColumnIndex("refresh_token");
            if(index != -1) {
                info.setRefreshToken(c.getString(index));
            }

            index = c.getColumnIndex("model_name");
            if(index != -1) {
                info.setModelName(c.getString(index));
            }

            index = c.getColumnIndex("display_model_name");
            if(index != -1) {
                info.setDisplayModelName(c.getString(index));
            }
            index = c.getColumnIndex("device_name");
            if(index != -1) {
                info.setDeviceName(c.getString(index));
            }
            index = c.getColumnIndex("device_id");
            if(index != -1) {
                info.setDeviceId(c.getString(index));
            }
            index = c.getColumnIndex("mac0");
            if(index != -1) {
                info.setMac0(c.getString(index));
            }
            index = c.getColumnIndex("myqnapcloud");
            if(index != -1) {
                info.setMyQNAPcloudAddress(c.getString(index));
            }

            index = c.getColumnIndex("belongtype");
            if(index != -1) {
                // belongtype is the only integer column; all the others are read as strings.
                info.setBelongType(c.getInt(index));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return info;
    }
    /**
     * Returns every row of the cloud device table across all qids. The result is null when the
     * query cursor is null and an empty list when the table has no rows, so callers check both, as
     * updateAllQIDInfo does.
     */
    public static ArrayList<CloudDeviceInfo> getDeviceListFromDB(Context context) {
        ArrayList<CloudDeviceInfo> list = null;
        QCL_CloudDeviceListDatabaseManager ctDBMgr = new QCL_CloudDeviceListDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        Cursor cursor = ctDBMgr.query();

        if (cursor != null) {
            list = new ArrayList<CloudDeviceInfo>();
            try {
                // moveToFirst is false on an empty cursor, which leaves the list empty. Otherwise
                // each row is converted, and the loop stops when moveToNext fails after the last
                // row.
                if (cursor.moveToFirst()) {
                    do {
                        CloudDeviceInfo CT = getCloudDeviceInfo(cursor);
                        list.add(CT);

                        if (cursor.moveToNext() == false)
                            break;
                    } while (!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                // The cursor is closed in finally so a failure mid-read still releases it; rows
                // read before the failure stay in the list.
                cursor.close();
            }

        }
        // The manager is closed even when the cursor was null.
        ctDBMgr.close();
        return list;
    }
    /**
     * Writes each device as a row matched by its mac0 through updateByMac0, taking qid and tokens
     * from the arguments, not from the device objects. A null or empty qid returns before the
     * database is opened, and an empty list writes nothing. Example: a list of two devices with
     * mac0 A and B makes two updateByMac0 calls, each carrying all ten columns.
     */
    public static void updateCloudDeviceIntoDB(Context context, String qid, String accessToken, String refreshToken, ArrayList<CloudDeviceInfo> deviceList){

        ContentValues cValues;
        if (qid == null || qid.equals("")) {
            DebugLog.log("qid is null or empty");
            return;
        }
        try {
            QCL_CloudDeviceListDatabaseManager ctDBMgr = new QCL_CloudDeviceListDatabaseManager(context,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                    QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
            for (int i = 0; i < deviceList.size(); i++) {
                cValues = new ContentValues();
                cValues.put("qid", qid);
                cValues.put("access_token", accessToken);
                cValues.put("refresh_token", refreshToken);
                cValues.put("model_name", deviceList.get(i).getModelName());
                cValues.put("display_model_name", deviceList.get(i).getDisplayModelName());
                cValues.put("device_name", deviceList.get(i).getDeviceName());
                cValues.put("device_id", deviceList.get(i).getDeviceId());
                cValues.put("mac0", deviceList.get(i).getMac0());
                cValues.put("myqnapcloud", deviceList.get(i).getMyQNAPcloudAddress());
                cValues.put("belongtype", deviceList.get(i).getBelongType());
                ctDBMgr.updateByMac0(cValues, deviceList.get(i).getMac0());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads rows the same way as getDeviceListFromDB but limits them through ctDBMgr.query(qid).
     * Unlike that method, it returns an empty list, not null, when the cursor is null.
     */
    public static ArrayList<CloudDeviceInfo> getCloudDeviceByQid(Context context, String qid) {
        ArrayList<CloudDeviceInfo> list = new ArrayList<>();
        QCL_CloudDeviceListDatabaseManager ctDBMgr = new QCL_CloudDeviceListDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        Cursor cursor = ctDBMgr.query(qid);
        if (cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        CloudDeviceInfo cloudDeviceInfo = getCloudDeviceInfo(cursor);
                        list.add(cloudDeviceInfo);
                        if(cursor.moveToNext() == false)
                            break;
                    }while(!cursor.isAfterLast());
                }

            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }

        }
        ctDBMgr.close();
        return list;
    }

    /**
     * Runs updateAllQIDInfo for every stored qid on a new thread and returns at once, with no
     * completion signal to the caller. A null context starts no thread.
     */
    public static void updateAllQIDInfoByThread(final Context context) {
        if(context == null)
            return;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateAllQIDInfo(context, null);
                }
            }).start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Re-syncs the QID table with the cloud. It reads all rows, or only qidAMPM's when given, and
     * fetches fresh profile data per qid. It then rewrites the table and the credential model,
     * reassigns device and server rows, and downloads avatars. It returns early with a null
     * context, no network or no matching rows. Any exception is printed and the rest of the sync
     * is abandoned.
     */
    public static void updateAllQIDInfo(Context context, String qidAMPM) {
        if(context == null)
            return;

        if(!QCL_NetworkCheck.isNetworkAvailable(context)) {
            DebugLog.log("0730 updateAllQIDInfo no network");
            return;
        }

        boolean isSignInSpecifyQid = false;
        if(qidAMPM != null && !qidAMPM.isEmpty()) {
            isSignInSpecifyQid = true;
        }

        try {
            QCL_QidInfoDatabaseManager dbMgr = QCL_CloudUtil.getCloudInfoDatabaseManager(context);
            Cursor cursor = null;
            // The same flag later decides between updating one entry and rewriting the whole
            // table.
            if(isSignInSpecifyQid)
                cursor = dbMgr.query(qidAMPM);
            else
                cursor = dbMgr.query();
            ArrayList<QCL_QidInfo> oldQidInfoList = new ArrayList<>();

            if (cursor != null) {
                // Column indexes are looked up once per cursor and reused for every row.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    int indexQid = cursor.getColumnIndex("qid");
                    int indexAccessToken = cursor.getColumnIndex("access_token");
                    int indexRefreshToken = cursor.getColumnIndex("refresh_token");
                    int indexQidEmail = cursor.getColumnIndex("qid_email");
                    int indexQidPhone = cursor.getColumnIndex("qid_phone");
                    int indexQidDisplayName = cursor.getColumnIndex("qid_display_name");
                    int indexQidUserId = cursor.getColumnIndex("qid_user_id");
                    int indexQidSide = cursor.getColumnIndex("qid_site");
                    int indexBiometricDeviceRegId = cursor.getColumnIndex("biometric_device_registration_id");
                    int indexTokenRefreshBehavior = cursor.getColumnIndex("token_refresh_behavior");
                    // Copies every stored column, including the biometric registration id, because
                    // both branches below take that id from the stored row when building the new
                    // entry.
                    do {
                        String qid = cursor.getString(indexQid);
                        String accessToken = cursor.getString(indexAccessToken);
                        String refreshToken = cursor.getString(indexRefreshToken);
                        String qidEmail = cursor.getString(indexQidEmail);
                        String qidPhone = cursor.getString(indexQidPhone);
                        String qidDisplayName = cursor.getString(indexQidDisplayName);
                        String qidUserId = cursor.getString(indexQidUserId);
                        String qidSide = cursor.getString(indexQidSide);
                        String refreshBehavior = cursor.getString(indexTokenRefreshBehavior);
                        String biometricDeviceRegId = cursor.getString(indexBiometricDeviceRegId);

                        QCL_QidInfo info = new QCL_QidInfo();
                        info.setQid(qid);
                        info.setAccessToken(accessToken);
                        info.setRefreshToken(refreshToken);
                        info.setQidEmail(qidEmail);
                        info.setQidPhone(qidPhone);
                        info.setQidDisplayName(qidDisplayName);
                        info.setQidUserId(qidUserId);
                        info.setQidSide(qidSide);
                        info.setRefreshBehavior(refreshBehavior);
                        info.setBiometricDeviceRegistrationId(biometricDeviceRegId);
                        oldQidInfoList.add(info);
                        if(cursor.moveToNext()==false)
                            break;
                    }while(!cursor.isAfterLast());
                }
                cursor.close();
            }

            if(!oldQidInfoList.isEmpty()) {
                // One controller, built from the application context, is created once and reused
                // for every qid in the loop.
                VlinkController1_1 vlinkController = new VlinkController1_1(context.getApplicationContext());
                ArrayList<QCL_QidInfo> newQidInfoList = new ArrayList<>();
                for(QCL_QidInfo info : oldQidInfoList) {
                    String qid = info.getQid();
                    // On success, the entry is rebuilt from the fetched profile and the tokens the
                    // credential model now holds. On failure, it is rebuilt from the stored row
                    // with tokens re-read through QCL_CloudUtil. Either way, each old row yields
                    // exactly one new entry.
                    boolean isUpdate = vlinkController.fetchQidMeInfo(qid, "");
                    if(isUpdate) {
                        QnapCloud.Credential cloudCredential = QnapCloud.Companion.getCredentialModel(context).getCredential(qid);

                        String accessToken = cloudCredential.getAccessToken();
                        String refreshToken = cloudCredential.getRefreshToken();
                        String strTokenRefreshBehavior = cloudCredential.getRefreshBehavior();
                        // The fetched qid can differ from the stored one. newQid keys the
                        // rewritten entry and any reassigned device and server rows, while
                        // oldEmail, the email the controller reports, is the key searched for
                        // below.
                        String newQid = vlinkController.getQid();
                        String oldEmail = vlinkController.getQIDEmail();

                        QCL_QidInfo newInfo = new QCL_QidInfo();
                        newInfo.setQid(newQid);
                        newInfo.setAccessToken(accessToken);
                        newInfo.setRefreshToken(refreshToken);
                        newInfo.setQidEmail(vlinkController.getQIDEmailList());
                        newInfo.setQidPhone(vlinkController.getQIDPhoneList());
                        newInfo.setQidDisplayName(vlinkController.getQIDDisplayName());
                        newInfo.setQidUserId(vlinkController.getQIDUserId());
                        newInfo.setQidSide(vlinkController.getQIDSite());
                        newInfo.setBiometricDeviceRegistrationId(info.getBiometricDeviceRegistrationId());
                        newInfo.setRefreshBehavior(strTokenRefreshBehavior);
                        newQidInfoList.add(newInfo);

                        DebugLog.log("update QCL_CloudDeviceListDatabaseManager");
                        if(oldEmail != null && !oldEmail.isEmpty()) {
                            //update CT
                            ArrayList<CloudDeviceInfo> deviceList = getDeviceListFromDB(context);
                            if(deviceList != null && !deviceList.isEmpty()) {
                                boolean bUpdateCT = false;
                                ArrayList<CloudDeviceInfo> reassignedList = new ArrayList<>();
                                for(int i = 0 ; i < deviceList.size() ; i++) {
                                    if(deviceList.get(i).getQid().equalsIgnoreCase(oldEmail)) {
                                        deviceList.get(i).setQid(newQid);
                                        reassignedList.add(deviceList.get(i));
                                        bUpdateCT = true;
                                    }
                                }
                                if(bUpdateCT) {
                                    // Only the reassigned devices are passed here, and
                                    // updateCloudDeviceIntoDB writes the new qid into their rows.
                                    updateCloudDeviceIntoDB(context, newQid, accessToken, refreshToken, reassignedList);
                                }
                            }
                            //update server
                            QBW_ServerController serverController = new QBW_ServerController(context);
                            DebugLog.log("0806 update QBW_ServerController emailNew:" + oldEmail);
                            // Every server entry found for the old email gets newQid and is saved
                            // again under its own unique ID.
                            ArrayList<QCL_Server> listServer = serverController.getServerList(oldEmail, true);
                            if(listServer != null && !listServer.isEmpty()) {
                                DebugLog.log("0806 update QBW_ServerController size:" + listServer.size());
                                for(QCL_Server server : listServer) {
                                    server.setQid(newQid);
                                    serverController.updateServerNoChangeOrderToDB(server.getUniqueID(), server);
                                }
                            } else {
                                DebugLog.log("update QBW_ServerController size = 0");
                            }
                        }
                    } else {
                        // The fetch failed, so the stored profile fields are kept and only the
                        // tokens are re-read.
                        String accessToken = QCL_CloudUtil.getAccessToken(context, qid, "");
                        String refreshToken = QCL_CloudUtil.getRefreshToken(context, qid);
                        QCL_QidInfo newInfo = new QCL_QidInfo();
                        newInfo.setQid(info.getQid());
                        newInfo.setAccessToken(accessToken);
                        newInfo.setRefreshToken(refreshToken);
                        newInfo.setQidEmail(info.getQidEmail());
                        newInfo.setQidPhone(info.getQidPhone());
                        newInfo.setQidDisplayName(info.getQidDisplayName());
                        newInfo.setQidUserId(info.getQidUserId());
                        newInfo.setQidSide(info.getQidSide());
                        newInfo.setBiometricDeviceRegistrationId(info.getBiometricDeviceRegistrationId());
                        newInfo.setRefreshBehavior(info.getRefreshBehavior());
                        newQidInfoList.add(newInfo);
                    }
                }

                if(!newQidInfoList.isEmpty()) {
                    DebugLog.log("update newQidInfoList size:" + newQidInfoList.size());
                    // Single-qid mode uses only the first entry, since the query was for qidAMPM
                    // alone. It deletes the entry matching the first address in that entry's email
                    // list, writes the entry without biometric id or refresh behavior and with the
                    // final flag false, then sets the credential model for that qid.
                    if (isSignInSpecifyQid) {
                        QCL_QidInfo info = newQidInfoList.get(0);
                        ArrayList<String> oldQidEmail = QCL_CloudUtil.converStringToDataArrayList(info.getQidEmail());
                        if(!oldQidEmail.isEmpty())
                            dbMgr.delete(oldQidEmail.get(0));
                        QCL_CloudUtil.updateQidInfoIntoDB(context, info.getQid(), info.getAccessToken(),
                                info.getRefreshToken(), info.getQidDisplayName(), info.getQidPhone(),
                                info.getQidEmail(), info.getQidUserId(), info.getQidSide(), false);
                        QnapCloud.Companion.getCredentialModel(context).setCloudCredential(info.getQid(), info.getAccessToken(), info.getRefreshToken());
                    } else {
                        // Full mode clears the table and writes every entry back, including
                        // biometric id and refresh behavior, with the final flag true, and sets
                        // the credential model for each qid in turn.
                        dbMgr.deleteAll();
                        for(QCL_QidInfo info : newQidInfoList) {
                            QCL_CloudUtil.updateQidInfoIntoDB(context, info.getQid(), info.getAccessToken(),
                                    info.getRefreshToken(), info.getQidDisplayName(), info.getQidPhone(),
                                    info.getQidEmail(), info.getQidUserId(), info.getQidSide(),
                                    info.getBiometricDeviceRegistrationId(),
                                    info.getRefreshBehavior(), true);
                            QnapCloud.Companion.getCredentialModel(context).setCloudCredential(info.getQid(), info.getAccessToken(), info.getRefreshToken());
                        }

                    }
                    // Avatars are fetched only after the table is written. Each goes to a cache
                    // file named by the SHA-256 hex of its qid, so repeat syncs of the same qid
                    // target the same file.
                    for(int i = 0 ; i < newQidInfoList.size() ; i++) {
                        //download picture from server
                        QCL_QidInfo info = newQidInfoList.get(i);
                        String strUrl = QCL_CloudUtil.getQIDAvatarLink(context, info.getQid());

                        QCL_File f = new QCL_File(context, QCL_StorageHelper.getCacheDirectory(context).getPath(), QCL_HashUtil.computeSha256HexString(info.getQid()));
                        QCL_HelperUtil.getFileFromServer(context, f, strUrl, true);
                        DebugLog.log("update download finish:" + info.getQidDisplayName());
                    }
                } else {
                    DebugLog.log("update newQidInfoList size = 0");
                }
            } else {
                // No stored rows means nothing to sync, and the final log line is skipped.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("update done!!!!");
    }

    /**
     * Get Unique ID for biometric authentication
     *
     * @param context Android context
     * @param qid     User ID
     * @return Returns the unique ID for biometric authentication.
     * @throws IllegalArgumentException if the qid is empty
     */
    public static String getBiometricUUID(Context context, String qid){
        // prepare data
        if (qid.isEmpty()) {
            // This check runs before any lookup.
            throw new IllegalArgumentException("User ID cannot be empty");
        }

        String userId = QCL_CloudUtil.getUserIdByQid(context, qid);
        // An empty user id from the lookup is treated as a qid that is not stored.
        if (userId.isEmpty()) {
            throw new IllegalArgumentException("qid not found in database");
        }

        // ANDROID_ID from Settings.Secure ties the result to this device.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The three parts are joined with "|". Example: package com.example.app, device id abc and
        // user id 42 give com.example.app|abc|42, and a change in any part gives different input
        // bytes.
        String packageName = context.getPackageName();

        // combine data
        String uniqueData = packageName + "|" + deviceId + "|" + userId;

        // create UUID
        UUID uuid = UUID.nameUUIDFromBytes(uniqueData.getBytes(StandardCharsets.UTF_8));

        // nameUUIDFromBytes builds a version 3, MD5-based UUID from the UTF-8 bytes, so the same
        // package, device id and user id always yield the same string.
        return uuid.toString(); // return UUID string
    }
}
