/*
 * Maps the listed column types to integer codes and back. parse(int) returns null for an unmatched
 * code, while parse(String) returns UNKNOWN.
 */
package com.alveza.datashire.enumeration.datatype;

public enum HbaseDatatype {

	INTEGER(1), 
	FLOAT(2),
	
	UNSIGNED_INT(3),
	UNSIGNED_FLOAT(4),
	UNSIGNED_TIME(5),
	BIGINT(6),
	DOUBLE(7),
	UNSIGNED_DATE(8),
	UNSIGNED_LONG(9), 
	UNSIGNED_DOUBLE(10),
	UNSIGNED_TIMESTAMP(11),
	TINYINT(12),
	DECIMAL(13),
	VARCHAR(14),
	UNSIGNED_TINYINT(15),
	BOOLEAN(16),
	CHAR(17),
	SMALLINT(18),
	TIME(19),
	BINARY(20),
	UNSIGNED_SMALLINT(21),
	DATE(22),
	VARBINARY(23),
	UNKNOWN(0);

	/**
	 * Code returned by value() and matched by parse(int).
	 */
	private int value;

	private HbaseDatatype(int v) {
		value = v;
	}

	public int value() {
		return value;
	}

	/**
	 * 
	 * @param t
	 * @return HbaseDatatype
	 */
	public static HbaseDatatype parse(int t) {

		for (HbaseDatatype result : HbaseDatatype.values()) {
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
	 * @return HbaseDatatype
	 */
	public static HbaseDatatype parse(String name) {

		HbaseDatatype e = null;
		// Exact, case-sensitive name match. Any failure, including a null name or lower-case
		// "varchar", is swallowed, so the result becomes UNKNOWN.
		try {
			e = Enum.valueOf(HbaseDatatype.class, name);
		} catch (Exception e1) {
		}
		return (e == null) ? UNKNOWN : e;
	}
}
