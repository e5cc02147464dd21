package com.lanmetro.common.library.login;

/**
 * Who a cloud request is made for: a device name, the account (QID) and its password; an empty
 * text where the request needs none.
 */
public class QCL_CloudInfo {
    private final String deviceName;
    private final String qid;
    private final String password;

    public QCL_CloudInfo(String deviceName, String qid, String password) {
        this.deviceName = deviceName;
        this.qid = qid;
        this.password = password;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getQid() {
        return qid;
    }

    public String getPassword() {
        return password;
    }
}
