/*
 * Holds one static concurrent map that other classes fill and consult; the class has no behaviour
 * of its own.
 */
package com.alveza.datashire.socket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Command table: 4-character command id to the service bean (as Spring hands it out) that serves the group.
 */
public class AgreementProtocol {
    public static final Map<String, Object> AGREEMENT_HANDLER = new ConcurrentHashMap<String, Object>();
}
