package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS accepts this login only over SSL, at the address and port it names.
 */
public class QtsHttpForceSSLRedirectException extends QtsHttpException {
    private String redirectIPAddress = "";
    private String redirectPort = "";

    public QtsHttpForceSSLRedirectException(String redirectIPAddress, String redirectPort) {
        this.redirectIPAddress = redirectIPAddress;
        this.redirectPort = redirectPort;
    }

    public String getRedirectIPAddress() {
        return redirectIPAddress;
    }

    public String getRedirectPort() {
        return redirectPort;
    }
}
