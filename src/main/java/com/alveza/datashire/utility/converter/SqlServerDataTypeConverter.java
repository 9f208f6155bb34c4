/*
 * Reads one SQL Server column of the current row into ret under its upper-cased name. getValue
 * maps the int type code to a DbBaseDatatype and handles the SQL Server-specific types here. Every
 * other code goes to baseDataTypeConverter.getValue.
 */
package com.alveza.datashire.utility.converter;

import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Reads a SQL Server column for display: UNIQUEIDENTIFIER, SQL_VARIANT, DATETIMEOFFSET and XML
 * as text, TIMESTAMP/ROWVERSION and the spatial and hierarchy types as hex; the rest as
 * baseDataTypeConverter does.
 */
public class SqlServerDataTypeConverter {

	public static Map<String, Object> getValue(Map<String, Object> ret, String key, ResultSet rs, int type)
			throws SQLException, IOException {
		switch (DbBaseDatatype.parse(type)) {
		case UNIQUEIDENTIFIER:
		case SQL_VARIANT:
		case DATETIMEOFFSET:
		case XML:
			return baseDataTypeConverter.put(ret, key, rs.getString(key));
		// In SQL Server, TIMESTAMP is a row version. This case catches it before the base
		// converter's date handling and shows its bytes as hex.
		case TIMESTAMP:
		case ROWVERSION:
		case GEOMETRY:
		case GEOGRAPHY:
		case HIERARCHYID:
			return baseDataTypeConverter.put(ret, key, baseDataTypeConverter.readHex(rs, key));
		default:
			return baseDataTypeConverter.getValue(ret, key, rs, type);
		}
	}
}
