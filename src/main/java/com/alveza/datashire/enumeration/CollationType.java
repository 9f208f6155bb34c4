/*
 * Maps collation names to fixed integer codes 0 to 9 and back, with two integer lookups that
 * differ only in how a missing code is reported. valueOf(int) fills a shared code-to-constant map
 * on its first call and throws EnumException for an unmatched code. parse scans values() on every
 * call and returns null instead.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符编码
 */
public enum CollationType {
	UNKNOWN(0),
	SQL_Latin1_General_Cp437_CS_AS_KI_WI(1),
	SQL_Latin1_General_Cp437_CI_AS_KI_WI(2),
	SQL_Latin1_General_Pref_Cp437_CI_AS_KI_WI(3),
	SQL_Latin1_General_Cp437_CI_AI_KI_WI(4),
	SQL_Latin1_General_Cp437_BIN(5),
	SQL_Latin1_General_Pref_Cp850_CI_AS_KI_WI(6),
	SQL_1xCompat_Cp850_CI_AS_KI_WI(7),
	SQL_Latin1_General_Cp1_CS_AS_KI_WI(8),
	SQL_Latin1_General_Cp1_CI_AS_KI_WI(9);

	
	private int _value;

	private static Map<Integer, CollationType> map;

	CollationType(int value) {
		_value = value;
	}

	public int value() {
		return _value;
	}

	/**
	 * parse integer to enum type
	 *
	 * @param value
	 * @return
	 * @throws EnumException if no type has this value
	 */
	public static CollationType valueOf(int value) throws EnumException {
		CollationType type = null;
		// The map stays null until the first lookup and is then reused, so later calls are a
		// single hash get; for example, valueOf(5) returns SQL_Latin1_General_Cp437_BIN.
		if (map == null) {
			map = new HashMap<Integer, CollationType>();
			CollationType[] types = CollationType.values();
			for (CollationType tmp : types) {
				map.put(tmp.value(), tmp);
			}
		}
		type = map.get(value);
		if (type == null) {
			throw new EnumException();
		}
		return type;
	}

    public static CollationType parse(int t) {
        for (CollationType result : values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }
}
