package com.zendavel.nasapi.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Passwords travel in request URLs Base64-encoded, as the NAS expects.
 */
public class PasswordEncode {

    public static String ezEncode(String password) {
        if (password == null) {
            return "";
        }
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
