package com.lanmetro.common.library.datastruct;

/**
 * Where a NAS sent a plain http request on to: the address and port of the redirect.
 */
public class QCL_RedirectInfo {
    private String redirectIp = "";
    private String redirectPort = "";

    public QCL_RedirectInfo(String redirectIp, String redirectPort) {
        this.redirectIp = redirectIp;
        this.redirectPort = redirectPort;
    }

    public String getRedirectIp() {
        return redirectIp;
    }

    public String getRedirectPort() {
        return redirectPort;
    }
}
