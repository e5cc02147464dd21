/*
 * Holds one QID account's identity fields and tokens as mutable strings with plain getters and
 * setters. toNickName picks a label to show for the account from those fields. Every field starts
 * as "" except refreshBehavior, which starts as null. Setters store whatever they are given,
 * including null.
 */
package com.lanmetro.common.library.login;

import android.text.TextUtils;

public class QCL_QidInfo {

    private String qid = "";
    private String accessToken = "";
    private String refreshToken = "";

    private String qidEmail = "";
    private String qidPhone = "";
    private String qidDisplayName = "";
    private String qidUserId = "";
    private String qidSide = "";

    /**
     * Unlike the other fields, this one defaults to null, so its getter's result needs a null
     * check before use.
     */
    private String refreshBehavior = null;
    private String biometricDeviceRegistrationId = "";

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getQidEmail() {
        return qidEmail;
    }

    public void setQidEmail(String qidEmail) {
        this.qidEmail = qidEmail;
    }

    public String getQidPhone() {
        return qidPhone;
    }

    public void setQidPhone(String qidPhone) {
        this.qidPhone = qidPhone;
    }

    public String getQidDisplayName() {
        return qidDisplayName;
    }

    public void setQidDisplayName(String qidDisplayName) {
        this.qidDisplayName = qidDisplayName;
    }

    public String getQidUserId() {
        return qidUserId;
    }

    public void setQidUserId(String qidUserId) {
        this.qidUserId = qidUserId;
    }

    public String getQidSide() {
        return qidSide;
    }

    public void setQidSide(String qidSide) {
        this.qidSide = qidSide;
    }

    public String getRefreshBehavior() {
        return refreshBehavior;
    }

    public void setRefreshBehavior(String refreshBehavior) {
        this.refreshBehavior = refreshBehavior;
    }

    public String getBiometricDeviceRegistrationId() {
        return biometricDeviceRegistrationId;
    }

    public void setBiometricDeviceRegistrationId(String biometricDeviceRegistrationId) {
        this.biometricDeviceRegistrationId = biometricDeviceRegistrationId;
    }

    /**
     * Returns the first non-empty value among the display name, email and phone. Only after that
     * does it fall back to qid, and only if qid contains "@"; otherwise it returns "". For
     * example, if the display name and email are empty and the phone is "555", it returns "555".
     * If setQid(null) was called and the three earlier fields are empty, qid.contains throws
     * NullPointerException.
     */
    public String toNickName(){
        if(!TextUtils.isEmpty(qidDisplayName))
            return qidDisplayName;
        else if (!TextUtils.isEmpty(qidEmail))
            return qidEmail;
        else if (!TextUtils.isEmpty(qidPhone))
            return qidPhone;
        else if (qid.contains("@"))
            return qid;
        else
            return "";
    }
}
