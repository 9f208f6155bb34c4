/*
 * Maps the listed column types to integer codes and back. parse(int) returns null for an unmatched
 * code, while parse(String) returns UNKNOWN.
 */
package com.alveza.datashire.enumeration.datatype;

public enum OracleDataType {

	BINARY_DOUBLE(1),
	BINARY_FLOAT(2),
	BLOB(3),
	CHAR(4),
	CLOB(5),
	DATE(6),
	DECIMAL(7),
	INTEGER(8),
	LONG(9),
	LONG_RAW(10),
	NCHAR(11),
	NCLOB(12),
	NUMBER(13),
	NVARCHAR2(14),
	RAW(15),
	TIMESTAMP(16),
	VARCHAR2(17),

	UNKNOWN(0);

	private int value;

	private OracleDataType(int v) {
		value = v;
	}

	public int value() {
		return value;
	}

	/**
	 * 
	 * @param t
	 * @return OracleDataType
	 */
	public static OracleDataType parse(int t) {

		for (OracleDataType result : OracleDataType.values()) {
			if (result.value() == t) {

				return result;
			}
		}

		// not found
		return null;

	}

	/***
	 * 
	 * @param name
	 * @return OracleDataType
	 */
	public static OracleDataType parse(String name) {

		OracleDataType e = null;
		try {
			// Case-sensitive: "NUMBER" gives NUMBER, but "number" or "LONG RAW" (a space instead
			// of the underscore) gives UNKNOWN.
			e = Enum.valueOf(OracleDataType.class, name);
		} catch (Exception e1) {
		}
		return (e == null) ? UNKNOWN : e;
	}

}
