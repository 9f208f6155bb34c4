/*
 * Lists database column type names under integer codes and maps codes and names back to constants.
 * Codes are not ordinals and do not follow declaration order (IMAGE is 94, SMALLDATETIME 95, MAP
 * 1022, UNKNOWN 0). Both parse overloads return UNKNOWN rather than null on a miss.
 * isTimeTypeToFormat gives a date or time pattern for the temporal types. main prints a numbered
 * list of the distinct names in a fixed comma-separated string.
 */
package com.alveza.datashire.enumeration.datatype;

import java.util.HashMap;
import java.util.Map;

public enum DbBaseDatatype {
	
	BIGINT(1), 
	INT(2), 
	TINYINT(3), 
	BIT(4), 
	DECIMAL(5), 
	DOUBLE(6), 
	TIME(7),
	NCHAR(8), 
	NVARCHAR(9), 
	CSN(10), 
	BINARY(11), 
	VARBINARY(12), 
	DATETIME(13), 
	SMALLINT(14), 
	/**
	 * IMAGE, SMALLDATETIME, LONGRAW, MAP and the two BITDATA constants break the ascending run, so
	 * a constant's code cannot be inferred from its position.
	 */
	IMAGE(94), 
	TEXT(16), 
	UNIQUEIDENTIFIER(17), 
	DATE(18), 
	DATETIME2(19), 
	DATETIMEOFFSET(20), 
	SMALLDATETIME(95), 
	REAL(22), 
	MONEY(23), 
	SQL_VARIANT(24), 
	NTEXT(25), 
	NUMERIC(26), 
	SMALLMONEY(27), 
	VARCHAR(28), 
	CHAR(29), 
	TIMESTAMP(30), 
	XML(31), 
	ROWVERSION(32), 
	GEOMETRY(33), 
	GEOGRAPHY(34), 
	HIERARCHYID(35), 
	NUMBER(36), 
	BINARY_DOUBLE(37), 
	BINARY_FLOAT(38), 
	NCLOB(39), 
	ROWID(40), 
	UROWID(41), 
	NVARCHAR2(42), 
	XMLTYPE(43), 
	LONG(44), 
	URITYPE(45),
	DBURITYPE(46), 
	XDBURITYPE(47), 
	CLOB(48), 
	HTTPURITYPE(49), 
	INTERVAL(50), 
	SDO_GEOMETRY(51), 
	SDO_TOPO_GEOMETRY(52), 
	SDO_GEORASTER(53), 
	RAW(54), 
	BLOB(55), 
	BFILE(56), 
	MEDIUMINT(57), 
	FLOAT(58),
	LONGRAW(100),
	YEAR(59),
	TINYTEXT(60),
	MEDIUMTEXT(61),
	LONGTEXT(62),
	ENUM(63),
	SET(64),
	TINYBLOB(65),
	MEDIUMBLOB(66),
	LONGBLOB(67),
	INTEGER(68),
	UNSIGNED_INT(69),
	UNSIGNED_FLOAT(70),
	UNSIGNED_TIME(71),
	UNSIGNED_DATE(72),
	UNSIGNED_LONG(73), 
	UNSIGNED_DOUBLE(74),
	UNSIGNED_TIMESTAMP(75),
	UNSIGNED_TINYINT(76),
	BOOLEAN(77),UNSIGNED_SMALLINT(78),
	VARCHAR2(79),
	REFERENCE(80),
	DECFLOAT(81),
	CHARACTER(82),
	DBCLOB(83),
	VARGRAPHIC(84),
	GRAPHIC(85),
	ARRAY(86),
	CURSOR(87),
	ROW(88),
	CHARFORBITDATA(127),
	VARCHARFORBITDATA(128),
	SMALLDECIMAL(89),
	SECONDDATE(90),
	SHORTTEXT(91),
	ALPHANUM(92),
	BINTEXT(93),
	MAP(1022),
	STRING(101),
	STRUCT(102),
	UNIONTYPE(103),
	ASCII(104),
	COUNTER(105),
	INET(106), 
	LIST(107),
	UUID(108),
	TIMEUUID(109),
	VARINT(110),
	BYTE(111),
	BYTEINT(112),
	VARBYTE(113),
	INTERVALDAY(114),
	INTERVALDAYTOHOUR(115),
	INTERVALDAYTOMINUTE(116),
	INTERVALDAYTOSECOND(117),
	INTERVALHOUR(118),
	INTERVALHOURTOMINUTE(119),
	INTERVALHOURTOSECOND(120),
	INTERVALMINUTE(121),
	INTERVALMINUTETOSECOND(122),
	INTERVALMONTH(123),
	INTERVALSECOND(124),
	INTERVALYEAR(125),
	INTERVALYEARTOMONTH(126),
	UNKNOWN(0);

	
	
