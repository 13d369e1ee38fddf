/*
 * Hashes text as UTF-8 with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.brivovex.sdk.union.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Cryptography {

    /** 小写十六进制的md5 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xf undoes sign
                // extension, so byte -1 gives "ff" and byte 10 keeps its leading zero as "0a".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
