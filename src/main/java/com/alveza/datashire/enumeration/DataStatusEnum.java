/*
 * Maps the three value kinds INT, STRING and DATE to the codes 1, 2 and 3, and back again.
 * valueOf(int) uses a map built on first use, parse(int) scans the constants, and parse(String)
 * matches the constant name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Data type of a value in a where condition or data entity of the legacy SQL builders.
 */
public enum DataStatusEnum {
    /**
     * Codes must stay unique, or the map and parse(int) could return different constants for one
     * code.
     */
    INT(1),
    STRING(2),
    DATE(3);

    private int _value;

    /**
     * Null until valueOf(int) is first called, which fills it.
     */
    private static Map<Integer, DataStatusEnum> map = null;

    DataStatusEnum(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static DataStatusEnum valueOf(int value) throws EnumException {
        // Fills the map from values() on the first call only. For example, valueOf(2) gives
        // STRING, while valueOf(4) finds no entry and throws.
        if (map == null) {
            map = new HashMap<Integer, DataStatusEnum>();
            for (DataStatusEnum tmp : DataStatusEnum.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        DataStatusEnum type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    /**
     * A linear scan over the three constants; parse(3) gives DATE and parse(0) gives null.
     */
    public static DataStatusEnum parse(int t) {
        for (DataStatusEnum result : DataStatusEnum.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "INT"; any other text throws IllegalArgumentException.
     */
    public static DataStatusEnum parse(String name) {
        return Enum.valueOf(DataStatusEnum.class, name);
    }
}
