package com.lanmetro.base.wrapper.loginmanager.datastruct;

/**
 * The user's passwordless options as the NAS answers them (authLogin.cgi func=passwordless op=8),
 * read by Jackson.
 */
public class QBW_ProbeUserInfo {
    private boolean passwordlessEnable = false;

    public boolean isPasswordlessEnable() {
        return passwordlessEnable;
    }

    public void setPasswordlessEnable(boolean passwordlessEnable) {
        this.passwordlessEnable = passwordlessEnable;
    }
}
