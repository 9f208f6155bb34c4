/*
 * Loads config/config.properties from the classpath once, when the class is first used, and
 * answers lookups from it. Each getValue call checks JVM system properties first, so a -D flag or
 * a later System.setProperty wins over the file. A missing file leaves PROPS empty, so only system
 * properties answer.
 */
package com.alveza.datashire.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Server settings: classpath config/config.properties; a JVM system property of the same name overrides a key.
 */
public class SysConf {
    private static final String CONFIG_FILE = "config/config.properties";

    private static final Properties PROPS = new Properties();

    static {
        InputStream in = SysConf.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
        if (in != null) {
            // Read as UTF-8 because Properties.load on a bare stream uses ISO-8859-1. Closing the
            // reader also closes the stream.
            try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                PROPS.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
            }
        }
    }

    /** The value of a setting, or null when it is not set. */
    public static String getValue(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        return PROPS.getProperty(key);
    }
}
