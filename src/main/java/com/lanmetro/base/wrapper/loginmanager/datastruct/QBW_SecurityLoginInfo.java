package com.lanmetro.base.wrapper.loginmanager.datastruct;

/**
 * One security-login (passwordless / approval) exchange: the request the app sends and what the
 * NAS answers. The answer travels on the session as extra info "SECURITY_LOGIN_INFO".
 */
public class QBW_SecurityLoginInfo {
    private String sessionId = "";
    private int verifyType = 0;
    private String verifyCode = "";
    private String question = "";
    private byte[] qrCodeBytes = null;
    private int remain = 0;
    private int authPass = 0;
    private int errorCode = 0;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public byte[] getQrCodeBytes() {
        return qrCodeBytes;
    }

    public void setQrCodeBytes(byte[] qrCodeBytes) {
        this.qrCodeBytes = qrCodeBytes;
    }

    /**
     * Seconds the NAS still waits for the user.
     */
    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    /**
     * 1 when approved, above 1 when denied.
     */
    public int getAuthPass() {
        return authPass;
    }

    public void setAuthPass(int authPass) {
        this.authPass = authPass;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
