/*
 * Finds the database type of a connection squid, reached either directly by squid id or through a
 * source table's source squid. Both paths end in the DbSquid mapping and give 0 when an entity is
 * missing.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IDBSquidDao;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DbSquid;

import java.sql.SQLException;

/**
 * Database-connection squid lookups; the type is read from the squid's DbSquid mapping.
 */
public class DBSquidDaoImpl extends BaseDaoImpl implements IDBSquidDao {

    public DBSquidDaoImpl() {
    }

    public DBSquidDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getDBTypeBySourceTableId(int sourceTableId) throws SQLException {
        // Two steps: load the source table, then read the type of its source squid; 0 when the
        // table is missing.
        DBSourceTable sourceTable = getObjectById(sourceTableId, DBSourceTable.class);
        if (sourceTable == null) {
            return 0;
        }
        return getDBTypeBySquidId(sourceTable.getSource_squid_id());
    }

    @Override
    public int getDBTypeBySquidId(int squidId) throws SQLException {
        DbSquid dbSquid = getObjectById(squidId, DbSquid.class);
        if (dbSquid == null) {
            return 0;
        }
        // Reads the type stored on the squid's DbSquid mapping.
        return dbSquid.getDb_type();
    }
}
