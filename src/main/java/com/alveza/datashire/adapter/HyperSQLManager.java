/*
 * Maps entity objects to one or more system-database tables, and runs plain SQL, criteria queries,
 * inserts, updates and deletes over JDBC. An entity's tables come from its annotation, a fixed
 * table of names, or a snake-case guess checked against database metadata. The first table is the
 * base that generates or holds the key, later ones are joined on that key, and each field is
 * written to the last table that has its column. Every write, and every query with inSession true,
 * joins the session connection that openSession opens and closeSession commits. Otherwise each
 * call opens and closes its own auto-commit connection.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.enumeration.DataBaseType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * IRelationalDataManager over JDBC for the system database (HSQLDB or MySQL, by DbSquid.db_type).
 * Entities map through @MultitableMapping (tables, key) and @ColumnMpping (columns); a field
 * without @ColumnMpping maps when a column of its name exists in one of the tables.
 */
public class HyperSQLManager implements IRelationalDataManager {
    private static final Logger logger = Logger.getLogger(HyperSQLManager.class);

    /** Column names (upper case) of each table, per URL. */
    private static final Map<String, Set<String>> TABLE_COLUMNS = new ConcurrentHashMap<String, Set<String>>();

    /** Tables of classes that carry no @MultitableMapping. */
    private static final Map<String, String[]> DEFAULT_TABLES = new HashMap<String, String[]>();

    static {
        DEFAULT_TABLES.put("DbSquid", new String[]{"DS_SQUID", "DS_SQL_CONNECTION"});
        DEFAULT_TABLES.put("SquidJoin", new String[]{"DS_JOIN"});
        DEFAULT_TABLES.put("DSVariable", new String[]{"DS_VARIABLE"});
        DEFAULT_TABLES.put("TransformationInputs", new String[]{"DS_TRAN_INPUTS"});
        DEFAULT_TABLES.put("TransformationInput", new String[]{"DS_TRAN_INPUTS"});
        DEFAULT_TABLES.put("DBSourceTable", new String[]{"DS_SOURCE_TABLE"});
        DEFAULT_TABLES.put("ReportFolderMapping", new String[]{"DS_SYS_REPORT_FOLDER_MAPPING"});
    }

    private final DbSquid dataSource;
    private final String url;
    private Connection conn;
    /**
     * Set by rollback and cleared by openSession and closeSession. While it is set, closeSession
     * closes without committing.
     */
    private boolean rolledBack;

    public HyperSQLManager(DbSquid dataSource) {
        this.dataSource = dataSource;
        this.url = buildUrl(dataSource);
    }

    /** JDBC URL of a system database: HSQLDB "jdbc:hsqldb:" + host + db_name, MySQL "jdbc:mariadb://" + host (the MariaDB driver of the build). */
    public static String buildUrl(DbSquid ds) {
        String host = ds.getHost() == null ? "" : ds.getHost();
        // A host that already holds a full JDBC URL is used as it is, whatever db_type says.
        if (host.startsWith("jdbc:")) {
            return host;
        }
        // For MySQL db_name is not appended; the host alone forms the rest of the URL.
        if (ds.getDb_type() == DataBaseType.MYSQL.value()) {
            return "jdbc:mariadb://" + host;
        }
        // E.g. host "file:/data/" and db_name "sys" give "jdbc:hsqldb:file:/data/sys"; the two
        // parts are joined with no separator.
        return "jdbc:hsqldb:" + host + (ds.getDb_name() == null ? "" : ds.getDb_name());
    }

