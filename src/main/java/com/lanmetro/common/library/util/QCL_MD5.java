package com.lanmetro.common.library.util;

import java.security.MessageDigest;

/**
 * MD5 of bytes as 32 lowercase hex digits; "" when MD5 is not available.
 */
public class QCL_MD5 {

    public static String getMD5(byte[] source) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
