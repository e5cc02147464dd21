package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * The QID accounts signed in on this device (qidinfotable) and the cloud devices each of them
 * owns or shares (the cloud device list table), and the matching of those devices to the
 * servers in the server list.
 */
public class QBW_QidController {

    private final Context mContext;

    public QBW_QidController(Context context) {
        mContext = context.getApplicationContext();
    }

    private QCL_CloudDeviceListDatabaseManager getDeviceListDatabaseManager() {
        return new QCL_CloudDeviceListDatabaseManager(mContext,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(mContext), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(mContext));
    }

    public ArrayList<String> getQidListFromDB() {
        return getQidColumnFromDB("qid");
    }

    public ArrayList<String> getUserIdListFromDB() {
        return getQidColumnFromDB("qid_user_id");
    }

    public ArrayList<String> getEmailListFromDB() {
        return getQidColumnFromDB("qid_email");
    }

    /**
     * The non-empty values of one column over every stored QID account.
     */
    private ArrayList<String> getQidColumnFromDB(String column) {
        ArrayList<String> list = new ArrayList<String>();
        QCL_QidInfoDatabaseManager dbMgr = QCL_CloudUtil.getCloudInfoDatabaseManager(mContext);
        Cursor cursor = dbMgr.query();
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(column);
                while (index != -1 && cursor.moveToNext()) {
                    String value = cursor.getString(index);
                    if (!TextUtils.isEmpty(value)) {
                        list.add(value);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }
        }
        dbMgr.close();
        return list;
    }

    /**
     * The stored row of one QID account, or null when it is not signed in here.
     */
    public ContentValues getQidInfoFromDB(String qid) {
        ContentValues values = null;
        QCL_QidInfoDatabaseManager dbMgr = QCL_CloudUtil.getCloudInfoDatabaseManager(mContext);
        Cursor cursor = dbMgr.query(qid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    values = new ContentValues();
                    for (String column : cursor.getColumnNames()) {
                        values.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                cursor.close();
            }
        }
        dbMgr.close();
        return values;
    }

    /**
     * Stores a signed-in QID account with its tokens and profile; an account already stored keeps
     * its biometric registration.
     */
    public void writeQidInfoIntoDB(String qid, String accessToken, String refreshToken, String displayName,
                                   String phone, String email, String userId, String site, String tokenRefreshBehavior) {
        ContentValues stored = getQidInfoFromDB(qid);
        String biometricId = stored != null ? stored.getAsString("biometric_device_registration_id") : "";
        QCL_CloudUtil.updateQidInfoIntoDB(mContext, qid, accessToken, refreshToken, displayName, phone, email,
                userId, site, biometricId, tokenRefreshBehavior, true);
    }

    public void deleteCloudDeviceListFromDB(String qid) {
        QCL_CloudDeviceListDatabaseManager dbMgr = getDeviceListDatabaseManager();
        dbMgr.delete(qid);
        dbMgr.close();
    }

    /**
     * Stores the cloud devices of one QID account, each with the account and its tokens.
     */
    public void writeCloudDeviceIntoDB(String qid, String accessToken, String refreshToken, ArrayList<CloudDeviceInfo> deviceList) {
        if (TextUtils.isEmpty(qid) || deviceList == null) {
            return;
        }
        QCL_CloudDeviceListDatabaseManager dbMgr = getDeviceListDatabaseManager();
        for (CloudDeviceInfo device : deviceList) {
            ContentValues values = new ContentValues();
            values.put("qid", qid);
            values.put("access_token", accessToken);
            values.put("refresh_token", refreshToken);
            values.put("model_name", device.getModelName());
            values.put("display_model_name", device.getDisplayModelName());
            values.put("device_name", device.getDeviceName());
            values.put("device_id", device.getDeviceId());
            values.put("mac0", device.getMac0());
            values.put("myqnapcloud", device.getMyQNAPcloudAddress());
            values.put("belongtype", device.getBelongType());
            dbMgr.insert(values);
        }
        dbMgr.close();
    }

