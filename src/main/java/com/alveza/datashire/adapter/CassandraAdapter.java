/*
 * Connects to a Cassandra cluster in the constructor and keeps one Cluster and one Session for the
 * adapter's whole life. Every later call reuses them until close releases both. Table and column
 * lists come from the cluster's schema metadata for the keyspace in connectionInfo. Reads, counts,
 * writes and drops go through the session as CQL strings. Query rows become ordered maps keyed by
 * upper-case column names, and the transaction methods do nothing, so each statement takes effect
 * as soon as it runs.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.adapter.db.AbsDBAdapter;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.entity.CassandraConnectionSquid;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.utility.objectsql.ObjectSQL;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.TableMetadata;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Cassandra source adapter over the DataStax driver (3.x): the keyspace's tables and columns
 * from the cluster metadata, CQL for reads and counts. There is no JDBC connection.
 */
public class CassandraAdapter extends AbsDBAdapter implements INewDBAdapter {

    /**
     * Used only when the connection info gives no positive port and no host carries its own
     * ":port".
     */
    private static final int DEFAULT_PORT = 9042;

    private Cluster cluster;

    private Session session;

    public CassandraAdapter(DBConnectionInfo info) {
        super();
        this.connectionInfo = info;
        Cluster.Builder builder = Cluster.builder();
        int port = info.getPort() > 0 ? info.getPort() : DEFAULT_PORT;
        // host is "h1,h2" or "h:port"
        for (String host : info.getHost().split(",")) {
            host = host.trim();
            if (host.contains(":")) {
                // The builder takes one port for all contact points, so the last host that names a
                // port sets it for every host: "a:9043, b" connects to both a and b on 9043. A
                // non-numeric port makes Integer.parseInt throw, which fails the constructor.
                port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
                host = host.substring(0, host.indexOf(':'));
            }
            builder.addContactPoint(host);
        }
        builder.withPort(port);
        if (StringUtils.isNotBlank(info.getUserName())) {
            builder.withCredentials(info.getUserName(), info.getPassword());
        }
        this.cluster = builder.build();
        // Connecting with the keyspace makes it the session's default, so the CQL in queryForList,
        // getRecordCount and deleteTable can name tables without a keyspace prefix. Connection
        // failures surface here as driver exceptions.
        this.session = cluster.connect(info.getKeyspace());
    }

    /** The connection info of a Cassandra connection squid. */
    public static DBConnectionInfo getCassandraConnection(CassandraConnectionSquid squid) {
        DBConnectionInfo info = new DBConnectionInfo();
        info.setDbType(DataBaseType.CASSANDRA);
        info.setHost(squid.getHost());
        info.setPort(squid.getPort());
        info.setKeyspace(squid.getKeyspace());
        info.setUserName(squid.getUser_name());
        info.setPassword(squid.getPassword());
        return info;
    }

