/*
 * Builds the SQL Server JDBC URL for a repository database and leaves all other JDBC work to
 * HsqlDbAdapter.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.entity.DbSquid;

/**
 * IDBAdapter for a repository database on SQL Server: the JDBC work of HsqlDbAdapter on a
 * jdbc:sqlserver URL built from host, port and db_name.
 */
public class SqlServerAdapter extends HsqlDbAdapter {

    public SqlServerAdapter(DbSquid dataSource) {
        super(dataSource);
    }

    @Override
    protected String url() {
        String host = dataSource.getHost() == null ? "" : dataSource.getHost();
        if (host.startsWith("jdbc:")) {
            return host;
        }
        if (dataSource.getPort() > 0 && host.indexOf(':') < 0) {
            host = host + ":" + dataSource.getPort();
        }
        return "jdbc:sqlserver://" + host + ";DatabaseName=" + dataSource.getDb_name();
    }
}