    public int getCloudDeviceListCount() {
        ArrayList<CloudDeviceInfo> list = QBW_QidHelper.getDeviceListFromDB(mContext);
        return list == null ? 0 : list.size();
    }

    /**
     * How much a cloud device looks like a server in the list: 4 for the same MAC address, 2 for
     * the same device name, 1 for each address of the server that is also the device's
     * (myQNAPcloud address, LAN or WAN IP). 0 means no likeness.
     */
    public int calculateSimilarScore(QCL_Server server, CloudDeviceInfo device) {
        if (server == null || device == null) {
            return 0;
        }
        int score = 0;
        if (!TextUtils.isEmpty(device.getMac0()) && device.getMac0().equalsIgnoreCase(server.getMAC0())) {
            score += 4;
        }
        String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
        if (!TextUtils.isEmpty(device.getDeviceName()) && device.getDeviceName().equalsIgnoreCase(deviceName)) {
            score += 2;
        }
        ArrayList<String> addresses = new ArrayList<String>();
        addresses.add(server.getHost());
        addresses.add(server.getExternalIP());
        addresses.addAll(server.getDdnsList());
        for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()) {
            addresses.add(entry.getValue());
        }
        for (String address : addresses) {
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            if (address.equalsIgnoreCase(device.getMyQNAPcloudAddress()) || device.getLanIpV4List().contains(address)
                    || device.getWanIpV4List().contains(address)) {
                score++;
            }
        }
        return score;
    }

    /**
     * The index of the highest score, the first one on a tie; -1 when no score is above 0.
     */
    public int maxScoreIndex(ArrayList<Integer> scoreList) {
        int maxIndex = -1;
        int maxScore = 0;
        for (int i = 0; i < scoreList.size(); i++) {
            if (scoreList.get(i) > maxScore) {
                maxScore = scoreList.get(i);
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * Binds the server to the stored cloud device most like it (its QID, device id and how it
     * belongs to the account). The server is returned unchanged when no stored device is like it.
     */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        ArrayList<CloudDeviceInfo> deviceList = QBW_QidHelper.getDeviceListFromDB(mContext);
        if (server == null || deviceList == null) {
            return server;
        }
        ArrayList<Integer> scoreList = new ArrayList<Integer>();
        for (CloudDeviceInfo device : deviceList) {
            scoreList.add(calculateSimilarScore(server, device));
        }
        int maxIndex = maxScoreIndex(scoreList);
        if (maxIndex > -1) {
            bindCloudDevice(server, deviceList.get(maxIndex));
        }
        return server;
    }

    /**
     * Binds every server of the server list that a device of this QID account is most like to
     * that device, and saves those servers.
     */
    public void updateSimilarCloudDeviceToServer(String qid, ArrayList<CloudDeviceInfo> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }
        QBW_ServerController serverController = new QBW_ServerController(mContext);
        for (QCL_Server server : serverController.getServerList()) {
            if (!server.getQid().isEmpty() && !QCL_CloudUtil.compareTwoQidInfo(mContext, server.getQid(), qid)) {
                continue;
            }
            ArrayList<Integer> scoreList = new ArrayList<Integer>();
            for (CloudDeviceInfo device : deviceList) {
                scoreList.add(calculateSimilarScore(server, device));
            }
            int maxIndex = maxScoreIndex(scoreList);
            if (maxIndex > -1) {
                bindCloudDevice(server, deviceList.get(maxIndex));
                serverController.updateServerNoChangeOrderToDB(server.getUniqueID(), server);
            }
        }
    }

    private void bindCloudDevice(QCL_Server server, CloudDeviceInfo device) {
        server.setQid(device.getQid());
        server.setDeviceId(device.getDeviceId());
        server.setCloudDeviceBelongType(device.getBelongType());
        if (!TextUtils.isEmpty(device.getMac0())) {
            server.setMAC0(device.getMac0());
        }
    }
}
