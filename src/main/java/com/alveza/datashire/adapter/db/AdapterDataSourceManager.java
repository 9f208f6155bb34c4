/*
 * Turns a DBConnectionInfo into either an adapter object (getAdapter) or an open JDBC Connection
 * (createConnection). getAdapter checks the host and the keyspace or database name, then picks an
 * adapter by the NoSQL flag and the database type. createConnection passes the info to
 * buildConnectInfo, which builds an address, picks a driver class and URL for each database type,
 * and lets a non-empty connection string replace that URL. The nested JdbcConnectInfo then loads
 * the driver and opens the connection. The static methods share only the logger, so they need no
 * call order.
 */
package com.alveza.datashire.adapter.db;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.adapter.CassandraAdapter;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.utility.MessageCode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Adapter 数据库连接管理
 */
@SuppressWarnings("all")
public class AdapterDataSourceManager {
	private static final Logger logger = Logger.getLogger(AdapterDataSourceManager.class);

	public static INewDBAdapter getAdapter(DBConnectionInfo conInfo) throws Exception {

		if (conInfo.getHost() == null) {
			throw new SystemErrorException(MessageCode.ERR_CONNECTION_NULL, "Connection对象为空");
		}
		// Cassandra needs a keyspace; every other type needs a database name, including a NoSQL
		// info whose dbType is null.
		if (conInfo.getDbType() == DataBaseType.CASSANDRA) {
			if (conInfo.getKeyspace() == null) {
				throw new SystemErrorException(MessageCode.ERR_CONNECTION_NULL, "Connection对象为空");
			}
		} else {
			if (conInfo.getDbName() == null) {
				throw new SystemErrorException(MessageCode.ERR_CONNECTION_NULL, "Connection对象为空");
			}
		}

		// 需要设置关系型数据库类型，或者在 NoSQL 时设置 NoSQL 数据库类型
		if (!(((conInfo.getIsNoSql() != null && conInfo.getIsNoSql()) || (conInfo.getDbType()) != null)
				&& (conInfo.getIsNoSql() == null || !conInfo.getIsNoSql() || (conInfo.getNoSQLDataBaseType()) != null))) {
			// Reached unless the info is NoSQL or has a dbType, and a NoSQL info also names its
			// NoSQL type; e.g. isNoSql true with a null NoSQL type throws here.
			throw new SystemErrorException(MessageCode.ERR_DS_DB_TYPE_Enum, "数据库类型未设置");
		}

		if (conInfo.getIsNoSql() != null && conInfo.getIsNoSql()) {
			// The check above makes the NoSQL type non-null here, so the enum switch cannot throw
			// NullPointerException; only MONGODB has an adapter.
			switch (conInfo.getNoSQLDataBaseType()) {
			case MONGODB:
				return new MongodbAdapter(conInfo);
			default:
				
			}
		} else {
			// Likewise, the check above makes dbType non-null on this branch.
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
			case CASSANDRA:return new CassandraAdapter(conInfo);
			default:
				
			}
		}
		// Reached for NoSQL types other than MONGODB and for relational types without a case, so
		// callers must check for null.
		return null;
	}

	/**
	 * 创建数据库链接对象
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public static Connection createConnection(DBConnectionInfo info) throws Exception {
		Connection connection = null;
		JdbcConnectInfo connectInfo = buildConnectInfo(info);
		try {
			connection = connectInfo.getConnection();
		} catch (IOException e) {
			// An IOException is only logged, so the method returns null instead of throwing and
			// callers must check the result.
			logger.error(e);
		} catch (Exception e) {
			// Any other failure, such as a missing driver class or an SQLException, is logged and
			// rethrown as SystemErrorException; the original exception reaches only the log.
			e.printStackTrace();
			logger.error(e);
			throw new SystemErrorException(MessageCode.ERR_CONNECTION_NULL, "创建connection对象失败");
		}
		return connection;
	}

	/**
	 * 根据不同的数据库类型 转换连接信息
	 * 
	 * @param info
	 * @return
	 */
	private static JdbcConnectInfo buildConnectInfo(DBConnectionInfo info) {
		String driverClassName = "";
		String jdbcURL = "";
		String tempStr = "";
		// A positive port is appended only when the host has no colon, e.g. host db1 and port 1521
		// give db1:1521; this branch also wins for Oracle.
		if (info.getPort() > 0 && !info.getHost().contains(":")) {
			tempStr = info.getHost() + ":" + info.getPort();
		} else if (info.getDbType() == DataBaseType.ORACLE) {
			// Each semicolon-separated entry must be host:port or the [1] index throws;
			// h1:1521;h2:1522 yields two ADDRESS clauses.
			if (info.getHost().split(";").length >= 1) {// 按分号拆分主机列表，生成负载均衡的连接描述
				StringBuffer strbf=new StringBuffer();
				strbf.append("(DESCRIPTION =");
																for(String ss:info.getHost().split(";")){
					String host=ss.split(":")[0];
																		String port=ss.split(":")[1];
																		strbf.append("(ADDRESS = (PROTOCOL = TCP)(HOST ="+host+")(PORT = "+port+"))");
																}
				// dbName becomes the SERVICE_NAME, and the ORACLE case below recognises the result
				// by its leading parenthesis.
				strbf.append("(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER = DEDICATED)(SERVICE_NAME = "+info.getDbName()+")))");
				tempStr=strbf.toString();
				System.out.println(tempStr);
																									
			}
			
		} else {
			// The host is used as-is, e.g. when it already carries its port, or whenever port is
			// zero or negative.
			tempStr = info.getHost();
		}
		// getDbType must be non-null here, because switching on a null enum throws
		// NullPointerException.
		switch (info.getDbType()) {
		case SQLSERVER:
			driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			jdbcURL = "jdbc:sqlserver://" + tempStr + ";DatabaseName=" + info.getDbName();
			break;
		case MYSQL:
			// MYSQL is served by the MariaDB driver and URL scheme.
			driverClassName = "org.mariadb.jdbc.Driver";
			jdbcURL = "jdbc:mariadb://" + tempStr + "/" + info.getDbName();
			break;
		case HSQLDB:
			driverClassName = "org.hsqldb.jdbcDriver";
			// For HSQLDB the address string is the whole URL.
			jdbcURL = tempStr;
			break;
		case INFORMIX:
			driverClassName = "com.informix.jdbc.IfxDriver";
			jdbcURL = "jdbc:informix-sqli://" + tempStr + "/" + info.getDbName() + ":informixserver=demoserver";
			break;
		case HBASE_PHOENIX:
			driverClassName = "org.apache.phoenix.jdbc.PhoenixDriver";
			// Phoenix takes the address as its ZooKeeper quorum, and dbName is not used.
			jdbcURL = "jdbc:phoenix:" + tempStr + "";
			break;
		case DB2:
			driverClassName = "com.ibm.db2.jcc.DB2Driver";
			jdbcURL = "jdbc:db2://" + tempStr + "/" + info.getDbName();
			break;
		case ORACLE:
			driverClassName = "oracle.jdbc.driver.OracleDriver";
			if (!tempStr.startsWith("(")) {
				// host:port gets the SID; the load-balancing DESCRIPTION already names the service
				jdbcURL = "jdbc:oracle:thin:@" + tempStr + ":" + info.getDbName();
			} else {
				jdbcURL = "jdbc:oracle:thin:@" + tempStr;
			}
			break;
		case SYBASE:
			driverClassName = "com.sybase.jdbc3.jdbc.SybDriver";
			jdbcURL = "jdbc:sybase:Tds:" + tempStr + "/" + info.getDbName();
			break;
		case POSTGRESQL:
			driverClassName = "org.postgresql.Driver";
			jdbcURL = "jdbc:postgresql://" + tempStr + "/" + info.getDbName();
			break;
		case MSACCESS:
			driverClassName = "sun.jdbc.odbc.JdbcOdbcDriver";
			// Access uses the raw host as the database file path, so no port is appended.
			jdbcURL = "jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb, *.accdb);DBQ=" + info.getHost() + "";
			break;
		case HANA:
			driverClassName = "com.sap.db.jdbc.Driver";
			jdbcURL = "jdbc:sap://" + tempStr + "?reconnect=true";
			break;
		case HIVE:
			driverClassName = "org.apache.hive.jdbc.HiveDriver";
			jdbcURL = "jdbc:hive2://" + tempStr + "/" + info.getDbName();
			break;
		case TERADATA:
			driverClassName = "com.ncr.teradata.TeraDriver";
			jdbcURL = "jdbc:teradata://" + tempStr + "/TMODE=TERA,DATABASE=" + info.getDbName();
			break;
		default:
			// Both strings stay empty, so Class.forName("") later fails and createConnection
			// throws SystemErrorException, even when a connection string is set.
			logger.error("unknow data type: " + info.getDbType());
		}
		// A non-empty connection string replaces the built URL but not the driver class chosen
		// above.
		if (!ValidateUtils.isEmpty(info.getConnectionString())) {
			jdbcURL = info.getConnectionString();
		}
		return new JdbcConnectInfo(driverClassName, jdbcURL, info.getUserName(), info.getPassword());
	}

	/**
	 * Carries the driver class name, URL and credentials from buildConnectInfo to getConnection.
	 */
	static class JdbcConnectInfo {
		private String driverName;
		private String connectionString;
		private String userName;
		private String password;

		public JdbcConnectInfo(String driverName, String connectionString, String userName, String password) {
			this.driverName = driverName;
			this.connectionString = connectionString;
			this.userName = userName;
			this.password = password;
		}

		/**
		 * Leaves every field null, so getConnection then fails in Class.forName.
		 */
		public JdbcConnectInfo() {
		}

		public Connection getConnection() throws Exception {
			Connection conn = null;
			// Loading the class lets the driver register itself with DriverManager before the URL
			// lookup.
			Class.forName(driverName);
			// This matches Access anywhere in the URL, so a custom connection string containing
			// that word also takes this branch.
			if (connectionString.indexOf("Access") > -1) {
				Properties pro = new Properties();
				pro.setProperty("charSet", "GB2312");
				conn = DriverManager.getConnection(connectionString, pro);
			} else if (connectionString.startsWith("jdbc:phoenix")) {
				// An absent HBase fails in about 15 s instead of 90: ZooKeeper calls are not
				// retried, and the wait for the meta region ends with the RPC timeout.
				Properties pro = new Properties();
				pro.setProperty("zookeeper.recovery.retry", "0");
				pro.setProperty("hbase.rpc.timeout", "10000");
				conn = DriverManager.getConnection(connectionString, pro);
			} else {
				// Only this branch passes userName and password; the Access and Phoenix branches
				// connect with their properties alone.
				conn = DriverManager.getConnection(connectionString, userName, password);

			}
			return conn;
		}

	}

}