    @Override
    public Connection getConnection() throws Exception {
        // Callers that need java.sql access cannot use this adapter; every other operation here
        // goes through cluster or session instead.
        throw new UnsupportedOperationException("Cassandra has no JDBC connection");
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        KeyspaceMetadata keyspace = cluster.getMetadata().getKeyspace(connectionInfo.getKeyspace());
        // A keyspace that is missing from the metadata gives an empty list rather than an error.
        if (keyspace == null) {
            return tables;
        }
        // The filter is a SQL LIKE pattern turned into a regular expression that must match the
        // whole table name, with case counted. "user%" becomes "user.*" and matches "users" but
        // not "app_users"; "t_1" becomes "t.1".
        String regex = StringUtils.isBlank(filter) ? null : filter.replace("%", ".*").replace("_", ".");
        for (TableMetadata table : keyspace.getTables()) {
            if (regex == null || table.getName().matches(regex)) {
                BasicTableInfo info = new BasicTableInfo(table.getName());
                info.setScheme(connectionInfo.getKeyspace());
                tables.add(info);
            }
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        KeyspaceMetadata keyspace = cluster.getMetadata().getKeyspace(connectionInfo.getKeyspace());
        TableMetadata table = keyspace == null ? null : keyspace.getTable(tableName);
        // An unknown keyspace or table gives an empty column list.
        if (table == null) {
            return columns;
        }
        List<ColumnMetadata> primaryKey = table.getPrimaryKey();
        int order = 0;
        for (ColumnMetadata col : table.getColumns()) {
            ColumnInfo column = new ColumnInfo();
            column.setTableName(tableName);
            column.setName(col.getName());
            // Order numbers start at 1 and follow the metadata's column order.
            column.setOrderNumber(++order);
            // The CQL type name is upper-cased, e.g. "TEXT" or "BIGINT", and that form is what
            // DbBaseDatatype.parse receives.
            String typeName = col.getType().getName().toString().toUpperCase();
            column.setTypeName(typeName);
            column.setDbBaseDatatype(DbBaseDatatype.parse(typeName));
            // Partition and clustering key columns are marked primary and non-nullable; every
            // other column is nullable.
            column.setPrimary(primaryKey.contains(col));
            column.setNullable(!primaryKey.contains(col));
            columns.add(column);
        }
        return columns;
    }

    /** Runs a CQL statement; each row becomes a map from upper-case column name to value. */
    @Override
    public List<Map<String, Object>> queryForList(String cql) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ResultSet rs = session.execute(cql);
        for (Row row : rs) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // i walks the row by position in step with the column definitions, so each value is
            // paired with its own name.
            int i = 0;
            for (ColumnDefinitions.Definition def : row.getColumnDefinitions()) {
                Object val = row.getObject(i++);
                // Null cells become empty strings, so callers never see null values. A column
                // named "userId" is stored under "USERID".
                map.put(def.getName().toUpperCase(), val == null ? "" : val);
            }
            rows.add(map);
        }
        return rows;
    }

    @Override
    public List<Map<String, Object>> queryForList(ObjectSQL objSql, Map<String, String> map) {
        // The dialect must be set before createSQL so that the statement is built for Cassandra.
        objSql.setDatabase(DataBaseType.CASSANDRA);
        return queryForList(objSql.createSQL());
    }

    @Override
    public Map<String, Object> queryForMap(ObjectSQL objSql, Map<String, String> map) {
        List<Map<String, Object>> rows = queryForList(objSql, map);
        // Only the first row is kept; no rows gives null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Map<String, Object> queryForMap(String cql, Map<String, String> map) {
        List<Map<String, Object>> rows = queryForList(cql);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Map<String, Object> queryForMap2(String cql, Map<String, String> map) {
        return queryForMap(cql, map);
    }

    @Override
    public Integer getRecordCount(String tableName) {
        // Counts through the session's default keyspace. A missing row reads as 0, and the
        // driver's long count is narrowed to int.
        Row row = session.execute("select count(*) from " + tableName).one();
        return row == null ? 0 : (int) row.getLong(0);
    }

    @Override
    public int executeUpdate(String cql) {
        // Returns 0 whatever the statement changed.
        session.execute(cql);
        return 0;
    }

    @Override
    public int executeUpdate(String cql, Object... sqlArgs) {
        // sqlArgs are bound, in order, to the '?' markers of cql; the result is 0 here too.
        session.execute(cql, sqlArgs);
        return 0;
    }

    @Override
    public void deleteTable(String tableName) {
        session.execute("drop table " + tableName);
    }

    /**
     * Statements are not grouped: beginTransaction, commit and rollback leave the session as it
     * is, and anything already executed stays applied.
     */
    @Override
    public void beginTransaction() {
    }

    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void close() {
        // The session is closed before its cluster, and both fields are nulled so that a second
        // close does nothing. Using the adapter after close fails on the null session.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cluster != null) {
            cluster.close();
            cluster = null;
        }
    }
}
