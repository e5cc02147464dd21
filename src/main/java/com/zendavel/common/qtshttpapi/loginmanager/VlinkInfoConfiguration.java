/*
 * A plain holder filled by its Builder. All three fields are package-private and null until set,
 * so code in this package reads them directly.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;

/**
 * What a cloud link lookup needs: the server, a context and who hears its progress.
 */
public class VlinkInfoConfiguration {
    Server server;
    Context context;
    LoginStatusListener listener;

    public static class Builder {
        /**
         * build hands out this one instance, so setters called afterward change the configuration
         * already returned.
         */
        private final VlinkInfoConfiguration configuration = new VlinkInfoConfiguration();

        public Builder setServer(Server server) {
            configuration.server = server;
            return this;
        }

        public Builder setLoginStatusListener(LoginStatusListener listener) {
            configuration.listener = listener;
            return this;
        }

        public Builder setContext(Context context) {
            configuration.context = context;
            return this;
        }

        public VlinkInfoConfiguration build() {
            return configuration;
        }
    }
}
