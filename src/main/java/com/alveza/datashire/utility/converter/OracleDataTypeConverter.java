/*
 * Reads one Oracle column of the current row into ret under its upper-cased name. getValue maps
 * the int type code to a DbBaseDatatype and handles the Oracle-specific types here with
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
 * Reads an Oracle column for display: DATE keeps its time part, ROWID, INTERVAL and the XML and
 * URI types as text, BINARY_FLOAT/DOUBLE as numbers, BFILE not shown; the rest as
 * baseDataTypeConverter does.
 */
public class OracleDataTypeConverter {

	public static Map<String, Object> getValue(Map<String, Object> ret, String key, ResultSet rs, int type)
			throws SQLException, IOException {
		DbBaseDatatype dbType = DbBaseDatatype.parse(type);
		switch (dbType) {
		case DATE:
			// An Oracle DATE holds a time of day. Reading it as TIMESTAMP gives e.g. 2020-01-02
			// 03:04:05.0, where the base DATE branch would give only 2020-01-02.
			return baseDataTypeConverter.put(ret, key,
					baseDataTypeConverter.readTemporal(rs, key, DbBaseDatatype.TIMESTAMP));
		case ROWID:
		case UROWID:
		case INTERVAL:
		case XMLTYPE:
		case URITYPE:
		case DBURITYPE:
		case XDBURITYPE:
		case HTTPURITYPE:
		case NVARCHAR2:
		case VARCHAR2:
			return baseDataTypeConverter.put(ret, key, rs.getString(key));
		case BINARY_FLOAT:
			// getFloat and getDouble return 0 for NULL, so wasNull decides between the number and
			// null.
			float f = rs.getFloat(key);
			return baseDataTypeConverter.put(ret, key, rs.wasNull() ? null : f);
		case BINARY_DOUBLE:
			double d = rs.getDouble(key);
			return baseDataTypeConverter.put(ret, key, rs.wasNull() ? null : d);
		case BFILE:
		case SDO_GEOMETRY:
		case SDO_TOPO_GEOMETRY:
		case SDO_GEORASTER:
			// These types get a fixed message text in place of the value, and the column is not
			// read at all.
			return baseDataTypeConverter.put(ret, key, "无法显示的字段类型");
		default:
			return baseDataTypeConverter.getValue(ret, key, rs, type);
		}
	}
}
