package com.garmerex.gdpc.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA hashing for identifiers.
 */
public final class SHA {

    private SHA() {

        // Prevent instantiation - this is a utils class
    }

    /**
     * @return the SHA-1 digest of the UTF-8 bytes of text, as 40 lower-case hex digits
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            // A negative byte formats as its unsigned value, e.g. -1 as "ff". Each of the 20 bytes
            // gives exactly two digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
