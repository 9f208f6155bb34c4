/*
 * Maps the squidflow_type code to SQUIDFLOW (0) or FLOW (1). valueOf(int) fills a code map on its
 * first call and throws EnumException for any code other than 0 and 1. parse(int) scans the
 * constants and returns null instead, and parse(String) matches by name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind of a squid flow (squidflow_type); FLOW flows are named SquidFlow_FC.
 */
public enum SquidFlowType {
    /**
     * Code 0 is also the int default, so parse(0) and valueOf(0) both give SQUIDFLOW.
     */
    SQUIDFLOW(0),
    FLOW(1);

    private int _value;

    private static Map<Integer, SquidFlowType> map = null;

    SquidFlowType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static SquidFlowType valueOf(int value) throws EnumException {
        if (map == null) {
            map = new HashMap<Integer, SquidFlowType>();
            for (SquidFlowType tmp : SquidFlowType.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        SquidFlowType type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    /**
     * parse(2) returns null, where valueOf(2) would throw.
     */
    public static SquidFlowType parse(int t) {
        for (SquidFlowType result : SquidFlowType.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "SQUIDFLOW"; any other text throws IllegalArgumentException.
     */
    public static SquidFlowType parse(String name) {
        return Enum.valueOf(SquidFlowType.class, name);
    }
}
