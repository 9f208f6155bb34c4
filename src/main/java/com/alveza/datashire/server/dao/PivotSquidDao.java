/*
 * Spring repository interface that inserts, updates and reads PivotSquid entities, by Integer key
 * or by a PivotSquid passed as the argument.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.PivotSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface PivotSquidDao {
    public int insertPivotSquid(PivotSquid squid);

    public int updatePivotSquid(PivotSquid squid);

    public PivotSquid selectByPrimaryKey(Integer pivotSquidId);

    /**
     * Returns one PivotSquid, not a list, so the statement must match at most one row; MyBatis
     * raises an error when a single-object select finds more.
     */
    PivotSquid selectPivot(PivotSquid pivotSquid);
}
