package com.lanmetro.base.wrapper.loginmanager.datastruct;

/**
 * The user's passwordless options as the NAS answers them (authLogin.cgi func=passwordless op=8),
 * read by Jackson: {"status", "error_code", "data": {...}} with 0/1 flags.
 */
public class QBW_ProbeUserInfo {
    public int status = 0;
    public int error_code = 0;
    public Data data = new Data();

    public static class Data {
        public int approve_login_en = 0;
        public int last_passwordless_type = 0;
        public int qrcode_en = 0;
        public int passwordless_en = 0;
        public int password_en = 0;
    }

    public boolean isPasswordlessEnable() {
        return data != null && data.passwordless_en == 1;
    }
}
