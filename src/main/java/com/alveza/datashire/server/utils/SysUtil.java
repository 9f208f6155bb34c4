/*
 * Every call to decodeLicenseKey throws IllegalArgumentException whatever the key, so callers
 * always take the rejection path.
 */
package com.alveza.datashire.server.utils;

/**
 * Licence helpers. No key format is known, so no key is accepted.
 */
public class SysUtil {

    /**
     * Would return the squid count a licence key grants; no key format is known, so every key is rejected.
     */
    public static int decodeLicenseKey(String key) {
        throw new IllegalArgumentException("licence key not accepted");
    }
}
