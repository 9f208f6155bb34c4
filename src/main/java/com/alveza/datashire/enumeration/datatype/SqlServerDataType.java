/*
 * Gives each column type an integer code and resolves codes and names back to constants in three
 * ways that differ on a miss. valueOf(int) throws EnumException, parse(int) returns null and
 * parse(String) returns UNKNOWN. valueOf(int) caches every constant in a static map built on its
 * first call, while parse(int) scans values() each time.
 */
package com.alveza.datashire.enumeration.datatype;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * 用value()获取值而非ordinal()
 *
 */
public enum SqlServerDataType {
	UNKNOWN(0),
	BIGINT(1), 
	BINARY(2), 
	BIT(3),
	CHAR(4),
	DATE(5),
	DATETIME(6),
	DATETIME2(7), 
	DATETIMEOFFSET(8),
	DECIMAL(9), 
	FLOAT(10), 
	GEOGRAPHY(11), 
	GEOMETRY(12), 
	HIERARCHYID(13),
	/**
	 * IMAGE and SMALLDATETIME use 94 and 95, the same codes as in DbBaseDatatype, instead of
	 * positions 14 and 22 in the run, so parse(14) and parse(22) find nothing.
	 */
	IMAGE(94),
	INT(15), 
	MONEY(16), 
	NCHAR(17), 
	NTEXT(18), 
	NUMERIC(19),
	NVARCHAR(20),
	REAL(21), 
	SMALLDATETIME(95), 
	SMALLINT(23), 
	SMALLMONEY(24), 
	SQL_VARIANT(25), 
	SYSNAME(26), 
	TEXT(27), 
	TIME(28), 
	TIMESTAMP(29), 
	TINYINT(30), 
	UNIQUEIDENTIFIER(31), 
	VARBINARY(32), 
	VARCHAR(33), 
	XML(34);
	
	private int _value;

	private SqlServerDataType(int value) {
		this._value = value;
	}

	public int value() {
		return _value;
	}

	/**
	 * Filled lazily by valueOf(int) with every constant keyed by its code; null until that first
	 * call.
	 */
	private static Map<Integer, SqlServerDataType> map;

	public static SqlServerDataType valueOf(int value) throws EnumException {
		SqlServerDataType type = null;
		if (map == null) {
			map = new HashMap<Integer, SqlServerDataType>();
			SqlServerDataType[] types = SqlServerDataType.values();
			// Every constant is added once, so later valueOf calls are map reads only.
			for (SqlServerDataType tmp : types) {
				map.put(tmp.value(), tmp);
			}
		}
		type = map.get(value);
		if (type == null) {
			throw new EnumException();
		}
		return type;
	}
	
	public static SqlServerDataType parse(int t) {

		for (SqlServerDataType result : SqlServerDataType.values()) {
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
	 * @return SqlServerDataType
	 */
	public static SqlServerDataType parse(String name) {

		SqlServerDataType e = null;
		try {
			// Exact, case-sensitive match on the constant name; a null or unmatched name leaves e
			// null and yields UNKNOWN.
			e = Enum.valueOf(SqlServerDataType.class, name);
		} catch (Exception e1) {
		}
		return (e == null) ? UNKNOWN : e;
	}
}