    /** Opens a new connection to the database of the given settings (auto-commit on). */
    public static Connection connect(DbSquid ds) throws SQLException {
        String url = buildUrl(ds);
        // Same defaults as the session uses: SA for a blank user, and an empty password for null.
        String user = ds.getUser_name() == null || ds.getUser_name().isEmpty() ? "SA" : ds.getUser_name();
        String password = ds.getPassword() == null ? "" : ds.getPassword();
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * Runs a schema file statement by statement on the connection. Statements end with ';' at the
     * end of a line; lines starting with "--" are comments. Commits when done.
     */
    public static void runSqlFile(Connection connection, String path) throws SQLException, IOException {
        runSqlScript(connection, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    /** Runs script text as runSqlFile does. */
    public static void runSqlScript(Connection connection, String script) throws SQLException {
        StringBuilder sb = new StringBuilder();
        Statement st = connection.createStatement();
        try {
            for (String line : script.split("\r?\n")) {
                String t = line.trim();
                // Blank and comment lines are skipped only between statements; once a statement
                // has started, they are kept in its text.
                if (sb.length() == 0 && (t.isEmpty() || t.startsWith("--"))) {
                    continue;
                }
                sb.append(line).append('\n');
                // A statement ends when a trimmed line ends with ';'. The lines "CREATE TABLE A ("
                // and "ID INT);" run as "CREATE TABLE A (\nID INT)", with the semicolon cut off. A
                // ';' in the middle of a line does not end a statement.
                if (t.endsWith(";")) {
                    String sql = sb.toString().trim();
                    sql = sql.substring(0, sql.length() - 1);
                    sb.setLength(0);
                    st.execute(sql);
                }
            }
            // Text after the last ';' still runs as one final statement.
            if (sb.toString().trim().length() > 0) {
                st.execute(sb.toString());
            }
        } finally {
            st.close();
        }
        // Commits only when the caller's connection has auto-commit off; with auto-commit on, each
        // statement was already committed.
        if (!connection.getAutoCommit()) {
            connection.commit();
        }
    }

    // ---------------------------------------------------------------- sessions

    @Override
    public void openSession() {
        try {
            // An open session connection is reused, so calling openSession twice keeps the same
            // transaction.
            if (conn == null || conn.isClosed()) {
                conn = connect(dataSource);
                conn.setAutoCommit(false);
            }
            // Clears the rollback mark so that a new session commits at close.
            rolledBack = false;
        } catch (SQLException e) {
            logger.error("[openSession] " + url, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void closeSession() {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.isClosed()) {
                // After a rollback nothing more is committed at close, including writes made after
                // the rollback in the same session.
                if (!rolledBack) {
                    conn.commit();
                }
                conn.close();
            }
        } catch (SQLException e) {
            logger.error("[closeSession] " + url, e);
            throw new RuntimeException(e);
        } finally {
            // Runs even when commit or close fails, so the next openSession always starts a new
            // connection.
            conn = null;
            rolledBack = false;
        }
    }

    @Override
    public void rollback() throws SQLException {
        if (conn != null && !conn.isClosed()) {
            conn.rollback();
        }
        // The mark is set even when no connection is open.
        rolledBack = true;
    }

    @Override
    public Connection getConnection() {
        // null when no session has been opened, and again after closeSession.
        return conn;
    }

    private boolean sessionOpen() {
        try {
            return conn != null && !conn.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /** The session connection when asked for and open, else a new auto-commit connection. */
    private Connection take(boolean inSession) throws SQLException {
        // With inSession false, or with no open session, a fresh auto-commit connection is
        // returned, and release closes it after the call.
        if (inSession && sessionOpen()) {
            return conn;
        }
        return connect(dataSource);
    }

    private void release(Connection c) {
        // The session connection is never closed here; closeSession owns it.
        if (c != null && c != conn) {
            try {
                c.close();
            } catch (SQLException e) {
                logger.warn("[close] " + e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- plain SQL

    @Override
    public int execute(String sql) throws SQLException {
        return execute(sql, null);
    }

    @Override
    public int execute(String sql, List<?> params) throws SQLException {
        // Writes always try the session first, so inside a session they stay uncommitted until
        // closeSession. Without a session, each write runs on its own auto-commit connection.
        Connection c = take(true);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                bind(ps, params);
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        } finally {
            release(c);
        }
    }

    private List<Map<String, Object>> queryMaps(boolean inSession, String sql, List<?> params, boolean ignoreCase)
            throws SQLException {
        Connection c = take(inSession);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            try {
                bind(ps, params);
                ResultSet rs = ps.executeQuery();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    // With ignoreCase the row is sorted by name and lookups ignore case, so
                    // get("name") finds "NAME". Otherwise the keys keep column order and must be
                    // looked up in upper case.
                    Map<String, Object> row = ignoreCase
                            ? new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER)
                            : new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        // CLOB columns are read into strings here, while the result set is still
                        // open.
                        row.put(md.getColumnLabel(i).toUpperCase(), readValue(rs.getObject(i)));
                    }
                    list.add(row);
                }
                rs.close();
                return list;
            } finally {
                ps.close();
            }
        } finally {
            release(c);
        }
    }

    @Override
    public List<Map<String, Object>> query2List(boolean inSession, String sql, List<?> params) throws SQLException {
        return queryMaps(inSession, sql, params, false);
    }

    @Override
    public List<Map<String, Object>> query2List(String sql, List<?> params) throws SQLException {
        // Without inSession the query runs on its own connection, outside any open session.
        return queryMaps(false, sql, params, false);
    }

    @Override
    public List<Map<String, Object>> query2List4(boolean inSession, String sql, List<?> params) throws SQLException {
        return queryMaps(inSession, sql, params, true);
    }

    @Override
    public Map<String, Object> query2Object(boolean inSession, String sql, List<?> params) throws SQLException {
        List<Map<String, Object>> list = queryMaps(inSession, sql, params, false);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Map<String, Object> query2Object(String sql, List<?> params) throws SQLException {
        return query2Object(false, sql, params);
    }

    @Override
    public Map<String, Object> query2Object4(boolean inSession, String sql, List<?> params) throws SQLException {
        List<Map<String, Object>> list = queryMaps(inSession, sql, params, true);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> query2List(boolean inSession, String sql, List<?> params, Class<T> c) {
        try {
            // Each row becomes a T through toBean. Map and Object targets get the row map itself.
            // String, number, Boolean, date and primitive targets get the first column, converted.
            List<Map<String, Object>> rows = queryMaps(inSession, sql, params, false);
            List<T> list = new ArrayList<T>();
            for (Map<String, Object> row : rows) {
                list.add(toBean(row, c));
            }
            return list;
        } catch (SQLException e) {
            logger.error("[query2List] " + sql, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> List<T> query2List(String sql, List<?> params, Class<T> c) {
        return query2List(false, sql, params, c);
    }

    @Override
    public <T> T query2Object(boolean inSession, String sql, List<?> params, Class<T> c) throws SQLException {
        Map<String, Object> row = query2Object(inSession, sql, params);
        return row == null ? null : toBean(row, c);
    }

    // ---------------------------------------------------------------- criteria queries

    @Override
    public <T> List<T> query2List(boolean inSession, Map<String, ?> where, Class<T> c) {
        try {
            Connection cn = take(inSession);
            try {
                String[] tables = tables(cn, c);
                String pk = pk(c);
                // The base table is t0, and each further table tN is inner-joined on the key, so
                // only entities with a row in every table are found.
                StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tables[0]).append(" t0");
                for (int i = 1; i < tables.length; i++) {
                    sql.append(" JOIN ").append(tables[i]).append(" t").append(i)
                            .append(" ON t").append(i).append('.').append(pk).append("=t0.").append(pk);
                }
                List<Object> params = new ArrayList<Object>();
                if (where != null && !where.isEmpty()) {
                    String and = " WHERE ";
                    for (Map.Entry<String, ?> e : where.entrySet()) {
                        String col = e.getKey().toUpperCase();
                        String alias = "t0";
                        // Each condition column goes to the last table that has it, or else to t0.
                        // For DbSquid with {ID: 5} this gives "... WHERE t1.ID=?", since both
                        // tables have ID.
                        for (int i = tables.length - 1; i >= 0; i--) {
                            if (columns(cn, tables[i]).contains(col)) {
                                alias = "t" + i;
                                break;
                            }
                        }
                        sql.append(and).append(alias).append('.').append(col);
                        // A null value in the criteria map becomes an IS NULL test instead of a
                        // bound parameter.
                        if (e.getValue() == null) {
                            sql.append(" IS NULL");
                        } else {
                            sql.append("=?");
                            params.add(e.getValue());
                        }
                        and = " AND ";
                    }
                }
                PreparedStatement ps = cn.prepareStatement(sql.toString());
                try {
                    bind(ps, params);
                    ResultSet rs = ps.executeQuery();
                    ResultSetMetaData md = rs.getMetaData();
                    List<T> list = new ArrayList<T>();
                    while (rs.next()) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            String label = md.getColumnLabel(i).toUpperCase();
                            // SELECT * returns the key once per table; for a repeated label, the
                            // first non-null value is kept.
                            if (!row.containsKey(label) || row.get(label) == null) {
                                row.put(label, readValue(rs.getObject(i)));
                            }
                        }
                        list.add(toBean(row, c));
                    }
                    rs.close();
                    return list;
                } finally {
                    ps.close();
                }
            } finally {
                release(cn);
            }
        } catch (SQLException e) {
            logger.error("[query2List] " + c.getName() + " " + where, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> List<T> query2List(Map<String, ?> where, Class<T> c) {
        return query2List(false, where, c);
    }

    @Override
    public <T> List<T> query2List2(boolean inSession, Map<String, ?> where, Class<T> c) {
        return query2List(inSession, where, c);
    }

    @Override
    public <T> T query2Object(boolean inSession, Map<String, ?> where, Class<T> c) {
        // The whole match list is built and only its first entry is kept; no match gives null.
        List<T> list = query2List(inSession, where, c);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> T query2Object(Map<String, ?> where, Class<T> c) {
        return query2Object(false, where, c);
    }

    @Override
    public <T> T query2Object2(boolean inSession, Map<String, ?> where, Class<T> c) {
        return query2Object(inSession, where, c);
    }

    // ---------------------------------------------------------------- entity writes

    @Override
    public int insert2(Object entity) throws SQLException {
        Connection c = take(true);
        try {
            Class<?> cls = entity.getClass();
            String[] tables = tables(c, cls);
            String pk = pk(cls);
            Map<String, Field> fields = fieldsByColumn(cls);
            Field pkField = fields.get(pk);
            // An entity whose key field holds a number above 0 keeps that key. A value of 0, null,
            // a negative or a non-numeric value lets the base table generate the key.
            Object pkValue = pkField == null ? null : getValue(entity, pkField);
            boolean hasId = pkValue instanceof Number && ((Number) pkValue).longValue() > 0;
            int id = hasId ? ((Number) pkValue).intValue() : 0;
            for (int t = 0; t < tables.length; t++) {
                Set<String> cols = columns(c, tables[t]);
                List<String> names = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                for (Map.Entry<String, Field> e : fields.entrySet()) {
                    String col = e.getKey();
                    // Each field goes to the last table that has its column. Fields whose column
                    // no table has (owner -1) are never written, and the key is handled separately
                    // below.
                    if (col.equals(pk) || owner(c, tables, col) != t) {
                        continue;
                    }
                    names.add(col);
                    values.add(writeValue(getValue(entity, e.getValue())));
                }
                // Extension tables always get the key so that they join the base row. The base
                // table gets it only when the entity brought its own.
                if ((t > 0 || hasId) && cols.contains(pk)) {
                    names.add(pk);
                    values.add(id);
                }
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(tables[t]).append(" (");
                StringBuilder q = new StringBuilder();
                for (int i = 0; i < names.size(); i++) {
                    sql.append(i > 0 ? "," : "").append(names.get(i));
                    q.append(i > 0 ? "," : "").append('?');
                }
                // With no writable columns the row is inserted with default values only.
                if (names.isEmpty()) {
                    sql.setLength(0);
                    sql.append("INSERT INTO ").append(tables[t]).append(" DEFAULT VALUES");
                } else {
                    sql.append(") VALUES (").append(q).append(')');
                }
                // Only the base insert without a key asks for generated keys; the id read back is
                // then used for every later table.
                PreparedStatement ps = t == 0 && !hasId
                        ? c.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)
                        : c.prepareStatement(sql.toString());
                try {
                    bind(ps, values);
                    ps.executeUpdate();
                    if (t == 0 && !hasId) {
                        ResultSet keys = ps.getGeneratedKeys();
                        if (keys.next()) {
                            id = keys.getInt(1);
                        }
                        keys.close();
                    }
                } finally {
                    ps.close();
                }
            }
            // The generated key is written back to the entity. For a new DbSquid with ID 0,
            // DS_SQUID generates 12, DS_SQL_CONNECTION is inserted with ID 12, the entity's ID
            // becomes 12, and 12 is returned. 0 comes back when no key was returned.
            if (pkField != null && !hasId) {
                setValue(entity, pkField, id);
            }
            return id;
        } finally {
            release(c);
        }
    }

    @Override
    public boolean update2(Object entity) throws SQLException {
        Connection c = take(true);
        try {
            Class<?> cls = entity.getClass();
            String[] tables = tables(c, cls);
            String pk = pk(cls);
            Map<String, Field> fields = fieldsByColumn(cls);
            Field pkField = fields.get(pk);
            // Without a field for the key column no row can be addressed, so nothing is updated.
            if (pkField == null) {
                return false;
            }
            Object id = getValue(entity, pkField);
            int n = 0;
            for (int t = 0; t < tables.length; t++) {
                List<String> names = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                for (Map.Entry<String, Field> e : fields.entrySet()) {
                    if (e.getKey().equals(pk) || owner(c, tables, e.getKey()) != t) {
                        continue;
                    }
                    names.add(e.getKey());
                    values.add(writeValue(getValue(entity, e.getValue())));
                }
                // Tables with no fields of their own are left untouched.
                if (names.isEmpty()) {
                    continue;
                }
                StringBuilder sql = new StringBuilder("UPDATE ").append(tables[t]).append(" SET ");
                for (int i = 0; i < names.size(); i++) {
                    sql.append(i > 0 ? "," : "").append(names.get(i)).append("=?");
                }
                sql.append(" WHERE ").append(pk).append("=?");
                values.add(id);
                PreparedStatement ps = c.prepareStatement(sql.toString());
                try {
                    bind(ps, values);
                    n += ps.executeUpdate();
                } finally {
                    ps.close();
                }
            }
            // true when at least one table had a row with that key; the key column itself is never
            // changed.
            return n > 0;
        } finally {
            release(c);
        }
    }

    @Override
    public int delete(Map<String, ?> where, Class<?> entityClass) throws SQLException {
        Connection c = take(true);
        try {
            String[] tables = tables(c, entityClass);
            String pk = pk(entityClass);
            List<Object> params = new ArrayList<Object>();
            StringBuilder cond = new StringBuilder();
            StringBuilder qcond = new StringBuilder();
            // A null or empty map gives no WHERE clause, which deletes every row of the entity.
            if (where != null) {
                for (Map.Entry<String, ?> e : where.entrySet()) {
                    String col = e.getKey().toUpperCase();
                    cond.append(cond.length() == 0 ? " WHERE " : " AND ").append(col);
                    // qcond holds the same conditions with table aliases for the join query; a
                    // column that no table has is put on t0.
                    qcond.append(qcond.length() == 0 ? " WHERE t" : " AND t")
                            .append(tables.length > 1 ? Math.max(owner(c, tables, col), 0) : 0).append('.').append(col);
                    if (e.getValue() == null) {
                        cond.append(" IS NULL");
                        qcond.append(" IS NULL");
                    } else {
                        cond.append("=?");
                        qcond.append("=?");
                        params.add(e.getValue());
                    }
                }
            }
            int n;
            if (tables.length == 1) {
                // With a single table, one DELETE with the plain conditions is enough.
                n = update(c, "DELETE FROM " + tables[0] + cond, params);
            } else {
                // rows of the extension tables first, found through the base table's key
                StringBuilder sel = new StringBuilder("SELECT t0.").append(pk).append(" FROM ").append(tables[0]).append(" t0");
                for (int i = 1; i < tables.length; i++) {
                    sel.append(" JOIN ").append(tables[i]).append(" t").append(i)
                            .append(" ON t").append(i).append('.').append(pk).append("=t0.").append(pk);
                }
                List<Object> ids = new ArrayList<Object>();
                PreparedStatement ps = c.prepareStatement(sel.toString() + qcond);
                try {
                    bind(ps, params);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        ids.add(rs.getObject(1));
                    }
                    rs.close();
                } finally {
                    ps.close();
                }
                n = 0;
                // Only base-table deletions are counted, so the result is the number of entities
                // removed. Two matching keys on a two-table entity give 2, even though four rows
                // go.
                for (Object id : ids) {
                    List<Object> one = new ArrayList<Object>();
                    one.add(id);
                    for (int i = tables.length - 1; i >= 0; i--) {
                        int k = update(c, "DELETE FROM " + tables[i] + " WHERE " + pk + "=?", one);
                        if (i == 0) {
                            n += k;
                        }
                    }
                }
            }
            return n;
        } finally {
            release(c);
        }
    }

    private static int update(Connection c, String sql, List<?> params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            bind(ps, params);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    // ---------------------------------------------------------------- mapping

    /** Tables of an entity class: @MultitableMapping.name, else DS_ + the class name in snake case. */
    private String[] tables(Connection c, Class<?> cls) throws SQLException {
        MultitableMapping mm = cls.getAnnotation(MultitableMapping.class);
        // An annotation with an empty name list falls through to the lookups below.
        if (mm != null && mm.name().length > 0) {
            return mm.name();
        }
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            if (DEFAULT_TABLES.containsKey(k.getSimpleName())) {
                return DEFAULT_TABLES.get(k.getSimpleName());
            }
            // E.g. UserGroup becomes USER_GROUP, which is tried as DS_USER_GROUP,
            // DS_SYS_USER_GROUP and USER_GROUP; the first one that has columns wins. When none
            // matches, the superclass is tried next.
            String snake = k.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
            for (String name : new String[]{"DS_" + snake, "DS_SYS_" + snake, snake}) {
                if (!columns(c, name).isEmpty()) {
                    return new String[]{name};
                }
            }
        }
        // Reached when neither the class nor any of its superclasses has a known or existing
        // table.
        throw new SQLException("no table for " + cls.getName());
    }

    private static String pk(Class<?> cls) {
        MultitableMapping mm = cls.getAnnotation(MultitableMapping.class);
        // Only the first key of the annotation is used; a missing or empty one falls back to ID.
        if (mm != null && mm.pk().length > 0 && mm.pk()[0] != null && !mm.pk()[0].isEmpty()) {
            return mm.pk()[0].toUpperCase();
        }
        return "ID";
    }

    /** Index of the table that holds the column: the last one that has it. */
    private int owner(Connection c, String[] tables, String col) throws SQLException {
        // Searching from the end gives extension tables priority over the base for columns both
        // have, such as the key. -1 means that no table has the column.
        for (int i = tables.length - 1; i >= 0; i--) {
            if (columns(c, tables[i]).contains(col)) {
                return i;
            }
        }
        return -1;
    }

    /** Upper-case column names of a table; empty when the table is missing. */
    private Set<String> columns(Connection c, String table) throws SQLException {
        String key = url + "|" + table.toUpperCase();
        Set<String> cols = TABLE_COLUMNS.get(key);
        if (cols != null) {
            return cols;
        }
        cols = new LinkedHashSet<String>();
        DatabaseMetaData md = c.getMetaData();
        // Metadata lookups can match names by case, so the upper-case, given and lower-case
        // spellings are tried in turn, stopping at the first that returns columns.
        for (String name : new String[]{table.toUpperCase(), table, table.toLowerCase()}) {
            ResultSet rs = md.getColumns(null, null, name, null);
            while (rs.next()) {
                cols.add(rs.getString("COLUMN_NAME").toUpperCase());
            }
            rs.close();
            if (!cols.isEmpty()) {
                break;
            }
        }
        if (!cols.isEmpty()) {
            TABLE_COLUMNS.put(key, cols);
        }
        return cols;
    }

    /** Persistent fields keyed by upper-case column name: @ColumnMpping name, else the field name. */
    private static Map<String, Field> fieldsByColumn(Class<?> cls) {
        Map<String, Field> map = new LinkedHashMap<String, Field>();
        for (Field f : allFields(cls)) {
            ColumnMpping cm = f.getAnnotation(ColumnMpping.class);
            // Every instance field takes part, annotated or not; a field whose column no table has
            // is skipped later through owner.
            String col = cm != null ? cm.name() : f.getName();
            // Fields come subclass first, so a subclass field wins over a superclass field mapped
            // to the same column.
            if (!map.containsKey(col.toUpperCase())) {
                map.put(col.toUpperCase(), f);
            }
        }
        return map;
    }

    /** Instance fields of the class and its superclasses, the subclass first. */
    private static List<Field> allFields(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** Builds a bean of the class from a row; labels match column names, then field names, ignoring case. */
    @SuppressWarnings("unchecked")
    private static <T> T toBean(Map<String, Object> row, Class<T> c) {
        // Taken before the type checks for the scalar case, where the row's first column is the
        // value.
        Object first = row.isEmpty() ? null : row.values().iterator().next();
        if (c == Object.class || Map.class.isAssignableFrom(c)) {
            return (T) row;
        }
        if (c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class || c.isPrimitive()
                || java.util.Date.class.isAssignableFrom(c)) {
            return (T) convert(first, c);
        }
        try {
            // Needs a no-argument constructor; without one the call ends in a RuntimeException.
            T bean = c.getDeclaredConstructor().newInstance();
            Map<String, Field> byColumn = fieldsByColumn(c);
            Map<String, Field> byName = new HashMap<String, Field>();
            for (Field f : allFields(c)) {
                if (!byName.containsKey(f.getName().toUpperCase())) {
                    byName.put(f.getName().toUpperCase(), f);
                }
            }
            for (Map.Entry<String, Object> e : row.entrySet()) {
                String label = e.getKey().toUpperCase();
                // A label is matched to the annotated column name first and then to the field
                // name, ignoring case. Labels that match neither are ignored.
                Field f = byColumn.get(label);
                if (f == null) {
                    f = byName.get(label);
                }
                if (f != null) {
                    setValue(bean, f, e.getValue());
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + c.getName(), e);
        }
    }

    private static Object getValue(Object bean, Field f) {
        try {
            // A public getter is preferred over reading the field. Any failure reads as null,
            // which writeValue passes on as NULL.
            Method m = accessor(bean.getClass(), f, true);
            if (m != null) {
                return m.invoke(bean);
            }
            f.setAccessible(true);
            return f.get(bean);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static void setValue(Object bean, Field f, Object value) {
        try {
            Method m = accessor(bean.getClass(), f, false);
            Class<?> type = m != null ? m.getParameterTypes()[0] : f.getType();
            // The value is converted to the setter's parameter type, or to the field type when
            // there is no setter.
            Object v = convert(value, type);
            // A null for a primitive leaves the field at its current value instead of failing on
            // unboxing.
            if (v == null && type.isPrimitive()) {
                return;
            }
            if (m != null) {
                m.invoke(bean, v);
            } else {
                f.setAccessible(true);
                f.set(bean, v);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failed set is only logged at debug level, so one bad column does not stop the rest
            // of the bean.
            logger.debug("[setValue] " + f.getName() + ": " + e.getMessage());
        }
    }

    /** getX/isX or setX(T) of the field, ignoring the case of the field name. */
    private static Method accessor(Class<?> cls, Field f, boolean getter) {
        String n = f.getName();
        // getMethods gives public methods, inherited ones included, and names are compared
        // ignoring case, so getDbName fits a field named dbname. The first match in getMethods
        // order is returned.
        for (Method m : cls.getMethods()) {
            String mn = m.getName();
            if (getter && m.getParameterCount() == 0
                    && (mn.equalsIgnoreCase("get" + n) || mn.equalsIgnoreCase("is" + n))
                    && m.getReturnType() != void.class) {
                return m;
            }
            if (!getter && m.getParameterCount() == 1 && mn.equalsIgnoreCase("set" + n)
                    && m.getParameterTypes()[0].isAssignableFrom(boxed(f.getType()))) {
                return m;
            }
            if (!getter && m.getParameterCount() == 1 && mn.equalsIgnoreCase("set" + n)
                    && m.getParameterTypes()[0] == f.getType()) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> boxed(Class<?> t) {
        if (!t.isPrimitive()) {
            return t;
        }
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return t;
    }

    /** Converts a read value to the target type; null when it cannot. */
    private static Object convert(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        Class<?> t = boxed(type);
        // A value already of the target type is returned unchanged; otherwise its number or text
        // form is converted.
        if (t.isInstance(v)) {
            return v;
        }
        String s = v.toString();
        try {
            if (t == String.class) return s;
            // E.g. Long 7 or "7" gives 7, and Boolean true gives 1 for an int field.
            if (t == Integer.class) return v instanceof Number ? ((Number) v).intValue() : (v instanceof Boolean ? ((Boolean) v ? 1 : 0) : Integer.valueOf(s.trim()));
            if (t == Long.class) return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(s.trim());
            if (t == Double.class) return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(s.trim());
            if (t == Float.class) return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(s.trim());
            if (t == Short.class) return v instanceof Number ? ((Number) v).shortValue() : Short.valueOf(s.trim());
            if (t == Byte.class) return v instanceof Number ? ((Number) v).byteValue() : Byte.valueOf(s.trim());
            if (t == BigDecimal.class) return new BigDecimal(s.trim());
            if (t == Boolean.class) {
                if (v instanceof Number) return ((Number) v).intValue() != 0;
                // Numbers are true when not 0. Text is true only for "true" (any case), "1", or
                // "Y" (any case); anything else is false.
                return "true".equalsIgnoreCase(s) || "1".equals(s) || "Y".equalsIgnoreCase(s);
            }
            if (t == Character.class) return s.isEmpty() ? null : s.charAt(0);
            if (t == Timestamp.class && v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
            if (t == java.sql.Date.class && v instanceof java.util.Date) return new java.sql.Date(((java.util.Date) v).getTime());
            if (t == java.util.Date.class && v instanceof java.util.Date) return new java.util.Date(((java.util.Date) v).getTime());
            // Text dates must be in the yyyy-mm-dd hh:mm:ss form that Timestamp.valueOf reads; a
            // java.util.Date target then receives a Timestamp.
            if (t == Timestamp.class || t == java.util.Date.class) return Timestamp.valueOf(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Targets not handled above, such as enums or other classes, also give null.
        return null;
    }

    /** Reads CLOBs as strings. */
    private static Object readValue(Object v) throws SQLException {
        if (v instanceof Clob) {
            Clob clob = (Clob) v;
            // The CLOB is read fully into memory while its result set is open; stream errors
            // surface as SQLException.
            try (Reader r = clob.getCharacterStream(); BufferedReader br = new BufferedReader(r)) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[4096];
                int n;
                while ((n = br.read(buf)) > 0) {
                    sb.append(buf, 0, n);
                }
                return sb.toString();
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        return v;
    }

    /** Values written for entity fields: dates as timestamps, enums by name, other objects as text. */
    private static Object writeValue(Object v) {
        // null, strings, numbers, booleans, SQL dates and timestamps go to the driver as they are.
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof java.sql.Date || v instanceof Timestamp) {
            return v;
        }
        if (v instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof byte[]) {
            return v;
        }
        // Any other type, such as a list or a nested object, is written as NULL.
        return null;
    }

    private static void bind(PreparedStatement ps, List<?> params) throws SQLException {
        // A null list binds nothing, for statements without '?' markers.
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            // Plain java.util.Date values are bound as a Timestamp with the same milliseconds.
            if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
                v = new Timestamp(((java.util.Date) v).getTime());
            }
            if (v instanceof Character) {
                // Characters are bound as one-character strings.
                v = v.toString();
            }
            ps.setObject(i + 1, v);
        }
    }
}
