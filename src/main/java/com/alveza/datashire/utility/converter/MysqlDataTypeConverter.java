/*
 * Reads one MySQL column of the current row into ret under its upper-cased name. getValue maps the
 * int type code to a DbBaseDatatype and handles the MySQL-specific types here with
 * baseDataTypeConverter's put and readHex. Every other code goes to
 * baseDataTypeConverter.getValue.
 */
package com.alveza.datashire.utility.converter;

import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Reads a MySQL column for display: YEAR, ENUM, SET and BIT as text, TINYINT as a number,
 * spatial values as hex; the rest as baseDataTypeConverter does.
 */
public class MysqlDataTypeConverter {

	public static Map<String, Object> getValue(Map<String, Object> ret, String key, ResultSet rs, int type)
			throws SQLException, IOException {
		switch (DbBaseDatatype.parse(type)) {
		case YEAR:
		case ENUM:
		case SET:
			return baseDataTypeConverter.put(ret, key, rs.getString(key));
		case BIT:
			// A BIT value that comes as bytes is joined big-endian into a long, e.g. {0x01, 0x02}
			// gives 258; a value the driver returns in another form is kept as it is.
			Object bit = rs.getObject(key);
			if (bit instanceof byte[]) {
				long v = 0;
				for (byte b : (byte[]) bit) {
					v = (v << 8) | (b & 0xFF);
				}
				bit = v;
			}
			return baseDataTypeConverter.put(ret, key, bit);
		case TINYINT:
			// getInt gives 0 for SQL NULL, so wasNull tells a stored 0 from NULL, and put turns
			// NULL into an empty string.
			int tiny = rs.getInt(key);
			return baseDataTypeConverter.put(ret, key, rs.wasNull() ? null : tiny);
		case GEOMETRY:
			return baseDataTypeConverter.put(ret, key, baseDataTypeConverter.readHex(rs, key));
		default:
			return baseDataTypeConverter.getValue(ret, key, rs, type);
		}
	}
}
