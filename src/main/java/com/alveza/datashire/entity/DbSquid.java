/*
 * Extends Squid with the settings needed to reach a database, each mapped to a DS_SQUID column,
 * plus a list of SourceTable objects that has no column mapping. DBConnectionInfo.fromDBSquid
 * copies host, port, database name, user, password and the db_type code from it. DBSourceSquid and
 * DBDestinationSquid subclass it and set their own type code.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;
import java.util.List;

/**
 * Database connection squid: a DS_SQUID row with its connection columns.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DbSquid extends Squid {

    /**
     * The field is named db_type while the column is db_type_id, and only the annotation links
     * them. The int is a code that DBConnectionInfo.fromDBSquid passes to DataBaseType.parse.
     */
    @ColumnMpping(name = "db_type_id", desc = "", type = Types.INTEGER, nullable = true)
    private int db_type;

    @ColumnMpping(name = "host", desc = "", type = Types.VARCHAR, nullable = true)
    private String host;

    @ColumnMpping(name = "port", desc = "", type = Types.INTEGER, nullable = true)
    private int port;

    @ColumnMpping(name = "db_name", desc = "", type = Types.VARCHAR, nullable = true)
    private String db_name;

    @ColumnMpping(name = "user_name", desc = "", type = Types.VARCHAR, nullable = true)
    private String user_name;

    @ColumnMpping(name = "password", desc = "", type = Types.VARCHAR, nullable = true)
    private String password;

    /**
     * Mapped here, but DBConnectionInfo.fromDBSquid does not copy it.
     */
    @ColumnMpping(name = "connection_string", desc = "", type = Types.VARCHAR, nullable = true)
    private String connectionString;

    /**
     * No ColumnMpping and null until set; the getter returns this same list, not a copy.
     */
    private List<SourceTable> sourceTableList;

    /**
     * Sets DBSOURCE, so a plain DbSquid and every subclass start as a source until a subclass
     * constructor such as DBDestinationSquid's overwrites it.
     */
    public DbSquid() {
        setType(DSObjectType.DBSOURCE.value());
    }

    public int getDb_type() {
        return db_type;
    }

    public void setDb_type(int db_type) {
        this.db_type = db_type;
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

    public String getDb_name() {
        return db_name;
    }

    public void setDb_name(String db_name) {
        this.db_name = db_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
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

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}
