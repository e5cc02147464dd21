package com.lanmetro.common.library.database.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * How a stored login password is kept, by security version: 0 as typed, 1 and later Base64 of its
 * UTF-8 bytes.
 */
public class QCL_DatabaseUtil {

    public static String passwordEncode(String password, int securityVersion) {
        if (password == null || securityVersion < 1)
            return password;
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A value that is not Base64 is given back as it is, as a password stored before encoding. */
    public static String passwordDecode(String password, int securityVersion) {
        if (password == null || securityVersion < 1)
            return password;
        try {
            return new String(Base64.decode(password, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return password;
        }
    }
}
