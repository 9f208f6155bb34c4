/*
 * Each public method takes the default data manager, opens a session and closes it in finally. A
 * failure or a rejected item rolls the session back, so a batch is applied in full or not at all.
 * Creation checks each flow's name and project and refuses a name already used in that project.
 * Renames, batched or single, all go through updateOne, which also refuses a flow that status
 * rows, counted by CalcSquidFlowStatus, show as checked out or scheduled. Results come back as
 * packets, a flow list or a map, and the outcome code is set in the ReturnValue.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IProjectDao;
import com.alveza.datashire.dao.ISquidFlowDao;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.dao.impl.ProjectDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowStatusDaoImpl;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.CalcSquidFlowStatus;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates, renames and lists squid flows (DS_SQUID_FLOW) in the system database.
 */
public class SquidFlowService implements ISquidFlowService {

	private static Logger logger = Logger.getLogger(SquidFlowService.class);

	private String token;

	public SquidFlowService(String token) {
		this.token = token;
	}

	/** True when another flow of the project already has this name. */
	private static boolean nameExists(IRelationalDataManager adapter, int projectId, String name, int exceptId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("project_id", projectId);
		params.put("name", name);
		List<SquidFlow> list = adapter.query2List(true, params, SquidFlow.class);
		if (list != null) {
			for (SquidFlow f : list) {
				if (f.getId() != exceptId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<InfoPacket> createSquidFLows(List<SquidFlow> squidFlows, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISquidFlowDao squidFlowDao = new SquidFlowDaoImpl(adapter);
			for (SquidFlow squidFlow : squidFlows) {
				// A blank name or a project id of zero or less stops the whole batch: inserts
				// already made in this call are rolled back and an empty list is returned.
				if (StringUtils.isBlank(squidFlow.getName()) || squidFlow.getProject_id() <= 0) {
					out.setMessageCode(MessageCode.ERR_SQUIDFLOW_DATA_INCOMPLETE);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				// Checked for each flow before its insert, with exceptId 0 because the new flow
				// has no row yet.
				if (nameExists(adapter, squidFlow.getProject_id(), squidFlow.getName(), 0)) {
					out.setMessageCode(MessageCode.ERR_SQUIDFLOW_EXISTS_NAME);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				if (StringUtils.isEmpty(squidFlow.getKey())) {
					squidFlow.setKey(StringUtils.generateGUID());
				}
				// A single now() value is used for both dates, so a new flow's creation and
				// modification dates are equal.
				String date = ProjectService.now();
				squidFlow.setCreation_date(date);
				squidFlow.setModification_date(date);
				squidFlow.setId(squidFlowDao.insert2(squidFlow));
				infoPackets.add(packet(squidFlow));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createSquidFLows error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			// A fresh empty list replaces the packets, so no packet for an undone insert reaches
			// the caller.
			infoPackets = new ArrayList<InfoPacket>();
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	@Override
	public List<InfoPacket> updateSquidFlows(List<SquidFlow> squidFlows, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (SquidFlow squidFlow : squidFlows) {
				// On a rejection, updateOne leaves its own code in out, and the rollback undoes
				// flows already renamed in this batch.
				SquidFlow stored = updateOne(adapter, squidFlow, out);
				if (stored == null) {
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				infoPackets.add(packet(stored));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateSquidFlows error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			infoPackets = new ArrayList<InfoPacket>();
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/**
	 * Writes name and description of one flow over the stored row; null (with a code in out)
	 * when the name is empty or taken, the flow is unknown, or another client holds it.
	 */
	private SquidFlow updateOne(IRelationalDataManager adapter, SquidFlow squidFlow, ReturnValue out) throws Exception {
		// Only the name, the description and the modification date change. The stored row is
		// loaded and written back, so other fields sent in the request are ignored. The checks run
		// in this order: blank name, unknown id, name clash, held flow. The first one that fails
		// sets the code.
		if (StringUtils.isBlank(squidFlow.getName())) {
			out.setMessageCode(MessageCode.ERR_SQUIDFLOW_DATA_INCOMPLETE);
			return null;
		}
		ISquidFlowDao squidFlowDao = new SquidFlowDaoImpl(adapter);
		SquidFlow stored = squidFlowDao.getObjectById(squidFlow.getId(), SquidFlow.class);
		if (stored == null) {
			out.setMessageCode(MessageCode.ERR_SQUIDFLOW_NOT_EXIST);
			return null;
		}
		// The clash is checked within the stored flow's project, not any project_id sent in the
		// request.
		if (nameExists(adapter, stored.getProject_id(), squidFlow.getName(), stored.getId())) {
			out.setMessageCode(MessageCode.ERR_SQUIDFLOW_EXISTS_NAME);
			return null;
		}
		if (isHeldElsewhere(adapter, stored)) {
			out.setMessageCode(MessageCode.WARN_UPDATESQUIDFLOW);
			return null;
		}
		stored.setName(squidFlow.getName());
		stored.setDescription(squidFlow.getDescription());
		stored.setModification_date(ProjectService.now());
		squidFlowDao.update(stored);
		return stored;
	}

	/** True when another client has the flow checked out, or it is running or scheduled. */
	private static boolean isHeldElsewhere(IRelationalDataManager adapter, SquidFlow flow) throws Exception {
		// A flow whose project is missing counts as not held. Status rows are looked up by the
		// project's repository id and the flow id. The "checkout" and "schedule" counts from
		// calcStatus are parsed from their string form, and either one above zero means the flow
		// is held.
		IProjectDao projectDao = new ProjectDaoImpl(adapter);
		Project project = projectDao.getObjectById(flow.getProject_id(), Project.class);
		if (project == null) {
			return false;
		}
		ISquidFlowStatusDao statusDao = new SquidFlowStatusDaoImpl(adapter);
		List<SquidFlowStatus> list = statusDao.getSquidFlowStatusBySquidFlow(project.getRepository_id(), flow.getId());
		Map<String, Object> calc = CalcSquidFlowStatus.calcStatus(list);
		return Integer.parseInt(calc.get("checkout").toString()) > 0
				|| Integer.parseInt(calc.get("schedule").toString()) > 0;
	}

	/**
	 * Flows of a project (quoteType PROJECT) or of a whole repository (quoteType REPOSITORY).
	 */
	@Override
	public List<SquidFlow> querySquidFlows(int quoteId, int quoteType, ReturnValue out) {
		List<SquidFlow> list = new ArrayList<SquidFlow>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			// Any quoteType other than REPOSITORY is treated as a project id.
			if (quoteType == DSObjectType.REPOSITORY.value()) {
				List<Object> params = new ArrayList<Object>();
				params.add(quoteId);
				// Joins each flow to its project so that every flow of the repository comes back,
				// ordered by flow id.
				list = adapter.query2List(true,
						"select f.* from DS_SQUID_FLOW f, DS_PROJECT p where f.project_id=p.id and p.repository_id=? order by f.id",
						params, SquidFlow.class);
			} else {
				list = new SquidFlowDaoImpl(adapter).getAllSquidFlows(quoteId);
			}
			if (list == null) {
				list = new ArrayList<SquidFlow>();
			}
			// Each flow is tagged SQUID_FLOW before it is returned.
			for (SquidFlow f : list) {
				f.setType(DSObjectType.SQUID_FLOW.value());
			}
			// An empty result gives NODATA instead of an error.
			out.setMessageCode(list.isEmpty() ? MessageCode.NODATA : MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("querySquidFlows error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return list;
	}

	/**
	 * Renames one flow. The request is a flow object, bare or under "SquidFlow"; the reply map
	 * carries the stored flow under "SquidFlow".
	 */
	public Map<String, Object> updSquidFlow(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		Map<String, Object> map = JsonUtil.toHashMap(info);
		// If the request has a "SquidFlow" entry, that value is deserialized; otherwise the whole
		// request string is read as the flow.
		Object body = map != null && map.containsKey("SquidFlow") ? map.get("SquidFlow") : info;
		SquidFlow squidFlow = body == null ? null : JsonUtil.toGsonBean(body.toString(), SquidFlow.class);
		// This check runs before any session is opened, and an id of zero or less is refused as
		// well.
		if (squidFlow == null || squidFlow.getId() <= 0) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			SquidFlow stored = updateOne(adapter, squidFlow, out);
			if (stored == null) {
				adapter.rollback();
				// The reply is the empty map, and the code set by updateOne stays in out.
				return outputMap;
			}
			outputMap.put("SquidFlow", stored);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updSquidFlow error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Marks the flow as changed since its last compilation: stamps its modification date.
	 * True when the flow row was updated. out may be null.
	 */
	public Boolean updateSquidFlowCompilationStatus(int squidFlowId, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		boolean updated = false;
		try {
			adapter.openSession();
			List<Object> params = new ArrayList<Object>();
			// The date is written as a JDBC Timestamp of the current time, unlike the
			// ProjectService.now() value the other methods store.
			params.add(new java.sql.Timestamp(System.currentTimeMillis()));
			params.add(squidFlowId);
			// The row count from execute decides the result: an unknown id updates no row, so the
			// method returns false with ERR_SQUIDFLOW_NOT_EXIST.
			updated = adapter.execute("update DS_SQUID_FLOW set modification_date=? where id=?", params) > 0;
			if (out != null) {
				out.setMessageCode(updated ? MessageCode.SUCCESS : MessageCode.ERR_SQUIDFLOW_NOT_EXIST);
			}
		} catch (Exception e) {
			logger.error("updateSquidFlowCompilationStatus error", e);
			rollback(adapter);
			if (out != null) {
				out.setMessageCode(MessageCode.UPDATE_ERROR);
			}
		} finally {
			adapter.closeSession();
		}
		// The primitive is boxed, so the result is never null; it is false after any failure.
		return updated;
	}

	private static InfoPacket packet(SquidFlow squidFlow) {
		InfoPacket infoPacket = new InfoPacket();
		infoPacket.setId(squidFlow.getId());
		infoPacket.setKey(squidFlow.getKey());
		infoPacket.setType(DSObjectType.SQUID_FLOW);
		infoPacket.setCode(MessageCode.SUCCESS.value());
		return infoPacket;
	}

	private static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e1) {
			// A failed rollback is logged and swallowed, so the caller still sets its error code
			// and closes the session.
			logger.fatal("rollback err!", e1);
		}
	}
}
