/*
 * Spring repository interface that inserts and updates DbSquid entities and reads one PivotSquid
 * by an Integer key. The write methods return int, and the read returns a single object rather
 * than a list.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.DbSquid;
import com.alveza.datashire.server.model.PivotSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface DbSquidDao {
    public int insertDbSquid(DbSquid squid);

    public int updateDbSquid(DbSquid squid);

    public PivotSquid selectByPrimaryKey(Integer pivotSquidId);
}
