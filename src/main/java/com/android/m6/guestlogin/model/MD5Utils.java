/*
 * Computes request signatures as MD5 over the UTF-8 bytes of the text.
 */
package com.android.m6.guestlogin.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the lowercase hex MD5 of the parts joined in order.
 */
public class MD5Utils {

    /**
     * The parts are concatenated with no separator: {"170", "42", "X"} is hashed as "17042X".
     */
    public static String md5(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return md5(joined.toString());
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte d : digest) {
                // %02x writes each byte as two lowercase digits, so the result is always 32
                // characters.
                hex.append(String.format("%02x", d));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
