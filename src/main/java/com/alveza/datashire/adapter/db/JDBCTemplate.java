/*
 * Wraps JDBC access so that callers pass SQL, positional arguments and a small callback, and get
 * back a value with the connection, statement and result set already closed. Every call goes
 * through execute(ConnectionCallback), which borrows one connection from the provider for that
 * call and closes it afterwards. executeUpdate and executeQuery nest inside it to prepare and bind
 * a statement, and the query path nests once more to open the result set. Rows become
 * upper-case-keyed maps through record2Map, optionally converted per column by database type, and
 * then beans through record2Bean. Checked SQL errors are rethrown as RuntimeException at each
 * layer.
 */
package com.alveza.datashire.adapter.db;

import cn.com.jsoft.jframe.utils.ClassUtils;
import cn.com.jsoft.jframe.utils.jdbc.ConnectionCallback;
import cn.com.jsoft.jframe.utils.jdbc.IConnectionProvider;
import cn.com.jsoft.jframe.utils.jdbc.PreparedStatementCallback;
import cn.com.jsoft.jframe.utils.jdbc.ResultSetCallback;
import cn.com.jsoft.jframe.utils.jdbc.StatementCallback;

import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.socket.ServerEndPoint;
import com.alveza.datashire.utility.converter.Db2DataTypeConverter;
import com.alveza.datashire.utility.converter.MysqlDataTypeConverter;
import com.alveza.datashire.utility.converter.OracleDataTypeConverter;
import com.alveza.datashire.utility.converter.SqlServerDataTypeConverter;
import com.alveza.datashire.utility.converter.baseDataTypeConverter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.phoenix.jdbc.PhoenixDatabaseMetaData;

/**
 * jdbc查询类 jdbc操作封装
 */
