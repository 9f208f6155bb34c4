/*
 * Lists the squid flows of a project, counts the squids of one flow and takes the edit lock of a
 * flow. The lock lives in the squid flow status row for the repository and the flow.
 * SquidFlowStatusDaoImpl reads and writes that row over this DAO's own adapter.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidFlowDao;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidFlowStatus;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Squid flow data access over DS_SQUID_FLOW, with the lock taken through the squid flow status
 * rows.
 */
public class SquidFlowDaoImpl extends BaseDaoImpl implements ISquidFlowDao {

    public SquidFlowDaoImpl() {
    }

    public SquidFlowDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<SquidFlow> getAllSquidFlows(int projectId) {
        return adapter.query2List(true, "select * from ds_squid_flow where project_id=? order by id",
                params(projectId), SquidFlow.class);
    }

    @Override
    public int getSquidCountBySquidFlow(int squidFlowId) throws SQLException {
        Map<String, Object> map = adapter.query2Object(true,
                "select count(*) CNT from ds_squid where squid_flow_id=?", params(squidFlowId));
        return intValue(map, "CNT");
    }

    @Override
    public boolean getLockOnSquidFlow(int squidFlowId, int projectId, int repositoryId, int status, String token) throws Exception {
        // Built on the same adapter, so the status reads and writes go through the same data
        // manager as this DAO.
        ISquidFlowStatusDao statusDao = new SquidFlowStatusDaoImpl(adapter);
        SquidFlowStatus flowStatus = statusDao.getOneSquidFlowStatus(repositoryId, squidFlowId);
        // An id of 0 counts as a missing row. The first lock therefore inserts a full row carrying
        // the project, repository, flow, status and token.
        if (flowStatus == null || flowStatus.getId() == 0) {
            flowStatus = new SquidFlowStatus();
            flowStatus.setProject_id(projectId);
            flowStatus.setRepository_id(repositoryId);
            flowStatus.setSquid_flow_id(squidFlowId);
            flowStatus.setSquid_flow_status(status);
            flowStatus.setOwner_client_token(token);
            return statusDao.insert2(flowStatus) > 0;
        }
        // An existing row is overwritten with the new status and token, whatever it held before,
        // and the result is whatever update reports.
        flowStatus.setSquid_flow_status(status);
        flowStatus.setOwner_client_token(token);
        return statusDao.update(flowStatus);
    }
}
