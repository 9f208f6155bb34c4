/*
 * Carries out repository-object requests for one client token: deletes repositories, projects,
 * flows, squids, links, joins and report folders with what they hold, clears a flow, checks that
 * an object exists, and pushes a flow's squids to the client. The public entry points open and
 * close their own session on the default data manager, while deleteSquidFlow and
 * hBasedeleteSourceColumnList run inside a session the caller has already opened. The token is
 * handed to every sub-service these methods create. The key, when it was given, is the one used to
 * push squids to the client.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoNewPacket;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.service.squidflow.subservice.JoinServicesub;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ProjectServicesub;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ReportFolderServicesub;
import com.alveza.datashire.sprint7.service.squidflow.subservice.SquidFlowServicesub;
import com.alveza.datashire.sprint7.service.squidflow.subservice.StageSquidServicesub;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Repository-object work behind DataShirProcess: cascading deletes of repositories, projects,
 * flows, squids, joins and report folders, clearing a flow, loading a flow's squids.
 */
public class DataShirServiceplug implements IDataShirServiceplug {

	static Logger logger = Logger.getLogger(DataShirServiceplug.class);

	/**
	 * Passed to every sub-service this class creates.
	 */
	private String token;

	/**
	 * Null with the one-argument constructor, in which case queryAllSquidAndSquidLink falls back
	 * to TokenUtil.getKey().
	 */
	private String key;

	public DataShirServiceplug(String token) {
		this.token = token;
	}

	public DataShirServiceplug(String token, String key) {
		this.token = token;
		this.key = key;
	}

