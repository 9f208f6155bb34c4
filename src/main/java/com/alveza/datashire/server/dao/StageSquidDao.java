/*
 * Spring repository interface with one insert and one update for a StageSquid, both returning int.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.StageSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface StageSquidDao {
    public int insertSquid(StageSquid squid);

    public int updateSquid(StageSquid squid);
}
