/*
 * Holds the shared column readers. getValue picks one by the type code: text LOBs are read whole
 * through readText, binary columns become hex through readHex, dates and times become text through
 * readTemporal, and exact numbers become BigDecimal. Anything else is kept as the driver's object.
 * The result is stored with put. The per-database converters call these same helpers for their own
 * types.
 */
package com.alveza.datashire.utility.converter;

import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Reads one column of a result row by its stored type code (a DbBaseDatatype value) into a
 * displayable value; the per-database converters fall back to it.
 */
public class baseDataTypeConverter {

	/**
	 * Puts the column under its upper-case name; SQL NULL becomes "".
	 */
	public static Map<String, Object> put(Map<String, Object> ret, String key, Object val) {
		// Keys that differ only in case land on the same entry, so the later column overwrites the
		// earlier one. ret is changed in place and also returned.
		ret.put(key.toUpperCase(), val == null ? "" : val);
		return ret;
	}

	/** Reads a character LOB or long text column as a String. */
	public static String readText(ResultSet rs, String key) throws SQLException, IOException {
		Reader reader = rs.getCharacterStream(key);
		// A null stream means SQL NULL, which put later stores as an empty string.
		if (reader == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			// Reads 4096 chars at a time until end of stream; the finally closes the reader even
			// when a read throws.
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/** Reads a binary column as upper-case hex text. */
	public static String readHex(ResultSet rs, String key) throws SQLException, IOException {
		InputStream in = rs.getBinaryStream(key);
		if (in == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			int b;
			while ((b = in.read()) != -1) {
				// read gives 0 to 255, which is split into its high and low nibble. forDigit
				// yields lowercase, which is upper-cased at the end: 171 gives AB.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString().toUpperCase();
		} finally {
			in.close();
		}
	}

	/** Dates and times as their JDBC text form, e.g. 2020-01-02 03:04:05.0. */
	public static String readTemporal(ResultSet rs, String key, DbBaseDatatype type) throws SQLException {
		Object val;
		switch (type) {
		case DATE:
			val = rs.getDate(key);
			break;
		case TIME:
			val = rs.getTime(key);
			break;
		// Any other type, including DATETIME and the TIMESTAMP that the Oracle converter passes
		// for DATE, is read as a timestamp with its time part.
		default:
			val = rs.getTimestamp(key);
		}
		return val == null ? null : val.toString();
	}

	public static Map<String, Object> getValue(Map<String, Object> ret, String key, ResultSet rs, int type)
			throws SQLException, IOException {
		DbBaseDatatype dbType = DbBaseDatatype.parse(type);
		Object val;
		switch (dbType) {
		case CLOB:
		case NCLOB:
		case TEXT:
		case NTEXT:
		case TINYTEXT:
		case MEDIUMTEXT:
		case LONGTEXT:
		case DBCLOB:
		case LONG:
			val = readText(rs, key);
			break;
		case BLOB:
		case BINARY:
		case VARBINARY:
		case IMAGE:
		case RAW:
		case LONGRAW:
		case TINYBLOB:
		case MEDIUMBLOB:
		case LONGBLOB:
		case BYTE:
		case VARBYTE:
		case CHARFORBITDATA:
		case VARCHARFORBITDATA:
			val = readHex(rs, key);
			break;
		case DATE:
		case TIME:
		case DATETIME:
		case DATETIME2:
		case SMALLDATETIME:
		case TIMESTAMP:
		case SECONDDATE:
		case UNSIGNED_DATE:
		case UNSIGNED_TIME:
		case UNSIGNED_TIMESTAMP:
			val = readTemporal(rs, key, dbType);
			break;
		case DECIMAL:
		case NUMERIC:
		case NUMBER:
		case SMALLDECIMAL:
		case DECFLOAT:
		case MONEY:
		case SMALLMONEY:
			val = rs.getBigDecimal(key);
			break;
		default:
			val = rs.getObject(key);
			// Bytes returned for an unlisted type are read again as a binary stream so they show
			// as hex.
			if (val instanceof byte[]) {
				val = readHex(rs, key);
			}
		}
		return put(ret, key, val);
	}
}
