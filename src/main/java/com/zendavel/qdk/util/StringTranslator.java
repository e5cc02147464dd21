package com.zendavel.qdk.util;

/**
 * Text helpers for building request URLs.
 */
public class StringTranslator {

    /**
     * URLEncoder writes a space as '+'; paths need "%20".
     */
    public static String replaceBlank(String str) {
        return str.replace("+", "%20");
    }
}
