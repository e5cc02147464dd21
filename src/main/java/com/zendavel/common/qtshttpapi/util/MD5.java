/*
 * Hashes bytes with MD5 and returns 32 lower-case hex digits, or "" when hashing fails.
 */
package com.zendavel.common.qtshttpapi.util;

import java.security.MessageDigest;

/**
 * MD5 digest as lower-case hex.
 */
public class MD5 {

    public static String getMD5(byte[] source) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source)) {
                // The & 0xff makes each byte 0-255, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
