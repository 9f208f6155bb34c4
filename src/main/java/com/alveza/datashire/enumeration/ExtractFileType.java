/*
 * Maps each document format to an int code from 0 (TXT) to 6 (PDF), and back again. valueOf(int)
 * looks codes up in a map built on first use, parse(int) scans the constants, and parse(String)
 * matches the constant name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Format of a document extract squid's file (doc_format).
 */
public enum ExtractFileType {
    /**
     * Codes start at 0, not 1, so a primitive int that was never set reads as TXT.
     */
    TXT(0),
    CSV(1),
    XLS(2),
    XLSX(3),
    DOC(4),
    DOCX(5),
    PDF(6);

    private int _value;

    /**
     * Null until valueOf(int) first fills it; each later call reuses it.
     */
    private static Map<Integer, ExtractFileType> map = null;

    ExtractFileType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static ExtractFileType valueOf(int value) throws EnumException {
        // Builds the map once from values(). For example, valueOf(3) gives XLSX, while valueOf(7)
        // is absent and throws.
        if (map == null) {
            map = new HashMap<Integer, ExtractFileType>();
            for (ExtractFileType tmp : ExtractFileType.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        ExtractFileType type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    /**
     * Scans the constants in declaration order; parse(6) gives PDF and parse(-1) gives null.
     */
    public static ExtractFileType parse(int t) {
        for (ExtractFileType result : ExtractFileType.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "TXT"; any other text throws IllegalArgumentException.
     */
    public static ExtractFileType parse(String name) {
        return Enum.valueOf(ExtractFileType.class, name);
    }
}
