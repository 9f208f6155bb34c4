/*
 * Maps each join kind to an int code from 0 (BaseTable) to 5 (CrossJoin), and back again.
 * valueOf(int) uses a map built on first use, parse(int) scans the constants, and parse(String)
 * matches the constant name exactly, including case.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Join type of a squid join (join_type); the first join of a stage is its BaseTable.
 */
public enum JoinType {
    /**
     * Code 0 is BaseTable, so an int join_type that was never set resolves to it.
     */
    BaseTable(0),
    InnerJoin(1),
    LeftOuterJoin(2),
    RightOuterJoin(3),
    FullJoin(4),
    CrossJoin(5);

    private int _value;

    /**
     * Null until valueOf(int) is first called.
     */
    private static Map<Integer, JoinType> map = null;

    JoinType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static JoinType valueOf(int value) throws EnumException {
        // Fills the map once from values(). For example, valueOf(2) gives LeftOuterJoin, while
        // valueOf(6) finds nothing and throws.
        if (map == null) {
            map = new HashMap<Integer, JoinType>();
            for (JoinType tmp : JoinType.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        JoinType type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    /**
     * A linear scan; parse(5) gives CrossJoin and parse(9) gives null.
     */
    public static JoinType parse(int t) {
        for (JoinType result : JoinType.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "BaseTable"; any other text throws IllegalArgumentException.
     */
    public static JoinType parse(String name) {
        return Enum.valueOf(JoinType.class, name);
    }
}
