/*
 * Stores the signed-in profile, the two tokens, the last address sent to and the form's chosen
 * country and time zone as Strings in one private preferences file. Setters write through an
 * editor with apply, and getters read with "" as the default, so callers test for emptiness rather
 * than null. Because every key shares one file, clear removes form choices and tokens together.
 */
package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in QID's profile and tokens and the support form's last choices on the device
 * (SharedPreferences "qcp_qid_info"). A value never stored reads as "".
 */
public class QCP_QIDInfoStroageUtil {
    private static final String PREFERENCES = "qcp_qid_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Since putString with a null value removes the key, storing null later reads back as "" here.
     */
    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Wipes every key in the file, including the country, time zone and sent_email choices, not
     * only the sign-in data.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * Writes all six values in one editor, so apply makes them visible together and reads right
     * after see the new set.
     */
    public static void setQCPQIDUserInfo(Context context, String userId, String email, String phone, String displayName, String lastName, String site) {
        prefs(context).edit().putString("user_id", userId).putString("email", email).putString("phone", phone)
                .putString("display_name", displayName).putString("last_name", lastName).putString("site", site).apply();
    }

    /**
     * Kept apart from the profile, so tokens can be refreshed without rewriting the user details.
     */
    public static void setQCPQIDTokenInfo(Context context, String accessToken, String refreshToken) {
        prefs(context).edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
    }

    public static void setQCPSentEmail(Context context, String email) {
        prefs(context).edit().putString("sent_email", email).apply();
    }

    /**
     * Stored as given; this class checks no key against a list.
     */
    public static void setCountryKey(Context context, String countryKey) {
        prefs(context).edit().putString("country_key", countryKey).apply();
    }

    public static void setTimezoneKey(Context context, String timezoneKey) {
        prefs(context).edit().putString("timezone_key", timezoneKey).apply();
    }

    public static String getQCPUserId(Context context) {
        return get(context, "user_id");
    }

    public static String getQCPQidEmail(Context context) {
        return get(context, "email");
    }

    public static String getQCPPhone(Context context) {
        return get(context, "phone");
    }

    public static String getQCPDisplayName(Context context) {
        return get(context, "display_name");
    }

    public static String getQCPLastName(Context context) {
        return get(context, "last_name");
    }

    public static String getQCPSigninUrlSite(Context context) {
        return get(context, "site");
    }

    public static String getQCPAccessToken(Context context) {
        return get(context, "access_token");
    }

    public static String getQCPRefreshToken(Context context) {
        return get(context, "refresh_token");
    }

    public static String getQCPSentEmail(Context context) {
        return get(context, "sent_email");
    }

    public static String getCountryKey(Context context) {
        return get(context, "country_key");
    }

    /**
     * Reads the key that setTimezoneKey writes.
     */
    public static String getTimeZoneKey(Context context) {
        return get(context, "timezone_key");
    }
}
