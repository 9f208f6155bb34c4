/*
 * Declares ordered lookups of reference columns for a host and reference squid pair or for a
 * group, the groups of a reference squid, and a pairwise delete.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for reference columns (DS_REFERENCE_COLUMN) and their groups
 * (DS_REFERENCE_COLUMN_GROUP). The host squid is the upstream squid, the reference squid the one
 * that holds the reference.
 */
public interface IReferenceColumnDao extends IBaseDao {

    /**
     * ReferenceColumnDaoImpl returns these lists ordered by relative_order.
     */
    List<ReferenceColumn> getRefColumnListBySquid(int hostSquidId, int referenceSquidId);

    boolean deleReferenceColumnBySquidId(int hostSquidId, int referenceSquidId) throws SQLException;

    List<ReferenceColumnGroup> getRefColumnGroupListBySquidId(int referenceSquidId);

    List<ReferenceColumn> getRefColumnListByGroupId(int groupId);
}
