/*
 * Reads host facts from the JVM: the os.name system property and the address the local host name
 * resolves to.
 */
package com.alveza.datashire.utility;

import java.net.InetAddress;

/**
 * Facts about the host the server runs on: its OS family and its IP address.
 */
public class OSUtils {

    /** True when the server runs on Windows. */
    public static boolean isWindowsOS() {
        String os = System.getProperty("os.name");
        // Lower-casing lets names such as "Windows 10" match; a missing property counts as not
        // Windows.
        return os != null && os.toLowerCase().startsWith("windows");
    }

    /** This host's IP address, or 127.0.0.1 when it cannot be resolved. */
    public static String getLocalIP() {
        try {
            // getLocalHost resolves the machine's host name, so on a host with several interfaces
            // the result is whichever address that name resolves to, possibly a loopback one.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }
}