	 /**
	  * Integer code for the type, read through value() and matched by parse(int).
	  */
	 private  int value;  
	    
	 private DbBaseDatatype(int v) {  
		  value = v;   
	    }  
		  
		  public int value() {  
		   return value;   
		    } 
		  
		  /**
		   * 
		   * @param t
		   * @return DbBaseDatatype
		   */
		  public static DbBaseDatatype parse(int t) {

				// The first constant whose code equals t is returned; an unmatched code such as 15
				// or 21 falls through to UNKNOWN.
				for (DbBaseDatatype result : DbBaseDatatype.values()) {
					if (result.value() == t) {

						return result;
					}
				}

				// not found
				return UNKNOWN;

			}
		  
		  /***
		   * 
		   * @param name
		   * @return DbBaseDatatype
		   */
		  public static DbBaseDatatype parse(String name){
			  
			  DbBaseDatatype sys = null;
			  // The name is upper-cased first, so "varchar" matches VARCHAR. Any exception,
			  // including one from a null name or a name that is not a constant name once any
			  // parenthesized suffix is removed, yields UNKNOWN.
			  try{
				  sys = Enum.valueOf(DbBaseDatatype.class, name.toUpperCase() );
			  }catch(Exception e){
				 // If there is no '(' after the first character, stripping a suffix cannot help,
				 // so UNKNOWN is returned at once; "(32)", with '(' at index 0, also ends here.
				 if(name == null || name.indexOf("(")<=0){
					 return UNKNOWN;
				 }
			 }
			  /**
			   * 枚举里不能有赵格式的类型
			   * 枚举值上一步取不到
			   * 枚举名如：CHAR(32)
			   * 
			   */
			  if(sys == null && name.indexOf("(")>0){
				  // Cuts everything from the first '(' and retries. For example, "char(32)"
				  // upper-cases to "CHAR(32)", is cut at index 4 to "CHAR", and resolves to CHAR.
				  name = name.toUpperCase().substring(0, name.indexOf("("));
				  try{
					  sys = Enum.valueOf(DbBaseDatatype.class, name.toUpperCase() );
				  }catch(Exception e){
					  // A prefix that still names no constant, such as "FOO(10)", gives UNKNOWN.
					  return UNKNOWN;
				  }
			  }
				 return  (sys == null)?UNKNOWN:sys;
		  }
		  
		  /**
		   * Returns a pattern such as "yyyy-MM-dd" for the temporal types and null for every other
		   * type, so a null result also tells the caller that the type is not one of these.
		   */
		  public static String isTimeTypeToFormat(DbBaseDatatype type){
			  String format =null;
			  
			  
			  // Grouped cases share one pattern. Unsigned and plain DATE map alike, as do unsigned
			  // and plain TIME. YEAR gives "yyyy", five timestamp-like types share "yyyy-MM-dd
			  // HH:mm:ss", and SMALLDATETIME stops at minutes.
			  switch(type){
			case UNSIGNED_DATE:
			case DATE:	
				  format = "yyyy-MM-dd";
				  break;
			case YEAR:
				  format = "yyyy" ;
				  break;
			case UNSIGNED_TIME:
			case TIME:
				  format = "HH:mm:ss";
				  break;
			case DATETIME:
			case UNSIGNED_TIMESTAMP:
			case TIMESTAMP: 
			case DATETIME2:
			case DATETIMEOFFSET:
				  format = "yyyy-MM-dd HH:mm:ss";
				  break;
			case SMALLDATETIME:
				  format = "yyyy-MM-dd HH:mm";
				  break;
			  default:
				  format = null;
				  break;
			  }
			  return format;
		  }
		  
		  
		  
