/*
 * Gives a repository database an IDBAdapter face over one JDBC connection that is opened on first
 * use with auto-commit off. All inserts, updates and deletes of one adapter therefore share a
 * transaction until commitAdapter, closeAdapter or rollback. SQL is assembled as text from
 * DataEntity and WhereCondition values, which are written into the statement as they are, and then
 * run through run or select. Failures are logged, flagged as SQL_ERROR on the caller's
 * ReturnValue, and reported through a false, -1 or null result instead of an exception.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * IDBAdapter over JDBC for a repository database given by a DbSquid (HSQLDB or MySQL URL, as in
 * HyperSQLManager). Holds one connection with auto-commit off until commitAdapter/closeAdapter.
 */
public class HsqlDbAdapter implements IDBAdapter {
    protected static final Logger logger = Logger.getLogger(HsqlDbAdapter.class);

    protected final DbSquid dataSource;
    private Connection conn;

    public HsqlDbAdapter(DbSquid dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Runs a schema file (statements ending with ';' at line end, "--" comment lines) on the
     * connection and commits.
     */
    public static void runSchema(Connection connection, String path) throws SQLException, IOException {
        HyperSQLManager.runSqlFile(connection, path);
    }

    protected String url() {
        return HyperSQLManager.buildUrl(dataSource);
    }

    protected Connection connection() throws SQLException {
        // The connection is created on first use and again after it has been closed, so any call
        // after resetAdapter opens a fresh one.
        if (conn == null || conn.isClosed()) {
            // A blank user name falls back to SA, and a null password to the empty string.
            String user = dataSource.getUser_name() == null || dataSource.getUser_name().isEmpty() ? "SA" : dataSource.getUser_name();
            conn = DriverManager.getConnection(url(), user, dataSource.getPassword() == null ? "" : dataSource.getPassword());
            conn.setAutoCommit(false);
        }
        return conn;
    }

    @Override
    public void resetAdapter() {
        // Pending work is committed before the connection is dropped, since closeAdapter commits.
        closeAdapter();
    }

    @Override
    public boolean createRepository(ReturnValue out) {
        try {
            // The schema runs on this adapter's connection, and the script runner commits it
            // before returning.
            runSchema(connection(), CommonConsts.Repository_SQL_PATH);
            return true;
        } catch (SQLException | IOException e) {
            logger.error("[createRepository] " + url(), e);
            fail(out);
            return false;
        }
    }

    @Override
    public void commitAdapter() {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.commit();
            }
        } catch (SQLException e) {
            logger.error("[commit] " + url(), e);
            // Unlike the other methods here, a commit failure escapes as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rollback() throws SQLException {
        if (conn != null && !conn.isClosed()) {
            conn.rollback();
        }
    }

    @Override
    public void closeAdapter() {
        if (conn != null) {
            try {
                if (!conn.isClosed()) {
                    // Closing commits first, so work that was not rolled back is kept. An error
                    // here is only logged, and the connection is forgotten anyway.
                    conn.commit();
                    conn.close();
                }
            } catch (SQLException e) {
                logger.error("[close] " + url(), e);
            }
            conn = null;
        }
    }

