/*
 * Each getter goes through getColumn. It opens a new database manager, reads one column of the row
 * for the QID, closes everything and turns a miss, a null or an error into "". List-valued columns
 * pass through converStringToDataArrayList, and only their first item is used. getNickInfo falls
 * back across several columns, and compareTwoQidInfo compares stored user ids. The avatar link and
 * cache file are built from the site, the user id and a hash of the QID. Writes go through
 * updateQidInfoIntoDB, which picks update or insert by counting the rows stored for the QID.
 */
package com.lanmetro.common.library.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;

/**
 * The cloud accounts (QIDs) the app is signed in to, as the qidinfotable keeps them: tokens,
 * profile, sign-in site and the cached avatar. Emails and phones are stored as a list in text (a
 * JSON array or comma-separated). A lookup of an unknown QID gives "".
 */
public class QCL_CloudUtil {

    /**
     * Each call builds a new manager over the default database; getColumn closes its own after the
     * query.
     */
    public static QCL_QidInfoDatabaseManager getCloudInfoDatabaseManager(Context context) {
        return new QCL_QidInfoDatabaseManager(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
    }

    /** The stored column of this account; "" when there is no such account or value. */
    private static String getColumn(Context context, String qid, String column) {
        String value = "";
        // A null or empty QID returns "" without opening the database.
        if (qid == null || qid.isEmpty())
            return value;
        QCL_QidInfoDatabaseManager dbMgr = getCloudInfoDatabaseManager(context);
        Cursor cursor = null;
        try {
            // If several rows share the QID, ordering by time_used DESC makes the most recently
            // used one the first row read.
            cursor = dbMgr.getReadableDatabase().query("qidinfotable", new String[]{column}, "qid=?", new String[]{qid},
                    null, null, "time_used DESC");
            // A null column value leaves "", so callers can test isEmpty without a null check.
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                value = cursor.getString(0);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
            dbMgr.close();
        }
        return value;
    }

    /**
     * Example: ["a@x","","b@x"] gives [a@x, b@x], and "a@x, ,b@x" gives the same; null or blank
     * text gives an empty list.
     */
    public static ArrayList<String> converStringToDataArrayList(String data) {
        ArrayList<String> list = new ArrayList<String>();
        if (data == null || data.trim().isEmpty())
            return list;
        try {
            // Text starting with "[" is tried as JSON; if parsing throws, the exception is logged
            // and the same text falls through to comma splitting.
            if (data.trim().startsWith("[")) {
                JSONArray array = new JSONArray(data.trim());
                for (int i = 0; i < array.length(); i++) {
                    if (!array.optString(i).isEmpty())
                        list.add(array.optString(i));
                }
                return list;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Each item is trimmed, and blank items, as from ",," or a trailing comma, are dropped.
        for (String item : data.split(",")) {
            if (!item.trim().isEmpty())
                list.add(item.trim());
        }
        return list;
    }

    private static String first(String listText) {
        ArrayList<String> list = converStringToDataArrayList(listText);
        return list.isEmpty() ? "" : list.get(0);
    }

    public static String getAccessToken(Context context, String qid, String defaultValue) {
        String token = getColumn(context, qid, "access_token");
        // The caller's default is used only when no non-empty token is stored.
        return token.isEmpty() ? defaultValue : token;
    }

    public static String getRefreshToken(Context context, String qid) {
        return getColumn(context, qid, "refresh_token");
    }

    public static String getEmailInfo(Context context, String qid) {
        return first(getColumn(context, qid, "qid_email"));
    }

    public static String getPhoneInfo(Context context, String qid) {
        return first(getColumn(context, qid, "qid_phone"));
    }

    /** The name to show: display name, else email, else phone, else the QID when it is a mail address. */
    public static String getNickInfo(Context context, String qid) {
        String name = getColumn(context, qid, "qid_display_name");
        if (name.isEmpty())
            name = getEmailInfo(context, qid);
        if (name.isEmpty())
            name = getPhoneInfo(context, qid);
        // With no stored name, a QID containing @ is shown as itself; otherwise the result stays
        // "".
        if (name.isEmpty() && qid != null && qid.contains("@"))
            name = qid;
        return name;
    }

    public static String getUserIdByQid(Context context, String qid) {
        return getColumn(context, qid, "qid_user_id");
    }

    public static String getSigninSiteByQid(Context context, String qid) {
        return getColumn(context, qid, "qid_site");
    }

    /** True when both name the same account: the same QID, or QIDs stored with one user id. */
    public static boolean compareTwoQidInfo(Context context, String qid1, String qid2) {
        if (qid1 == null || qid2 == null)
            return false;
        // QIDs are compared ignoring case, so "A@x" and "a@x" match without reading the database.
        if (qid1.equalsIgnoreCase(qid2))
            return true;
        String userId = getUserIdByQid(context, qid1);
        // An empty user id never matches, so two QIDs with no stored user id are not taken as one
        // account.
        return !userId.isEmpty() && userId.equals(getUserIdByQid(context, qid2));
    }

    /** Where the account's avatar picture is served. */
    public static String getQIDAvatarLink(Context context, String qid) {
        String site = getSigninSiteByQid(context, qid);
        if (site.isEmpty())
            site = "account.zendavel.com";
        return "https://" + site.replaceFirst("^https?://", "") + "/v1/users/" + getUserIdByQid(context, qid) + "/avatar";
    }

    /** The cached avatar of the account, named by the SHA-256 of the QID. */
    public static File getQIDIconPath(Context context, String qid) {
        // The hash turns the QID into a name of hex digits only, so characters such as @ never
        // reach the file name.
        return new File(QCL_StorageHelper.getCacheDirectory(context), QCL_HashUtil.computeSha256HexString(qid));
    }

    /** The cached avatar, round when circle is set; null when none is cached. */
    public static Drawable getQIDIconDrawable(Context context, String qid, boolean circle) {
        File file = getQIDIconPath(context, qid);
        if (!file.exists())
            return null;
        // decodeFile gives null when the file is not a decodable image, and that case also returns
        // null.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            return null;
        if (!circle)
            return new BitmapDrawable(context.getResources(), bitmap);
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        round.setCircular(true);
        return round;
    }

    public static void updateQidInfoIntoDB(Context context, String qid, String accessToken, String refreshToken,
                                           String displayName, String phone, String email, String userId, String site,
                                           boolean isUpdateDateTime) {
        // The short form passes null for the biometric id and the refresh behavior, so on update
        // both stored columns keep their values.
        updateQidInfoIntoDB(context, qid, accessToken, refreshToken, displayName, phone, email, userId, site, null, null,
                isUpdateDateTime);
    }

    /** Writes the account's row, or adds it when the QID is not stored yet. A null value keeps the stored one. */
    public static void updateQidInfoIntoDB(Context context, String qid, String accessToken, String refreshToken,
                                           String displayName, String phone, String email, String userId, String site,
                                           String biometricDeviceRegistrationId, String tokenRefreshBehavior,
                                           boolean isUpdateDateTime) {
        ContentValues values = new ContentValues();
        // The QID is always put, so an insert gets its key; on update it rewrites the same value.
        values.put("qid", qid);
        if (accessToken != null)
            values.put("access_token", accessToken);
        if (refreshToken != null)
            values.put("refresh_token", refreshToken);
        if (displayName != null)
            values.put("qid_display_name", displayName);
        if (phone != null)
            values.put("qid_phone", phone);
        if (email != null)
            values.put("qid_email", email);
        if (userId != null)
            values.put("qid_user_id", userId);
        if (site != null)
            values.put("qid_site", site);
        if (biometricDeviceRegistrationId != null)
            values.put("biometric_device_registration_id", biometricDeviceRegistrationId);
        if (tokenRefreshBehavior != null)
            values.put("token_refresh_behavior", tokenRefreshBehavior);
        QCL_QidInfoDatabaseManager dbMgr = getCloudInfoDatabaseManager(context);
        if (dbMgr.getCount(qid) > 0)
            dbMgr.update(values, qid, isUpdateDateTime);
        else {
            // A new row stores "" for any token not given, so both token columns hold text in
            // every inserted row.
            if (accessToken == null)
                values.put("access_token", "");
            if (refreshToken == null)
                values.put("refresh_token", "");
            dbMgr.insert(values);
        }
    }

    public static void deleteQidInfoFromDB(Context context, String qid) {
        // Only the database row is removed; the cached avatar file named by getQIDIconPath is left
        // in place.
        getCloudInfoDatabaseManager(context).delete(qid);
    }
}
