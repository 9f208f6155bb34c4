/*
 * Reads the lock status rows of a squid flow or of a project within a repository, and resets a
 * flow's status to 0. The lookups pass column-to-value maps to the adapter, keyed by the same
 * column names that the reset statement uses.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.entity.SquidFlowStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Squid flow lock status data access. Every caller passes the repository id first, so the
 * methods take (repositoryId, ...) whatever the interface names say.
 */
public class SquidFlowStatusDaoImpl extends BaseDaoImpl implements ISquidFlowStatusDao {

    public SquidFlowStatusDaoImpl() {
    }

    public SquidFlowStatusDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<SquidFlowStatus> getSquidFlowStatusBySquidFlow(int repositoryId, int squidFlowId) throws Exception {
        // Both ids go into one map keyed by the status table's column names. The project lookup
        // below differs only in its second key.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("repository_id", repositoryId);
        paramsMap.put("squid_flow_id", squidFlowId);
        return adapter.query2List2(true, paramsMap, SquidFlowStatus.class);
    }

    @Override
    public SquidFlowStatus getOneSquidFlowStatus(int repositoryId, int squidFlowId) throws Exception {
        // Nothing here makes repository and flow unique, so several rows may match, and the result
        // is whatever first picks from them.
        return first(getSquidFlowStatusBySquidFlow(repositoryId, squidFlowId));
    }

    @Override
    public List<SquidFlowStatus> getSquidFlowStatusByProject(int repositoryId, int projectId) throws Exception {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("repository_id", repositoryId);
        paramsMap.put("project_id", projectId);
        return adapter.query2List2(true, paramsMap, SquidFlowStatus.class);
    }

    /**
     * Unlocks the squid flow: its status rows go back to 0. Returns the number of rows changed.
     */
    @Override
    public int updateSquidFlowStatus(int repositoryId, int squidFlowId) throws Exception {
        // The table name comes from the mapping on SquidFlowStatus, so it follows that class's
        // annotation. Only the status changes and the owner token stays. 0 comes back when no row
        // matched.
        String sql = "update " + getTableName(SquidFlowStatus.class)
                + " set squid_flow_status=0 where repository_id=? and squid_flow_id=?";
        return adapter.execute(sql, params(repositoryId, squidFlowId));
    }
}
