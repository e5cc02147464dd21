/*
 * Carries what one login attempt needs: the server, the cloud link controller, the candidate
 * addresses, the status listener and two behaviour flags. The constructor is private, so instances
 * come only from Builder.build(). build() copies each builder field once, so later builder calls
 * do not change an instance already built. The built object has no setters.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * Newer form of AuthInfo: login parameters for one attempt, created through Builder.
 */
public class QBW_AuthInfo {
    private QCL_Server server;
    private VlinkController1_1 vlinkController;
    private ArrayList<QCL_IPInfoItem> addressList;
    private QBW_LoginStatusListener loginStatusListener;
    /**
     * Builder defaults this to true and offers no setter for it, so every instance built here
     * reports true.
     */
    private boolean autoTryNextMethod;
    private boolean checkUrl;
    private Context context;

    private QBW_AuthInfo(Builder builder) {
        this.server = builder.server;
        this.vlinkController = builder.vlinkController;
        // The list reference is taken as is, not copied, so later changes the caller makes to that
        // list show through getIPInfoList.
        this.addressList = builder.addressList;
        this.loginStatusListener = builder.loginStatusListener;
        this.autoTryNextMethod = builder.autoTryNextMethod;
        this.checkUrl = builder.checkUrl;
        this.context = builder.context;
    }

    public QCL_Server getServer() {
        return server;
    }

    public VlinkController1_1 getVlinkController() {
        return vlinkController;
    }

    public ArrayList<QCL_IPInfoItem> getIPInfoList() {
        return addressList;
    }

    public QBW_LoginStatusListener getLoginStatusListener() {
        return loginStatusListener;
    }

    public boolean isAutoTryNextMethod() {
        return autoTryNextMethod;
    }

    public boolean isCheckUrl() {
        return checkUrl;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private QCL_Server server = null;
        private VlinkController1_1 vlinkController = null;
        private ArrayList<QCL_IPInfoItem> addressList = null;
        private QBW_LoginStatusListener loginStatusListener = null;
        private boolean autoTryNextMethod = true;
        /**
         * checkUrl defaults to false, and the reference fields stay null unless their setter is
         * called.
         */
        private boolean checkUrl = false;
        private Context context;

        /**
         * Keeps the application context so an Activity is not retained.
         */
        public Builder(Context context) {
            // A null context is accepted and leaves getContext returning null.
            this.context = context != null ? context.getApplicationContext() : null;
        }

        public Builder setServer(QCL_Server server) {
            this.server = server;
            return this;
        }

        public Builder setVlinkController(VlinkController1_1 vlinkController) {
            this.vlinkController = vlinkController;
            return this;
        }

        public Builder setIPInfoList(ArrayList<QCL_IPInfoItem> addressList) {
            this.addressList = addressList;
            return this;
        }

        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) {
            this.loginStatusListener = listener;
            return this;
        }

        public Builder setCheckUrl(boolean checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        public QBW_AuthInfo build() {
            return new QBW_AuthInfo(this);
        }
    }
}
