/*
 * Bundles the inputs for a vlink info lookup into one object whose fields cannot be reassigned,
 * filled in step by step through Builder. Each setter stores one value and returns the same
 * Builder so calls can chain, and build copies the current values into the public final fields.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * What QBW_CloudLinkInfoManager.getVlinkInfo needs: the server, a listener for progress text and
 * a context for the cloud link controller.
 */
public class QBW_VlinkInfoConfiguration {
    public final QCL_Server server;
    public final QBW_LoginStatusListener listener;
    public final Context context;

    private QBW_VlinkInfoConfiguration(Builder builder) {
        this.server = builder.server;
        this.listener = builder.listener;
        this.context = builder.context;
    }

    public static class Builder {
        private QCL_Server server = null;
        private QBW_LoginStatusListener listener = null;
        private Context context = null;

        public Builder setServer(QCL_Server server) {
            this.server = server;
            return this;
        }

        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * A field that was never set stays null, because build checks nothing. Each build makes a
         * new object, so setter calls made after a build don't change an object already built.
         */
        public QBW_VlinkInfoConfiguration build() {
            return new QBW_VlinkInfoConfiguration(this);
        }
    }
}
