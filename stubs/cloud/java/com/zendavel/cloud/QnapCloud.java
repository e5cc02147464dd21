package com.zendavel.cloud;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in: the credential store of the QID sign-in client. It keeps each QID's tokens on the device
 * (SharedPreferences "qnapcloud_credential"); the QID service itself can't be had here.
 */
public class QnapCloud {
    public static final Companion Companion = new Companion();

    public static class Companion {
        public CredentialModel getCredentialModel(Context context) {
            return new CredentialModel(context.getApplicationContext());
        }
    }

    public static class CredentialModel {
        private final SharedPreferences mPrefs;

        CredentialModel(Context context) {
            mPrefs = context.getSharedPreferences("qnapcloud_credential", Context.MODE_PRIVATE);
        }

        /** @return the stored credential of qid, or null when none is stored. */
        public Credential getCredential(String qid) {
            if (!mPrefs.contains(qid + ".access_token"))
                return null;
            return new Credential(mPrefs.getString(qid + ".access_token", ""),
                    mPrefs.getString(qid + ".refresh_token", ""),
                    mPrefs.getString(qid + ".refresh_behavior", "default"));
        }

        public void setCloudCredential(String qid, String accessToken, String refreshToken) {
            mPrefs.edit().putString(qid + ".access_token", accessToken)
                    .putString(qid + ".refresh_token", refreshToken).apply();
        }

        public void removeCloudCredential(String qid) {
            mPrefs.edit().remove(qid + ".access_token").remove(qid + ".refresh_token")
                    .remove(qid + ".refresh_behavior").apply();
        }
    }

    public static class Credential {
        private final String accessToken;
        private final String refreshToken;
        private final String refreshBehavior;

        Credential(String accessToken, String refreshToken, String refreshBehavior) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.refreshBehavior = refreshBehavior;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getRefreshBehavior() {
            return refreshBehavior;
        }
    }
}
