/*
 * Declares listing of a project's squid flows, counting of a flow's squids, and taking a lock on a
 * flow under a status and a token.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.SquidFlow;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for squid flows (DS_SQUID_FLOW).
 */
public interface ISquidFlowDao extends IBaseDao {

    List<SquidFlow> getAllSquidFlows(int projectId);

    /**
     * Returns an int count and can throw SQLException.
     */
    int getSquidCountBySquidFlow(int squidFlowId) throws SQLException;

    /**
     * Records the given status and owner token for the squid flow, inserting the status row when
     * there is none. True when the lock is held afterwards.
     */
    boolean getLockOnSquidFlow(int squidFlowId, int projectId, int repositoryId, int status, String token) throws Exception;
}
