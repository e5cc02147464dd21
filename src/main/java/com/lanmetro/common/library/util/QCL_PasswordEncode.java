package com.lanmetro.common.library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The NAS "ezEncode": Base64 of the UTF-8 text, without line breaks.
 */
public class QCL_PasswordEncode {

    public static String ezEncode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The text back; "" when str is not Base64. */
    public static String ezDecode(String str) {
        try {
            return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
