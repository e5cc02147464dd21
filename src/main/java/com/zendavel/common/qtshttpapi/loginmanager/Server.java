/*
 * Extends the common library's server record with capitalized wrappers the older login code calls,
 * LAN-discovery values set through a nested Builder, and helpers that compare two servers. Each
 * constructor delegates to the library, so field storage stays in QCL_Server. Only the preamble,
 * the two secure flags, the Qsync flag and the File Station version are kept here as private
 * fields.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A saved NAS under the name the older login code uses; the fields are those of QCL_Server.
 */
public class Server extends QCL_Server {

    /**
     * Leaves every field at the library defaults; the Builder starts from this.
     */
    public Server() {
    }

    public Server(Server server) {
        super(server);
    }

    /**
     * Only name and host are set; all other fields keep the library defaults.
     */
    public Server(String name, String host) {
        setName(name);
        setHost(host);
    }

    /**
     * Argument order matters: most leading parameters are Strings, so a swapped argument compiles
     * without error. This overload takes password right after username, and it also takes
     * songCacheNumber and enableAutoUpload.
     */
    public Server(String ID, String name, String host, String username, String password, String rememberPassword,
                  String port, String ssl, String localIP, String mycloudnas, String ddns, String externalIP,
                  int songCacheNumber, String loginRefresh, String webDavPort, String modifiedTime, boolean enableAutoUpload,
                  String photoAutoUploadPath, String nasUid, String FWversion, String mac0,
                  int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
                  String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList,
                  int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
        super(ID, name, host, username, password, rememberPassword, port, ssl, localIP, mycloudnas, ddns, externalIP,
                songCacheNumber, loginRefresh, webDavPort, modifiedTime, enableAutoUpload, photoAutoUploadPath, nasUid,
                FWversion, mac0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort,
                lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType,
                rememberLoginFirstPriority, loginFirstPriority);
    }

    /**
     * Differs from the overload above in parameter order, with rememberPassword, port and ssl
     * before password. It has no songCacheNumber or enableAutoUpload.
     */
    public Server(String ID, String name, String host, String username, String rememberPassword, String port,
                  String ssl, String password, String localIP, String mycloudnas, String ddns, String externalIP,
                  String loginRefresh, String webDavPort, String modifiedTime, String photoAutoUploadPath,
                  String nasUid, String FWversion, String mac0,
                  int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
                  String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList,
                  int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
        super(ID, name, host, username, rememberPassword, port, ssl, password, localIP, mycloudnas, ddns, externalIP,
                loginRefresh, webDavPort, modifiedTime, photoAutoUploadPath, nasUid, FWversion, mac0,
                internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr,
                lastConnectPort, alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority,
                loginFirstPriority);
    }

    /**
     * The capitalized methods below forward to the library's camel-case ones under the names older
     * callers use.
     */
    public void CleanAlreadyConnectList() {
        cleanAlreadyConnectList();
    }

    public void CleanConnectList() {
        cleanConnectList();
    }

    public ArrayList<String> GetConnectList() {
        return getConnectList();
    }

    public HashMap<String, String> GetAlreadytryList() {
        return getAlreadytryList();
    }

    /**
     * Adds to, rather than replaces, the entries getConnectList returns. Entries already present
     * are not checked, so duplicates can build up.
     */
    public void SetConnectList(ArrayList<String> connectList) {
        getConnectList().addAll(connectList);
    }

    /**
     * The DDNS accessors read and write the library's DDNS list string under the older name.
     */
    public String getDDNS() {
        return getDdnsListString();
    }

    public void setDDNS(String ddns) {
        setDdnsListString(ddns);
    }