	/**
	 * Deletes each named object with what it holds, all in one session. A flow or project that
	 * another client holds is kept and answered with WARN_DELETESQUIDFLOW / WARN_DELETEPROJECT.
	 */
	@Override
	public boolean deleteRepositoryObject(List<InfoNewPacket> infoNew, ReturnValue out) {
		if (infoNew == null || infoNew.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return false;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		boolean delete = true;
		MessageCode warning = null;
		try {
			adapter.openSession();
			for (InfoNewPacket packet : infoNew) {
				// Reset before each packet so the check below sees only that packet's warning. The
				// warning variable keeps the latest warning across packets: for [held flow,
				// squid], out reads WARN_DELETESQUIDFLOW after the flow and SUCCESS after the
				// squid, and the final code is WARN_DELETESQUIDFLOW with a return of true.
				out.setMessageCode(MessageCode.SUCCESS);
				delete = deleteObject(adapter, packet, out);
				// The first failing packet stops the loop, and the rollback below then undoes
				// every packet already deleted in this session.
				if (!delete) {
					break;
				}
				if (out.getMessageCode() == MessageCode.WARN_DELETEPROJECT
						|| out.getMessageCode() == MessageCode.WARN_DELETESQUIDFLOW) {
					warning = out.getMessageCode();
				}
			}
			if (!delete) {
				adapter.rollback();
				// A sub-call that failed without setting a code of its own is reported as
				// DELETE_NOTEXISTS.
				if (out.getMessageCode() == MessageCode.SUCCESS) {
					out.setMessageCode(MessageCode.DELETE_NOTEXISTS);
				}
			} else {
				out.setMessageCode(warning != null ? warning : MessageCode.SUCCESS);
			}
		} catch (Exception e) {
			logger.error("deleteRepositoryObject error", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
			delete = false;
		} finally {
			adapter.closeSession();
		}
		return delete;
	}

	private boolean deleteObject(IRelationalDataManager adapter, InfoNewPacket packet, ReturnValue out) throws Exception {
		DSObjectType type = packet.getType();
		int id = packet.getId();
		if (type == null) {
			out.setMessageCode(MessageCode.ERR_TYPE_NULL);
			return false;
		}
		// REPOSITORY, PROJECT, SQUID_FLOW, SQUIDJOIN and REPORT pass on their sub-call's result.
		// SQUID and SQUIDLINK always return true, even when no row matched. Every other type, such
		// as COLUMN, fails with ERR_TYPE_NULL.
		switch (type) {
			case REPOSITORY:
				return deleteRepository(adapter, id, out);
			case PROJECT:
				return new ProjectServicesub(token, adapter).deleteProject(id, repositoryIdOfProject(adapter, id, packet), out);
			case SQUID_FLOW:
				return new SquidFlowServicesub(token, adapter).deleteSquidFlow(id, repositoryIdOfFlow(adapter, id, packet), out);
			case SQUIDJOIN:
				return new JoinServicesub(token, adapter).deleteJoin(id, out);
			case SQUID:
				new SquidFlowServicesub(token, adapter).deleteSquid(id);
				return true;
			case SQUIDLINK:
				List<Object> params = new ArrayList<Object>();
				params.add(id);
				adapter.execute("delete from DS_SQUID_LINK where id=?", params);
				return true;
			case REPORT:
				return new ReportFolderServicesub(adapter).deleteReportNode(id);
			default:
				out.setMessageCode(MessageCode.ERR_TYPE_NULL);
				return false;
		}
	}

	/** Deletes the projects of the repository, then its row; kept when a project is kept. */
	private boolean deleteRepository(IRelationalDataManager adapter, int repositoryId, ReturnValue out) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("repository_id", repositoryId);
		// The map key is used as a column filter, so this matches every project whose
		// repository_id equals the given id.
		List<Project> projects = adapter.query2List(true, params, Project.class);
		boolean kept = false;
		if (projects != null) {
			ProjectServicesub projectService = new ProjectServicesub(token, adapter);
			for (Project project : projects) {
				// A failing project aborts the whole repository delete at once, leaving the
				// rollback to deleteRepositoryObject.
				if (!projectService.deleteProject(project.getId(), repositoryId, out)) {
					return false;
				}
				if (out.getMessageCode() == MessageCode.WARN_DELETEPROJECT) {
					// A flag is used rather than reading out after the loop, because a later
					// project's call may overwrite the WARN_DELETEPROJECT code.
					kept = true;
				}
			}
		}
		// If any project is kept, the repository and its folder mappings stay, and the result is
		// still true.
		if (kept) {
			return true;
		}
		List<Object> sqlParams = new ArrayList<Object>();
		sqlParams.add(repositoryId);
		// Both statements share the one id parameter. The mappings go first, before the repository
		// row they point at.
		adapter.execute("delete from DS_SYS_REPORT_FOLDER_MAPPING where repository_id=?", sqlParams);
		adapter.execute("delete from DS_SYS_REPOSITORY where id=?", sqlParams);
		return true;
	}

	private int repositoryIdOfProject(IRelationalDataManager adapter, int projectId, InfoNewPacket packet) {
		// A repository id carried in the packet wins. Zero or a negative value means it must be
		// looked up.
		if (packet.getRepositoryId() > 0) {
			return packet.getRepositoryId();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", projectId);
		Project project = adapter.query2Object(true, params, Project.class);
		// Falls back to 0 when the project row does not exist.
		return project == null ? 0 : project.getRepository_id();
	}

	private int repositoryIdOfFlow(IRelationalDataManager adapter, int squidFlowId, InfoNewPacket packet) {
		if (packet.getRepositoryId() > 0) {
			return packet.getRepositoryId();
		}
		return new SquidFlowServicesub(token, adapter).getRepositoryId(squidFlowId);
	}

	/**
	 * Deletes the squids of a flow (keepSquidFlow) or the whole flow, in the caller's open
	 * session. A flow another client holds is kept: WARN_DELETESQUIDFLOW. projectId is not
	 * needed (0) and only logged.
	 */
	public boolean deleteSquidFlow(IRelationalDataManager adapter, int squidFlowId, int repositoryId,
			boolean keepSquidFlow, ReturnValue out, int projectId) throws Exception {
		logger.debug(String.format("deleteSquidFlow squidFlowId=%d, repositoryId=%d, keepSquidFlow=%s, projectId=%d",
				squidFlowId, repositoryId, keepSquidFlow, projectId));
		SquidFlowServicesub service = new SquidFlowServicesub(token, adapter);
		// Without keepSquidFlow the flow sub-service removes the flow itself, and its own held
		// check and message code apply.
		if (!keepSquidFlow) {
			return service.deleteSquidFlow(squidFlowId, repositoryId, out);
		}
		// With keepSquidFlow, a held flow is left untouched and reported with false. Otherwise
		// only its squids are removed and the flow row stays.
		if (service.isHeld(squidFlowId, repositoryId)) {
			out.setMessageCode(MessageCode.WARN_DELETESQUIDFLOW);
			return false;
		}
		service.deleteSquidsOfFlow(squidFlowId);
		out.setMessageCode(MessageCode.SUCCESS);
		return true;
	}

	/**
	 * Pushes the squids of the flow named by the packet (id, key) to the client under command
	 * 0001/0037 and returns their number.
	 */
	public int queryAllSquidAndSquidLink(InfoPacket infoPacket, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		SquidFlowServicesub service = new SquidFlowServicesub(token, adapter);
		int repositoryId = 0;
		try {
			adapter.openSession();
			// The lookups run in a short session that is closed before the push. Returning here
			// when the flow is missing also passes through the finally block.
			SquidFlow flow = service.getSquidFlow(infoPacket.getId());
			if (flow == null) {
				out.setMessageCode(MessageCode.ERR_SQUIDFLOW_NOT_EXIST);
				return 0;
			}
			repositoryId = service.getRepositoryId(infoPacket.getId());
		} finally {
			adapter.closeSession();
		}
		// The count that pushSquids returns is passed back to the caller unchanged.
		int count = service.pushSquids(key != null ? key : TokenUtil.getKey(), infoPacket.getId(), repositoryId, "0001", "0037");
		out.setMessageCode(MessageCode.SUCCESS);
		return count;
	}

	/**
	 * Before the columns of an HBase extract squid are built again: deletes its reference columns
	 * (from the connection squid), columns and transformations with their links and inputs. The
	 * source columns stay. Runs in the caller's open session.
	 */
	public void hBasedeleteSourceColumnList(IRelationalDataManager adapter, int fromSquidId, int squidId,
			int sourceTableId, ReturnValue out) throws SQLException {
		logger.debug(String.format("hBasedeleteSourceColumnList from=%d, squid=%d, sourceTable=%d", fromSquidId, squidId,
				sourceTableId));
		List<Object> one = new ArrayList<Object>();
		one.add(squidId);
		List<Object> two = new ArrayList<Object>();
		two.add(squidId);
		two.add(squidId);
		// The same subquery is reused, so every statement that embeds it needs squidId once per
		// occurrence: one parameter for the inputs, two for the links.
		String trans = "select id from DS_TRANSFORMATION where squid_id=?";
		// Inputs and transformation links are deleted while the transformation rows still exist,
		// because the subquery finds them through those rows. Deleting transformations first would
		// leave them behind.
		adapter.execute("delete from DS_TRAN_INPUTS where transformation_id in (" + trans + ")", one);
		adapter.execute("delete from DS_TRANSFORMATION_LINK where from_transformation_id in (" + trans
				+ ") or to_transformation_id in (" + trans + ")", two);
		adapter.execute("delete from DS_TRANSFORMATION where squid_id=?", one);
		List<Object> refParams = new ArrayList<Object>();
		refParams.add(squidId);
		refParams.add(fromSquidId);
		// Only the reference columns this squid takes from fromSquidId are removed.
		adapter.execute("delete from DS_REFERENCE_COLUMN where host_squid_id=? and reference_squid_id=?", refParams);
		adapter.execute("delete from DS_COLUMN where squid_id=?", one);
	}

	@Override
	public StageSquidAndSquidLink createMoreStageSquidAndSquidLink_old(StageSquidAndSquidLink stageSquidAndLink,
			ReturnValue out) {
		if (stageSquidAndLink == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return null;
		}
		// The same object that came in is returned, as the sub-service left it.
		new StageSquidServicesub(token).link2StageSquid(stageSquidAndLink);
		out.setMessageCode(MessageCode.SUCCESS);
		return stageSquidAndLink;
	}

	@Override
	public void drag2StageSquid(StageSquidAndSquidLink stageSquidAndLink, ReturnValue out) {
		if (stageSquidAndLink == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return;
		}
		new StageSquidServicesub(token).drag2StageSquid(stageSquidAndLink);
		out.setMessageCode(MessageCode.SUCCESS);
	}

	/** True when the repository object named by the packet (type and id) exists. */
	@Override
	public boolean getCommons(InfoPacket info_packet) {
		if (info_packet == null || info_packet.getType() == null) {
			return false;
		}
		// Each type maps to its table. Every type not listed, including SQUID, is counted in
		// DS_SQUID.
		String table;
		switch (info_packet.getType()) {
			case REPOSITORY:
				table = "DS_SYS_REPOSITORY";
				break;
			case PROJECT:
				table = "DS_PROJECT";
				break;
			case SQUID_FLOW:
				table = "DS_SQUID_FLOW";
				break;
			case SQUIDLINK:
				table = "DS_SQUID_LINK";
				break;
			case SQUIDJOIN:
				table = "DS_JOIN";
				break;
			case COLUMN:
				table = "DS_COLUMN";
				break;
			case TRANSFORMATION:
				table = "DS_TRANSFORMATION";
				break;
			case TRANSFORMATIONLINK:
				table = "DS_TRANSFORMATION_LINK";
				break;
			default:
				table = "DS_SQUID";
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<Object> params = new ArrayList<Object>();
			params.add(info_packet.getId());
			Map<String, Object> row = adapter.query2Object(true, "select count(*) CNT from " + table + " where id=?", params);
			// Concatenating with an empty string turns whatever numeric type the driver returns
			// for CNT into text before parsing. A missing row or any error counts as not existing.
			return row != null && Integer.parseInt(row.get("CNT") + "") > 0;
		} catch (Exception e) {
			logger.error("getCommons error", e);
			return false;
		} finally {
			adapter.closeSession();
		}
	}

	/**
	 * Running a flow needs the execution engine, which this server does not hold: the request is
	 * logged and answered with ERR_EXEC_SQUIDFLOW.
	 */
	@Override
	public void executeFlow(int taskId, boolean is_execution, ReturnValue out) {
		logger.warn(String.format("executeFlow taskId=%d, is_execution=%s: no execution engine", taskId, is_execution));
		out.setMessageCode(MessageCode.ERR_EXEC_SQUIDFLOW);
	}
}