    @Override
    public boolean createBatch(String tableName, List<List<DataEntity>> rows, ReturnValue out) {
        // Rows go in one at a time. The first failure stops the batch, with the earlier rows still
        // pending in the open transaction.
        for (List<DataEntity> row : rows) {
            if (!insert(tableName, row, out)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean insert(String tableName, List<DataEntity> row, ReturnValue out) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (DataEntity e : row) {
            names.append(names.length() > 0 ? "," : "").append(e.getAttributeName());
            // Values are written into the statement as they are, so each DataEntity value must
            // already be an SQL literal: NAME='x' and ID=3 give INSERT INTO T (NAME,ID) VALUES
            // ('x',3).
            values.append(values.length() > 0 ? "," : "").append(e.getValue());
        }
        return run("INSERT INTO " + tableName + " (" + names + ") VALUES (" + values + ")", new ArrayList<Object>(), out) >= 0;
    }

    @Override
    public boolean update(String tableName, List<DataEntity> row, List<WhereCondition> where, ReturnValue out) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
        for (int i = 0; i < row.size(); i++) {
            sql.append(i > 0 ? "," : "").append(row.get(i).getAttributeName()).append('=').append(row.get(i).getValue());
        }
        List<Object> params = new ArrayList<Object>();
        // A null or empty condition list adds no WHERE clause, so every row of the table is
        // updated.
        sql.append(where(where, params));
        return run(sql.toString(), params, out) >= 0;
    }

    @Override
    public boolean updatBatch(String tableName, List<List<DataEntity>> rows, List<List<WhereCondition>> wheres, ReturnValue out) {
        for (int i = 0; i < rows.size(); i++) {
            // Rows and conditions are paired by index. A row past the end of wheres, or any row
            // when wheres is null, gets no condition.
            if (!update(tableName, rows.get(i), wheres == null || i >= wheres.size() ? null : wheres.get(i), out)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean delete(String tableName, List<WhereCondition> where, ReturnValue out) {
        List<Object> params = new ArrayList<Object>();
        // As with update, no conditions means every row of the table is deleted.
        return run("DELETE FROM " + tableName + where(where, params), params, out) >= 0;
    }

    @Override
    public List<Map<String, Object>> query(String sql, ReturnValue out) {
        return select(sql, new ArrayList<Object>(), out);
    }

    @Override
    public List<Map<String, Object>> query(List<String> columns, String tableName, List<WhereCondition> where, ReturnValue out) {
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns == null || columns.isEmpty()) {
            sql.append('*');
        } else {
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i > 0 ? "," : "").append(columns.get(i));
            }
        }
        sql.append(" FROM ").append(tableName).append(where(where, params));
        return select(sql.toString(), params, out);
    }

    @Override
    public Map<String, Object> queryRecord(List<String> columns, String tableName, List<WhereCondition> where, ReturnValue out) {
        List<Map<String, Object>> list = query(columns, tableName, where, out);
        // Both a failed query and an empty result give null here; out's message code is what tells
        // them apart.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** " WHERE a = 'x' AND ..." of the conditions; values are written as the SQL literals the callers pass (params is left as it is). */
    protected String where(List<WhereCondition> where, List<Object> params) {
        if (where == null || where.isEmpty()) {
            return "";
        }
        // E.g. A EQ 'x', B GT 5 and C NE null give " WHERE A='x' AND B>5 AND C IS NOT NULL", with
        // no spaces around the operators.
        StringBuilder sb = new StringBuilder();
        for (WhereCondition w : where) {
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(w.getAttributeName());
            // A missing match type counts as equality, and types outside the switch also fall back
            // to '='.
            String op = w.getMatchType() == null ? "EQ" : w.getMatchType().toString();
            if (w.getValue() == null) {
                // A null value becomes an IS NULL test, or IS NOT NULL for NE/NEQ, because "=
                // NULL" never matches in SQL.
                sb.append("NE".equals(op) || "NEQ".equals(op) ? " IS NOT NULL" : " IS NULL");
                continue;
            }
            switch (op) {
                case "NE": case "NEQ": sb.append("<>"); break;
                case "GT": sb.append(">"); break;
                case "GE": case "GTE": sb.append(">="); break;
                case "LT": sb.append("<"); break;
                case "LE": case "LTE": sb.append("<="); break;
                case "LIKE": sb.append(" LIKE "); break;
                default: sb.append("=");
            }
            // the callers put the value in as an SQL literal (strings already quoted), as with DataEntity
            sb.append(w.getValue());
        }
        return sb.toString();
    }

    private int run(String sql, List<Object> params, ReturnValue out) {
        try {
            PreparedStatement ps = connection().prepareStatement(sql);
            try {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }
                // Returns the affected-row count. Callers treat any value of 0 or more as success,
                // including an update that matched no rows.
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            logger.error("[execute] " + sql, e);
            fail(out);
            // -1 marks failure. The statement ran inside the open transaction, and earlier work in
            // it is not rolled back here.
            return -1;
        }
    }

    private List<Map<String, Object>> select(String sql, List<Object> params, ReturnValue out) {
        try {
            PreparedStatement ps = connection().prepareStatement(sql);
            try {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }
                ResultSet rs = ps.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        // Keys are upper-cased column labels in column order; values are the JDBC
                        // objects the driver returns.
                        row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    list.add(row);
                }
                rs.close();
                return list;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            logger.error("[query] " + sql, e);
            fail(out);
            // null, rather than an empty list, marks a failed query.
            return null;
        }
    }

    private static void fail(ReturnValue out) {
        // A null ReturnValue receives no error code, but the failure is still logged.
        if (out != null) {
            out.setMessageCode(MessageCode.SQL_ERROR);
        }
    }
}
