/*
 * Runs SQL through JDBC by borrowing one connection from the provider for each call, handing it to
 * a callback and closing it afterwards. The layers nest: query helpers build a ResultSetCallback,
 * execute(sql, callback, args) wraps it in a PreparedStatementCallback, executeQuery or
 * executeUpdate prepare and bind the statement, and execute(ConnectionCallback) opens and closes
 * the connection. Result rows become maps keyed by upper-case column label in record2Map, which
 * can use per-database converters chosen from a type-descriptor map. record2Bean then copies those
 * maps into beans by matching field names. Each layer rethrows SQLException as RuntimeException,
 * and the only shared state is the provider and the logger.
 */
package com.alveza.datashire.server.utils.dbsource;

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
 * JDBC helper that runs statements on connections from a connection provider.
 */
public class JDBCTemplate {
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Read again on every getConnection call, so a provider set later through the setter applies
     * only to calls made after that.
     */
    protected IConnectionProvider connectionProvider;

    public JDBCTemplate(IConnectionProvider provider) {
        this.connectionProvider = provider;
    }

    public IConnectionProvider getConnectionProvider() {
        return connectionProvider;
    }

    public void setConnectionProvider(IConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * Runs one statement with no parameters on a plain Statement and ignores its result. A
     * SQLException is wrapped here and wrapped once more by the connection layer.
     */
    public void execute(final String sql) throws Exception {
        execute(new StatementCallback<Integer>() {
            @Override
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
     * Any failure from the provider, checked or unchecked, becomes a RuntimeException with a fixed
     * message. A null from the provider passes through unchanged.
     */
    public Connection getConnection() {
        Connection ret = null;
        try {
            ret = connectionProvider.getConnection();
        } catch (Exception e) {
            throw new RuntimeException("获取数据库连接失败！");
        }
        return ret;
    }

    /**
     * Insert a row into a table with an update SQL.
     *
     * @param sql     describe data information
     * @param sqlArgs post parameters
     * @return generatedKey or null if can't generated a key
     */
    public Integer insert(String sql, Object... sqlArgs) {
        // Runs on a fresh connection from executeUpdate, so the statement asks for generated keys
        // when the driver supports them, with the shared query timeout unless the driver is Phoenix.
        return executeUpdate(sql, new PreparedStatementCallback<Integer>() {

            @Override
            public Integer doSomething(PreparedStatement stmt) {
                Integer key = null;
                try {
                    // The same supportsGetGeneratedKeys check decided in executeUpdate whether the
                    // statement asked for keys, so getGeneratedKeys is only read from a statement
                    // prepared for them.
                    DatabaseMetaData dmd = stmt.getConnection().getMetaData();
                    stmt.executeUpdate();

                    if (dmd.supportsGetGeneratedKeys()) {
                        ResultSet rs = stmt.getGeneratedKeys();
                        if (rs.next()) {
                            // Only the first column of the first key row is read, through getInt.
                            // For example, one row inserted into an auto-increment table whose
                            // next id is 42 returns 42. The key stays null when the driver reports
                            // no generated-key support or returns no key row.
                            key = rs.getInt(1);
                        }
                    }

                    return key;
                } catch (SQLException e) {
                    throw new RuntimeException("插入失败！" + e.getMessage(), e);
                }
            }
        }, sqlArgs);
    }

    /**
     * Returns the first column of the first row as an Integer, or null if there is no row.
     */
    public Integer queryForInt(String sql, Object... sqlArgs) {
        // getInt returns 0 for SQL NULL, so a first row whose first column is NULL gives 0, while
        // an empty result gives null.
        return execute(sql, new ResultSetCallback<Integer>() {
            @Override
            public Integer doSomething(ResultSet rs) {
                Integer ret = null;
                try {
                    if (rs == null || !rs.next()) {
                        return null;
                    }
                    ret = rs.getInt(1);
                } catch (SQLException e) {
                    throw new RuntimeException("查询失败！" + e.getMessage(), e);
                }
                return ret;
            }
        }, sqlArgs);
    }

    /**
     * Converts each row of the result into a map of column name to value.
     *
     * @param sql
     * @param map describe each field's type
     * @param sqlArgs
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> queryForList(String sql, final Map<String, String> map,
                                                  Object... sqlArgs) {
        // Every row is converted while the cursor is on it. An empty result gives an empty list,
        // never null.
        return execute(sql, new ResultSetCallback<List<Map<String, Object>>>() {

            @Override
            public List<Map<String, Object>> doSomething(ResultSet rs) {
                List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
                try {
                    while (rs.next()) {
                        // record2Map reads the current row, so it must run before the next
                        // rs.next() moves the cursor.
                        Map<String, Object> row = record2Map(rs, map);
                        ret.add(row);
                    }
                } catch (SQLException e) {
                    throw new RuntimeException("查询失败！" + e.getMessage(), e);
                }
                return ret;
            }
        }, sqlArgs);
    }

    /**
     * Use Reflection
     * 此方法使用反射
     * @param sql describe post data information
     * @param map describe post data's type information
     * @param cls
     * @param sqlArgs
     * @return
     */
    public <T> List<T> queryForList(String sql, Map<String, String> map, Class<T> cls,
                                    Object... sqlArgs) {
        // Runs the map query first, then turns each row into a bean. When record2Bean cannot
        // create an instance it returns null, and that null is added to the list as it is.
        List<Map<String, Object>> list = queryForList(sql, map, sqlArgs);
        List<T> newRows = new ArrayList<T>();
        for (Map<String, Object> row : list) {
            T bean = record2Bean(row, cls);
            newRows.add(bean);
        }
        return newRows;
    }

    /**
     * Converts the first row of the result into a map, or returns null if there is no row.
     *
     * @param sql     describe data information
     * @param map     describe data's type information
     * @param sqlArgs post parameters
     * @return
     */
    public Map<String, Object> queryForMap(String sql, final Map<String, String> map,
                                           Object... sqlArgs) {
        // Only the first row is read and any further rows are ignored. Null means the query
        // returned no row at all.
        return execute(sql, new ResultSetCallback<Map<String, Object>>() {

            @Override
            public Map<String, Object> doSomething(ResultSet rs) {
                try {
                    if (!rs.next()) {
                        return null;
                    }
                    Map<String, Object> ret = record2Map(rs, map);
                    return ret;
                } catch (SQLException e) {
                    throw new RuntimeException("查询失败！" + e.getMessage(), e);
                }
            }
        }, sqlArgs);
    }

    /**
     * Use Reflection
     * 此方法使用反射
     * @param sql describe data information
     * @param cls
     * @param map describe data's type
     * @param sqlArgs
     * @return
     */
    public <T> T queryForObject(String sql, Class<T> cls, Map<String, String> map,
                                Object... sqlArgs) {
        Map<String, Object> result = queryForMap(sql, map, sqlArgs);
        T ret = null;
        // Null is returned both when there is no row and when the row map is empty, for example a
        // result with zero columns.
        if (result != null && result.size() > 0) {
            ret = record2Bean(result, cls);
        }
        return ret;
    }

    /**
     * @param sql
     * @param sqlArgs
     * @return the number of affected rows
     */
    public int update(String sql, Object... sqlArgs) {

        // Goes through executeUpdate, so the statement gets the query timeout and may be prepared
        // for generated keys even though only the affected-row count is returned.
        return executeUpdate(sql, new PreparedStatementCallback<Integer>() {
            @Override
            public Integer doSomething(PreparedStatement pstmt) {
                int i = 0;
                try {
                    i = pstmt.executeUpdate();
                } catch (SQLException e) {
                    // Logged here before wrapping, because the outer layers only wrap the
                    // exception again and do not log it.
                    log.error(e);
                    throw new RuntimeException("修改失败！" + e.getMessage(), e);
                }
                return i;
            }
        }, sqlArgs);
    }

    /**
     * @param <T>
     * @param callBack
     * @return
     */
    public <T> T execute(final StatementCallback<T> callBack) {
        // Creates a new plain Statement for each call and closes it in finally, even when the
        // callback throws. If close itself fails, the exception thrown from finally replaces any
        // earlier one.
        return execute(new ConnectionCallback<T>() {
            @Override
            public T doSomething(Connection conn) {
                T ret = null;
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();
                    ret = callBack.doSomething(stmt);
                } catch (SQLException e) {
                    throw new RuntimeException("执行失败！" + e.getMessage(), e);
                } finally {
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException("关闭失败！" + e.getMessage(), e);
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Every other execution path ends here. Any Exception is wrapped again, so a SQLException
     * raised inside a query callback ends up two causes deep. For example, RuntimeException wraps
     * RuntimeException, which wraps SQLException. The connection is closed whether or not the
     * callback succeeds.
     */
    public <T> T execute(ConnectionCallback<T> callBack) {
        Connection conn = getConnection();
        T ret = null;
        try {
            ret = callBack.doSomething(conn);
        } catch (Exception e) {
            throw new RuntimeException("执行失败！" + e.getMessage(), e);
        } finally {
            closeConnection(conn);
        }
        return ret;
    }

    /**
     * The result set is closed in finally as soon as the callback returns. The callback must
     * therefore copy out what it needs and must not return the ResultSet itself. The vendor error
     * code is logged and also put into the message.
     */
    public <T> T execute(String sql, final ResultSetCallback<T> callBack, Object... sqlArgs) {
        return executeQuery(sql, new PreparedStatementCallback<T>() {
            @Override
            public T doSomething(PreparedStatement stmt) {
                ResultSet rs = null;
                T ret = null;
                try {
                    rs = stmt.executeQuery();// 注意这里执行的是执行查询方法
                    ret = callBack.doSomething(rs);
                } catch (SQLException e) {
                    log.error("错误码信息:" + e.getErrorCode());
                    throw new RuntimeException("ErrorCode:" + e.getErrorCode() + ",查询失败!" + e.getMessage(), e);
                } finally {
                    closeResultSet(rs);
                }
                return ret;
            }
        }, sqlArgs);
    }

    /**
     * Used for writes and for insert: the statement, its timeout and its bound arguments are set
     * up here, and the callback decides how to execute it.
     */
    public <T> T executeUpdate(final String sql, final PreparedStatementCallback<T> callBack,
                               final Object... sqlArgs) {
        return execute(new ConnectionCallback<T>() {
            @Override
            public T doSomething(Connection conn) {
                T ret = null;
                PreparedStatement stmt = null;
                try {
                    // RETURN_GENERATED_KEYS is only requested when the driver reports support for
                    // it, because other drivers may reject that prepareStatement overload.
                    stmt = conn.getMetaData().supportsGetGeneratedKeys()
                            ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                            : conn.prepareStatement(sql);
                    // Phoenix does not get a query timeout
                    if (!(conn.getMetaData() instanceof PhoenixDatabaseMetaData)) {
                        // ServerEndPoint.querytimeout is a static value read on every call, so a
                        // change to it affects later statements. JDBC reads it as seconds.
                        stmt.setQueryTimeout(ServerEndPoint.querytimeout);
                    }
                    if (sqlArgs != null) {
                        for (int i = 0; i < sqlArgs.length; i++) {
                            // JDBC parameters are 1-based, so argument i fills placeholder i + 1.
                            // For example, args ("a", 5) bind "a" to the first ? and 5 to the
                            // second. A null array, as when a lone null literal is passed, binds
                            // nothing.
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
                        throw new RuntimeException("statement关闭失败！" + e.getMessage(), e);
                    }
                }
                return ret;
            }
        });
    }

    public <T> T executeQuery(final String sql, final PreparedStatementCallback<T> callBack,
                              final Object... sqlArgs) {
        return execute(new ConnectionCallback<T>() {
            @Override
            public T doSomething(Connection conn) {
                T ret = null;
                PreparedStatement stmt = null;
                try {
                    // Forward-only and read-only, which is all the ResultSet callbacks need
                    // because each one walks rows once with next().
                    stmt = conn.prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
                    if (!(conn.getMetaData() instanceof PhoenixDatabaseMetaData)) {
                    }
                    if (sqlArgs != null) {
                        for (int i = 0; i < sqlArgs.length; i++) {
                            // Binds arguments in the same 1-based order as executeUpdate.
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
                        throw new RuntimeException("statement关闭失败！" + e.getMessage(), e);
                    }
                }
                return ret;
            }
        });
    }

    /**
     * A call such as execute("sql") with no arguments resolves to the non-varargs execute(String),
     * not to this overload. This path goes through executeUpdate, so it gets the timeout and
     * generated-key preparation. A SQLException from stmt.execute is printed to standard error and
     * the method returns normally.
     */
    public void execute(final String sql, final Object... sqlArgs) {
        executeUpdate(sql, new PreparedStatementCallback<Object>() {
            @Override
            public Object doSomething(PreparedStatement stmt) {
                try {
                    stmt.execute();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, sqlArgs);
    }

    /**
     * Catalog and schema are null, so they do not narrow the search, and tableName is a LIKE-style
     * pattern. A table with the same name in several schemas therefore contributes all of its
     * columns, and '_' or '%' in the name act as wildcards.
     */
    public List<String> getTableFieldNames(final String tableName) {
        return execute(new ConnectionCallback<List<String>>() {
            @Override
            public List<String> doSomething(Connection conn) {
                List<String> columnNameList = new ArrayList<String>();
                ResultSet rs = null;
                try {
                    rs = conn.getMetaData().getColumns(null, null, tableName, "%");
                    while (rs.next()) {
                        // Column 4 of DatabaseMetaData.getColumns is COLUMN_NAME. Rows arrive in
                        // the driver's order, which JDBC defines as catalog, schema, table, then
                        // ordinal position.
                        columnNameList.add(rs.getString(4));
                    }
                } catch (SQLException e) {
                    throw new RuntimeException("获取字段名失败！" + e.getMessage(), e);
                } finally {
                    closeResultSet(rs);
                }
                return columnNameList;
            }
        });
    }

    /**
     * Converts the current row into a map of upper-case column label to value,
     * using the per-database type converters.
     * @param rs the result set positioned on the row
     * @param map describe each field's type, as "type&flag&databaseType"
     */
    protected Map<String, Object> record2Map(ResultSet rs, Map<String, String> map) {
        Map<String, Object> ret = null;
        // A null result set gives null rather than an empty map.
        if (rs != null) {
            try {
                ret = new HashMap<String, Object>();
                ResultSetMetaData metaData = rs.getMetaData();
                int colCount = metaData.getColumnCount();
                for (int i = 1; i <= colCount; i++) {
                    String key = metaData.getColumnLabel(i);
                    // A qualified label keeps only the text after its first dot. For example,
                    // "T1.AMOUNT" becomes "AMOUNT" and "a.b.c" becomes "b.c". The stripped label
                    // is used both to look up the descriptor and to read the column.
                    if (key.indexOf(".") > -1) {
                        key = key.substring(key.indexOf(".") + 1);
                    }
                    if (null != map) {
                        // Descriptor lookup uses the label before it is upper-cased, so map keys
                        // must match the driver's label case exactly. A column with no descriptor,
                        // or a blank one, is stored as "" whatever its data.
                        if (null == map.get(key)
                                || StringUtils.isBlank(map.get(key).toString())) {
                            ret.put(key.toUpperCase(), "");
                        } else {
                            // Descriptors have the form "type&flag&databaseType". For example,
                            // "12&0&3" splits into ["12","0","3"]: flag 0 is not -1, so 3 goes to
                            // DataBaseType.parse and 12 goes to the converter. A descriptor with
                            // fewer parts, or with non-numeric parts, throws an unchecked
                            // exception out of this method.
                            if (-1 == Integer.parseInt(map.get(key).toString().split("&")[1])) {
                                ret.put(key.toUpperCase(), "无法显示的字段类型");
                            } else {
                                // The database part is re-split and parsed for each column, so
                                // columns in one result may name different converters.
                                switch (DataBaseType.parse(Integer
                                        .parseInt(map.get(key).toString().split("&")[2]))) {
                                    case ORACLE:
                                        // Each converter receives the map built so far and returns
                                        // the map that replaces ret. Later columns are therefore
                                        // added to whatever the converter returned.
                                        ret = OracleDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    case MYSQL:
                                        ret = MysqlDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    case SQLSERVER:
                                        ret = SqlServerDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    // HBASE_PHOENIX, HANA, HIVE and TERADATA all share
                                    // baseDataTypeConverter.
                                    case HBASE_PHOENIX:
                                        ret = baseDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    case DB2:
                                        ret = Db2DataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    case HANA:
                                        ret = baseDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    case HIVE:
                                        ret = baseDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                        break;
                                    case TERADATA:
                                        ret = baseDataTypeConverter.getValue(
                                                ret,
                                                key,
                                                rs,
                                                Integer.parseInt(map.get(key).toString()
                                                        .split("&")[0]));
                                    default:
                                        // 对于驱动未实现类型转换,如果需要支持,需在上面case类型转换区域中添加新的case类型.
                                        break;
                                }
                            }
                        }
                    } else {
                        // Without a descriptor map, each value is read by its stripped label and
                        // SQL NULL is stored as "".
                        Object obj = rs.getObject(key);
                        ret.put(key.toUpperCase(), obj == null ? "" : obj);
                    }
                }
            } catch (SQLException e) {
                throw new RuntimeException("数据转换失败！" + e.getMessage(), e);
            } catch (IOException e) {
                // An IOException from a converter is printed, and the map built so far is
                // returned.
                e.printStackTrace();
            }
        }
        return ret;
    }

    protected <T> T record2Bean(Map<String, Object> data, Class<T> beanCls) {
        T bean = null;
        if (data != null) {
            try {
                // Needs an accessible no-argument constructor. If creation fails, the exception is
                // printed and null is returned. A failure later in the loop leaves a partly filled
                // bean, which is still returned.
                bean = beanCls.newInstance();
                List<String> fields = ClassUtils.getClassFields(beanCls);
                for (String x : fields) {
                    // getDeclaredField only sees fields declared on beanCls itself, so a name it
                    // cannot find ends the loop through the generic catch.
                    Class type = beanCls.getDeclaredField(x).getType();
                    // Keys are matched in upper case to fit record2Map. For example, field
                    // userName reads key USERNAME, so a column labelled USER_NAME is not copied.
                    Object val = data.get(x.toUpperCase());
                    // The value is set only when its runtime class fits the field type. A
                    // primitive field such as int never accepts a boxed Integer here, and the ""
                    // used for NULL columns is only set on String-compatible fields.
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
            // A connection that is already closed is skipped. Close failures are printed rather
            // than thrown, so they never hide the callback's result or exception.
            if (connection != null && !connection.isClosed()) {
                try {
                    log.debug("jdbcTemplate:关闭连接");
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                connection = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void closeResultSet(ResultSet rs) {
        // Close failures are printed and swallowed, so closing the result set never overrides the
        // query's outcome.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            rs = null;
        }
    }

}
