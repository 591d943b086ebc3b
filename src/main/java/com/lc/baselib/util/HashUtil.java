/*
 * MD5 hex helper for strings.
 */
package com.lc.baselib.util;

import java.security.MessageDigest;

public class HashUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; a null input is hashed as "".
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking keeps negative bytes as two hex digits; the 16 digest bytes give 32
                // characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            // Failures are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
