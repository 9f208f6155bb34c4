/*
 * Maps the integer codes stored for where-condition comparisons to enum constants and back; EQ,
 * with code 1, is the only constant. Three lookups exist: valueOf(int) goes through a map filled
 * on its first call, parse(int) scans values() on every call, and parse(String) matches the
 * constant name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Comparison of a where condition in the legacy SQL builders.
 */
public enum MatchTypeEnum {
    EQ(1); // =

    private int _value;

    /**
     * Stays null until the first valueOf(int) call and is reused after that; the parse methods
     * never read it.
     */
    private static Map<Integer, MatchTypeEnum> map = null;

    MatchTypeEnum(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static MatchTypeEnum valueOf(int value) throws EnumException {
        if (map == null) {
            map = new HashMap<Integer, MatchTypeEnum>();
            for (MatchTypeEnum tmp : MatchTypeEnum.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        // For example, valueOf(1) finds EQ, while valueOf(2) gets null from the map and throws.
        MatchTypeEnum type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    public static MatchTypeEnum parse(int t) {
        for (MatchTypeEnum result : MatchTypeEnum.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "EQ"; any other text throws IllegalArgumentException.
     */
    public static MatchTypeEnum parse(String name) {
        return Enum.valueOf(MatchTypeEnum.class, name);
    }
}
