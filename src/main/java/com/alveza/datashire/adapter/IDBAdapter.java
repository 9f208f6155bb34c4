/*
 * Declares table-level writes and reads over a repository database, each taking a ReturnValue
 * alongside its result. Writes from createBatch through delete are meant to be ended by
 * commitAdapter or rollback, and closeAdapter or resetAdapter let go of the connection.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Table-name based access to a repository database: rows as DataEntity lists (pre-quoted
 * literals), filters as WhereCondition lists. Work stays in one transaction until commitAdapter.
 */
public interface IDBAdapter {

    /** Drops the current connection; the next call opens a new one. */
    void resetAdapter();

    /** Creates the repository schema (config/ds-hsql-repository.sql). */
    boolean createRepository(ReturnValue out);

    /**
     * Ends the transaction that the write methods below share.
     */
    void commitAdapter();

    /**
     * Unlike the other members, this one reports failure by throwing SQLException rather than
     * through a ReturnValue.
     */
    void rollback() throws SQLException;

    void closeAdapter();

    boolean createBatch(String tableName, List<List<DataEntity>> rows, ReturnValue out);

    boolean insert(String tableName, List<DataEntity> row, ReturnValue out);

    boolean update(String tableName, List<DataEntity> row, List<WhereCondition> where, ReturnValue out);

    /**
     * Takes rows and where lists as two lists, each element shaped like the row and where of
     * update.
     */
    boolean updatBatch(String tableName, List<List<DataEntity>> rows, List<List<WhereCondition>> wheres, ReturnValue out);

    boolean delete(String tableName, List<WhereCondition> where, ReturnValue out);

    /**
     * Takes a complete SQL string, while the overload below builds its statement from column
     * names, a table name and conditions.
     */
    List<Map<String, Object>> query(String sql, ReturnValue out);

    List<Map<String, Object>> query(List<String> columns, String tableName, List<WhereCondition> where, ReturnValue out);

    /**
     * Same inputs as the list form of query, but returns a single map rather than a list.
     */
    Map<String, Object> queryRecord(List<String> columns, String tableName, List<WhereCondition> where, ReturnValue out);
}