public class JDBCTemplate {
	// 数据库连接提供者
	protected IConnectionProvider connectionProvider;

	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());

	//构造函数
	public JDBCTemplate(IConnectionProvider provider) {
		// The provider is asked for a new connection on every call; no connection is held between
		// calls.
		this.connectionProvider = provider;
	}

	public IConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}

	/**
	 * Only calls made after the swap use the new provider.
	 */
	public void setConnectionProvider(IConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	// 执行sql
	public void execute(final String sql) throws Exception {
		// With no arguments, execute(sql) resolves to this overload rather than the varargs one,
		// so the SQL runs on a plain Statement with no binding and no timeout.
		this.execute(new StatementCallback<Integer>() {
			public Integer doSomething(Statement stmt) {
				try {
					stmt.execute(sql);
				} catch (SQLException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
				return null;
			}
		});
	}
	
	/**
	 * 取得连接
	 */

	public Connection getConnection() {
		Connection ret = null;
		try {
			// Any failure from the provider surfaces as a RuntimeException with this fixed
			// message.
			ret = connectionProvider.getConnection();
		}catch (Exception e){
			throw new RuntimeException("获取数据库连接失败！");
		}
		return ret;
	}


	public Integer insert(final String sql, final Object... sqlArgs) {
		// executeUpdate prepares with RETURN_GENERATED_KEYS when the driver supports it. This
		// method returns the first generated key of the first row as an int, or null when keys are
		// unsupported or none come back.
		return this.executeUpdate(sql, new PreparedStatementCallback<Integer>() {
			@Override
			public Integer doSomething(PreparedStatement stmt) {
				Integer key = null;
				try {
					// 获取数据库连接信息
					DatabaseMetaData dmd = stmt.getConnection().getMetaData();
					// 执行修改
					stmt.executeUpdate();
					// 判断是否支持GeneratedKeys，如果支持，取出主键，然后返回
					if (dmd.supportsGetGeneratedKeys()) {
						ResultSet rs = stmt.getGeneratedKeys();
						if (rs.next()) {
							key = rs.getInt(1);
						}
					}
				} catch (SQLException e) {
					throw new RuntimeException("插入失败！" + e.getMessage(), e);
				}
				return key;
			}
		}, sqlArgs);
	}

	/**
	 * Returns null when the query yields no row. A SQL NULL in the first column becomes 0, as JDBC
	 * getInt defines.
	 */
	public Integer queryForInt(String sql, Object... sqlArgs) {
		Integer ret = execute(sql, new ResultSetCallback<Integer>() {
			@Override
			public Integer doSomething(ResultSet rs) {
				try {
					if ((rs != null) && rs.next()) {
						return rs.getInt(1);
					}
				} catch (SQLException e) {
					throw new RuntimeException("查询失败！" + e.getMessage(), e);
				}
				return null;
			}
		}, sqlArgs);
		return ret;
	}

	// 查询多行记录
	public  List<Map<String, Object>> queryForList(String sql,final Map<String, String> map, Object... sqlArgs) {
		 // Every row goes through record2Map with the same type map. No rows gives an empty list,
		 // never null.
		 return execute(sql, new ResultSetCallback<List<Map<String, Object>>>() {
		 @Override
		 public List<Map<String, Object>> doSomething(ResultSet rs) {
		 List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		 try {
			 while (rs.next()) {
				 ret.add(record2Map(rs,map));
			 }
		 } catch (SQLException e) {
			 throw new RuntimeException("查询失败！" + e.getMessage(),e);
		 }
		 return ret;
		 }
		 }, sqlArgs);
	}

	/**
	 * Rows are fetched as maps first, so bean fields are matched against the upper-cased column
	 * labels.
	 */
	public <T> List<T> queryForList(String sql, Map<String, String> map, Class<T> cls, Object... sqlArgs) {
		List<Map<String, Object>> list = this.queryForList(sql, map, sqlArgs);
		List<T> newRows = new ArrayList<T>();
		for (Map<String, Object> row : list) {
			newRows.add(record2Bean(row, cls));
		}
		return newRows;
	}
	
	
	// 查询一行数据
	public Map<String, Object> queryForMap(String sql, final Map<String, String> map, Object... sqlArgs) {
		// Only the first row is read; any further rows are ignored, and an empty result gives
		// null.
		Map<String, Object> ret = this.execute(sql, new ResultSetCallback<Map<String, Object>>() {
			@Override
			public Map<String, Object> doSomething(ResultSet rs) {
				try {
					if (rs.next()) {
						return record2Map(rs,map);
					}
				} catch (SQLException e) {
					throw new RuntimeException("查询失败！" + e.getMessage(),e);
				}
				return null;
			}
		}, sqlArgs);
		return ret;
	}
	
	
	public <T> T queryForObject(String sql, Class<T> cls,final  Map<String, String> map, Object... sqlArgs) {
		Map<String, Object> result = this.queryForMap(sql,map, sqlArgs);
		// An empty map means a row with no columns, which is treated like no row.
		if(null != result && result.size()> 0){
			return record2Bean(result,cls);
		}
		return null;
	}

	/**
	 * Returns the affected row count from executeUpdate.
	 */
	public int update(final String sql, final Object... sqlArgs) {
		return this.executeUpdate(sql, new PreparedStatementCallback<Integer>() {
			@Override
			public Integer doSomething(PreparedStatement stmt) {
				try {
					return stmt.executeUpdate();
				} catch (SQLException e) {
					log.error(e);
					throw new RuntimeException("修改失败！" + e.getMessage(),e);
				}
			}
		}, sqlArgs);
	}
	
	/**
	 * 执行回调函数
	 */
	public <T> T execute(final StatementCallback<T> callBack) {
		// Runs inside the connection callback, so the statement is closed in its own finally
		// before the outer layer closes the connection.
		return this.execute(new ConnectionCallback<T>() {
			public T doSomething(Connection conn) {
				T ret = null;
				Statement stmt = null;
				try {
					stmt = conn.createStatement();
					ret = callBack.doSomething(stmt);
				} catch (SQLException e) {
					throw new RuntimeException("执行失败！" + e.getMessage(),e);
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (SQLException e) {
						throw new RuntimeException("关闭失败！" + e.getMessage(),e);
					}
				}
				return ret;
			}
		});
	}
	
	/**
	 * 执行回调函数
	 */
	public <T> T execute(final ConnectionCallback<T> callBack) {
		// All other execute paths end here. Any exception is wrapped again, so messages nest: a
		// failed query reaches the caller as "执行失败！" followed by the inner "ErrorCode:...,查询失败!"
		// text.
		Connection conn = this.getConnection();
		T ret = null;
		try {
			ret = callBack.doSomething(conn);
		} catch (Exception e) {
			throw new RuntimeException("执行失败！" + e.getMessage(),e);
		} finally {
			// Runs even after a failure, so a connection never outlives the call.
			this.closeConnection(conn);
		}
		return ret;
	}
	
	/**
	 * 执行sql
	 */
	public <T> T execute(final String sql, final ResultSetCallback<T> callBack, final Object... sqlArgs) {
		// Closing order is result set, then statement in executeQuery, then connection in
		// execute(ConnectionCallback).
		return this.executeQuery(sql,
				new PreparedStatementCallback<T>() {
					public T doSomething(PreparedStatement stmt) {
						ResultSet rs = null;
						T ret = null;
						try {
							rs = stmt.executeQuery();
							ret = callBack.doSomething(rs);
						}catch(SQLException ee) {
							// Logs the vendor error code, which the rethrown message also carries.
							log.error("错误码信息:"+ee.getErrorCode());
							throw new RuntimeException("ErrorCode:"+ee.getErrorCode()+",查询失败!" + ee.getMessage(),ee);
						}finally {
						closeResultSet(rs);
						}
						return ret;
					}
				}, sqlArgs);
	}
	
	public <T> T executeUpdate(final String sql, final PreparedStatementCallback<T> callBack, final Object... sqlArgs) {
		return this.execute(new ConnectionCallback<T>(){

			@Override
			public T doSomething(Connection conn) {
				T ret = null;
				PreparedStatement stmt = null;
				try {
					// Statements are prepared with the key-returning flag whenever the driver
					// reports support, so every update path, not only insert, requests generated
					// keys.
					stmt = conn.getMetaData().supportsGetGeneratedKeys()
							? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
							: conn.prepareStatement(sql);
					// Phoenix connections get no query timeout; all others use the shared
					// ServerEndPoint.querytimeout value.
					if(conn.getMetaData() instanceof PhoenixDatabaseMetaData){
					}else{
						stmt.setQueryTimeout(ServerEndPoint.querytimeout);
					}
					// Varargs called with no arguments pass an empty array, so this check matters
					// only when null is passed explicitly.
					if (sqlArgs != null) {
						for (int i = 0; i < sqlArgs.length; i++) {
							// JDBC parameters are 1-based: sqlArgs {"a", 5} binds the first ? to
							// "a" and the second to 5.
							stmt.setObject(i + 1, sqlArgs[i]);
						}
					}
					ret = callBack.doSomething(stmt);
				} catch (SQLException e) {
					throw new RuntimeException("查询失败！" + e.getMessage(), e);
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (SQLException e) {
						throw new RuntimeException("statement关闭失败！" + e.getMessage(),e);
					}
				}
				return ret;
			}
			
		});
	}
	
	
	public <T> T executeQuery(final String sql, final PreparedStatementCallback<T> callBack, final Object... sqlArgs) {
		return this.execute(new ConnectionCallback<T>(){
			@Override
			public T doSomething(Connection conn) {
				T ret = null;
				PreparedStatement stmt = null;
				try {
					// Queries get a forward-only, read-only cursor and, unlike updates, no query
					// timeout.
					stmt = conn.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
					// 查询不设置超时
					if(conn.getMetaData() instanceof PhoenixDatabaseMetaData){
					}else{
					}
					if (sqlArgs != null) {
						for (int i = 0; i < sqlArgs.length; i++) {
							stmt.setObject(i + 1, sqlArgs[i]);
						}
					}
					ret = callBack.doSomething(stmt);
				} catch (SQLException e) {
					throw new RuntimeException("查询失败！" + e.getMessage(), e);
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (SQLException e) {
						throw new RuntimeException("statement关闭失败！" + e.getMessage(),e);
					}
				}
				return ret;
			}
			
		});
	}

	public void execute(String sql,Object... sqlArgs) {
		// Runs through executeUpdate, so unlike execute(String) it binds arguments and applies the
		// timeout.
		executeUpdate(sql,new PreparedStatementCallback<Object>() {
			@Override
			public Object doSomething(PreparedStatement stmt) {
				try {
					stmt.execute();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}
		},sqlArgs);
	}
	
	// 获取字段
	public List<String> getTableFieldNames(final String tableName) {
		return this.execute(new ConnectionCallback<List<String>>() {
			@Override
			public List<String> doSomething(Connection conn) {
				List<String> columnNameList = new ArrayList<String>();
				ResultSet rs = null;
				try {
					// Catalog and schema are null, so matching columns from every schema are
					// returned. The table name is itself a LIKE pattern, so "_" or "%" in it match
					// any character.
					rs = conn.getMetaData().getColumns(null, null, tableName,
							"%");
					while (rs.next()) {
						// Column 4 of the DatabaseMetaData.getColumns result is COLUMN_NAME.
						columnNameList.add(rs.getString(4));
					}
				} catch (SQLException e) {
					throw new RuntimeException("获取字段名失败！"+e.getMessage(),e);
				} finally {
					closeResultSet(rs);
				}
				return columnNameList;
			}
		});
	}
	
	/**
	 * Keys are upper-cased column labels (the alias, where a column has one), which record2Bean
	 * relies on. Returns null only when rs is null. After an IOException the columns read so far
	 * are returned.
	 */
	protected Map<String, Object> record2Map(ResultSet rs, final Map<String, String> sqlDataType) {
		// Each column takes one of three paths. With no type map, the raw value is read. With a
		// map but no usable entry for the label, an empty string is stored. Otherwise a converter
		// chosen by database type reads it. Map lookups use the label exactly as the driver
		// returns it, not upper-cased.
		Map<String, Object> ret = null;
		if (rs != null) {
			try {
				ret = new HashMap<String, Object>();
				ResultSetMetaData metaData = rs.getMetaData();
				// 得到查询对象中字段个数
				int colCount = metaData.getColumnCount();
				for (int i = 1; i <= colCount; i++) {
					String key = metaData.getColumnLabel(i);
					Object obj = null;
					if (null != sqlDataType) {
						if(null != sqlDataType.get(key)&&StringUtils.isNotBlank(sqlDataType.get(key).toString())){
							// An entry is three "&"-separated integers: index 0 goes to the
							// converter, index 1 equal to -1 marks the column as undisplayable,
							// and index 2 selects the DataBaseType. For example, "4&0&2" passes 4
							// to whichever converter type 2 selects.
							if(-1 == Integer.parseInt(sqlDataType.get(key).toString().split("&")[1])){
								ret.put(key.toUpperCase(), "无法显示的字段类型");
								continue;
							}
							// Converters return the map to keep using. A DataBaseType not listed
							// here is read by the common reader (default).
							switch (DataBaseType.parse(Integer.parseInt(sqlDataType.get(key).toString().split("&")[2]))) {
							case SQLSERVER:
								ret = SqlServerDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case HBASE_PHOENIX:
								ret = baseDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case ORACLE:
								ret = OracleDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case DB2:
								ret = Db2DataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case MYSQL:
								ret = MysqlDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case HANA:
								ret = baseDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case HIVE:
								ret = baseDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							case TERADATA:
								ret = baseDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							default:
								// PostgreSQL, Informix, Sybase, Access, ...: the common reader
								ret = baseDataTypeConverter.getValue(ret, key ,rs, Integer.parseInt(sqlDataType.get(key).toString().split("&")[0]));
								break;
							}
						}else{
							// The column is not read at all, so it appears as "" whatever it
							// holds.
							ret.put(key.toUpperCase(), "");
						}
					} else {
						obj = rs.getObject(key);
						// SQL NULL is stored as "" rather than null, so callers cannot tell the
						// two apart.
						ret.put(key.toUpperCase(), obj == null ?  "" : obj);
					}
				}
			} catch (SQLException e) {
				throw new RuntimeException("数据转换失败！" + e.getMessage(), e);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Needs a public no-argument constructor. A value is set only when the field type is
	 * assignable from the value's class. A String field receives "" for a NULL column, while an
	 * int field stays 0 even for an Integer value, since int.class is not assignable from
	 * Integer.class.
	 */
	protected  <T> T record2Bean(Map<String, Object> data, Class<T> beanCls) {
		T bean = null;
		if (data != null) {
			try {
				bean = beanCls.newInstance();
				List<String> fields = ClassUtils.getClassFields(beanCls);
				for (String x : fields) {
					Class type = beanCls.getDeclaredField(x).getType();
					Object val = data.get(x.toUpperCase());
					if (val != null && type.isAssignableFrom(val.getClass())) {
						ClassUtils.setFieldValue(bean, x, val);
					}
				}
			} catch (SQLException e) {
				throw new RuntimeException("数据转换失败！" + e.getMessage(), e);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}


	protected void closeConnection(Connection connection) {
		try {
			// A connection that is already closed is skipped, so closing twice is harmless.
			if ((connection != null) && !connection.isClosed()) {
				try {
					log.debug("jdbcTemplate:关闭连接");
					connection.close();
				} catch (SQLException actual) {
					actual.printStackTrace();
				}
				connection = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Close failures are printed rather than thrown, so a finally block calling this cannot
	 * replace the exception already in flight.
	 */
	protected void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException actual) {
				actual.printStackTrace();
			}
			rs = null;
		}
	}
}
