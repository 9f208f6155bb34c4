/*
 * Declares the operations every source-database adapter offers over one outside database: listing
 * tables, reading columns and indexes, running queries and updates, DDL on tables, keys and
 * indexes, and transaction control. Implementations reach their database through a connection from
 * IConnectionProvider or, where there is none, through their own driver.
 */
package com.alveza.datashire.adapter.db;

import cn.com.jsoft.jframe.utils.jdbc.IConnectionProvider;

import com.alveza.datashire.entity.SquidIndexes;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.entity.operation.TableForeignKey;
import com.alveza.datashire.entity.operation.TableIndex;
import com.alveza.datashire.entity.operation.TablePrimaryKey;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.objectsql.ObjectSQL;

import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * A source-database adapter: metadata, queries and DDL on one outside database.
 */
public interface INewDBAdapter extends IConnectionProvider {

    /**
     * In the adapters shown, the filter is a LIKE pattern on table names and a blank filter lists
     * every table.
     */
    List<BasicTableInfo> getAllTables(String filter);

    List<BasicTableInfo> getAllTables(String filter, String schema) throws Exception;

    /**
     * DatabaseName may be blank, and a schema-qualified tableName takes precedence in the adapters
     * that split it.
     */
    List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) throws TException;

    List<Map<String, Object>> queryForList(ObjectSQL objSql, Map<String, String> map);

    Map<String, Object> queryForMap(ObjectSQL objSql, Map<String, String> map);

    Integer queryForInt(ObjectSQL objSql);

    List<Map<String, Object>> queryForList(String sql);

    Map<String, Object> queryForMap(String sql, Map<String, String> map);

    Map<String, Object> queryForMap2(String sql, Map<String, String> map);

    int executeUpdate(String sql);

    int executeUpdate(String sql, Object... sqlArgs);

    void deleteTable(String tableName);

    /**
     * The MongoDB adapter always returns true after dropping the collection.
     */
    boolean deleteMongoTable(String tableName);

    void deleteTableColumn(String tableName, String columnName);

    void addForeignKey(String tableName, TableForeignKey foreignKey);

    void addPrimaryKey(String tableName, TablePrimaryKey primaryKey);

    void addIndex(String tableName, TableIndex index);

    void deleteForeignKey(String tableName, String keyName);

    void deletePrimaryKey(String tableName, String keyName);

    void deleteIndex(String tableName, String indexName);

    void deleteIndex(String tableName, TableIndex index);

    List<SquidIndexes> getTableIndexes(String tableName, String dataBaseName);

    List<SquidIndexes> selectTableIndex(String tableName);

    String createTable(String persist_sql, ReturnValue out);

    void createTable(BasicTableInfo table);

    void createTable(BasicTableInfo table, ReturnValue out);

    String getSQLForTable(BasicTableInfo table, ReturnValue out);

    void addTableColumn(String tableName, ColumnInfo col);

    void modifyTableColumn(String tableName, String oldCol, ColumnInfo newCol);

    /**
     * Transaction calls bracket work on the same adapter: beginTransaction, then updates, then
     * commit or rollback, and close last. The MongoDB adapter makes the three transaction calls
     * no-ops.
     */
    void beginTransaction();

    void commit();

    void rollback();

    void close();

    Integer getRecordCount(String tableName);
}
