/*
 * Reads and updates squid-flow status records: lookups filter by squid flow or project plus a
 * status code, or fetch a single record by project and flow id.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.SquidFlowStatus;

import java.util.List;

public interface ISquidFlowStatusDao extends IBaseDao{

	public List<SquidFlowStatus> getSquidFlowStatusBySquidFlow(
			int squidFlowId, int status) throws Exception;

	public SquidFlowStatus getOneSquidFlowStatus(int projectId, int squidFlowId)
			throws Exception;

	public List<SquidFlowStatus> getSquidFlowStatusByProject(int projectId,
			int status) throws Exception;

	/**
	 * 更新SquidFlow状态
	 * @param squidFlowId
	 * @param status
	 * @return
	 */
	public int updateSquidFlowStatus(int squidFlowId,int status) throws Exception;
}
