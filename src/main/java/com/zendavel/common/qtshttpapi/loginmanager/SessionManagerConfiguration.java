/*
 * Only the Builder can create one, because the constructor is private. The context is fixed at
 * creation, and the other two values are filled in by setters.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;

/**
 * What SessionManager.init needs: the context, the app's login API and who hears login progress.
 */
public class SessionManagerConfiguration {
    /**
     * Package-private, so classes in this package read the fields directly. authAPI and
     * statusListener stay null unless their setters are called.
     */
    final Context context;
    AuthenticationAPI authAPI;
    LoginStatusListener statusListener;

    private SessionManagerConfiguration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final SessionManagerConfiguration configuration;

        public Builder(Context context) {
            configuration = new SessionManagerConfiguration(context);
        }

        public Builder setAuthenticationAPI(AuthenticationAPI authAPI) {
            configuration.authAPI = authAPI;
            return this;
        }

        public Builder seLoginStatusListener(LoginStatusListener statusListener) {
            configuration.statusListener = statusListener;
            return this;
        }

        /**
         * Returns the same instance each time, so later setter calls still change it.
         */
        public SessionManagerConfiguration build() {
            return configuration;
        }
    }
}
