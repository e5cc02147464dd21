/*
 * Holds the connection settings AbstractCgiWrapper reads when it builds its base URL and REST
 * client. Only the timeout can change after construction.
 */
package com.zendavel.nasapi.cgiwrapper;

/**
 * Where and how the CGI wrappers send their requests: host and port (sslPort when isSSL), the
 * account, the timeout and the certificate policy for the server.
 */
public class RequestConfig {
    private String host;
    private int port;
    private String lanHost;
    private String lanPort;
    private String account;
    private String password;
    private String proxyHost;
    private String proxyPort;
    private boolean isSSL;
    private int sslPort;
    private int timedout;
    private String agentName;
    private String serverID;
    private boolean keepCertificate;

    public RequestConfig(String host, int port, String lanHost, String lanPort, String account, String password,
                         String proxyHost, String proxyPort, boolean isSSL, int sslPort, int timedout,
                         String agentName, String serverID, boolean keepCertificate) {
        this.host = host;
        this.port = port;
        this.lanHost = lanHost;
        this.lanPort = lanPort;
        this.account = account;
        this.password = password;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.isSSL = isSSL;
        this.sslPort = sslPort;
        this.timedout = timedout;
        this.agentName = agentName;
        this.serverID = serverID;
        this.keepCertificate = keepCertificate;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return isSSL ? sslPort : port;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean getIsSSL() {
        return isSSL;
    }

    /**
     * Each client that createRestTemplate builds uses this value as both its connect and its read
     * timeout, in milliseconds. A value of 0 means no timeout for HttpURLConnection.
     */
    public int getTimedout() {
        return timedout;
    }

    /**
     * Templates already built keep their old timeout; only clients created after this call see the
     * new value.
     */
    public void setTimedout(int timedout) {
        this.timedout = timedout;
    }

    public String getAgentName() {
        return agentName;
    }

    /**
     * serverID and keepCertificate only reach HttpRequestSSLUtil, and only for https connections.
     */
    public String getServerID() {
        return serverID;
    }

    public boolean shouldKeepCertificate() {
        return keepCertificate;
    }
}