    /**
     * Local addresses as stored ("a;b") into the map setLocalIP takes: "0" to a, "1" to b.
     */
    public HashMap<String, String> ConverStringToIPList(String localIPs) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Null or empty input gives an empty map.
        if (localIPs != null && !localIPs.isEmpty()) {
            // split keeps inner empty parts and drops trailing ones. So "a;;b" maps "1" to "",
            // while "a;b;" gives only keys "0" and "1".
            String[] list = localIPs.split(";");
            for (int i = 0; i < list.length; i++) {
                map.put(String.valueOf(i), list[i]);
            }
        }
        return map;
    }

    public boolean hasDuplicateHostInfo() {
        // A type of 0 means no duplicate; any other value counts as one.
        return getDuplicateHostInfoType() != 0;
    }

    /**
     * Both servers use the same cloud link id (none counts as the same).
     */
    public boolean hasSameCloudLinkName(Server server) {
        // Both ids go through String.valueOf and a case-insensitive compare. A null server gives
        // false.
        return server != null && String.valueOf(getVlinkId()).equalsIgnoreCase(String.valueOf(server.getVlinkId()));
    }

    /**
     * The MAC addresses match, or one of the two is unknown.
     */
    public boolean hasEmptyOrSameMacAddress(Server server) {
        // Unlike hasSameCloudLinkName, a null server counts as a match here and returns true.
        return server == null || getMAC0() == null || getMAC0().isEmpty() || server.getMAC0() == null
                || server.getMAC0().isEmpty() || getMAC0().equalsIgnoreCase(server.getMAC0());
    }
    /** Builds a server found on the LAN from what its finder answer tells. */
    public static class Builder {
        /**
         * Every build call returns this same Server, so one Builder must not be reused for a
         * second server.
         */
        private final Server mServer = new Server();

        public Builder setName(String name) { mServer.setName(name); return this; }
        public Builder setHost(String host) { mServer.setHost(host); return this; }
        public Builder setConfigured(boolean configured) { mServer.setIsConfigured(configured); return this; }
        public Builder setSystemPort(String port) { mServer.setSystemPort(port); return this; }
        public Builder setSystemSSLPort(String port) { mServer.setSystemSSLPort(port); return this; }
        public Builder setWebPort(String port) { mServer.setWebPort(port); return this; }
        public Builder setWebSSLPort(String port) { mServer.setWebSSLPort(port); return this; }
        public Builder setMac0(String mac0) { mServer.setMAC0(mac0); return this; }
        /**
         * The preamble and the two secure flags are private to Server, so the Builder sets them
         * directly; the flags default to false.
         */
        public Builder setPreamble(String preamble) { mServer.mPreamble = preamble; return this; }
        public Builder setFirmwareVersion(String version) { mServer.setFWversoin(version); return this; }
        public Builder setIsSecureWebEnable(boolean enable) { mServer.mSecureWebEnable = enable; return this; }
        public Builder setIsSecureAdminEnable(boolean enable) { mServer.mSecureAdminEnable = enable; return this; }
        public Builder setModelName(String modelName) { mServer.setModelName(modelName); return this; }
        public Builder setInternalModelName(String modelName) { mServer.setInternalModelName(modelName); return this; }
        public Builder setDisplayModelName(String modelName) { mServer.setDisplayModelName(modelName); return this; }
        public Builder setIsQGenie(boolean isQGenie) { mServer.setIsQGenie(isQGenie); return this; }
        public Builder setMycloudnas(String mycloudnas) { mServer.setMycloudnas(mycloudnas); return this; }

        public Server build() {
            return mServer;
        }
    }

    private boolean mSecureWebEnable;
    private boolean mSecureAdminEnable;

    /**
     * False until setEnableQsync is called.
     */
    private boolean mEnableQsync;

    public boolean getEnableQsync() {
        return mEnableQsync;
    }

    public void setEnableQsync(boolean value) {
        mEnableQsync = value;
    }

    private String mFileStationAppVersion = "";

    public String getFileStationAppVersion() {
        return mFileStationAppVersion;
    }

    /**
     * Stays "" unless the Builder sets a preamble.
     */
    private String mPreamble = "";

    public String getPreamble() {
        return mPreamble;
    }
}
