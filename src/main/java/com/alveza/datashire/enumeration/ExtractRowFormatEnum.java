/*
 * Codes extract row layouts as 0 delimiter, 1 fixed length and 2 text. parse(int) returns null for
 * other codes, and parse(String) throws on unknown names.
 */
package com.alveza.datashire.enumeration;

public enum ExtractRowFormatEnum {
	
	DELIMITER(0),
	FIXEDLENGTH(1),
	TEXT(2);
	
	private int value;
	
	ExtractRowFormatEnum(int v) {
		value = v;		
	}

	public int value() {
		return value;
	}
	
	public static ExtractRowFormatEnum parse(int t) {
		for (ExtractRowFormatEnum result : ExtractRowFormatEnum.values()) {
			if (result.value() == t)
				return result;
		}
		return null;
	}

    public static ExtractRowFormatEnum parse(String name) {
        return Enum.valueOf(ExtractRowFormatEnum.class,name);
    }
}
