/*
 * Translates column data types between source databases and the system's own type set, using
 * mapping rules loaded once from a CSV resource when the class is initialised. The load fills two
 * shared static maps: one for import, keyed by database id and native type, and one for export,
 * keyed by database id and system type. Import methods try a column's native type from the most
 * specific key to the most general, then resolve length, precision and scale placeholders from the
 * matched rule. Export methods cap lengths per database, look up a rule and substitute the
 * column's numbers into its native-type template. The remaining static methods copy fields between
 * the column entity classes.
 */
package com.alveza.datashire.adapter.datatype;

import cn.com.jsoft.jframe.utils.StringUtils;
import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataTypeConvertor {
	/**
	 * Import rules keyed as database id, underscore, native type exactly as written in the CSV
	 * cell, e.g. "5_VARCHAR(n)". They are filled only by loadMapping and read by the import
	 * lookups, by getOutTypeBySourceColumn and by getDataTypeByColumn.
	 */
	private static Map<String, TypeMapping> inMapping;
	/**
	 * Export rules keyed as database id, underscore, system type text exactly as in the CSV,
	 * parameters included, e.g. "5_NVARCHAR(n)".
	 */
	private static Map<String, TypeMapping> outMapping;

	private static Logger logger = LoggerFactory.getLogger(DataTypeConvertor.class);
	static {
		// If loading fails, the exception is only printed. The maps keep whatever entries were put
		// before the failure, so later lookups return null instead of throwing.
		try {
			loadMapping();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadMapping() throws Exception {
		logger.info("-------------start loadMapping-----------------");
		inMapping = new HashMap<String, TypeMapping>();
		outMapping = new HashMap<String, TypeMapping>();
		// The resource is read through the context class loader and decoded as GBK.
		InputStream in = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("config/dataTypeMapping.csv");
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "GBK"));
		String line = br.readLine();
		// Header cells from the second on carry a database id in square brackets, so "X[5]"
		// becomes "5". The header at index i then gives the database of cell i in every data row.
		String[] headers = line.split(",");
		for (int i = 1; i < headers.length; i++) {
			headers[i] = StringUtils.find(headers[i], "\\[(\\d+)\\]", 1);
		}
		// The second line is skipped; rule rows start on the third line.
		br.readLine();
		while ((line = br.readLine()) != null) {
			// Each row holds the system type, the final Java type, then one cell per database. A
			// cell such as "<>VARCHAR(n)=String" yields native type "VARCHAR(n)" and Java type
			// "String". The "<" mark registers the cell for import and ">" registers it for
			// export.
			String[] parts = line.split(",");
			String sysType = parts[0].trim();
			String finalJavaType = parts[1].trim();
			for (int i = 2; i < parts.length; i++) {
				String dbId = headers[i];
				String dbType = parts[i].trim();
				// Removes the direction marks and the "=..." suffix to get the bare native type
				// used as the import key.
				String dbTypeNoSign = parts[i].replaceAll("[<>]", "").replaceAll("=.*$", "").trim();
				TypeMapping mapping = new TypeMapping();
				mapping.setSysDataType(sysType);// system type
				mapping.setJavaType(StringUtils.find(dbType, "=(.*?)$", 1).trim());
				mapping.setInMapping(true);
				mapping.setDbDataType(dbTypeNoSign);// db type
				mapping.setFinalJavaType(finalJavaType);
				// The header id is parsed as an integer; a header whose bracketed number cannot be
				// parsed throws here and stops the rest of the load.
				mapping.setDbType(DataBaseType.parse(Integer.parseInt(dbId)));
				// Empty, "N/A" and "-" cells, and cells without a direction mark, are built but
				// never registered. A later row producing the same key replaces the earlier entry.
				if (!ValidateUtils.isEmpty(dbType) && !"N/A".equals(dbType) && !"-".equals(dbType)) {
					if (dbType.indexOf(">") > -1) {
						String key = dbId + "_" + sysType; // db_system type
						outMapping.put(key, mapping);
						logger.info("mapping out:{} -> {}", key, mapping);
					}
					if (dbType.indexOf("<") > -1) {
						String key = dbId + "_" + dbTypeNoSign; // db_db type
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
	 * 根据column转换成新的column
	 * 
	 * @param dbType
	 * @param tempCol
	 * @return
	 */
	public static Column getInColumnByColumn(Integer dbType, Column tempCol) {
		Column column = new Column();
		// The Column is copied into a SourceColumn so the shared import lookup can be used.
		// squid_id is not part of that copy and is set separately below.
		SourceColumn col = getSourceColumnByReferenceColumns(tempCol);
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		// The rule's system type may carry parameters, e.g. "NVARCHAR(n)", which are stripped
		// before parsing. A missing rule gives UNKNOWN, which none of the cases below handle, so
		// val is not dereferenced when null.
		SystemDatatype sysType = val == null ? SystemDatatype.UNKNOWN : SystemDatatype.parse(val.getSysDataType().replaceAll("\\(.*?\\)", ""));
		DbBaseDatatype dbBaseType = DbBaseDatatype.parse(col.getData_type());

		column.setName(col.getName());
		column.setNullable(col.isNullable());
		column.setLength(col.getLength());
		column.setPrecision(col.getPrecision());
		column.setScale(col.getScale());
		column.setData_type(sysType.value());
		column.setSquid_id(tempCol.getSquid_id());
		/** 导入时长度类型的要做长度解析 */
		switch (sysType) {
		// Length types take their length from the rule's parameter. "max" gives -1, "n" keeps the
		// source length, and a number is used as is, so "NCHAR(1)" sets length 1. A rule without a
		// parameter leaves the copied length.
		case NVARCHAR:
		case VARBINARY:
		case BINARY:
		case NCHAR:
			String len = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
			if (!ValidateUtils.isEmpty(len)) {
				if ("max".equals(len)) {
					column.setLength(-1);
				} else if ("n".equals(len)) {
					column.setLength(col.getLength());
				} else {
					column.setLength(Integer.parseInt(len));
				}
			}
			break;
		case DECIMAL: // 解析参数p|s
			// Parameters use the "p|s" form: "p" or "s" keeps the source value and a number
			// overrides it. For example, "DECIMAL(p|0)" with a source of 10,2 gives precision 10
			// and scale 0. A single parameter sets only the precision.
			String len2 = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
			if (!ValidateUtils.isEmpty(len2)) {
				String[] params = len2.split("\\|");
				if (params[0].equals("p")) {
					column.setPrecision(col.getPrecision());
				} else { // 0 或者 3
					column.setPrecision(Integer.parseInt(params[0]));
				}
				if (params.length > 1) {
					if (params[1].equals("s")) {
						column.setScale(col.getScale());
					} else { // 0 或者 3
						column.setScale(Integer.parseInt(params[1]));
					}
				}
			}
			break;
		case FLOAT:
			// On HANA, a FLOAT whose precision is 34 is stored with precision 0.
			if (dbType == DataBaseType.HANA.value() && col.getPrecision() == 34) {
				column.setPrecision(0);
			}
		}
		// This switches on the source's native type, not the system type. SQL Server and Oracle
		// character lengths are doubled unless -1, so VARCHAR(50) ends with length 100. The
		// doubling applies to the length already resolved above.
		switch (dbBaseType) {
		case VARCHAR:
		case VARCHAR2:
		case CHAR:
		case CHARACTER:
			int length = column.getLength();
			if (DataBaseType.SQLSERVER.value() == dbType || DataBaseType.ORACLE.value() == dbType) {
				if (length != -1) length = length * 2;
				column.setLength(length);
			}
		// The character case above falls into default, which only breaks.
		default:
			break;
		}
		return column;
	}
	
	/**
	 * 根据SourceColumn转换成新的SourceColumn
	 * @param dbType
	 * @param col
	 * @return
	 */
	public static SourceColumn getInColumnBySourceColumn(Integer dbType, SourceColumn col) {
			
		// Performs the same conversion as getInColumnByColumn, but on a SourceColumn. It also
		// keeps the key and uniqueness flags and adds HBASE_PHOENIX handling.
		SourceColumn column = new SourceColumn();
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		SystemDatatype sysType = val == null ? SystemDatatype.UNKNOWN : SystemDatatype.parse(val.getSysDataType().replaceAll("\\(.*?\\)", ""));
		DbBaseDatatype dbBaseType = DbBaseDatatype.parse(col.getData_type());

		column.setName(col.getName());
		column.setNullable(col.isNullable());
		column.setLength(col.getLength());
		column.setIspk(col.isIspk());
		column.setIsunique(col.isIsunique());
		column.setPrecision(col.getPrecision());
		column.setScale(col.getScale());
		column.setData_type(sysType.value());
		/** 导入时长度类型的要做长度解析 */
		switch (sysType) {
		case NVARCHAR:
		case VARBINARY:
		case BINARY:
		case NCHAR:
			String len = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
			if (!ValidateUtils.isEmpty(len)) {
				if ("max".equals(len)) {
					column.setLength(-1);
				} else if ("n".equals(len)) {
					column.setLength(col.getLength());
				} else {
					column.setLength(Integer.parseInt(len));
				}
			}
			// For HBASE_PHOENIX, a resolved length of 0 is turned into -1 for these types.
			int length = column.getLength();
			if (DataBaseType.HBASE_PHOENIX.value() == dbType && length == 0) {
				column.setLength(-1);
			}
			break;
		case DECIMAL: // 解析参数p|s
			String len2 = StringUtils.find(val.getSysDataType(), "\\((.*?)\\)", 1);
			if (!ValidateUtils.isEmpty(len2)) {
				String[] params = len2.split("\\|");
				if (params[0].equals("p")) {
					column.setPrecision(col.getPrecision());
				} else { // 0 或者 3
					column.setPrecision(Integer.parseInt(params[0]));
				}
				if (params.length > 1) {
					if (params[1].equals("s")) {
						column.setScale(col.getScale());
					} else { // 0 或者 3
						column.setScale(Integer.parseInt(params[1]));
					}
				}
			}
			break;
		case FLOAT:
			if (dbType == DataBaseType.HANA.value() && col.getPrecision() == 34) {
				column.setPrecision(0);
			}
		}
		int length = 0;
		switch (dbBaseType) {
		case VARCHAR:
		case VARCHAR2:
		case CHAR:
		case CHARACTER:
			length = column.getLength();
			if (DataBaseType.SQLSERVER.value() == dbType || DataBaseType.ORACLE.value() == dbType) {
				if (length != -1) length = length * 2;
				column.setLength(length);
			}
			// length here is the value after any SQL Server or Oracle doubling; Phoenix gets -1
			// when it is 0.
			if (DataBaseType.HBASE_PHOENIX.value() == dbType && length == 0) {
				column.setLength(-1);
			}
		default:
			break;
		}
		return column;
	
	}

	/**
	 * 根据栏位信息获取系统数据类型
	 * 
	 * @param dbType
	 *            数据库类型
	 * @param info
	 *            栏位信息，仅支持导入栏位解析
	 * @return
	 */
	public static SystemDatatype getSystemDatatypeByColumnInfo(Integer dbType, ColumnInfo info) {
		// Null length, precision or scale become 0 in the copy, so they match keys built with 0.
		SourceColumn col = getSourceColumnByColumnInfo(info);
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		// Only the bare type is returned: parameters such as "(n)" are dropped, and no matching
		// rule gives UNKNOWN.
		SystemDatatype sysType = val == null ? SystemDatatype.UNKNOWN : SystemDatatype.parse(val.getSysDataType().replaceAll("\\(.*?\\)", ""));
		return sysType;
	}

	/**
	 * 获取导入系统数据类型
	 * 
	 * @param dbType
	 * @param col
	 * @return
	 */
	public static TypeMapping getInTypeMappingBySourceColumn(Integer dbType, SourceColumn col) {
		// Keys are built as database id, underscore, enum constant name and optional parameters,
		// so CSV cells must use the same upper-case names. Each branch tries keys from most to
		// least specific and returns the first hit; the method returns null when none matches.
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
		case REAL: // real type
		case BINARY:
		case ALPHANUM: //support type
		case SHORTTEXT://support type
			// 字符类型
			// 1. 完全匹配VARCHAR(n)
			key = dbType + "_" + columnType.name() + "(" + col.getLength() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 2. VARCHAR(n)
			key = dbType + "_" + columnType.name() + "(n)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 3. VARCHAR
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			break;

		case DECIMAL:
			// 特殊处理
			if (dbType == DataBaseType.HANA.value() && col.getPrecision() == 34) {
				//0. DECIMAL
				key = dbType + "_" + columnType.name();
				if (inMapping.containsKey(key)) {
					return inMapping.get(key);
				}
			}
		case NUMERIC:
		case BIT:
			// 1. 优先匹配DataType(p|s)DECIMAL(13|6)
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + "|" + col.getScale() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 2. DataType(p|s)DECIMAL(p|s)
			key = dbType + "_" + columnType.name() + "(p|s)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 3. DataType(p)DECIMAL(n)
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 4. DataType(p)DECIMAL(p)
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 5. DataType DECIMAL
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			break;

		case NUMBER:
		case DECFLOAT:
			// 1. 完全匹配NUMBER(10|0)
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + "|" + col.getScale() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 2. 其次匹配NUMBER(p|0)DECIMAL(p|0)
			if (col.getPrecision() > 0 && col.getScale() == 0) {
				key = dbType + "_" + columnType.name() + "(p|0)";
				if (inMapping.containsKey(key)) {
					return inMapping.get(key);
				}
			}

			// 3. 其次匹配NUMBER(*|s)INTEGER(0)
			if (col.getPrecision() == 0 && col.getScale() > 0) {
				key = dbType + "_" + columnType.name() + "(*|s)";
				if (inMapping.containsKey(key)) {
					return inMapping.get(key);
				}
			}

			// 4. 其次匹配NUMBER(p)DECIMAL(p)
			if (col.getPrecision() > 0) {
				key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + ")";
				if (inMapping.containsKey(key)) {
					return inMapping.get(key);
				}
			}

			// 5. 其次匹配NUMBER(p|s)
			if (col.getPrecision() != 0 && col.getScale() != 0) {
				key = dbType + "_" + columnType.name() + "(p|s)";
				if (inMapping.containsKey(key)) {
					return inMapping.get(key);
				}
			}

			// 6.匹配NUMBER(p)DECIMAL(p)
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 7.其次匹配NUMBERDECIMAL
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			break;

		case FLOAT:
			// 1. 优先按照精度比较 FLOAT(13)
			// DECIMAL
			key = dbType + "_" + columnType.name() + "(" + col.getPrecision() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 2. 精度为0比较 DECIMAL(p)
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 3. 按照长度比较 DECIMAL(100)
			key = dbType + "_" + columnType.name() + "(" + col.getLength() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 4. 长度不确定比较
			key = dbType + "_" + columnType.name() + "(n)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 5. FLOAT
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			break;

		case TIMESTAMP:
			// 1. 优先匹配长度 time(8)
			key = dbType + "_" + columnType.name() + "(" + col.getLength() + ")";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 2. 匹配秒 time(s)
			key = dbType + "_" + columnType.name() + "(s)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 3. 匹配精度 time(p)
			key = dbType + "_" + columnType.name() + "(p)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 4. 精度为0比较 time
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			break;


		// Other types try the bare name before "(n)", the reverse of the character-type order.
		default:
			// 1. 优先匹配原类型
			key = dbType + "_" + columnType.name();
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}

			// 2. 匹配精度 n
			key = dbType + "_" + columnType.name() + "(n)";
			if (inMapping.containsKey(key)) {
				return inMapping.get(key);
			}
		}
		return null;

	}

	/**
	 * Export lookup keyed by the system type's enum name. It returns the rule whose native type
	 * becomes the output template, or null.
	 */
	public static TypeMapping getOutTypeMappingByColumn(Integer dbType, ColumnInfo col) {

		String key = "";
		SystemDatatype columnType = col.getSystemDatatype();

		String colName = columnType.name();
		switch (columnType) {
		case NVARCHAR:
		case VARBINARY:
		case BINARY:
		case NCHAR:
			// A length of -1 means unbounded, so the "(max)" rule is tried before "(n)"; other
			// lengths never reach that key.
			if (col.getLength() == -1) {
				// 2. 优先匹配max类型VARCHAR(-1)
				key = dbType + "_" + colName + "(max)";
				if (outMapping.containsKey(key)) {
					return outMapping.get(key);
				}
			}
			// 1. 优先匹配VARCHAR(n)
			key = dbType + "_" + colName + "(n)";
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}

			// 3. 最后匹配类型VARCHAR
			key = dbType + "_" + colName;
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}
			break;

		case DECIMAL:
			// 1. 精度完全匹配
			// DECIMAL(13|6)
			key = dbType + "_" + colName + "(" + col.getPrecision() + "|" + col.getScale() + ")";
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}

			// 2. DECIMAL(p|s)
			key = dbType + "_" + colName + "(p|s)";
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}

			// 3. DECIMAL(n)
			key = dbType + "_" + colName + "(" + col.getPrecision() + ")";
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}

			// 4. DECIMAL(p)
			key = dbType + "_" + colName + "(p)";
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}

			// 5. DECIMAL
			key = dbType + "_" + colName;
			if (outMapping.containsKey(key)) {
				return outMapping.get(key);
			}

			break;

		default:
			// For SQL Server DATETIME, the native type is set to "DATETIME2" on the cached mapping
			// itself, so the stored entry keeps that value for later calls.
			key = dbType + "_" + colName; //SQLServer的DATETIME进行特殊处理
			if (dbType == DataBaseType.SQLSERVER.value() && "DATETIME".equals(colName)) {
				if (outMapping.containsKey(key)) {
					TypeMapping map = outMapping.get(key);
					map.setDbDataType("DATETIME2");
					return map;
				}
			} else {
				if (outMapping.containsKey(key)) {
					return outMapping.get(key);
				}
			}

		}
		return null;
	}

	/**
	 * Changes col in place. Lengths over the target database's limit become -1, and MAP, ARRAY and
	 * CSV types are rewritten to NVARCHAR before the lookup, so callers see the changed values
	 * afterwards.
	 */
	public static String getOutTypeByColumn(Integer dbType, ColumnInfo col) {
		//根据不同数据库进行最大长度处理
		if (dbType == DataBaseType.ORACLE.value() && col.getLength() > 2000) {
			col.setLength(-1); //oracle大于2000的栏位长度则设置成-1
		} else if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() > 4000) {
			col.setLength(-1); //sqlserver大于4000的栏位长度则设置成-1
		} else if (dbType == DataBaseType.MYSQL.value() && col.getLength() > 4000) {
			col.setLength(-1); //mysql大于4000的栏位长度则设置成-1
		} else if (dbType == DataBaseType.DB2.value()) {
			if (col.getSystemDatatype() == SystemDatatype.NCHAR && col.getLength() > 256) {
				//db2如果栏位类型是NCHAR，大于256的栏位长度则设置成-1
				col.setLength(-1);
			}
			if (col.getSystemDatatype() == SystemDatatype.NVARCHAR && col.getLength() > 4000) {
				//db2如果栏位类型是NVARCHAR，大于4000的栏位长度则设置成-1
				col.setLength(-1);
			}
		} else if (dbType == DataBaseType.HANA.value() && col.getLength() > 5000) {
			col.setLength(-1); //hana大于5000的栏位长度则设置成-1
		}
		// 针对map和array类型
		if (col.getSystemDatatype() == SystemDatatype.MAP || col.getSystemDatatype() == SystemDatatype.ARRAY) {
			// MAP and ARRAY become unbounded NVARCHAR, while CSV keeps its length. This runs after
			// the caps, so the -1 set here is not capped again.
			col.setSystemDatatype(SystemDatatype.NVARCHAR);
			col.setLength(-1);
		} else if(col.getSystemDatatype() == SystemDatatype.CSV) {
			col.setSystemDatatype(SystemDatatype.NVARCHAR);
		}
		// The caps run before this lookup so that a -1 length can select the "(max)" export rule.
		TypeMapping val = getOutTypeMappingByColumn(dbType, col);
		if (val != null) {
			String outString = "";
			//if else表示：db2如果栏位类型是VARCHAR(n)以及SystemDatatype.NVARCHAR，则调整最大长度
			if (dbType == DataBaseType.DB2.value() && "VARCHAR(n)".equals(val.getDbDataType()) && "NVARCHAR(n)".equals(val.getSysDataType())) {
				// On DB2, an NVARCHAR(n) column rendered as VARCHAR(n) has its length tripled, so
				// length 100 becomes "VARCHAR(300)".
				outString = val.getDbDataType().replace("n", (col.getLength() * 3) + "").replace("p", col.getPrecision() + "") //
						.replace("s", col.getScale() + "").replace("|", ",");
			} else {
				// replace acts on every lowercase n, p, s and | in the template, so only the
				// placeholders may be lowercase. For example, "DECIMAL(p|s)" with 13 and 6 gives
				// "DECIMAL(13,6)".
				outString = val.getDbDataType().replace("n", col.getLength() + "").replace("p", col.getPrecision() + "") //
						.replace("s", col.getScale() + "").replace("|", ",");
			}

			//强制针对SQLServer调整max
			if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() == -1) {
				// An unbounded length renders as "(-1)", which becomes "max" for SQL Server, as in
				// "NVARCHAR(max)".
				outString = outString.replace("-1", "max");
			}
			return outString;
		}
		return null;
	}

	/**
	 * 根据栏位信息，输出列类型
	 * 
	 * @param dbType
	 * @param col
	 * @return
	 */
	public static String getOutTypeBySourceColumn(Integer dbType, SourceColumn col) {
		//根据不同数据库进行最大长度处理
		if (dbType == DataBaseType.ORACLE.value() && col.getLength() > 2000) {
			col.setLength(-1); //oracle大于2000的栏位长度则设置成-1
		} else if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() > 4000) {
			col.setLength(-1); //sqlserver大于4000的栏位长度则设置成-1
		} else if (dbType == DataBaseType.MYSQL.value() && col.getLength() > 4000) {
			col.setLength(-1); //mysql大于4000的栏位长度则设置成-1
		} else if (dbType == DataBaseType.DB2.value()) {
			if (col.getData_type() == SystemDatatype.NCHAR.value() && col.getLength() > 256) {
				//db2如果栏位类型是NCHAR，大于256的栏位长度则设置成-1
				col.setLength(-1);
			}
			if (col.getData_type() == SystemDatatype.NVARCHAR.value() && col.getLength() > 4000) {
				//db2如果栏位类型是NVARCHAR，大于4000的栏位长度则设置成-1
				col.setLength(-1);
			}
		} else if (dbType == DataBaseType.HANA.value() && col.getLength() > 5000) {
			col.setLength(-1); //hana大于5000的栏位长度则设置成-1
		}
		// Unlike getOutTypeByColumn, this uses the import map keyed by the column's native type
		// and does no MAP, ARRAY or CSV rewrite. It renders the matched rule's native type with
		// the column's numbers, so a VARCHAR of length 200 matched to a "VARCHAR(n)" rule gives
		// "VARCHAR(200)".
		TypeMapping val = getInTypeMappingBySourceColumn(dbType, col);
		if (val != null) {
			String outString = val.getDbDataType().replace("n", col.getLength() + "").replace("p", col.getPrecision() + "") //
					.replace("s", col.getScale() + "").replace("|", ",");

			//强制针对SQLServer调整max
			if (dbType == DataBaseType.SQLSERVER.value() && col.getLength() == -1) {
				// An unbounded length renders as "-1" and is shown as "max" for SQL Server.
				outString = outString.replace("-1", "max");
			}
			return outString;
		}
		return null;
	}

	/**
	 * 实体转换代码
	 * 
	 * @param column
	 * @return
	 */
	public static SourceColumn getSourceColumnByReferenceColumns(Column column) {
		// Returns a new SourceColumn; id and squid_id are not copied.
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

	/**
	 * 实体转换代码
	 * 
	 * @param column
	 * @return
	 */
	public static SourceColumn getSourceColumnByColumnInfo(ColumnInfo column) {
		SourceColumn source = new SourceColumn();
		// data_type receives the native type's value, which is the form the import lookup parses.
		source.setData_type(column.getDbBaseDatatype().value());
		// Null length, precision and scale become 0.
		source.setLength(column.getLength() == null ? 0 : column.getLength().intValue());
		source.setPrecision(column.getPrecision() == null ? 0 : column.getPrecision().intValue());
		source.setScale(column.getScale() == null ? 0 : column.getScale().intValue());
		source.setName(column.getName());
		source.setNullable(column.isNullable());
		source.setIspk(column.isPrimary());
		source.setIsunique(column.isUniqueness());
		return source;
	}

	/**
	 * 实体转换代码
	 * 
	 * @param column
	 * @return
	 */
	public static ReferenceColumn getReferenceColumnBySourceColumn(SourceColumn column) {
		ReferenceColumn source = new ReferenceColumn();
		source.setData_type(column.getData_type());
		source.setLength(column.getLength());
		source.setPrecision(column.getPrecision());
		source.setScale(column.getScale());
		source.setName(column.getName());
		source.setNullable(column.isNullable());
		// The source's primary-key flag is written into the reference column's FK flag.
		source.setFK(column.isIspk());
		source.setIsUnique(column.isIsunique());
		return source;
	}

	/**
	 * 实体转换代码
	 * 
	 * @param column
	 * @return
	 */
	public static SourceColumn getSourceColumnByReferenceColumns(Column column, SourceColumn sourceColumn) {
		// No new object is made: the given sourceColumn is overwritten in place and returned, so
		// the caller's instance changes.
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
	 * 根据sourceColumn转换为Column
	 * @param sourceColumn
	 * @return
	 */
	public static Column getColumnBySourceColumn(SourceColumn sourceColumn) {
		Column column = new Column();
		// Unlike the other copies here, this one carries the id across.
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
	
	/**
	 * 实体转换代码
	 * 
	 * @param column
	 * @return
	 */
	public static ColumnInfo getColumnInfoByColumn(Column column) {
		ColumnInfo info = new ColumnInfo();
		// data_type is read here as a system type, whereas getSourceColumnByColumnInfo writes a
		// native type. The auto-increment flag becomes the identity flag.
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
	 * Prints both map sizes to show what the static load registered, then converts a MAP column
	 * through the import path and prints the result.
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
		SourceColumn tm = getInColumnBySourceColumn(DataBaseType.MYSQL.value(), col);
		System.out.println("name:" + SystemDatatype.parse(tm.getData_type()).name() + "," + tm.toString());
	}
	
	/**
	 * Prints both map sizes, then renders a VARCHAR(200) ColumnInfo as a type string through
	 * getOutTypeBySourceColumn.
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
		SourceColumn source = getSourceColumnByColumnInfo(col);
		String tm = getOutTypeBySourceColumn(DataBaseType.MYSQL.value(), source);
		System.out.println(tm);
	}

	/**
	 * Unlike the rest of the class, this is an instance method. Its key uses the system type's
	 * numeric value rather than its name, giving the form "dbId_number".
	 */
	public DataType getDataTypeByColumn(Integer dbType, Column col) {
		SystemDatatype columnType = SystemDatatype.parse(col.getData_type());
		String key = dbType + "_" + columnType.value(); // db_system type

		if (outMapping.containsKey(key)) {
			TypeMapping val = inMapping.get(key);
			// With no positive precision or scale, the type is sized by length when that is
			// positive: length 50 gives DataType(name, 50), and otherwise just the name. With
			// precision or scale set, both are passed, e.g. 10 and 2.
			if (col.getScale() <= 0 && col.getPrecision() <= 0) {
				if (col.getLength() > 0) {
					return new DataType(val.getDbDataType(), col.getLength());
				} else {
					return new DataType(val.getDbDataType());
				}
			} else {
				return new DataType(val.getDbDataType(), col.getPrecision(), col.getScale());
			}

		}
		return null;
	}

}
