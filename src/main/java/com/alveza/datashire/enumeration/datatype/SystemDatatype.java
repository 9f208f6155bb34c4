/*
 * Numbers the system column data types: 1 to 18 for the numeric, text, date, binary and collection
 * types, and 21 for UNKNOWN. Codes 19 and 20 belong to no constant, so valueOf(19) throws
 * EnumException and parse(19) returns null. valueOf(int) uses a map built on its first call,
 * parse(int) scans the constants, and parse(String) takes the constant name.
 */
package com.alveza.datashire.enumeration.datatype;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's own column data types (data_type, output_data_type); the names are the first
 * column of config/dataTypeMapping.csv.
 */
public enum SystemDatatype {
    /**
     * The codes are the stored data_type values, so changing one changes what saved columns read
     * back as.
     */
    BIT(1),
    TINYINT(2),
    SMALLINT(3),
    INT(4),
    BIGINT(5),
    DECIMAL(6),
    FLOAT(7),
    DOUBLE(8),
    NCHAR(9),
    NVARCHAR(10),
    DATE(11),
    TIME(12),
    DATETIME(13),
    BINARY(14),
    VARBINARY(15),
    CSV(16),
    MAP(17),
    ARRAY(18),
    // 21 is the type the services write on a transformation left with no inputs
    // (ColumnService, TransformationLinkService).
    UNKNOWN(21);

    private int _value;

    private static Map<Integer, SystemDatatype> map = null;

    SystemDatatype(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static SystemDatatype valueOf(int value) throws EnumException {
        if (map == null) {
            map = new HashMap<Integer, SystemDatatype>();
            for (SystemDatatype tmp : SystemDatatype.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        // valueOf(21) returns UNKNOWN from the map; any code that no constant holds leaves type
        // null and throws.
        SystemDatatype type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    public static SystemDatatype parse(int t) {
        for (SystemDatatype result : SystemDatatype.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "BIT"; any other text throws IllegalArgumentException.
     */
    public static SystemDatatype parse(String name) {
        return Enum.valueOf(SystemDatatype.class, name);
    }
}