		  /**
		   * Splits the fixed list on commas, keeps each name's first occurrence via the map and
		   * prints it as NAME(n). Here n counts up from 1 over distinct names only. For example,
		   * the leading BIGINT prints BIGINT(1) and its later repeats print nothing. Matching is
		   * case-sensitive, so "XMLType" counts as its own name.
		   */
		  public static void main(String[] args) {
			  String ss = "BIGINT,INT,TINYINT,BIT,DECIMAL,FLOAT,TIME,NCHAR,NVARCHAR,CSN,BINARY,VARBINARY,DATETIME,SMALLINT,IMAGE,TEXT,UNIQUEIDENTIFIER,DATE,TIME,DATETIME2,DATETIMEOFFSET,TINYINT,SMALLINT,INT,SMALLDATETIME,REAL,MONEY,DATETIME,FLOAT,SQL_VARIANT,NTEXT,BIT,DECIMAL,NUMERIC,SMALLMONEY,BIGINT,VARBINARY,VARCHAR,BINARY,CHAR,TIMESTAMP,NVARCHAR,NCHAR,XML,BIGINT,TIMESTAMP,ROWVERSION,INT,SMALLINT,TINYINT,BIT,DECIMAL,NUMERIC,MONEY,SMALLMONEY,FLOAT,REAL,DATETIME,SMALLDATETIME,DATE,DATETIMEOFFSET,DATETIME2,TIME,TIME,NCHAR,CHAR,UNIQUEIDENTIFIER,NVARCHAR,VARCHAR,NVARCHAR,XML,NVARCHAR,VARCHAR,BINARY,VARBINARY,VARBINARY,IMAGE,TEXT,NTEXT,GEOMETRY,GEOGRAPHY,HIERARCHYID,NUMBER,BINARY_DOUBLE,BINARY_FLOAT,BINARY_DOUBLE,FLOAT,NUMBER,TIMESTAMP,DATE,NCHAR,NCLOB,CHAR,ROWID,UROWID,NVARCHAR2,NCLOB,XMLType,LONG,URIType,DBURIType,XDBURIType,CLOB,HTTPURIType,INTERVAL,SDO_GEOMETRY,SDO_TOPO_GEOMETRY,SDO_GEORASTER,CLOB,RAW,BLOB,RAW,LONG,BLOB,BFILE,BIGINT,INT,MEDIUMINT,SMALLINT,TINYINT,BIT,BIT,DECIMAL,DOUBLE,FLOAT,DOUBLE,FLOAT,DATETIME,TIMESTAMP,DATE,DATETIME,TIMESTAMP,YEAR,TIME,TIME,VARCHAR,CHAR,VARCHAR,TINYTEXT,TEXT,MEDIUMTEXT,LONGTEXT,ENUM,SET,VARBINARY,BINARY,VARBINARY,TINYBLOB,BLOB,MEDIUMBLOB,LONGBLOB,GEOMETRY,INTEGER,FLOAT,UNSIGNED_INT,UNSIGNED_FLOAT,UNSIGNED_TIME,BIGINT,DOUBLE,UNSIGNED_DATE,UNSIGNED_LONG,UNSIGNED_DOUBLE,UNSIGNED_TIMESTAMP,TINYINT,DECIMAL,VARCHAR,UNSIGNED_TINYINT,BOOLEAN,CHAR,SMALLINT,TIME,BINARY,UNSIGNED_SMALLINT,DATE,VARBINARY,VARCHAR2,REFERENCE,DECFLOAT,DOUBLE,REAL,DECIMAL,BIGINT,INTEGER,SMALLINT,CLOB,VARCHAR,CHARACTER,DBCLOB,VARGRAPHIC,GRAPHIC,DATE,TIME,TIMESTAMP,BOOLEAN,BLOB,BINARY,VARBINARY,XML,ARRAY,CURSOR,ROW";
			  String[] strs = ss.split(",");
			  java.util.Map<String, String> map = new HashMap<String, String>();
			  int cnt=1;
			  for (String string : strs) {
				  if(!map.containsKey(string)){
					  System.out.println(string + "("+ cnt +"),");
					  cnt++;
					  map.put(string, string);
				  }
			}
		  }
	
}
