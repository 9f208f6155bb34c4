/*
 * Looks up the source table rows of a squid, mapped to SourceTable or to DBSourceTable, or one row
 * by squid and table name. Every query goes through the adapter field inherited from BaseDaoImpl,
 * which the one-argument constructor sets.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISourceTableDao;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.SourceTable;

import java.sql.SQLException;
import java.util.List;

/**
 * Source table data access over DS_SOURCE_TABLE.
 */
public class SourceTableDaoImpl extends BaseDaoImpl implements ISourceTableDao {

    /**
     * Leaves the inherited adapter as BaseDaoImpl leaves it, and the queries below need it set
     * before use.
     */
    public SourceTableDaoImpl() {
    }

    public SourceTableDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<SourceTable> getSourceTableBySquidId(int id) {
        return adapter.query2List(true, "select * from ds_source_table where source_squid_id=? order by id",
                params(id), SourceTable.class);
    }

    @Override
    public List<DBSourceTable> getDbSourceTableBySquidId(int squid_id) {
        // Runs the same query as getSourceTableBySquidId; only the class each row is mapped into
        // differs.
        return adapter.query2List(true, "select * from ds_source_table where source_squid_id=? order by id",
                params(squid_id), DBSourceTable.class);
    }

    /**
     * The source table of the squid with the given table name, or null.
     */
    @Override
    public DBSourceTable getDBSourceTableByParams(int squid_id, String tdt) throws SQLException {
        // tdt is compared with table_name exactly as given, with no trimming or case change here.
        return adapter.query2Object(true, "select * from ds_source_table where source_squid_id=? and table_name=?",
                params(squid_id, tdt), DBSourceTable.class);
    }

    /**
     * Not supported: no caller.
     */
    @Override
    public int InsertSourceTableAndSourceColumn(int insertType, SourceTable sourceTable) throws Exception {
        throw new UnsupportedOperationException("InsertSourceTableAndSourceColumn");
    }
}
