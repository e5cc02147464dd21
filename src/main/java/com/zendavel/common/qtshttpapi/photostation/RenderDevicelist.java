/*
 * Holds render-device results: a status string, a device count kept as a string, and a device
 * list.
 */
package com.zendavel.common.qtshttpapi.photostation;

import com.zendavel.common.multizone.RenderDeviceInfo;

import java.util.ArrayList;

public class RenderDevicelist {
	private String status = "";
	private String deviceCount = "";
	private ArrayList<RenderDeviceInfo> deviceList = null;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setDeviceCount(String deviceCount) {
		this.deviceCount = deviceCount;
	}

	public String getDeviceCount() {
		return deviceCount;
	}

	/**
	 * Creates the list on first call; with no setter, callers fill it by adding to the returned
	 * list. deviceCount is not derived from its size.
	 */
	public ArrayList<RenderDeviceInfo> getDeviceList() {
		if (deviceList == null)
			deviceList = new ArrayList<RenderDeviceInfo>();
		return deviceList;
	}
}
