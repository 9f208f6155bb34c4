/*
 * Implements JDBC metadata reading, DDL generation and query execution for several database types
 * behind INewDBAdapter. Each instance owns one lazily opened connection wrapped in
 * ProxyConnection, which getConnection reuses until it is closed. The instance passes itself as
 * the IConnectionProvider of a JDBCTemplate, and every query and update goes through that
 * template. Metadata methods read DatabaseMetaData result sets inside ConnectionCallback instances
 * and fill lists captured from the enclosing method. DDL methods assemble statements by string
 * concatenation or TemplateParser placeholders, and createTable brackets its work with
 * beginTransaction, commit and rollback, which act directly on the cached connection field.
 */
package com.alveza.datashire.adapter.db;

import cn.com.jsoft.jframe.utils.jdbc.ConnectionCallback;
import cn.com.jsoft.jframe.utils.jdbc.IConnectionProvider;

import com.alveza.datashire.adapter.datatype.DataTypeConvertor;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.SquidIndexes;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.entity.operation.TableForeignKey;
import com.alveza.datashire.entity.operation.TableIndex;
import com.alveza.datashire.entity.operation.TablePrimaryKey;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.objectsql.ObjectSQL;
import com.alveza.datashire.utility.objectsql.TemplateParser;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;

/**
 * Concrete class, so it can be used directly or subclassed; it is both the adapter and the
 * connection provider of its own jdbcTemplate.
 */
public class AbsDBAdapter implements INewDBAdapter, IConnectionProvider {

    /**
     * Describes the target database; getDbType drives dialect choices in getAllTables, the
     * ObjectSQL queries and createTable, and getConnection passes this object to
     * AdapterDataSourceManager.
     */
    protected DBConnectionInfo connectionInfo;

    /**
     * Built in the field initializer with this adapter as provider, so it exists before any
     * constructor body runs and before connectionInfo is assigned.
     */
    protected JDBCTemplate jdbcTemplate = new JDBCTemplate(this);

    /**
     * Single cached connection, wrapped in ProxyConnection by getConnection; beginTransaction,
     * commit and rollback use this field directly.
     */
    protected Connection connection = null;

    protected Logger logger = Logger.getLogger(AbsDBAdapter.class);

    /**
     * Leaves connectionInfo and connection null, so connectionInfo must be assigned before
     * getConnection or any method that reads it.
     */
    public AbsDBAdapter() {

    }

    public AbsDBAdapter(DBConnectionInfo info) {
        this.connectionInfo = info;
        // Opens the connection eagerly. An IOException is only logged and leaves connection null
        // until a later getConnection call; any other exception aborts construction with
        // SystemErrorException.
        try {
            this.connection = getConnection();
        } catch (IOException e) {
            logger.error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new SystemErrorException(
                    MessageCode.ERR_CONNECTION_NULL, "创建connection对象失败");
        }
    }

    /**
     * Proxy connections are closed through realClose and plain ones through close; SQL errors are
     * printed and swallowed. The null assignment at the end clears only the local parameter, so
     * the connection field keeps the closed object, which getConnection replaces once isClosed
     * reports true.
     */
    protected void closeConnection(Connection connection) {
        if (connection != null) {
            if (connection instanceof ProxyConnection) {
                try {
                    ((ProxyConnection) connection).realClose();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            connection = null;
        }
    }

    /**
     * Null-safe close that prints and swallows SQLException. Callers use it both after each
     * metadata pass and in finally blocks; under JDBC, closing an already closed ResultSet has no
     * effect.
     */
    protected void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            rs = null;
        }
    }

