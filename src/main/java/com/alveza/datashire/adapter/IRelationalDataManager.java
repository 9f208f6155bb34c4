/*
 * Declares data access to the system database in two styles: entity classes drive insert2,
 * update2, delete and the criteria queries, while SQL strings with parameter lists drive execute
 * and the query2List and query2Object families. A session starts at openSession, shares one
 * connection reachable through getConnection, and ends at closeSession, where a prior rollback
 * discards its work. Query forms return rows either as maps or as instances of a given class.
 */
package com.alveza.datashire.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Session API over the system database: annotation-mapped entities and plain SQL.
 * closeSession commits unless rollback was called. The boolean "inSession" of the query forms
 * picks the open session (true) or a private connection (false).
 */
public interface IRelationalDataManager {

    /**
     * Must come before any call that passes inSession as true, since those run on the connection
     * this opens.
     */
    void openSession();

    void closeSession();

    void rollback() throws SQLException;

    /** The open session connection, or null. */
    Connection getConnection();

    /** Inserts the entity into every table of its @MultitableMapping and returns the new id. */
    int insert2(Object entity) throws SQLException;

    /** Updates every table of the entity by its key. */
    boolean update2(Object entity) throws SQLException;

    /** DELETE FROM the entity's tables WHERE key1=value1 AND ...; returns the rows removed. */
    int delete(Map<String, ?> where, Class<?> entityClass) throws SQLException;

    /**
     * Runs a SQL string as given; the overload below adds a parameter list.
     */
    int execute(String sql) throws SQLException;

    int execute(String sql, List<?> params) throws SQLException;

    /** Rows as maps keyed by the upper-case column labels. */
    List<Map<String, Object>> query2List(boolean inSession, String sql, List<?> params) throws SQLException;

    /**
     * Omits the inSession flag that the overload above takes.
     */
    List<Map<String, Object>> query2List(String sql, List<?> params) throws SQLException;

    /** Like query2List, keys ignore case. */
    List<Map<String, Object>> query2List4(boolean inSession, String sql, List<?> params) throws SQLException;

    /**
     * Returns one row as a map instead of a list of rows.
     */
    Map<String, Object> query2Object(boolean inSession, String sql, List<?> params) throws SQLException;

    /**
     * Omits the inSession flag.
     */
    Map<String, Object> query2Object(String sql, List<?> params) throws SQLException;

    /** Like query2Object, keys ignore case. */
    Map<String, Object> query2Object4(boolean inSession, String sql, List<?> params) throws SQLException;

    <T> List<T> query2List(boolean inSession, String sql, List<?> params, Class<T> c);

    <T> List<T> query2List(String sql, List<?> params, Class<T> c);

    <T> T query2Object(boolean inSession, String sql, List<?> params, Class<T> c) throws SQLException;

    /** Criteria query on the entity's tables: key=value pairs joined by AND; null means all rows. */
    <T> List<T> query2List(boolean inSession, Map<String, ?> where, Class<T> c);

    <T> List<T> query2List(Map<String, ?> where, Class<T> c);

    <T> List<T> query2List2(boolean inSession, Map<String, ?> where, Class<T> c);

    <T> T query2Object(boolean inSession, Map<String, ?> where, Class<T> c);

    <T> T query2Object(Map<String, ?> where, Class<T> c);

    <T> T query2Object2(boolean inSession, Map<String, ?> where, Class<T> c);
}
