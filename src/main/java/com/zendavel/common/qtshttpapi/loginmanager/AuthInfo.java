/*
 * Carries the inputs for one login: target server, VlinkController, candidate addresses, a status
 * listener, two flags and an Android Context. Instances come only from Builder, which copies its
 * fields into a new AuthInfo on build(). Setters still allow changes afterwards. The address list
 * is stored by reference, so the builder, the AuthInfo and the caller share one list.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;

import com.zendavel.tutkcontroller.VlinkController;

import java.util.ArrayList;

public class AuthInfo {
	private Server server;
	private VlinkController vlinkController;
	private ArrayList<IPInfoItem> addressList;
	private LoginStatusListener loginStatusListener;
	/**
	 * Defaults to true here and in Builder, while checkUrl defaults to false.
	 */
	private boolean autoTryNextMethod = true;
	private boolean checkUrl = false;
	private Context context = null;

	private AuthInfo(Builder builder) {
		this.server = builder.server;
		this.vlinkController = builder.vlinkController;
		this.addressList = builder.addressList;
		this.loginStatusListener = builder.loginStatusListener;
		this.autoTryNextMethod = builder.autoTryNextMethod;
		this.checkUrl = builder.checkUrl;
		this.context = builder.context;
	}

	public ArrayList<IPInfoItem> getIPInfoList() {
		return addressList;
	}

	public void setIPInfoList(ArrayList<IPInfoItem> addressList) {
		this.addressList = addressList;
	}

	public LoginStatusListener getLoginStatusListener() {
		return loginStatusListener;
	}

	public void setLoginStatusListener(LoginStatusListener listener) {
		this.loginStatusListener = listener;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public VlinkController getVlinkController() {
		return vlinkController;
	}

	public void setVlinkController(VlinkController vlinkController) {
		this.vlinkController = vlinkController;
	}

	public boolean isAutoTryNextMethod() {
		return autoTryNextMethod;
	}

	public void setAutoTryNextMethod(boolean autoTryNextMethod) {
		this.autoTryNextMethod = autoTryNextMethod;
	}

	public boolean isCheckUrl() {
		return checkUrl;
	}

	public void setCheckUrl(boolean checkUrl) {
		this.checkUrl = checkUrl;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static class Builder {

		private Server server = null;
		private VlinkController vlinkController = null;
		private ArrayList<IPInfoItem> addressList = null;
		private LoginStatusListener loginStatusListener = null;
		private boolean autoTryNextMethod = true;
		private boolean checkUrl = false;
		private Context context = null;

		/**
		 * context must be non-null; only its application context is kept.
		 */
		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder setServer(Server server) {
			this.server = server;
			return this;
		}

		public Builder setVlinkController(VlinkController vlinkController) {
			this.vlinkController = vlinkController;
			return this;
		}

		public Builder setIPInfoList(ArrayList<IPInfoItem> addressList) {
			this.addressList = addressList;
			return this;
		}

		public Builder setLoginStatusListener(LoginStatusListener listener) {
			this.loginStatusListener = listener;
			return this;
		}

		public Builder setAutoTryNextMethod(boolean autoTryNextMethod) {
			this.autoTryNextMethod = autoTryNextMethod;
			return this;
		}

		public Builder setCheckUrl(boolean checkUrl) {
			this.checkUrl = checkUrl;
			return this;
		}

		/**
		 * Stores the given context as is, replacing the application context the constructor kept.
		 */
		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		/**
		 * Each call builds a separate AuthInfo from the builder's current values, so one builder
		 * can produce several.
		 */
		public AuthInfo build() {
			return new AuthInfo(this);
		}
	}
}
