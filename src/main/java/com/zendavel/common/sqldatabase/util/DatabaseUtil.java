/*
 * Converts saved passwords to and from their stored form. For version 1 and up, encode and decode
 * undo each other; for example, "abc" is stored as "YWJj".
 */
package com.zendavel.common.sqldatabase.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * How saved passwords are stored: as typed with security version 0, Base64-encoded from version 1.
 */
public class DatabaseUtil {

    public static String passwordEncode(String password, int securityVersion) {
        // Null and versions below 1 pass through unchanged.
        if (password == null || securityVersion < 1) {
            return password;
        }
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String passwordDecode(String password, int securityVersion) {
        if (password == null || securityVersion < 1) {
            return password;
        }
        try {
            return new String(Base64.decode(password, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return password;
        }
    }
}
