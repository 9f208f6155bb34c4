/*
 * One process-wide concurrent map shared by every user of the class; entries are added and looked
 * up by code elsewhere.
 */
package com.alveza.datashire.socket;

import com.alveza.datashire.socket.protocol.ServiceConf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Command table: 8-character command (command id + child command id) to the method that serves it.
 */
public class Agreement {
    public static final Map<String, ServiceConf> ServiceConfMap = new ConcurrentHashMap<String, ServiceConf>();
}
