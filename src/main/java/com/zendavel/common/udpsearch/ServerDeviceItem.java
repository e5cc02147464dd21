/*
 * Holds what one device answering the LAN search reported, filled in through the nested Builder,
 * whose setters each write one field of a single instance and return the builder for chaining.
 * Only the name, local address and preamble can be read back; the other fields are stored but have
 * no getters here.
 */
package com.zendavel.common.udpsearch;

import java.util.ArrayList;

/**
 * A NAS that answered the LAN search: its name, address, ports and MAC addresses.
 */
public class ServerDeviceItem {
    private String serverName;
    private String localAddress;
    /**
     * This field and the two secure-enable ints keep whatever number the caller sets; no range is
     * checked.
     */
    private int isConfigured;
    private int adminPortNumber;
    private int adminSecurePortNumber;
    private int webPort;
    private int webSecurePort;
    private ArrayList<byte[]> macList;
    private String preamble;
    private String firmwareVersion;
    private int isSecureWebEnable;
    private int isSecureAdminEnable;
    private String myqnapCloud;

    public String getServerName() {
        return serverName;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getPreamble() {
        return preamble;
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance, so build() returns the same object
         * each time and a setter called after build() still changes it.
         */
        private final ServerDeviceItem item = new ServerDeviceItem();

        public Builder setServerName(String serverName) {
            item.serverName = serverName;
            return this;
        }

        public Builder setLocalAddress(String localAddress) {
            item.localAddress = localAddress;
            return this;
        }

        public Builder setIsConfigured(int isConfigured) {
            item.isConfigured = isConfigured;
            return this;
        }

        public Builder setAdminPortNumber(int adminPortNumber) {
            item.adminPortNumber = adminPortNumber;
            return this;
        }

        public Builder setAdminSecurePortNumber(int adminSecurePortNumber) {
            item.adminSecurePortNumber = adminSecurePortNumber;
            return this;
        }

        public Builder setWebPort(int webPort) {
            item.webPort = webPort;
            return this;
        }

        public Builder setWebSecurePort(int webSecurePort) {
            item.webSecurePort = webSecurePort;
            return this;
        }

        /**
         * The list is stored as given, not copied, so later changes by the caller show up in the
         * built item.
         */
        public Builder setMacList(ArrayList<byte[]> macList) {
            item.macList = macList;
            return this;
        }

        public Builder setPreamble(String preamble) {
            item.preamble = preamble;
            return this;
        }

        public Builder setFirmwareVersion(String firmwareVersion) {
            item.firmwareVersion = firmwareVersion;
            return this;
        }

        public Builder setIsSecureWebEnable(int isSecureWebEnable) {
            item.isSecureWebEnable = isSecureWebEnable;
            return this;
        }

        public Builder setIsSecureAdminEnable(int isSecureAdminEnable) {
            item.isSecureAdminEnable = isSecureAdminEnable;
            return this;
        }

        public Builder setMyqnapCloud(String myqnapCloud) {
            item.myqnapCloud = myqnapCloud;
            return this;
        }

        public ServerDeviceItem build() {
            return item;
        }
    }
}