    /**
     * Lists tables and views through DatabaseMetaData.getTables, choosing the schema and name
     * patterns by database type and filter, then drops system-schema rows and two named tables.
     */
    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // Rows accumulate in this list from inside the callback, and the callback's return value
        // is ignored. On SQLException the method still returns whatever rows were read before the
        // failure.
        final List<BasicTableInfo> tables = new ArrayList<>();
        jdbcTemplate.execute(new ConnectionCallback<Object>() {

            @Override
            public Object doSomething(Connection conn) {
                ResultSet rs = null;
                try {
                    // With no filter every table and view is listed; only Teradata restricts the
                    // schema pattern, to the configured database name.
                    if (StringUtils.isBlank(filter)) {
                        if (connectionInfo.getDbType() == DataBaseType.TERADATA) {
                            rs = conn
                                    .getMetaData()
                                    .getTables(null,
                                            connectionInfo.getDbName(), null,
                                            new String[]{"TABLE", "VIEW"});
                        } else {
                            rs = conn.getMetaData().getTables(null, null, null,
                                    new String[]{"TABLE", "VIEW"});
                        }
                    } else {
                        if (connectionInfo.getDbType() == DataBaseType.SQLSERVER) {
                            // SQL Server filters may carry a schema: 'dbo.orders' becomes schema
                            // pattern 'dbo' and name pattern 'orders'. Only the first dot splits,
                            // so 'a.b.c' gives schema 'a' and name 'b.c'.
                            if (filter.indexOf(".") < 0) {
                                rs = conn.getMetaData().getTables(null, null,
                                        filter, new String[]{"TABLE", "VIEW"});
                            } else {
                                rs = conn.getMetaData()
                                        .getTables(
                                                null,
                                                filter.substring(0,
                                                        filter.indexOf(".")),
                                                filter.substring(filter
                                                        .indexOf(".") + 1),
                                                new String[]{"TABLE", "VIEW"});
                            }
                        } else if (connectionInfo.getDbType() == DataBaseType.TERADATA) {
                            // For Teradata the filter is not passed to getTables; the result is
                            // every table and view in the configured database.
                            rs = conn
                                    .getMetaData()
                                    .getTables(null,
                                            connectionInfo.getDbName(), null,
                                            new String[]{"TABLE", "VIEW"});
                        } else {
                            rs = conn.getMetaData().getTables(null, null, filter,
                                    new String[]{"TABLE", "VIEW"});
                        }
                    }
                    // rs is non-null here because every branch above assigns it.
                    while (rs.next()) {
                        BasicTableInfo tableInfo = new BasicTableInfo();
                        // The scheme is set only when the driver reports a non-blank TABLE_SCHEM,
                        // so it stays unset on drivers without schemas.
                        if (StringUtils.isNotBlank(rs.getString("TABLE_SCHEM"))) {
                            // 排除系统表
                            if ("INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM"))
                                    || "sys".equals(rs.getString("TABLE_SCHEM"))) {
                                continue;
                            }
                            tableInfo.setScheme(rs.getString("TABLE_SCHEM"));
                        }
                        String tableName = rs.getString("TABLE_NAME");
                        // These two table names are skipped in whatever schema they appear.
                        if (!tableName.equals("trace_xe_action_map")
                                && !tableName.equals("trace_xe_event_map")) {
                            tableInfo.setTableName(tableName);
                            tables.add(tableInfo);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    closeResultSet(rs);
                }
                return null;
            }
        });
        return tables;
    }

    /**
     * Unlike the one-argument form, the schema is matched in Java rather than passed to getTables.
     * All tables and views matching filter are read, and only rows whose TABLE_SCHEM equals schema
     * exactly and case-sensitively are kept. Rows with a blank schema, or a null schema argument,
     * yield no entries, and each result carries only the table name.
     */
    @Override
    public List<BasicTableInfo> getAllTables(String filter, String schema)
            throws Exception {
        final List<BasicTableInfo> tables = new ArrayList<>();
        jdbcTemplate.execute(new ConnectionCallback<Object>() {

            @Override
            public Object doSomething(Connection conn) {
                ResultSet rs = null;
                try {
                    if (StringUtils.isBlank(filter)) {
                        rs = conn.getMetaData().getTables(null, null, null,
                                new String[]{"TABLE", "VIEW"});
                    } else {
                        rs = conn.getMetaData().getTables(null, null, filter,
                                new String[]{"TABLE", "VIEW"});
                    }
                    while (rs.next()) {
                        BasicTableInfo tableInfo = new BasicTableInfo();
                        String table_schema = rs.getString("TABLE_SCHEM");
                        String tableName = rs.getString("TABLE_NAME");
                        if (StringUtils.isNotBlank(table_schema)
                                && table_schema.equals(schema)) {
                            tableInfo.setTableName(tableName);
                            tables.add(tableInfo);

                        }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    closeResultSet(rs);
                }
                return null;
            }
        });
        return tables;
    }

    /**
     * Reads a table's columns in two metadata passes: primary key names go into a set first, then
     * getColumns marks each column primary when its name is in that set. A 'schema.table' name is
     * split for both calls; any other name is used as a table pattern with no schema. Any
     * exception stops the read, and the partially filled list is returned.
     */
    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) throws TException {
        final List<ColumnInfo> columnList = new ArrayList<>();
        // Null when the name has no dot after its first character, otherwise the dot-separated
        // parts. Only a two-part array is used as schema and name, so 'a.b.c' falls back to the
        // whole string as the table pattern.
        final String[] SchemaAndName = getSchemaAndName(tableName);

        jdbcTemplate.execute(new ConnectionCallback<Object>() {

            @Override
            public Object doSomething(Connection conn) {
                ResultSet rs = null;
                try {
                    Set<String> primaryKeys = new HashSet<String>();
                    // 获取主键
                    if (null != SchemaAndName && SchemaAndName.length == 2) {
                        rs = conn.getMetaData().getPrimaryKeys(null,
                                SchemaAndName[0], SchemaAndName[1]);
                    } else {
                        rs = conn.getMetaData().getPrimaryKeys(null, null, tableName);
                    }

                    while (rs.next()) {
                        primaryKeys.add(rs.getString("COLUMN_NAME"));
                    }
                    // The key result set must be closed before rs is reused for the column pass.
                    closeResultSet(rs);
                    // 获取所有字段
                    if (null != SchemaAndName && SchemaAndName.length == 2) {
                        rs = conn.getMetaData().getColumns(null, SchemaAndName[0],
                                SchemaAndName[1], null);
                    } else {
                        rs = conn.getMetaData().getColumns(null, null, tableName, null);
                    }
                    while (rs.next()) {
                        ColumnInfo column = new ColumnInfo();
                        column.setOrderNumber(rs.getInt("ORDINAL_POSITION"));
                        column.setName(rs.getString("COLUMN_NAME"));
                        String typeName = rs.getString("TYPE_NAME");
                        // strip blanks and brackets, e.g. "CHAR () FOR BIT DATA" -> "CHARFORBITDATA"
                        typeName = typeName.replaceAll("\\s+", "").replaceAll("\\(", "")
                                .replaceAll("\\)", "");
                        column.setTypeName(typeName);
                        // parse receives the stripped name, so 'VARCHAR ()' and 'VARCHAR' map to
                        // the same base type.
                        column.setDbBaseDatatype(DbBaseDatatype.parse(typeName));
                        column.setTableName(rs.getString("TABLE_NAME"));
                        // Decimal detection uses the raw TYPE_NAME lower-cased and needs exactly
                        // 'decimal'. Such columns take COLUMN_SIZE as precision and column 9,
                        // DECIMAL_DIGITS in the JDBC getColumns layout, as scale; all other types
                        // store COLUMN_SIZE as length.
                        if (rs.getString("TYPE_NAME").toLowerCase().equals("decimal")) {
                            column.setPrecision(rs.getInt("COLUMN_SIZE"));
                            column.setScale(rs.getInt(9));

                        } else {
                            column.setLength(rs.getInt("COLUMN_SIZE"));
                        }
                        // NULLABLE is an int code; read as a boolean, columnNoNulls (0) gives
                        // false and columnNullable (1) gives true.
                        column.setNullable(rs.getBoolean("NULLABLE"));
                        // 判断主键标志
                        if (primaryKeys.contains(column.getName())) {
                            column.setPrimary(true);
                        } else {
                            column.setPrimary(false);
                        }
                        columnList.add(column);
                    }
                    closeResultSet(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    closeResultSet(rs);
                }
                return null;
            }
        });
        return columnList;
    }

    /**
     * The database type must be set on the ObjectSQL before createSQL so the generated text
     * matches the connected dialect; the parameter map goes to jdbcTemplate unchanged.
     */
    @Override
    public List<Map<String, Object>> queryForList(ObjectSQL objSql,
                                                  Map<String, String> map) {
        objSql.setDatabase(this.connectionInfo.getDbType());
        String strSql = objSql.createSQL();
        return jdbcTemplate.queryForList(strSql, map);
    }

    /**
     * Same set-dialect-then-generate order as queryForList, returning a single row map.
     */
    @Override
    public Map<String, Object> queryForMap(ObjectSQL objSql,
                                           Map<String, String> map) {
        objSql.setDatabase(this.connectionInfo.getDbType());
        String strSql = objSql.createSQL();
        return jdbcTemplate.queryForMap(strSql, map);
    }

    /**
     * Same order as the other ObjectSQL queries; the statement takes no parameters.
     */
    @Override
    public Integer queryForInt(ObjectSQL objSql) {
        objSql.setDatabase(this.connectionInfo.getDbType());
        String strSql = objSql.createSQL();
        return jdbcTemplate.queryForInt(strSql);
    }

    /**
     * The table name is concatenated as given, so callers supply any schema prefix or quoting.
     */
    @Override
    public void deleteTable(String tableName) {
        jdbcTemplate.update("drop table " + tableName);
    }

    /**
     * Always returns false; this adapter drops no Mongo collections.
     */
    @Override
    public boolean deleteMongoTable(String tableName) {
        return false;
    }

    /**
     * Table and column names are inserted unquoted; the doubled space before the column name does
     * not change the statement.
     */
    @Override
    public void deleteTableColumn(String tableName, String columnName) {
        String sql = "ALTER TABLE " + tableName + " DROP COLUMN  " + columnName;
        jdbcTemplate.update(sql);
    }

    @Override
    public void addForeignKey(String tableName, TableForeignKey foreignKey) {
        // Only tableName and keyName are added explicitly; sourceColumn, referenceTable and
        // referenceColumn must come from the foreignKey bean through addBeanParam. For example,
        // table 'orders' with source column 'cust_id' gives the constraint name
        // 'fk_orders_cust_id'.
        String temp = "ALTER TABLE ${tableName} ADD CONSTRAINT ${keyName} FOREIGN KEY (${sourceColumn}) REFERENCES ${referenceTable}(${referenceColumn})";
        TemplateParser parser = new TemplateParser();
        parser.addBeanParam(foreignKey);
        parser.addParam("keyName", "fk_" + tableName + "_"
                + foreignKey.getSourceColumn());
        parser.addParam("tableName", tableName);
        String sql = parser.parseTemplate(temp);
        logger.debug("增加表外键:" + sql);
        jdbcTemplate.update(sql);
    }

    @Override
    public void addPrimaryKey(String tableName, TablePrimaryKey primaryKey) {
        // primaryKeyColumn comes from the primaryKey bean, while the constraint is named from
        // getSourceColumn; table 'orders' with column 'id' gives 'pk_orders_id'.
        String temp = "ALTER TABLE ${tableName} ADD CONSTRAINT ${primaryKeyName} PRIMARY KEY (${primaryKeyColumn})";
        TemplateParser parser = new TemplateParser();
        parser.addBeanParam(primaryKey);
        parser.addParam("tableName", tableName);
        parser.addParam("primaryKeyName",
                "pk_" + tableName + "_" + primaryKey.getSourceColumn());
        String sql = parser.parseTemplate(temp);
        logger.debug("增加表主键:" + sql);
        jdbcTemplate.update(sql);
    }

    @Override
    public void addIndex(String tableName, TableIndex index) {
        String temp = "CREATE ${unique} INDEX ${indexName} ON ${tableName} (${columnName})";
        TemplateParser parser = new TemplateParser();
        // The boolean from isUnique fills ${unique}; how it renders is up to TemplateParser.
        parser.addParam("unique", index.isUnique());
        // A null or empty index name falls back to 'index_' + table + '_' + column, so table
        // 'orders' with column 'cust_id' gives 'index_orders_cust_id'.
        if (index.getIndexName() != null
                && !StringUtils.isEmpty(index.getIndexName()))
            parser.addParam("indexName", index.getIndexName());
        else
            parser.addParam("indexName", "index_" + tableName + "_"
                    + index.getColumnName());
        parser.addParam("tableName", tableName);
        parser.addParam("columnName", index.getColumnName());
        String sql = parser.parseTemplate(temp);
        logger.info("增加表索引:" + sql);
        jdbcTemplate.update(sql);
    }

    @Override
    public void deleteForeignKey(String tableName, String keyName) {
        // Drops any named constraint; deletePrimaryKey builds the identical statement.
        String temp = "ALTER TABLE ${tableName} DROP CONSTRAINT ${keyName}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("tableName", tableName);
        parser.addParam("keyName", keyName);
        String sql = parser.parseTemplate(temp);
        jdbcTemplate.update(sql);
    }

    @Override
    public void deletePrimaryKey(String tableName, String keyName) {
        String temp = "ALTER TABLE ${tableName} DROP CONSTRAINT ${keyName}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("tableName", tableName);
        parser.addParam("keyName", keyName);
        String sql = parser.parseTemplate(temp);
        jdbcTemplate.update(sql);
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        // The statement takes the 'DROP INDEX name ON table' form, which names both the index and
        // its table.
        String temp = "DROP INDEX ${indexName} ON ${tableName}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("tableName", tableName);
        parser.addParam("indexName", indexName);
        String sql = parser.parseTemplate(temp);
        jdbcTemplate.update(sql);
    }

    /**
     * Same statement as the name-based overload, with the name taken from the TableIndex as is.
     */
    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        String temp = "DROP INDEX ${indexName} ON ${tableName}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("tableName", tableName);
        parser.addParam("indexName", index.getIndexName());
        String sql = parser.parseTemplate(temp);
        jdbcTemplate.update(sql);
    }

    /**
     * Groups getIndexInfo rows into one SquidIndexes per index name and places each column by its
     * ORDINAL_POSITION through setColumnName. Exceptions are printed and swallowed, so a failure
     * yields the indexes gathered so far; the method returns the same list the callback fills.
     */
    @Override
    public List<SquidIndexes> getTableIndexes(String tableName, String dataBaseName) {
        final List<SquidIndexes> squidIndexList = new ArrayList<SquidIndexes>();
        final String[] SchemaAndName = getSchemaAndName(tableName);

        jdbcTemplate.execute(new ConnectionCallback<Object>() {

            @Override
            public Object doSomething(Connection conn) {
                ResultSet rs = null;
                try {
                    Set<String> primaryKeys = new HashSet<String>();
                    // 获取主键
                    if (null != SchemaAndName && SchemaAndName.length == 2) {
                        rs = conn.getMetaData().getPrimaryKeys(null,
                                SchemaAndName[0], SchemaAndName[1]);
                    } else {
                        rs = conn.getMetaData().getPrimaryKeys(null, null, tableName);
                    }

                    while (rs.next()) {
                        primaryKeys.add(rs.getString("COLUMN_NAME"));
                    }
                    closeResultSet(rs);

                    // 获取索引
                    if (null != SchemaAndName && SchemaAndName.length == 2) {
                        // unique=false requests all indexes, not only unique ones;
                        // approximate=false requests exact values.
                        rs = conn.getMetaData().getIndexInfo(null, SchemaAndName[0],
                                SchemaAndName[1], false, false);
                    } else {
                        rs = conn.getMetaData().getIndexInfo(null, null, tableName,
                                false, false);
                    }

                    SquidIndexes squidIndexes = null;
                    int count = 0;
                    Integer ordinal_position = 0;
                    String columnName = null;
                    String indexName = null;
                    while (rs.next()) {
                        indexName = rs.getString("INDEX_NAME");
                        // Rows without an index name, such as the table statistics rows JDBC may
                        // return, are skipped and do not advance count.
                        if (StringUtils.isNull(indexName)) {
                            continue;
                        }
                        count++;
                        // Names are compared lower-cased. Grouping depends on all rows of one
                        // index arriving together, which the JDBC ordering by INDEX_NAME and then
                        // ORDINAL_POSITION provides.
                        indexName = indexName.toLowerCase();
                        // 索引的名称
                        if (1 == count) {
                            squidIndexes = new SquidIndexes();
                            squidIndexes.setIndex_name(indexName);
                        }
                        // 新索引重置
                        if (count > 1 &&
                                !squidIndexes.getIndex_name().equals(indexName)) {
                            // A name change closes the current group. For rows (IX_A,1,c1),
                            // (IX_A,2,c2), (PK_T,1,id), ix_a with columns 1 and 2 is added here
                            // when PK_T arrives, and pk_t is added after the loop.
                            squidIndexList.add(squidIndexes);
                            squidIndexes = new SquidIndexes();
                            squidIndexes.setIndex_name(indexName);
                        }
                        // ORDINAL_POSITION is the column's 1-based place within the index, which
                        // setColumnName maps to slots 1 to 10.
                        ordinal_position = rs.getInt("ORDINAL_POSITION");
                        // 一个索引可能包含多个字段(column_1 column_2...)字段暂定为10个.
                        columnName = rs.getString("COLUMN_NAME").toLowerCase();
                        setColumnName(ordinal_position, columnName, squidIndexes);
                    }
                    // squidIndexes is null only when no named index row was seen, and the list
                    // then stays empty.
                    if (StringUtils.isNotNull(squidIndexes)) {
                        squidIndexList.add(squidIndexes);
                    }

                    closeResultSet(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeResultSet(rs);
                }
                return squidIndexList;
            }
        });
        return squidIndexList;
    }

    /**
     * 获取表的索引信息,sql取自SqlServer的索引查询的格式
     *
     * @param tableName 表名
     */
    @Override
    public List<SquidIndexes> selectTableIndex(String tableName) {
        // Reads the SQL Server catalog views sys.indexes, sys.index_columns, sys.objects and
        // sys.columns, limited to user tables, for the table whose name equals tableName exactly
        // with no schema part. Single quotes in the name are doubled so it stays inside the string
        // literal; a null name is concatenated as the text 'null'.
        String indexSql = "SELECT                                                                                       TableId=O.[object_id],                                                                                 TableName=O.Name,                                                                                      IndexId=ISNULL(KC.[object_id],IDX.index_id),                                                           IndexName=IDX.Name,                                                                                    IndexType=ISNULL(KC.type_desc,'Index'),                                                                Index_Column_id=IDXC.index_column_id,                                                                  ColumnID=C.Column_id,                                                                                  ColumnName=C.Name,                                                                                     Sort=CASE INDEXKEY_PROPERTY(IDXC.[object_id],IDXC.index_id,IDXC.index_column_id,'IsDescending')        WHEN 1 THEN 'DESC' WHEN 0 THEN 'ASC' ELSE '' END,                                                      PrimaryKey=CASE WHEN IDX.is_primary_key=1 THEN N'√'ELSE N'' END,                                       [UQIQUE]=CASE WHEN IDX.is_unique=1 THEN N'√'ELSE N'' END,                                              Ignore_dup_key=CASE WHEN IDX.ignore_dup_key=1 THEN N'√'ELSE N'' END,                                   Disabled=CASE WHEN IDX.is_disabled=1 THEN N'√'ELSE N'' END,                                            Fill_factor=IDX.fill_factor,                                                                           Padded=CASE WHEN IDX.is_padded=1 THEN N'√'ELSE N'' END                                                 FROM sys.indexes IDX                                                                                   INNER JOIN sys.index_columns IDXC                                                                      ON IDX.[object_id]=IDXC.[object_id]                                                                    AND IDX.index_id=IDXC.index_id                                                                         LEFT JOIN sys.key_constraints KC                                                                       ON IDX.[object_id]=KC.[parent_object_id]                                                               AND IDX.index_id=KC.unique_index_id                                                                    INNER JOIN sys.objects O                                                                               ON O.[object_id]=IDX.[object_id]                                                                       INNER JOIN sys.columns C                                                                               ON O.[object_id]=C.[object_id]                                                                         AND O.type='U'                                                                                         AND O.is_ms_shipped=0                                                                                  AND IDXC.Column_id=C.Column_id  where O.name='"
                + (tableName == null ? null : tableName.replace("'", "''")) + "'                                       ";

        List<Map<String, Object>> indexList = jdbcTemplate.queryForList(indexSql, null);

        // No matching rows returns null rather than an empty list, unlike getTableIndexes.
        if (StringUtils.isNull(indexList) || indexList.isEmpty()) {
            return null;
        }

        List<SquidIndexes> squidIndexList = new ArrayList<SquidIndexes>();
        SquidIndexes squidIndexes = null;
        Map<String, Object> indexMap = null;
        Integer indexId = 0;
        Integer index_column_id = 0;

        for (int i = 0; i < indexList.size(); i++) {
            indexMap = indexList.get(i);
            // The map keys read here are upper-case forms of the query aliases IndexId, IndexName,
            // Index_Column_id and ColumnName.
            indexId = Integer.parseInt(indexMap.get("INDEXID").toString());
            //索引的名称
            if (i == 0) {
                squidIndexes = new SquidIndexes();
                squidIndexes.setIndex_name(indexMap.get("INDEXNAME").toString());
            }
            //新索引重置
            if (i > 0 && !indexId
                    .equals(Integer.parseInt(indexList.get(i - 1).get("INDEXID").toString()))) {
                // A group closes when IndexId differs from the previous row's, so rows of one
                // index must be adjacent. For example, ids 1, 1, 2 give two entries, the first
                // holding two columns.
                squidIndexList.add(squidIndexes);
                squidIndexes = new SquidIndexes();
                squidIndexes.setIndex_name(indexMap.get("INDEXNAME").toString());
            }
            //一个索引可能包含多个字段(column_1 column_2...)字段暂定为10个.
            index_column_id = Integer.parseInt(indexMap.get("INDEX_COLUMN_ID").toString());
            setColumnName(index_column_id, indexMap.get("COLUMNNAME").toString(), squidIndexes);
            // The last row closes the final group; the list has rows here because the empty case
            // returned earlier.
            if (i == indexList.size() - 1) {
                squidIndexList.add(squidIndexes);
            }
        }
        return squidIndexList;
    }

    /**
     * Stores columnName in the slot matching its 1-based position within the index and returns the
     * same object. Positions outside 1 to 10 are ignored, so an eleventh column is dropped.
     */
    public SquidIndexes setColumnName(Integer index_column_id, String columnName,
                                      SquidIndexes squidIndexes) {
        switch (index_column_id) {
            case 1:
                squidIndexes.setColumn_name_1(columnName);
                break;
            case 2:
                squidIndexes.setColumn_name_2(columnName);
                break;
            case 3:
                squidIndexes.setColumn_name_3(columnName);
                break;
            case 4:
                squidIndexes.setColumn_name_4(columnName);
                break;
            case 5:
                squidIndexes.setColumn_name_5(columnName);
                break;
            case 6:
                squidIndexes.setColumn_name_6(columnName);
                break;
            case 7:
                squidIndexes.setColumn_name_7(columnName);
                break;
            case 8:
                squidIndexes.setColumn_name_8(columnName);
                break;
            case 9:
                squidIndexes.setColumn_name_9(columnName);
                break;
            case 10:
                squidIndexes.setColumn_name_10(columnName);
                break;
            default:
                break;
        }
        return squidIndexes;
    }

    @Override
    public String createTable(String persist_sql, ReturnValue out) {
        this.beginTransaction();
        String tableName = "";
        String sql = persist_sql;
        // ' create table '.length() - 1 is 13, the length of 'create table ', so for 'create table
        // foo(id int)' the name is substring(13, 16) = 'foo'. The statement must start with
        // exactly that prefix and contain '('. A missing '(' makes substring throw before the try
        // block, after auto-commit has been turned off.
        int firstIndex = (" create table ").length() - 1;
        int endIndex = sql.indexOf("(");
        tableName = sql.substring(firstIndex, endIndex).intern();

        try {
            if (tableName != null) {
                // Removes one comma only at the very end of the text, then the statement is
                // executed and committed, and the parsed name is returned.
                sql = sql.replaceFirst(",$", "");
                sql = sql + "\n\t";
                logger.debug("建表:" + sql);
                System.out.println(sql);
                jdbcTemplate.execute(sql);

                this.commit();
            } else
                out.setMessageCode(MessageCode.NODATA);
        } catch (Exception e) {
            e.printStackTrace();
            this.rollback();
            out.setMessageCode(MessageCode.SQL_ERROR);
            throw new RuntimeException(e);
        }
        return tableName;
    }

    @Override
    public void createTable(BasicTableInfo table) {
        createTable(table, new ReturnValue());
    }

    /**
     * Creates the table, then each foreign key, then each index, and commits once; the table must
     * exist before its constraints and indexes can refer to it. getForeignKeyList and
     * getTableIndexList are iterated directly, so both must be non-null. Any failure rolls back,
     * sets SQL_ERROR and rethrows. The plain 'throw e' compiles without a throws clause because
     * the try body throws only unchecked exceptions.
     */
    @Override
    public void createTable(BasicTableInfo table, ReturnValue out) {
        this.beginTransaction();
        String tableName = table.getTableName();
        try {
            String sql = getSQLForTable(table, out);
            sql = sql.replaceFirst(",$", "");
            sql = sql + "\n\t";
            logger.debug("建表:" + sql);
            System.out.println(sql);
            jdbcTemplate.update(sql);
            for (TableForeignKey foreignKey : table.getForeignKeyList()) {
                addForeignKey(tableName, foreignKey);
            }
            for (TableIndex key : table.getTableIndexList()) {
                addIndex(table.getTableName(), key);
            }
            this.commit();
        } catch (Exception e) {
            e.printStackTrace();
            this.rollback();
            out.setMessageCode(MessageCode.SQL_ERROR);
            throw e;
        }
    }

    @Override
    public String getSQLForTable(BasicTableInfo table, ReturnValue out) {
        // primary key columns
        List<String> list = new ArrayList<String>();
        // unique key columns
        List<String> uList = new ArrayList<String>();
        // create table
        String tableName = table.getTableName();
        // The table name goes into the statement unquoted, while column names are quoted per
        // dialect.
        String sql = "create table " + tableName;
        // This method is not a pure builder: for SQL Server, a missing schema named by the part
        // before the first dot is created at once, and quote characters are doubled in the lookup
        // query.
        if (table.getDbType().value() == DataBaseType.SQLSERVER.value()
                && tableName.contains(".")) {
            String schema = tableName.split("\\.")[0];
            int count = queryForList("select * from SYS.SCHEMAS where name='"
                    + schema.replace("'", "''") + "'").size();
            if (count == 0) {
                executeUpdate("CREATE SCHEMA " + schema + " AUTHORIZATION dbo;");
            }
        }
        // MySQL and Oracle names containing a dot only set an error code on out; the SQL is still
        // built and returned.
        if (table.getDbType().value() == DataBaseType.MYSQL.value()
                && tableName.contains(".")) {
            out.setMessageCode(MessageCode.ERR_MYSQL_TABLENAME);
        }
        if (table.getDbType().value() == DataBaseType.ORACLE.value()
                && tableName.contains(".")) {
            out.setMessageCode(MessageCode.ERR_ORACLE_TABLENAME);
        }
        sql += "(";
        // columns
        for (ColumnInfo col : table.getColumnList()) {
            // Each column line ends with a comma, which is trimmed at the end if no constraint
            // follows. Primary takes precedence: a column flagged both primary and unique goes
            // only into the key list, and an 'extraction_date' column never joins the unique
            // constraint.
            sql += "\n\t" + buildColumnSql(table.getDbType().value(), col) + ",";
            if (col.isPrimary()) {
                list.add(col.getName());
            } else if (col.isUniqueness() && !"extraction_date".equals(col.getName())) {
                uList.add(col.getName());
            }
        }
        if (list.size() > 0) {
            // add primary key
            String keyName = "pk_" + tableName.replace(".", "_") + "_temp";
            String tempName = "";
            for (String key : list) {
                // On SQL Server this builds ',[id],[line]' and then drops the leading comma,
                // giving '[id],[line]' for a composite key.
                tempName += ","
                        + (initColumnNameByDbType(table.getDbType().value(), key))
                        + "";
            }
            if (tempName != "") {
                tempName = tempName.substring(1);
            }

            sql += "\n\tCONSTRAINT " + keyName + " PRIMARY KEY (" + tempName
                    + "),";
        }

        if (uList.size() > 0) {
            // add unique key
            String keyName = "uq_" + tableName.replace(".", "_") + "_temp";
            String tempName = "";
            for (String key : uList) {
                tempName += ","
                        + (initColumnNameByDbType(table.getDbType().value(), key))
                        + "";
            }
            if (tempName != "") {
                tempName = tempName.substring(1);
            }
            sql += "\n\tCONSTRAINT " + keyName + " UNIQUE (" + tempName + "),";
        }
        // Removes the trailing comma of the last column or constraint line before the closing
        // parenthesis is appended.
        sql = sql.replaceFirst(",$", "");
        sql = sql + "\n\t)";
        return sql;
    }

    /**
     * Dialect-free column definition used by addTableColumn and modifyTableColumn. The name is
     * unquoted, the type is the SystemDatatype enum name, and only NVARCHAR carries a length, as
     * in 'NVARCHAR(50)'. Identity columns are always NOT NULL, whatever isNullable says.
     */
    protected String buildColumnSql(ColumnInfo col) {
        String column_template = "${colName} ${colType} ${nullable} ${auto_increment}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("colName", col.getName());

        String typeStr = col.getSystemDatatype().name();
        switch (col.getSystemDatatype()) {
            case NVARCHAR:
                parser.addParam("colType", typeStr + "(" + col.getLength()
                        + ")");
                break;
            default:
                parser.addParam("colType", typeStr);
                break;
        }

        if (col.isNullable() && !col.isIdentity()) {
            parser.addParam("nullable", "NULL");
        } else {
            parser.addParam("nullable", "NOT NULL");
        }

        if (col.isIdentity()) {
        }

        String sql = parser.parseTemplate(column_template);
        return sql;
    }

    /**
     * Dialect-aware definition used by getSQLForTable. The trimmed name is quoted by
     * initColumnNameByDbType, the type string comes from DataTypeConvertor for that dbType, and
     * nullable columns get 'DEFAULT NULL' where the other overload writes 'NULL'.
     */
    protected String buildColumnSql(int dbType, ColumnInfo col) {

        String column_template = "${colName} ${colType} ${nullable} ${auto_increment}";

        /**
         * 根据类型进行处理
         */
        TemplateParser parser = new TemplateParser();
        parser.addParam("colName", initColumnNameByDbType(dbType, col
                .getName().trim()));
        String typeStr = DataTypeConvertor.getOutTypeByColumn(dbType, col);
        parser.addParam("colType", typeStr);

        if (col.isNullable() && !col.isIdentity()) {
            parser.addParam("nullable", "DEFAULT NULL");
        } else {
            parser.addParam("nullable", "NOT NULL");
        }

        if (col.isIdentity()) {
        }

        String sql = parser.parseTemplate(column_template);
        return sql;
    }

    /**
     * The column definition comes from the dialect-free buildColumnSql, so the new column name is
     * not quoted.
     */
    @Override
    public void addTableColumn(String tableName, ColumnInfo col) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN "
                + buildColumnSql(col);
        logger.debug("添加表列:" + sql);
        jdbcTemplate.update(sql);
    }

    /**
     * CHANGE COLUMN takes the old name followed by a full new definition, MySQL's syntax for
     * renaming and redefining a column in one statement.
     */
    @Override
    public void modifyTableColumn(String tableName, String oldCol,
                                  ColumnInfo newCol) {
        String sql = "ALTER TABLE " + tableName + " CHANGE COLUMN " + oldCol
                + " " + buildColumnSql(newCol);
        logger.debug("修改表列：" + sql);
        jdbcTemplate.update(sql);
    }

    /**
     * Returns the count that jdbcTemplate.update reports; the varargs overload passes its
     * parameters to the template along with the statement.
     */
    @Override
    public int executeUpdate(String sql) {
        logger.debug("执行语句：" + sql);
        return jdbcTemplate.update(sql);
    }

    @Override
    public int executeUpdate(String sql, Object... sqlArgs) {
        logger.debug("执行语句：" + sql);
        return jdbcTemplate.update(sql, sqlArgs);
    }

    /**
     * Raw-SQL form with no ObjectSQL step; identical in effect to queryForMap(String, Map).
     */
    @Override
    public Map<String, Object> queryForMap2(String sql, Map<String, String> map) {
        return jdbcTemplate.queryForMap(sql, map);
    }

    /**
     * Acts on the connection field rather than calling getConnection, so a connection must already
     * be open. Errors are printed and not propagated, and commit and rollback behave the same way.
     */
    @Override
    public void beginTransaction() {
        try {
            connection.setAutoCommit(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new connection when none exists or the cached one is closed, wraps it in
     * ProxyConnection and caches it. Repeated calls return the same object until it is closed.
     */
    @Override
    public Connection getConnection() throws Exception {
        if (connection == null || connection.isClosed()) {
            connection = AdapterDataSourceManager.createConnection(connectionInfo);
            connection = new ProxyConnection(connection, true);
        }
        return connection;
    }

    /**
     * Closes the real connection. The field still holds it, so the next getConnection sees it
     * closed and opens a fresh one.
     */
    @Override
    public void close() {
        closeConnection(connection);
    }

    /**
     * The table name is concatenated unquoted, and the count is unboxed from the result of
     * queryForInt.
     */
    @Override
    public Integer getRecordCount(String tableName) {
        String sql = "select count(*) from " + tableName;
        int count = this.jdbcTemplate.queryForInt(sql);
        return count;
    }

    /**
     * 'dbo.orders' gives {'dbo', 'orders'}, while 'orders' and '.orders' give null because the dot
     * must follow at least one character.
     */
    protected String[] getSchemaAndName(String tableName) {
        String[] SchemaAndName = null;
        if (tableName.indexOf(".") > 0) {
            SchemaAndName = tableName.split("\\.");
        }
        return SchemaAndName;
    }

    /**
     * Wraps a column name in the dialect's identifier quotes: '[id]' for SQL Server, '`id`' for
     * MySQL, and double quotes for Oracle, Phoenix and DB2. Other types get the bare name, and
     * quote characters inside the name are left unchanged.
     */
    public static String initColumnNameByDbType(int dbType, String columnName) {
        String temp = "";
        DataBaseType dataBaseType = DataBaseType.parse(dbType);
        switch (dataBaseType) {
            case SQLSERVER:
                temp = "[" + columnName + "]";
                break;
            case MYSQL:
                temp = "`" + columnName + "`";
                break;
            case ORACLE:
            case HBASE_PHOENIX:
            case DB2:
                temp = "\"" + columnName + "\"";
                break;
            default:
                temp = columnName;
                break;
        }
        return temp;
    }

    /**
     * Passes a null parameter map, so the SQL runs exactly as given.
     */
    @Override
    public List<Map<String, Object>> queryForList(String sql) {
        return jdbcTemplate.queryForList(sql, null);
    }

    @Override
    public Map<String, Object> queryForMap(String sql, Map<String, String> map) {
        return jdbcTemplate.queryForMap(sql, map);
    }

}
