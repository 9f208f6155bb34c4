/*
 * Holds the connection fields of a database squid plus its id in a plain object with no mapping
 * annotations, so it is not tied to a table the way DbSquid is. The field names repeat DbSquid's,
 * with db_type as an int code. port and id are ints that read 0 when unset.
 */
package com.alveza.datashire.entity;

/**
 * Connection settings of a database source squid, as sent to the client.
 */
public class Dbconnection {
    private int id;
    private int db_type;
    private String host;
    private int port;
    private String db_name;
    private String user_name;
    private String password;
    /**
     * Held beside host, port and db_name; nothing here decides which of them a caller uses.
     */
    private String connectionString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

}
