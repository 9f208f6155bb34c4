/*
 * Gathers what is needed to open a connection to an outside database, filled either through
 * setters or by two factories that copy the fields of a squid. fromDBSquid reads a DbSquid and
 * turns its integer db_type into a DataBaseType through DataBaseType.parse. fromNOSQLSquid reads a
 * NOSQLConnectionSquid, sets isNoSql and turns its db_type into a NoSQLDataBaseType through
 * NoSQLDataBaseType.parse. Each factory fills only one of the two type fields, so the other one
 * stays null.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.NoSQLDataBaseType;

/**
 * Settings to reach an outside database: a relational one by dbType, or a NoSQL one when isNoSql is
 * true, by noSQLDataBaseType. A non-empty connectionString replaces the URL built from the rest.
 */
public class DBConnectionInfo {
    private DataBaseType dbType;
    private String host;
    /**
     * Primitive int, so an info that never had a port set reads 0.
     */
    private int port;
    private String dbName;
    private String userName;
    private String password;
    private String connectionString;
    /** Cassandra keyspace. */
    private String keyspace;
    /**
     * Boxed Boolean that is null until set, and fromDBSquid never sets it, so unboxing
     * getIsNoSql() to boolean on a relational info throws NullPointerException.
     */
    private Boolean isNoSql;
    private NoSQLDataBaseType noSQLDataBaseType;

    public DBConnectionInfo() {
    }

    /** Settings of a database squid; its db_type is a DataBaseType code. */
    public static DBConnectionInfo fromDBSquid(DbSquid db) {
        // Only the type code, host, port, database name, user and password are copied. The squid's
        // connectionString is not copied, and keyspace, isNoSql and noSQLDataBaseType all stay
        // null.
        DBConnectionInfo info = new DBConnectionInfo();
        info.setDbType(DataBaseType.parse(db.getDb_type()));
        info.setHost(db.getHost());
        info.setPort(db.getPort());
        info.setDbName(db.getDb_name());
        info.setUserName(db.getUser_name());
        info.setPassword(db.getPassword());
        return info;
    }

    /** Settings of a NoSQL squid; its db_type is a NoSQLDataBaseType code. */
    public static DBConnectionInfo fromNOSQLSquid(NOSQLConnectionSquid nosql) {
        // dbType, connectionString and keyspace are not set here and stay null.
        DBConnectionInfo info = new DBConnectionInfo();
        info.setIsNoSql(true);
        info.setNoSQLDataBaseType(NoSQLDataBaseType.parse(nosql.getDb_type()));
        info.setHost(nosql.getHost());
        info.setPort(nosql.getPort());
        info.setDbName(nosql.getDb_name());
        info.setUserName(nosql.getUser_name());
        info.setPassword(nosql.getPassword());
        return info;
    }

    public DataBaseType getDbType() {
        return dbType;
    }

    public void setDbType(DataBaseType dbType) {
        this.dbType = dbType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getKeyspace() {
        return keyspace;
    }

    public void setKeyspace(String keyspace) {
        this.keyspace = keyspace;
    }

    public Boolean getIsNoSql() {
        return isNoSql;
    }

    public void setIsNoSql(Boolean isNoSql) {
        this.isNoSql = isNoSql;
    }

    public NoSQLDataBaseType getNoSQLDataBaseType() {
        return noSQLDataBaseType;
    }

    public void setNoSQLDataBaseType(NoSQLDataBaseType noSQLDataBaseType) {
        this.noSQLDataBaseType = noSQLDataBaseType;
    }

    @Override
    public String toString() {
        // The text leaves out password, connectionString and keyspace.
        return "DBConnectionInfo[dbType=" + dbType + ", host=" + host + ", port=" + port + ", dbName=" + dbName
                + ", userName=" + userName + ", isNoSql=" + isNoSql + ", noSQLDataBaseType=" + noSQLDataBaseType + "]";
    }
}
