/*
 * Holds the details of one cloud-registered device: names, model, firmware, ports, address lists,
 * ownership type, organization and tokens. Every field starts with a sentinel (an empty string,
 * -1, false or an empty list), so no field is null until a setter stores null. Each accessor reads
 * or writes a single field with no checks.
 */
package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceInfo {
    /**
     * These values are stored in belongType, and NONE matches that field's -1 default.
     */
    public static final int CLOUD_DEVICE_TYPE_NONE      = -1;
    public static final int CLOUD_DEVICE_TYPE_MINE      = 0;
    public static final int CLOUD_DEVICE_TYPE_SHARED_TO_ME = 1;//TYPE_SHARED_TO_ME = 1
    /**
     * The codes skip 2 and 3, so code that switches on belongType cannot assume a contiguous
     * range.
     */
    public static final int CLOUD_DEVICE_TYPE_ORGANIZATION = 4;

    private String modelName = "";
    private String displayModelName = "";
    /**
     * Every port starts at -1, which marks a port that has not been set; the setters store any int
     * without checking the 0 to 65535 range.
     */
    private int internalPort = -1;
    private int internalSslPort = -1;
    private int externalPort = -1;
    private int externalSslPort = -1;
    private String Mac0 = "";
    private String deviceName = "";
    private String deviceId = "";
    private String myQNAPcloudAddress = "";
    private int  belongType = -1;
    private String clusterUid = "";
    private String deviceType = "";
    private String firmwareVersion = "";
    private String firmwareNumber = "";
    private String hostName = "";
    /**
     * Stored under snake-case field names but exposed as getOrganizationId and
     * getOrganizationName.
     */
    private String organization_id = "";
    private String organization_name = "";
    /**
     * Tokens are held as plain strings and returned as they are, with no expiry tracked here.
     */
    private String accessToken = "";
    private String refreshToken = "";
    private String qid = "";
    private boolean qidLoginEnabled = false;

    /**
     * Each list starts empty rather than null, so callers may iterate before any setter runs.
     */
    private ArrayList<String> lanIpV4List = new ArrayList<String>();
    private ArrayList<String> lanIpV6List = new ArrayList<String>();
    private ArrayList<String> wanIpV4List = new ArrayList<String>();
    private ArrayList<String> wanIpV6List = new ArrayList<String>();

    /**
     * displayModelName is kept apart from modelName, and neither falls back to the other.
     */
    public String getDisplayModelName() {
        return this.displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public int getExternalPort() {
        return externalPort;
    }
    
    public void setExternalPort(int externalPort) {
        this.externalPort = externalPort;
    }
    
    public int getExternalSslPort() {
        return externalSslPort;
    }
    
    public void setExternalSslPort(int externalSslPort) {
        this.externalSslPort = externalSslPort;
    }
    
    public int getInternalPort() {
        return internalPort;
    }
    
    public void setInternalPort(int internalPort) {
        this.internalPort = internalPort;
    }
    
    public int getInternalSslPort() {
        return internalSslPort;
    }
    
    public void setInternalSslPort(int internalSslPort) {
        this.internalSslPort = internalSslPort;
    }
    
    public String getMac0() {
        return Mac0;
    }
    
    /**
     * Assigns the field directly because the parameter name differs from it only in case.
     */
    public void setMac0(String mac0) {
        Mac0 = mac0;
    }
    
    public String getModelName() {
        return modelName;
    }
    
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
    
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns the stored list itself, typed as List, so additions made through it change this
     * object.
     */
    public List<String> getLanIpV4List() {
        return lanIpV4List;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here, and
     * passing null replaces the empty default with null.
     */
    public void setLanIpV4List(ArrayList<String> lanIpV4List) {
        this.lanIpV4List = lanIpV4List;
    }

    public List<String> getLanIpV6List() {
        return lanIpV6List;
    }

    public void setLanIpV6List(ArrayList<String> lanIpV6List) {
        this.lanIpV6List = lanIpV6List;
    }

    /**
     * The WAN getters return the ArrayList type, unlike the LAN getters, but they likewise hand
     * out the stored list itself.
     */
    public ArrayList<String> getWanIpV4List() {
        return wanIpV4List;
    }

    public void setWanIpV4List(ArrayList<String> wanIpV4List) {
        this.wanIpV4List = wanIpV4List;
    }

    public ArrayList<String> getWanIpV6List() {
        return wanIpV6List;
    }

    public void setWanIpV6List(ArrayList<String> wanIpV6List) {
        this.wanIpV6List = wanIpV6List;
    }

    public String getMyQNAPcloudAddress() {
        return myQNAPcloudAddress;
    }

    public void setMyQNAPcloudAddress(String myQNAPcloudAddress) {
        this.myQNAPcloudAddress = myQNAPcloudAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Meant to hold one of the CLOUD_DEVICE_TYPE constants, but the setter accepts any int.
     */
    public int getBelongType() {
        return belongType;
    }

    public void setBelongType(int belongType) {
        this.belongType = belongType;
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

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getClusterUid() {
        return clusterUid;
    }

    public void setClusterUid(String clusterUid) {
        this.clusterUid = clusterUid;
    }
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareNumber() {
        return firmwareNumber;
    }

    public void setFirmwareNumber(String firmwareNumber) {
        this.firmwareNumber = firmwareNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getOrganizationId() {
        return organization_id;
    }

    public void setOrganizationId(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getOrganizationName() {
        return organization_name;
    }

    public void setOrganizationName(String organization_name) {
        this.organization_name = organization_name;
    }

    public boolean isQidLoginEnabled() {
        return qidLoginEnabled;
    }

    public void setQidLoginEnabled(boolean qidLoginEnabled) {
        this.qidLoginEnabled = qidLoginEnabled;
    }
}
