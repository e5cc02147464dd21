/*
 * Holds a server and the address and port it connected on. The Builder fills one instance field by
 * field; address and port default to "" and the server to null.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

/**
 * What enabling a station on the NAS needs: the server and the address and port it answered on.
 */
public class NASControlInfo {
    private String connectionIp = "";
    private String connectionPort = "";
    private Server server;

    public String getConnectionIp() {
        return connectionIp;
    }

    public String getConnectionPort() {
        return connectionPort;
    }

    public Server getServer() {
        return server;
    }

    public static class Builder {
        /**
         * build returns this same object, so setters called after build still change the info
         * already handed out.
         */
        private final NASControlInfo info = new NASControlInfo();

        public Builder setConnectionIp(String connectionIp) {
            info.connectionIp = connectionIp;
            return this;
        }

        public Builder setConnectionPort(String connectionPort) {
            info.connectionPort = connectionPort;
            return this;
        }

        public Builder setServer(Server server) {
            info.server = server;
            return this;
        }

        public NASControlInfo build() {
            return info;
        }
    }
}
