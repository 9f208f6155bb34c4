/*
 * Numbers the four SQL statement kinds 1 to 4; parse(int) returns null for any other code.
 */
package com.alveza.datashire.enumeration;

public enum DMLType {
	INSERT(1),
	UPDATE(2),
	DELETE(3),
	SELECT(4);
	
	private int value;
	
	DMLType(int v) {
		value = v;		
	}

	public int value() {
		return value;
	}
	
	public static DMLType parse(int t) {
		for (DMLType result : DMLType.values()) {
			if (result.value() == t)
				return result;
		}
		return null;
	}

    /**
     * Matches the exact constant name, so "insert" throws IllegalArgumentException.
     */
    public static DMLType parse(String name) {
        return Enum.valueOf(DMLType.class,name);
    }
}
