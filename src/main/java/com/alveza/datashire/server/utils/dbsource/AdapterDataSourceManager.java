/*
 * Turns a DBConnectionInfo into either a database adapter object or a raw JDBC Connection.
 * getAdapter picks an adapter class from the NoSQL flag and the matching type enum.
 * createConnection calls buildConnectInfo, which assembles a driver class name and a JDBC URL for
 * each database type; a non-empty connection string overrides that URL. JdbcConnectInfo then loads
 * the driver and opens the connection through DriverManager.
 */
package com.alveza.datashire.server.utils.dbsource;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.server.utils.entity.DBConnectionInfo;
import com.alveza.datashire.utility.MessageCode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Adapter DataSource Manager
 */
public class AdapterDataSourceManager {

	private static final Logger logger = Logger
			.getLogger(AdapterDataSourceManager.class);

	/**
	 * 
	 * get Adapter Obj
	 * 
	 * @param conInfo
	 *            数据库连接信息
	 * @return 返回的数据库适配器
	 * @throws Exception
	 *             抛出的异常
	 */
	@SuppressWarnings("incomplete-switch")
	public static INewDBAdapter getAdapter(DBConnectionInfo conInfo)
			throws Exception {

		// A null NoSQL flag counts as relational, so dbType must be set. When the flag is true,
		// the NoSQL type must be set instead. A missing type in either case raises
		// SystemErrorException.
		if ((conInfo.getIsNoSql() == null || !conInfo.getIsNoSql())
				&& conInfo.getDbType() == null) {
			throw new SystemErrorException(MessageCode.ERR_DS_DB_TYPE_Enum,
					"数据库类型未设置");
		} else if (conInfo.getIsNoSql() != null && conInfo.getIsNoSql()
				&& conInfo.getNoSQLDataBaseType() == null) {
			throw new SystemErrorException(MessageCode.ERR_DS_DB_TYPE_Enum,
					"数据库类型未设置");
		}

		if (conInfo.getIsNoSql() != null && conInfo.getIsNoSql()) {
			// Only MONGODB has a branch, so any other NoSQL type falls out of the switch to the
			// final null return.
			switch (conInfo.getNoSQLDataBaseType()) {
			case MONGODB:
				return new MongodbAdapter(conInfo);
			}
		} else {
			// HSQLDB and any type without a case return null, so callers can receive a null
			// adapter.
			switch (conInfo.getDbType()) {
			case SQLSERVER:
				return new NewSqlServerAdapter(conInfo);
			case MYSQL:
				return new MysqlAdapter(conInfo);
			case HSQLDB:
				return null;
			case INFORMIX:
				return new InformixAdapter(conInfo);
			case HBASE_PHOENIX:
				return new HbaseAdapter(conInfo);
			case DB2:
				return new DB2Adapter(conInfo);
			case ORACLE:
				return new OracleAdapter(conInfo);
			case SYBASE:
				return new SybaseASEAdapter(conInfo);
			case POSTGRESQL:
				return new PGsqlAdapter(conInfo);
			case MSACCESS:
				return new AccessAdapter(conInfo);
			case HANA:
				return new HanaAdapter(conInfo);
			case HIVE:
				return new HiveAdapter(conInfo);
			case TERADATA:
				return new TeradataAdapter(conInfo);
			case CASSANDRA:
				return new CassandraAdapter(conInfo);
			}
		}
		return null;
	}
 
