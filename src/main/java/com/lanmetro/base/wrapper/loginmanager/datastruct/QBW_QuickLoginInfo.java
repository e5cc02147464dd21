/*
 * Mutable holder filled one field at a time by the code that probes an address. Every string
 * starts empty and the status and flag start at 0 and false, so an unset field reads as empty
 * rather than null.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

/**
 * What one address probe (QBW_LoginHelper.checkUrlIsExist) learned of the NAS: its firmware,
 * host name, cloud id, redirect target and whether it offers the new login.
 */
public class QBW_QuickLoginInfo {
    private String nasFirmware = "";
    private String serverHostName = "";
    private String cuid = "";
    /**
     * Plain int that is not checked here; the setter stores whatever value it receives.
     */
    private int checkCuidStatus = 0;
    private String redirectIpAddress = "";
    private String redirectPort = "";
    /**
     * Stays false until a probe sets it, so a holder that was never filled reports no new-login
     * support.
     */
    private boolean supportNewLogin = false;

    public String getNasFirmware() {
        return nasFirmware;
    }

    public void setNasFirmware(String nasFirmware) {
        this.nasFirmware = nasFirmware;
    }

    public void setServerHostName(String serverHostName) {
        this.serverHostName = serverHostName;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public int getCheckCuidStatus() {
        return checkCuidStatus;
    }

    public void setCheckCuidStatus(int checkCuidStatus) {
        this.checkCuidStatus = checkCuidStatus;
    }

    public String getRedirectIpAddress() {
        return redirectIpAddress;
    }

    public void setRedirectIpAddress(String redirectIpAddress) {
        this.redirectIpAddress = redirectIpAddress;
    }

    public String getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }

    public boolean isSupportNewLogin() {
        return supportNewLogin;
    }

    public void setSupportNewLogin(boolean supportNewLogin) {
        this.supportNewLogin = supportNewLogin;
    }
}
