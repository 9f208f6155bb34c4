/*
 * Hashes a string's UTF-8 bytes with the JDK MD5 digest and writes the 16-byte result as hex, two
 * digits per byte.
 */
package com.alveza.datashire.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as 32 lower-case hex characters (used for session tokens).
 */
public class MD5 {

    public static String encrypt(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The & 0xF masks undo sign extension of negative bytes, so byte -1 gives "ff",
                // and a small byte such as 10 keeps its leading zero as "0a".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide MD5, so this path does not occur in practice; it is
            // rethrown unchecked so encrypt needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