	/**
	 * get conn info
	 * 
	 * @param info
	 *            数据库连接信息
	 * @return
	 * @throws Exception
	 *             异常
	 */
	public static Connection createConnection(DBConnectionInfo info)
			throws Exception {
		Connection connection = null;
		// Exceptions thrown while the URL is being built propagate unchanged, because this call
		// sits outside the try.
		JdbcConnectInfo connectInfo = buildConnectInfo(info);
		try {
			// An IOException is only logged, and the method then returns null. Every other
			// exception is logged and rethrown as SystemErrorException.
			connection = connectInfo.getConnection();
		} catch (IOException e) {
			logger.error(e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw new SystemErrorException(MessageCode.ERR_CONNECTION_NULL,
					"创建connection对象失败");
		}
		return connection;
	}

	private static JdbcConnectInfo buildConnectInfo(DBConnectionInfo info) {
		String driverClassName = "";
		String jdbcURL = "";
		String tempStr = "";
		// With a positive port and no ':' in the host, host and port are joined; for example, db1
		// with port 3306 gives db1:3306. Otherwise Oracle hosts are parsed as a ';'-separated
		// list, and other types use the host string unchanged.
		if (info.getPort() > 0 && !info.getHost().contains(":")) {
			tempStr = info.getHost() + ":" + info.getPort();
		}

		else if(info.getDbType()==DataBaseType.ORACLE){
			// Each ';'-separated host:port entry becomes one ADDRESS element of a load-balanced
			// connect descriptor whose SERVICE_NAME is the database name. For example,
			// a:1521;b:1521 yields two ADDRESS entries.
			if (info.getHost().split(";").length>=1) {
				
			
			StringBuffer strbf = new StringBuffer();
			strbf.append("(DESCRIPTION =");
			for (String ss:info.getHost().split(";")) {
				String host = ss.split(":")[0];
				String port = ss.split(":")[1];
				strbf.append("(ADDRESS = (PROTOCOL = TCP)(HOST ="+host+")(PORT = "+port+"))");
				
			}
			strbf.append("(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER = DEDICATED)(SERVICE_NAME = "+info.getDbName()+")))");
			tempStr = strbf.toString();
			System.out.println(tempStr);
			}
		}else {
			tempStr = info.getHost();
		}
		switch (info.getDbType()) {
		case SQLSERVER:
			driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			jdbcURL = "jdbc:sqlserver://" + tempStr
					+ ";DatabaseName=" + info.getDbName();
			break;
		case MYSQL:
			driverClassName = "com.mysql.jdbc.Driver";
			jdbcURL = "jdbc:mysql://" + tempStr
					+ "/" + info.getDbName();
			break;
		case HSQLDB:
			driverClassName = "org.hsqldb.jdbcDriver";
			jdbcURL = tempStr;
			break;
		case INFORMIX:
			driverClassName = "com.informix.jdbc.IfxDriver";
			jdbcURL = "jdbc:informix-sqli://" + tempStr
					+ "/" + info.getDbName() + ":informixserver=demoserver";

			break;
		case HBASE_PHOENIX:
			driverClassName = "org.apache.phoenix.jdbc.PhoenixDriver";
			jdbcURL = "jdbc:phoenix:"
					+ tempStr + "";
			break;
		case DB2:
			driverClassName = "com.ibm.db2.jcc.DB2Driver";
			jdbcURL = "jdbc:db2://" + tempStr
					+ "/" + info.getDbName();
			break;
		case ORACLE:
			driverClassName = "oracle.jdbc.driver.OracleDriver";
			// This repeats the join condition above: a single host plus a port gives
			// host:port:dbName after the @. Otherwise the descriptor or the raw host string
			// follows the @.
			if (info.getPort() > 0 && !info.getHost().contains(":")) {
				
			jdbcURL = "jdbc:oracle:thin:@" + info.getHost()+":"+ info.getPort() + ":"
					+ info.getDbName();
			}
			else {
			jdbcURL = "jdbc:oracle:thin:@"
			 + tempStr;
			}
			break;
		case SYBASE:
			driverClassName = "com.sybase.jdbc3.jdbc.SybDriver";
			jdbcURL = "jdbc:sybase:Tds:" + tempStr
					+ "/" + info.getDbName();

			break;
		case POSTGRESQL:
			driverClassName = "org.postgresql.Driver";
			jdbcURL = "jdbc:postgresql://" + tempStr
					+ "/" + info.getDbName();
			break;
		case MSACCESS:
			// The host value goes directly after DBQ=, and port and database name are not used.
			driverClassName = "sun.jdbc.odbc.JdbcOdbcDriver";
			jdbcURL = "jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb, *.accdb);DBQ="
					+ info.getHost() + "";
			break;
		case HANA:
			driverClassName = "com.sap.db.jdbc.Driver";
			jdbcURL = "jdbc:sap://" + tempStr
					+ "?reconnect=true";
			break;
		case HIVE:
			driverClassName = "org.apache.hive.jdbc.HiveDriver";
			jdbcURL = "jdbc:hive2://" + tempStr
					+ "/" + info.getDbName();
			break;
		case TERADATA:
			driverClassName = "com.ncr.teradata.TeraDriver";
			jdbcURL = "jdbc:teradata://" + tempStr
					+ "/TMODE=TERA,DATABASE=" + info.getDbName();
			break;
		// An unhandled type is only logged, leaving the driver and URL empty unless a connection
		// string is supplied below.
		default:
			logger.error("unknow data type: " + info.getDbType());
			break;
		}
		// A non-empty custom connection string replaces the built URL entirely, but the driver
		// class name still comes from the database type.
		if (!ValidateUtils.isEmpty(info.getConnectionString())) {
			jdbcURL = info.getConnectionString();

		}
		return new JdbcConnectInfo(driverClassName, jdbcURL,
				info.getUserName(), info.getPassword());
	}

	static class JdbcConnectInfo {
		public JdbcConnectInfo(String driverName, String connectionString,
				String userName, String password) {
			super();
			this.driverName = driverName;
			this.connectionString = connectionString;
			this.userName = userName;
			this.password = password;
		}

		public JdbcConnectInfo() {
		}

		private String driverName;
		private String connectionString;
		private String userName;
		private String password;

		/**
		 * Loads the driver class by name so DriverManager can find it, then opens a new connection
		 * on each call.
		 */
		public Connection getConnection() throws Exception {
			Connection conn = null;
			Class.forName(driverName);
			// Any URL containing "Access" connects with a GB2312 charSet property instead of the
			// user name and password, so no credentials are passed.
			if (connectionString.indexOf("Access") > -1) {// 特殊处理能读取access中文乱码
				Properties pro = new Properties();
				pro.setProperty("charSet", "GB2312");
				conn = DriverManager.getConnection(connectionString, pro);
			} else {
				conn = DriverManager.getConnection(connectionString, userName,
						password);
			}
			return conn;
		}

	}

}
