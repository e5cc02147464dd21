/*
 * Immutable settings built once through Builder. Every field is final and copied from the builder
 * in the private constructor, so a built configuration never changes. The stored context is always
 * the application context of the one given to the builder.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;

/**
 * What QBW_SessionManager.init takes: the context, the app's login API, the listener told about
 * connection changes, and whether a redirect answer (status 128) is followed.
 */
public class QBW_SessionManagerConfiguration {
    private final Context context;
    private final QBW_AuthenticationAPI authAPI;
    private final QBW_LoginStatusListener statusListener;
    private final boolean supportRedirect;

    private QBW_SessionManagerConfiguration(Builder builder) {
        this.context = builder.context;
        this.authAPI = builder.authAPI;
        this.statusListener = builder.statusListener;
        this.supportRedirect = builder.supportRedirect;
    }

    public Context getContext() {
        return context;
    }

    public QBW_AuthenticationAPI getAuthAPI() {
        return authAPI;
    }

    public QBW_LoginStatusListener getStatusListener() {
        return statusListener;
    }

    public boolean isSupportRedirect() {
        return supportRedirect;
    }

    public static class Builder {
        private final Context context;
        /**
         * The API and listener stay null unless set, and nothing here checks that they were set.
         */
        private QBW_AuthenticationAPI authAPI = null;
        private QBW_LoginStatusListener statusListener = null;
        /**
         * Redirect answers are not followed unless this is turned on before build().
         */
        private boolean supportRedirect = false;

        public Builder(Context context) {
            // Calls getApplicationContext without a null check, so a null context throws
            // NullPointerException here; the auth info builder accepts null instead.
            this.context = context.getApplicationContext();
        }

        public Builder setAuthenticationAPI(QBW_AuthenticationAPI authAPI) {
            this.authAPI = authAPI;
            return this;
        }

        public Builder setLoginStatusListener(QBW_LoginStatusListener statusListener) {
            this.statusListener = statusListener;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        public QBW_SessionManagerConfiguration build() {
            return new QBW_SessionManagerConfiguration(this);
        }
    }
}
