/*
 * Maps each relational database kind to a fixed int code from 1 to 14, and back again.
 * valueOf(int) looks the code up in a map built on first use, parse(int) scans the constants in
 * order, and parse(String) matches the constant name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Relational database kinds of a connection (db_type); the code is also the db id in the header of
 * config/dataTypeMapping.csv.
 */
public enum DataBaseType {
    /**
     * Codes must stay unique. If two constants shared a code, the map would keep the last one
     * while parse(int) would return the first.
     */
    SQLSERVER(1),
    MYSQL(2),
    HSQLDB(3),
    INFORMIX(4),
    HBASE_PHOENIX(5),
    DB2(6),
    ORACLE(7),
    SYBASE(8),
    POSTGRESQL(9),
    MSACCESS(10),
    HANA(11),
    HIVE(12),
    TERADATA(13),
    CASSANDRA(14);

    private int _value;

    /**
     * Filled lazily by valueOf(int), and null until that method is first called.
     */
    private static Map<Integer, DataBaseType> map = null;

    DataBaseType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static DataBaseType valueOf(int value) throws EnumException {
        // Builds the code-to-constant map once from values(), and later calls reuse it. For
        // example, valueOf(7) finds ORACLE, while valueOf(15) finds nothing and throws.
        if (map == null) {
            map = new HashMap<Integer, DataBaseType>();
            for (DataBaseType tmp : DataBaseType.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        DataBaseType type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    /**
     * A linear scan over values() that needs no map; parse(14) gives CASSANDRA and parse(0) gives
     * null.
     */
    public static DataBaseType parse(int t) {
        for (DataBaseType result : DataBaseType.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "SQLSERVER"; any other text throws IllegalArgumentException.
     */
    public static DataBaseType parse(String name) {
        return Enum.valueOf(DataBaseType.class, name);
    }
}
