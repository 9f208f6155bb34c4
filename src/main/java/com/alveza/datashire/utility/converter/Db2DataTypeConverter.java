/*
 * Reads one DB2 column of the current row into ret under its upper-cased name. getValue turns the
 * stored int type code into a DbBaseDatatype and handles the DB2-specific types here, using
 * baseDataTypeConverter's put and readers. Every other code goes to
 * baseDataTypeConverter.getValue.
 */
package com.alveza.datashire.utility.converter;

import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Reads a DB2 column for display: GRAPHIC, VARGRAPHIC and XML as text, DBCLOB as a character LOB,
 * FOR BIT DATA as hex, DECFLOAT as a decimal; the rest as baseDataTypeConverter does.
 */
public class Db2DataTypeConverter {

	public static Map<String, Object> getValue(Map<String, Object> ret, String key, ResultSet rs, int type)
			throws SQLException, IOException {
		switch (DbBaseDatatype.parse(type)) {
		case GRAPHIC:
		case VARGRAPHIC:
		case XML:
			return baseDataTypeConverter.put(ret, key, rs.getString(key));
		case DBCLOB:
			return baseDataTypeConverter.put(ret, key, baseDataTypeConverter.readText(rs, key));
		case CHARFORBITDATA:
		case VARCHARFORBITDATA:
			// FOR BIT DATA columns hold bytes, so each byte becomes two hex digits, e.g. 0x0A as
			// 0A.
			return baseDataTypeConverter.put(ret, key, baseDataTypeConverter.readHex(rs, key));
		case DECFLOAT:
			return baseDataTypeConverter.put(ret, key, rs.getBigDecimal(key));
		default:
			return baseDataTypeConverter.getValue(ret, key, rs, type);
		}
	}
}
