package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-1 of a text (UTF-8), as 40 lowercase hex digits; "" when SHA-1 is not available.
 */
public class QCL_SecureHashAlgorithm {

    public static String generateSha1(String input) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }
}
