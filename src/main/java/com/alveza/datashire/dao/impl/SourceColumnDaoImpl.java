/*
 * Reads the source columns recorded for a squid's source tables, either all of them for one squid
 * through the table rows or only those of a single table, each mapped to SourceColumn through the
 * inherited adapter.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISourceColumnDao;
import com.alveza.datashire.entity.SourceColumn;

import java.util.List;

/**
 * Source column data access over DS_SOURCE_COLUMN.
 */
public class SourceColumnDaoImpl extends BaseDaoImpl implements ISourceColumnDao {

    public SourceColumnDaoImpl() {
    }

    public SourceColumnDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<SourceColumn> getSourceColumnBySquidId(int squidId) {
        // The join reaches the squid through the owning table. Ordering by table id and then
        // column id keeps each table's columns together, in id order.
        String sql = "select dsc.* from ds_source_column dsc inner join ds_source_table dst "
                + "on dsc.source_table_id=dst.id where dst.source_squid_id=? order by dsc.source_table_id, dsc.id";
        return adapter.query2List(true, sql, params(squidId), SourceColumn.class);
    }

    @Override
    public List<SourceColumn> getSourceColumnByTableId(int sourceTableId) {
        return adapter.query2List(true, "select * from ds_source_column where source_table_id=? order by id",
                params(sourceTableId), SourceColumn.class);
    }
}
