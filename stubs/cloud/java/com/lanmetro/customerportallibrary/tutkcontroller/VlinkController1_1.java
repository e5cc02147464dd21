package com.lanmetro.customerportallibrary.tutkcontroller;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in: the customer portal's client of the QID sign-in service. It is the app's QID client
 * (com.zendavel.tutkcontroller.VlinkController1_1: same settings, same one account) with what the
 * portal adds: the account's contact id (kept with the settings,
 * SharedPreferences "qid_standin" key qid.contact_id) and the device's location from its own clock and
 * locale, as no location service can be had here.
 */
public class VlinkController1_1 extends com.zendavel.tutkcontroller.VlinkController1_1 {
    private String mTimeZone = "";
    private String mCountryName = "";
    private String mUTCOffset = "";

    public VlinkController1_1(Context context) {
        super(context);
    }

    public String getQIDPhone() {
        return "";
    }

    public String getQIDLastName() {
        return "";
    }

    public String getContactId() {
        return mQid.isEmpty() ? "" : setting("qid.contact_id");
    }

    /** Stores the support contact id of the account userId holds, when accessToken is its token. */
    public boolean putContactId(String userId, String accessToken, String contactId) {
        if (!fetchQidMeInfo(userId, accessToken))
            return false;
        mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString("qid.contact_id", contactId).apply();
        return true;
    }

    public void updateLocationInfos() {
        mTimeZone = TimeZone.getDefault().getID();
        mCountryName = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        mUTCOffset = new SimpleDateFormat("Z", Locale.US).format(new Date());
    }

    public String getDeviceTimeZone() {
        return mTimeZone;
    }

    public String getDeviceCountryName() {
        return mCountryName;
    }

    /** The device's offset from UTC, as "+0800". */
    public String getUTCoffset() {
        return mUTCOffset;
    }
}
