/*
 * Converts column data types between each source database's native types and the system's common
 * types, using a mapping table read once from a CSV resource when the class initializes. Loading
 * fills two static maps: one keyed by database id plus native type for reading columns in, and one
 * keyed by database id plus system type for writing columns out. Input conversions find a mapping
 * by trying keys from the most specific form, with length or precision and scale, down to the bare
 * type name, then set length, precision and scale from the mapping's parameters. Output
 * conversions first normalize the length, then fill a type template such as DECIMAL(p|s) with the
 * column's numbers. The other static methods copy fields between the column classes.
 */
package com.alveza.datashire.server.utils.dbsource.datatype;

import cn.com.jsoft.jframe.utils.StringUtils;
import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.server.utils.entity.operation.ColumnInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataTypeConvertor {
	/**
	 * Keyed "dbId_nativeType", for example "<id>_VARCHAR(n)", and filled only from cells marked
	 * with "<", so it resolves a database's own type to a system type.
	 */
	private static Map<String, TypeMapping> inMapping;
	/**
	 * Keyed "dbId_systemType", with the system type text taken whole from the row, parentheses
	 * included, and filled only from cells marked with ">". A cell marked with both signs puts the
	 * same TypeMapping instance in both maps.
	 */
	private static Map<String, TypeMapping> outMapping;
	private static Logger logger = LoggerFactory.getLogger(DataTypeConvertor.class);
	static {
		// Runs once at class initialization. Any load failure is printed and swallowed, so the
		// class still loads, with whatever entries were added before the failure.
		try {
			loadMapping();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadMapping() throws Exception {
		logger.info("-------------start loadMapping-----------------");
		// The maps are replaced before the resource is opened, so a missing file leaves them empty
		// rather than null.
		inMapping = new HashMap<String, TypeMapping>();
		outMapping = new HashMap<String, TypeMapping>();
		InputStream in= Thread.currentThread().getContextClassLoader().getResourceAsStream("config/dataTypeMapping.csv");
		// The resource is decoded as GBK text, and the first line is the header row.
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "GBK"));
		String line = br.readLine();
		String[] headers = line.split(",");

		// Each header cell after the first is reduced to the digits inside its square brackets, so
		// a header like Name[7] becomes "7", which later becomes a DataBaseType through
		// Integer.parseInt. A header without a bracketed number makes that parse fail and stops
		// loading.
		for (int i = 1; i < headers.length; i++) {
			headers[i] = StringUtils.find(headers[i], "\\[(\\d+)\\]", 1);
		}
		// The second line of the file is skipped and never parsed.
		br.readLine();
		while ((line = br.readLine()) != null) {
			String[] parts = line.split(",");
			String sysType = parts[0].trim();
			String finalJavaType = parts[1].trim();
			// Cell i of a row belongs to the database in header i. Cell 0 is the system type and
			// cell 1 the final Java type, so database cells start at 2 and header 1 is never used.
			for (int i = 2; i < parts.length; i++) {
				String dbId = headers[i];
				String dbType = parts[i].trim(); // <VARCHAR(N) = String
				// Strips the direction signs and everything from "=" on, leaving only the native
				// type text that becomes part of the input key.
				String dbTypeNoSign = parts[i].replaceAll("[<>]", "").replaceAll("=.*$", "").trim(); // VARCHAR(N)

				TypeMapping mapping = new TypeMapping();
				mapping.setSysDataType(sysType);
				mapping.setJavaType(StringUtils.find(dbType, "=(.*?)$", 1).trim());
				mapping.setInMapping(true);
				mapping.setDbDataType(dbTypeNoSign);
				mapping.setFinalJavaType(finalJavaType);
				mapping.setDbType(DataBaseType.parse(Integer.parseInt(dbId)));
				// Empty, "N/A" and "-" cells add nothing. The TypeMapping built above is then
				// dropped.
				if (!ValidateUtils.isEmpty(dbType) && !"N/A".equals(dbType) && !"-".equals(dbType)) {
					if (dbType.indexOf(">") > -1) {
						String key = dbId + "_" + sysType;
						outMapping.put(key, mapping);
						logger.info("mapping out:{} -> {}", key, mapping);
					}
					if (dbType.indexOf("<") > -1) {
						String key = dbId + "_" + dbTypeNoSign;
						inMapping.put(key, mapping);
						logger.info("mapping in:{} -> {}", key, mapping);
					}
				}
			}
		}
		br.close();
		logger.info("-------------end loadMapping-----------------");
	}

	/**
	 * 根据数据库类型、列的通用类型、准确性、范围获取输入列
	 */
	public static Column getInColumnByColumn(Integer dbType, Column tempCol) {
		// Builds a new Column from tempCol. tempCol goes through a SourceColumn so that it can
		// share the input lookup, and its native type picks the mapping. The system type is the
		// mapping's text without its parentheses, for example "DECIMAL(p|s)" gives DECIMAL, or
		// UNKNOWN when nothing matches.
		Column column = new Column();
		SourceColumn col = getSourceColumnByReferenceColumns(tempCol);
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		SystemDatatype sysType = (val == null ? SystemDatatype.UNKNOWN : SystemDatatype.parse(val.getSysDataType()
				.replaceAll("\\(.*?\\)", "")));

		DbBaseDatatype dbBaseType = DbBaseDatatype.parse(col.getData_type());

		column.setName(col.getName());
		column.setNullable(col.isNullable());
		column.setLength(col.getLength());
		column.setPrecision(col.getPrecision());
		column.setScale(col.getScale());

		column.setData_type(sysType.value());

		// The cases that read val are reached only when a mapping was found, because a null val
		// gives UNKNOWN, which none of these cases matches.
		switch(sysType){
			case NVARCHAR:
			case VARBINARY:
			case BINARY:
			case NCHAR:
				// The text in parentheses sets the length: "max" gives -1, "n" keeps the source
				// length and a number fixes it, so "NVARCHAR(50)" always yields length 50.
				String len = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
				if (!ValidateUtils.isEmpty(len)) {
					if ("max".equals(len)) {
						column.setLength(-1);
					}else if("n".equals(len)){
						column.setLength(col.getLength());
					} else {
						column.setLength(Integer.parseInt(len));
					}
				}
				break;
			case DECIMAL:
				// The parameters are split on "|", where "p" or "s" keeps the source value and a
				// number replaces it. "DECIMAL(18|2)" gives precision 18 and scale 2, while
				// "DECIMAL(p)" keeps precision and leaves scale as copied.
				String len2 = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
				if (!ValidateUtils.isEmpty(len2)) {
					String[] params = len2.split("\\|");
					if (params[0].equals("p")) {
						column.setPrecision(col.getPrecision());
					} else {
						column.setPrecision(Integer.parseInt(params[0]));
					}
					if (params.length > 1) {
						if (params[1].equals("s")) {
							column.setScale(col.getScale());
						} else {
							column.setScale(Integer.parseInt(params[1]));
						}
					}
				}
				break;
			case FLOAT:
				// A HANA source precision of exactly 34 is reset to 0. The input lookup gives this
				// case its own bare DECIMAL key.
				if(dbType == DataBaseType.HANA.value() && col.getPrecision() == 34){
					column.setPrecision(0);
				}
				break;
			default:
				break;
		}

		// This uses the source's native type but the length after the first switch. On SQL Server
		// and Oracle, character lengths other than -1 are doubled, so 100 becomes 200.
		switch (dbBaseType) {
		case VARCHAR:
		case VARCHAR2:
		case CHAR:
		case CHARACTER:
			int length = column.getLength();
			if ((dbType == DataBaseType.SQLSERVER.value() || dbType == DataBaseType.ORACLE.value()) && length != -1) {
				column.setLength(length * 2);
			}
			break;
		}

		return column;
	}

	/**
	 * Works like getInColumnByColumn but starts from a SourceColumn and also copies the
	 * primary-key and unique flags. On HBase Phoenix it also turns a resulting length of 0 into
	 * -1.
	 */
	public static SourceColumn getInColumnBySourceColumn(Integer dbType, SourceColumn col) {
		SourceColumn column = new SourceColumn();
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		SystemDatatype sysType = (val == null ? SystemDatatype.UNKNOWN : SystemDatatype.parse(val.getSysDataType()
				.replaceAll("\\(.*?\\)", "")));

		DbBaseDatatype dbBaseType = DbBaseDatatype.parse(col.getData_type());

		column.setName(col.getName());
		column.setNullable(col.isNullable());
		column.setLength(col.getLength());
		column.setIspk(col.isIspk());
		column.setIsunique(col.isIsunique());
		column.setPrecision(col.getPrecision());
		column.setScale(col.getScale());

		column.setData_type(sysType.value());

		switch(sysType){
			case NVARCHAR:
			case VARBINARY:
			case BINARY:
			case NCHAR:
				String len = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
				if (!ValidateUtils.isEmpty(len)) {
					if ("max".equals(len)) {
						column.setLength(-1);
					}else if("n".equals(len)){
						column.setLength(col.getLength());
					} else {
						column.setLength(Integer.parseInt(len));
					}
				}
				int length = column.getLength();
				// Runs after the parameter handling, so a mapping with "(n)" that copied a 0
				// length still becomes -1 on Phoenix.
				if(dbType == DataBaseType.HBASE_PHOENIX.value() && length == 0){
					column.setLength(-1);
				}
				break;
			case DECIMAL:
				String len2 = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
				if (!ValidateUtils.isEmpty(len2)) {
					String[] params = len2.split("\\|");
					if (params[0].equals("p")) {
						column.setPrecision(col.getPrecision());
					} else {
						column.setPrecision(Integer.parseInt(params[0]));
					}
					if (params.length > 1) {
						if (params[1].equals("s")) {
							column.setScale(col.getScale());
						} else {
							column.setScale(Integer.parseInt(params[1]));
						}
					}
				}
				break;
			case FLOAT:
				if(dbType == DataBaseType.HANA.value() && col.getPrecision() == 34){
					column.setPrecision(0);
				}
				break;
			default:
				break;
		}

		switch (dbBaseType) {
		case VARCHAR:
		case VARCHAR2:
		case CHAR:
		case CHARACTER:
			int length = column.getLength();
			if ((dbType == DataBaseType.SQLSERVER.value() || dbType == DataBaseType.ORACLE.value()) && length != -1) {
				column.setLength(length * 2);
			}
			// length was read before any doubling. The doubling applies only to SQL Server and
			// Oracle, so the Phoenix check sees the original value.
			if(dbType == DataBaseType.HBASE_PHOENIX.value() && length == 0){
				column.setLength(-1);
			}
			break;
		}

		return column;
	}

	/**
	 * Resolves only the system type for a ColumnInfo, with null length, precision or scale counted
	 * as 0 during the conversion. It returns UNKNOWN when no input mapping matches.
	 */
	public static SystemDatatype getSystemDatatypeByColumnInfo(Integer dbType, ColumnInfo info) {
		SourceColumn col = getSourceColumnByColumnInfo(info);
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		SystemDatatype sysType = (val == null ? SystemDatatype.UNKNOWN : SystemDatatype.parse(val.getSysDataType()
				.replaceAll("\\(.*?\\)", "")));
		return sysType;
	}

	/**
	 * 按从具体到通用的顺序查找输入列映射
	 */
	public static TypeMapping getInTypeMappingBySourceColumn(Integer dbType, SourceColumn col) {
		// Key names come from the enum's name(), so they must match the CSV text exactly, case
		// included. A VARCHAR of length 50 tries "d_VARCHAR(50)", then "d_VARCHAR(n)", then
		// "d_VARCHAR", and the first hit wins.
		String key = "";
        DbBaseDatatype columnType = DbBaseDatatype.parse(col.getData_type());
		switch (columnType) {
		case VARCHAR:
		case VARCHAR2:
		case CHAR:
		case CHARACTER:
		case NVARCHAR:
		case NVARCHAR2:
		case VARBINARY:
		case NCHAR:
		case TIME:
		case REAL:
		case BINARY:
		case ALPHANUM:
		case SHORTTEXT:
			key = dbType + "_" + columnType.name() + "(" + col.getLength() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(n)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			break;
		case DECIMAL:
			// A HANA DECIMAL with precision 34 first tries the bare DECIMAL key. With no break, it
			// then goes on through the NUMERIC cascade like any other DECIMAL.
			if (dbType == DataBaseType.HANA.value() && col.getPrecision() == 34) {
				key = dbType + "_" + columnType.name();
				if (inMapping.containsKey(key))
					return inMapping.get(key);
			}
		case NUMERIC:
		case BIT:
			// The order is exact precision and scale, then the "(p|s)" form, exact precision
			// alone, "(p)", and finally the bare name. Precision 10 and scale 2 first tries
			// "d_NUMERIC(10|2)".
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + "|" + col.getScale() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(p|s)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);

			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			break;
		case NUMBER:
			// number(5,2) => 999.99
			// number(5) => 99999
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + "|" + col.getScale() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			if (col.getPrecision() > 0 && col.getScale() == 0) {
				key = dbType + "_" + columnType.name() + "(p|0)";
				if (inMapping.containsKey(key))
					return inMapping.get(key);
			}
			if (col.getPrecision() == 0 && col.getScale() > 0) {
				key = dbType + "_" + columnType.name() + "(*|s)";
				if (inMapping.containsKey(key))
					return inMapping.get(key);

			}
			if (col.getPrecision() > 0) {
				key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + ")";
				if (inMapping.containsKey(key))
					return inMapping.get(key);
			}
			if (col.getPrecision() != 0 && col.getScale() != 0) {
				key = dbType + "_" + columnType.name() + "(p|s)";
				if (inMapping.containsKey(key))
					return inMapping.get(key);
			}
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			break;
		case FLOAT:
			// FLOAT matches on precision before length, so a precision-keyed row beats a
			// length-keyed row for the same column.
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(p" + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(" + col.getLength() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(n)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			break;
		case TIMESTAMP:
			// TIMESTAMP uses the column length as its first exact key, then tries the "(s)" and
			// "(p)" forms before the bare name.
			key = dbType + "_" + columnType.name() + "(" + col.getLength() + ")";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(s)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			break;
		default:
			// Every other type tries the bare name before "(n)", which is the reverse of the
			// character-type order.
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key))
				return inMapping.get(key);
			key = dbType + "_" + columnType.name() + "(n)";
			if (inMapping.containsKey(key))
				return inMapping.get(key);
		}
		// Null means no key matched. Callers treat this as UNKNOWN or as no output type.
		return null;
	}

	/**
	 * 获取输出列映射 根据指定数据库列信息获取列信息
	 */
	public static TypeMapping getOutTypeMappingByColumn(Integer dbType, ColumnInfo col) {
		// Keys are built from the system type's enum name and looked up only in the output map,
		// from specific to bare, much like the input lookup.
		String key = "";
		SystemDatatype columnType = col.getSystemDatatype();
        String colName = columnType.name();
		switch (columnType) {
		case NVARCHAR:
		case VARBINARY:
		case BINARY:
		case NCHAR:
			// A length of -1 tries the "(max)" row first. Any other length goes straight to "(n)"
			// and then to the bare name.
			if (col.getLength() == -1) {
				key = dbType + "_" + colName + "(max)";
				if (outMapping.containsKey(key))
					return outMapping.get(key);
			}

			key = dbType + "_" + colName + "(n)";
			if (outMapping.containsKey(key))
				return outMapping.get(key);
			key = dbType + "_" + colName;
			if (outMapping.containsKey(key))
				return outMapping.get(key);
			break;
		case DECIMAL:

			key = dbType + "_" + colName + "(" + col.getPrecision() + "|" + col.getScale() + ")";
			if (outMapping.containsKey(key))
				return outMapping.get(key);
			key = dbType + "_" + colName + "(p|s)";
			if (outMapping.containsKey(key))
				return outMapping.get(key);
			key = dbType + "_" + colName + "(" + col.getPrecision() + ")";
			if (outMapping.containsKey(key))
				return outMapping.get(key);
			key = dbType + "_" + colName + "(p)";
			if (outMapping.containsKey(key))
				return outMapping.get(key);

			key = dbType + "_" + colName;
			if (outMapping.containsKey(key))
				return outMapping.get(key);
			break;
		default:
			key = dbType + "_" + colName;
			// On SQL Server, a DATETIME mapping has its database type set to "DATETIME2" on the
			// cached object itself. Every later lookup of that key returns the changed instance.
			if(dbType == DataBaseType.SQLSERVER.value() && "DATETIME".equals(colName)){
				if (outMapping.containsKey(key)) {
                    TypeMapping map = outMapping.get(key);
					map.setDbDataType("DATETIME2");
					return map;
				}
			}else{
				if (outMapping.containsKey(key))
					return outMapping.get(key);
			}
			break;
		}
		return null;
	}

	/**
	 * 根据数据库类型和列的类型获取输出列类型
	 */
	public static String getOutTypeByColumn(Integer dbType, ColumnInfo col) {
		// Lengths over each database's limit become -1 before the lookup, and the caller's col is
		// changed. This order lets the -1 select a "(max)" row. On DB2 only NCHAR over 256 and
		// NVARCHAR over 4000 are capped.
		if (dbType == DataBaseType.ORACLE.value() && col.getLength() > 2000) {
			col.setLength(-1); // 当长度大于允许的最大长度
		} else if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() > 4000) {
			col.setLength(-1);
		} else if (dbType == DataBaseType.MYSQL.value() && col.getLength() > 4000) {
			col.setLength(-1);
		} else if (dbType == DataBaseType.DB2.value()) {
			if (col.getSystemDatatype() == SystemDatatype.NCHAR && col.getLength() > 256) {
				col.setLength(-1);
			}
			if (col.getSystemDatatype() == SystemDatatype.NVARCHAR && col.getLength() > 4000) {
				col.setLength(-1);
			}
		} else if (dbType == DataBaseType.HANA.value() && col.getLength() > 5000) {
			col.setLength(-1);
		}
		// MAP and ARRAY are written as NVARCHAR of length -1. CSV becomes NVARCHAR but keeps its
		// length.
		if (col.getSystemDatatype() == SystemDatatype.MAP || col.getSystemDatatype() == SystemDatatype.ARRAY) {
			col.setSystemDatatype(SystemDatatype.NVARCHAR);
			col.setLength(-1);
		} else if (col.getSystemDatatype() == SystemDatatype.CSV) {
			col.setSystemDatatype(SystemDatatype.NVARCHAR);
		}
		TypeMapping val = getOutTypeMappingByColumn(dbType, col);
		if (val != null) {
			String outString = "";
			if (dbType == DataBaseType.DB2.value() && "VARCHAR(n)".equals(val.getDbDataType())
					&& "NVARCHAR(n)".equals(val.getSysDataType())) {
				// Every "n", "p" and "s" is replaced, then "|" becomes a comma, so a template can
				// use those lowercase letters only as placeholders. For DB2 VARCHAR(n) from
				// NVARCHAR(n) the length is tripled, so 100 gives "VARCHAR(300)".
				outString = val.getDbDataType().replace("n", col.getLength() * 3 + "")
						.replace("p", col.getPrecision() + "").replace("s", col.getScale() + "").replace("|", ",");
			} else {
				// "DECIMAL(p|s)" with precision 10 and scale 2 becomes "DECIMAL(10,2)".
				outString = val.getDbDataType().replace("n", col.getLength() + "")
						.replace("p", col.getPrecision() + "").replace("s", col.getScale() + "").replace("|", ",");
			}

			// On SQL Server an unbounded length reads as "NVARCHAR(-1)" after substitution, and
			// this turns it into "NVARCHAR(max)".
			if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() == -1) {
				outString = outString.replace("-1", "max");
			}
			return outString;
		} else {
			return null;
		}
	}

	/**
	 * Applies the same length caps, changing col, but fills the template from the input map. The
	 * column's data type code is read as a native type. The DB2 checks compare that code with
	 * system type codes, and no MAP, ARRAY or CSV remapping is done.
	 */
	public static String getOutTypeBySourceColumn(Integer dbType, SourceColumn col) {
		if (dbType == DataBaseType.ORACLE.value() && col.getLength() > 2000) {
			col.setLength(-1); // 当长度大于允许的最大长度
		} else if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() > 4000) {
			col.setLength(-1);
		} else if (dbType == DataBaseType.MYSQL.value() && col.getLength() > 4000) {
			col.setLength(-1);
		} else if (dbType == DataBaseType.DB2.value()) {
			if (col.getData_type() == SystemDatatype.NCHAR.value() && col.getLength() > 256) {
				col.setLength(-1);
			}
			if (col.getData_type() == SystemDatatype.NVARCHAR.value() && col.getLength() > 4000) {
				col.setLength(-1);
			}
		} else if (dbType == DataBaseType.HANA.value() && col.getLength() > 5000) {
			col.setLength(-1);
		}
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		if (val != null) {
			String outString = val.getDbDataType().replace("n", col.getLength() + "").replace("p", col.getPrecision() + "")
					.replace("s", col.getScale() + "").replace("|", ",");
			if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() == -1) {
				outString = outString.replace("-1", "max");
			}
			return outString;
		} else {
			return null;
		}
	}

	/**
	 * Copies fields into a new SourceColumn. The lookup methods then read its data type code as a
	 * native type.
	 */
	public static SourceColumn getSourceColumnByReferenceColumns(Column column) {
		SourceColumn source = new SourceColumn();
		source.setData_type(column.getData_type());
		source.setLength(column.getLength());
		source.setPrecision(column.getPrecision());
		source.setScale(column.getScale());
		source.setName(column.getName());
		source.setNullable(column.isNullable());
		source.setIspk(column.isIsPK());
		source.setIsunique(column.isIsUnique());
		return source;
	}

	public static SourceColumn getSourceColumnByColumnInfo(ColumnInfo column) {
		SourceColumn source = new SourceColumn();
		source.setData_type(column.getDbBaseDatatype().value());
		// Null length, precision and scale become 0, which then shows in lookup keys, for example
		// "(0|0)".
		source.setLength(column.getLength() == null ? 0 : column.getLength());
		source.setPrecision(column.getPrecision() == null ? 0 : column.getPrecision());
		source.setScale(column.getScale() == null ? 0 : column.getScale());
		source.setName(column.getName());
		source.setNullable(column.isNullable());
		source.setIspk(column.isPrimary());
		source.setIsunique(column.isUniqueness());
		return source;
	}

	public static ReferenceColumn getReferenceColumnBySourceColumn(SourceColumn column) {
		ReferenceColumn source = new ReferenceColumn();
		source.setData_type(column.getData_type());
		source.setLength(column.getLength());
		source.setPrecision(column.getPrecision());
		source.setScale(column.getScale());
		source.setName(column.getName());
		source.setNullable(column.isNullable());
		// The source's primary-key flag is stored as the reference column's FK flag.
		source.setFK(column.isIspk());
		source.setIsUnique(column.isIsunique());
		return source;
	}

	/**
	 * Overwrites the given SourceColumn in place and returns that same instance. Fields not copied
	 * here, such as its id, keep their earlier values.
	 */
	public static SourceColumn getSourceColumnByReferenceColumns(Column column, SourceColumn sourceColumn) {
		SourceColumn source = sourceColumn;
		source.setData_type(column.getData_type());
		source.setLength(column.getLength());
		source.setPrecision(column.getPrecision());
		source.setScale(column.getScale());
		source.setName(column.getName());
		source.setNullable(column.isNullable());
		source.setIspk(column.isIsPK());
		source.setIsunique(column.isIsUnique());
		return source;
	}

	/**
	 * Unlike the other copies, this one also carries the id across.
	 */
	public static Column getColumnBySourceColumn(SourceColumn sourceColumn) {
		Column column = new Column();
		column.setId(sourceColumn.getId());
		column.setData_type(sourceColumn.getData_type());
		column.setLength(sourceColumn.getLength());
		column.setPrecision(sourceColumn.getPrecision());
		column.setScale(sourceColumn.getScale());
		column.setName(sourceColumn.getName());
		column.setNullable(sourceColumn.isNullable());
		column.setIsPK(sourceColumn.isIspk());
		column.setIsUnique(sourceColumn.isIsunique());
		return column;
	}

	public static ColumnInfo getColumnInfoByColumn(Column column) {
		ColumnInfo info = new ColumnInfo();
		// The column's data type code is parsed as a system type, not a native one, and the
		// auto-increment flag becomes identity.
		info.setSystemDatatype(SystemDatatype.parse(column.getData_type()));
		info.setLength(column.getLength());
		info.setPrecision(column.getPrecision());
		info.setScale(column.getScale());
		info.setName(column.getName());
		info.setNullable(column.isNullable());
		info.setIdentity(column.isIsAutoIncrement());
		info.setPrimary(column.isIsPK());
		info.setUniqueness(column.isIsUnique());
		return info;
	}

	/**
	 * Prints both map sizes, then runs a MAP-typed MySQL column of zero length through the input
	 * conversion and prints the resulting system type name.
	 */
	public static void main1(String[] args) throws Exception {
		System.out.println(outMapping.size());
		System.out.println(inMapping.size());

		SourceColumn col = new SourceColumn();
		col.setName("ScrapReasonID");
		col.setData_type(DbBaseDatatype.MAP.value());
		col.setPrecision(0);
		col.setScale(0);
		col.setLength(0);

		SourceColumn tm = DataTypeConvertor.getInColumnBySourceColumn(DataBaseType.MYSQL.value(), col);

		System.out.println("name:" + SystemDatatype.parse(tm.getData_type()).name() + "," + tm.toString());

	}

	/**
	 * Prints both map sizes, then turns a VARCHAR(200) ColumnInfo into a SourceColumn and prints
	 * its MySQL output type string.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(outMapping.size());
		System.out.println(inMapping.size());

		ColumnInfo col = new ColumnInfo();
		col.setName("test");
		col.setDbBaseDatatype(DbBaseDatatype.VARCHAR);
		col.setPrecision(0);
		col.setScale(0);
		col.setLength(200);

		SourceColumn source = DataTypeConvertor.getSourceColumnByColumnInfo(col);

		String tm = DataTypeConvertor.getOutTypeBySourceColumn(DataBaseType.MYSQL.value(), source);

		System.out.println(tm);

	}

	/**
	 * Builds the key from the system type's value(). If neither scale nor precision is positive,
	 * it returns the mapped type with the length when the length is positive, or the type alone.
	 * Otherwise it returns precision and scale, so precision 10 and scale 2 gives DataType(type,
	 * 10, 2).
	 */
	public DataType getDataTypeByColumn(Integer dbType, Column col) {
		SystemDatatype columnType = SystemDatatype.parse(col.getData_type());
		String key = dbType + "_" + columnType.value();
		if (outMapping.containsKey(key)) {
			TypeMapping val = inMapping.get(key);
			if (col.getScale() <= 0 && col.getPrecision() <= 0) {
				if (col.getLength() > 0) {
					return new DataType(val.getDbDataType(), Integer.valueOf(col.getLength()));
				}
				return new DataType(val.getDbDataType());
			}
			return new DataType(val.getDbDataType(), Integer.valueOf(col.getPrecision()), Integer.valueOf(col.getScale()));
		}
		return null;
	}
}
