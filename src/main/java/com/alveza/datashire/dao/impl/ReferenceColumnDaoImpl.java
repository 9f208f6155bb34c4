/*
 * Reference column queries over DS_REFERENCE_COLUMN and DS_REFERENCE_COLUMN_GROUP. Every list
 * comes back ordered by relative_order, and results are mapped to entities by the adapter.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IReferenceColumnDao;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;

import java.sql.SQLException;
import java.util.List;

/**
 * Reference column data access over DS_REFERENCE_COLUMN and DS_REFERENCE_COLUMN_GROUP.
 */
public class ReferenceColumnDaoImpl extends BaseDaoImpl implements IReferenceColumnDao {

    public ReferenceColumnDaoImpl() {
    }

    public ReferenceColumnDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<ReferenceColumn> getRefColumnListBySquid(int hostSquidId, int referenceSquidId) {
        // Matches on both squid ids, so columns of another host squid pointing to the same
        // reference squid are left out.
        return adapter.query2List(true,
                "select * from ds_reference_column where host_squid_id=? and reference_squid_id=? order by relative_order",
                params(hostSquidId, referenceSquidId), ReferenceColumn.class);
    }

    @Override
    public boolean deleReferenceColumnBySquidId(int hostSquidId, int referenceSquidId) throws SQLException {
        // Deleting zero rows gives false, not an exception; only database errors throw.
        int cnt = adapter.execute("delete from ds_reference_column where host_squid_id=? and reference_squid_id=?",
                params(hostSquidId, referenceSquidId));
        return cnt > 0;
    }

    @Override
    public List<ReferenceColumnGroup> getRefColumnGroupListBySquidId(int referenceSquidId) {
        // Groups are found by the reference squid alone, whatever the host squid.
        return adapter.query2List(true,
                "select * from ds_reference_column_group where reference_squid_id=? order by relative_order",
                params(referenceSquidId), ReferenceColumnGroup.class);
    }

    @Override
    public List<ReferenceColumn> getRefColumnListByGroupId(int groupId) {
        // Columns of one group, in the same relative_order as the other lists.
        return adapter.query2List(true,
                "select * from ds_reference_column where group_id=? order by relative_order",
                params(groupId), ReferenceColumn.class);
    }
}
