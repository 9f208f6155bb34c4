/*
 * Spring repository interface with one read that lists the squid flows of a project by its int id.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.SquidFlow;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SquidFlowDao {
    public List<SquidFlow> getSquidFlowsByProjectId(int projectId);
}
