package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IProjectDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.ProjectDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowStatusDaoImpl;
import com.alveza.datashire.dao.impl.TransformationDaoImpl;
import com.alveza.datashire.dao.impl.TransformationLinkDaoImpl;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.ExceptionSquid;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.ReportFolder;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.model.CommonLocationInfo;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.utility.CalcSquidFlowStatus;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Squid flow sub-service: deletes a flow with everything it holds, loads and pushes its squids,
 * moves squids on the canvas. Built with a manager it works in the caller's open session.
 */
public class SquidFlowServicesub extends AbstractRepositoryService implements ISquidFlowService {

	Logger logger = Logger.getLogger(SquidFlowServicesub.class);

	/** Squids of one flow, as a sub-query with one parameter (the flow id). */
	private static final String FLOW_SQUIDS = "select id from DS_SQUID where squid_flow_id=?";
	/** One squid, as a sub-query with one parameter (the squid id). */
	private static final String ONE_SQUID = "select id from DS_SQUID where id=?";

	public SquidFlowServicesub(String token) {
		super(token);
	}

	public SquidFlowServicesub(IRelationalDataManager adapter) {
		super(adapter);
	}

	public SquidFlowServicesub(String token, IRelationalDataManager adapter) {
		super(token, adapter);
	}

	/**
	 * Deletes the flow, its squids (with their columns, transformations, links, joins...), its
	 * variables and lock rows. A flow that another client has open, or that is running or
	 * scheduled, is kept: WARN_DELETESQUIDFLOW is set and true returned. Runs in the adapter's
	 * open session.
	 */
	@Override
	public boolean deleteSquidFlow(int squidFlowId, int repositoryId, ReturnValue out) {
		try {
			if (isHeld(squidFlowId, repositoryId)) {
				out.setMessageCode(MessageCode.WARN_DELETESQUIDFLOW);
				return true;
			}
			deleteSquidsOfFlow(squidFlowId);
			List<Object> params = params(squidFlowId);
			adapter.execute("delete from DS_SQUID_LINK where squid_flow_id=?", params);
			adapter.execute("delete from DS_VARIABLE where squid_flow_id=?", params);
			adapter.execute("delete from DS_SQUID_FLOW_STATUS where squid_flow_id=?", params);
			adapter.execute("delete from DS_SYS_SCHEDULE_JOB where squid_flow_id=?", params);
			adapter.execute("delete from DS_SQUID_FLOW where id=?", params);
			return true;
		} catch (Exception e) {
			logger.error("[deleteSquidFlow exception] " + squidFlowId, e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.error("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
			return false;
		}
	}

	/** True when the lock rows of the flow show another client's checkout, a run or a schedule. */
	public boolean isHeld(int squidFlowId, int repositoryId) throws Exception {
		ISquidFlowStatusDao statusDao = new SquidFlowStatusDaoImpl(adapter);
		List<SquidFlowStatus> list = statusDao.getSquidFlowStatusBySquidFlow(repositoryId, squidFlowId);
		if (list == null || list.isEmpty()) {
			return false;
		}
		Map<String, Object> calc = CalcSquidFlowStatus.calcStatus(list);
		return Integer.parseInt(calc.get("checkout").toString()) > 0
				|| Integer.parseInt(calc.get("schedule").toString()) > 0;
	}

	/** Deletes every squid of the flow with what hangs off it; the flow row stays. */
	public void deleteSquidsOfFlow(int squidFlowId) throws SQLException {
		deleteSquidChildren(FLOW_SQUIDS, squidFlowId);
		adapter.execute("delete from DS_SQUID where squid_flow_id=?", params(squidFlowId));
	}

	/** Deletes one squid with what hangs off it. */
	public void deleteSquid(int squidId) throws SQLException {
		deleteSquidChildren(ONE_SQUID, squidId);
		adapter.execute("delete from DS_SQUID where id=?", params(squidId));
	}

	/**
	 * Deletes the rows that belong to the squids of the sub-query: transformations with their
	 * inputs and links, columns, reference columns, source tables, links, joins, indexes,
	 * destination columns, parameters, variables, report mappings and extension rows.
	 */
	private void deleteSquidChildren(String squids, int id) throws SQLException {
		String trans = "select id from DS_TRANSFORMATION where squid_id in (" + squids + ")";
		List<Object> one = params(id);
		List<Object> two = params(id, id);
		adapter.execute("delete from DS_TRAN_INPUTS where transformation_id in (" + trans + ")", one);
		adapter.execute("delete from DS_TRANSFORMATION_LINK where from_transformation_id in (" + trans
				+ ") or to_transformation_id in (" + trans + ")", two);
		adapter.execute("delete from DS_BREAKPOINT where squid_id in (" + squids + ")", one);
		adapter.execute("delete from DS_TRANSFORMATION where squid_id in (" + squids + ")", one);
		adapter.execute("delete from DS_REFERENCE_COLUMN where host_squid_id in (" + squids + ")", one);
		adapter.execute("delete from DS_REFERENCE_COLUMN_GROUP where reference_squid_id in (" + squids + ")", one);
		adapter.execute("delete from DS_COLUMN where squid_id in (" + squids + ")", one);
		adapter.execute("delete from DS_SOURCE_COLUMN where source_table_id in (select id from DS_SOURCE_TABLE where source_squid_id in ("
				+ squids + "))", one);
		adapter.execute("delete from DS_SOURCE_TABLE where source_squid_id in (" + squids + ")", one);
		adapter.execute("delete from DS_SQUID_LINK where from_squid_id in (" + squids + ") or to_squid_id in (" + squids + ")", two);
		adapter.execute("delete from DS_JOIN where target_squid_id in (" + squids + ") or joined_squid_id in (" + squids + ")", two);
		String[] bySquidId = {"DS_SQUID_INDEXES", "DS_DEST_HDFS_COLUMN", "DS_DEST_IMPALA_COLUMN", "DS_DEST_HIVE_COLUMN",
				"DS_DEST_CASSANDRA_COLUMN", "DS_ES_COLUMN", "DS_USERDEFINED_DATAMAP_COLUMN",
				"DS_USERDEFINED_PARAMETERS_COLUMN", "DS_STATISTICS_DATAMAP_COLUMN", "DS_STATISTICS_PARAMETERS_COLUMN",
				"DS_URL", "DS_THIRDPARTY_PARAMS", "DS_VARIABLE", "DS_SYS_REPORT_FOLDER_MAPPING", "DS_PERSISTED_SQUID",
				"DS_CONNECTION"};
		for (String table : bySquidId) {
			adapter.execute("delete from " + table + " where squid_id in (" + squids + ")", one);
		}
		String[] byId = {"DS_REPORT_SQUID", "DS_GIS_MAP_SQUID", "DS_SQL_CONNECTION"};
		for (String table : byId) {
			adapter.execute("delete from " + table + " where id in (" + squids + ")", one);
		}
	}

	@Override
	public SquidFlow getSquidFlow(int squid_flow_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", squid_flow_id);
		return adapter.query2Object(true, params, SquidFlow.class);
	}

	/**
	 * Pushes the squids of the flow to the requesting client (command 0001/0049), one push per
	 * squid type, then a closing map with the flow id and the squid count.
	 */
	public void pushAllSquid(String key, int squidFlowId, int repositoryId) {
		pushSquids(key, squidFlowId, repositoryId, "0001", "0049");
	}

	/** Loads and pushes the squids of the flow under the given command; returns their number. */
	public int pushSquids(String key, int squidFlowId, int repositoryId, String cmdId, String childCmdId) {
		int count = 0;
		try {
			adapter.openSession();
			List<Object> params = params(squidFlowId);
			List<Map<String, Object>> types = adapter.query2List(true,
					"select distinct squid_type_id from DS_SQUID where squid_flow_id=?", params);
			if (types != null) {
				for (Map<String, Object> type : types) {
					int squidTypeId = Integer.parseInt(type.get("SQUID_TYPE_ID") + "");
					List<?> squids = loadSquids(squidTypeId, squidFlowId);
					count += squids.size();
					PushMessagePacket.push(squids, DSObjectType.SQUID, cmdId, childCmdId, key, token);
				}
			}
			Map<String, Object> endMap = new HashMap<String, Object>();
			endMap.put("SquidFlowId", squidFlowId);
			endMap.put("RepositoryId", repositoryId);
			endMap.put("Count", count);
			PushMessagePacket.pushMap(endMap, DSObjectType.SQUID_FLOW, cmdId, childCmdId, key, token,
					MessageCode.SUCCESS.value());
		} catch (Exception e) {
			logger.error("pushAllSquid error, squidFlowId=" + squidFlowId, e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			Map<String, Object> errMap = new HashMap<String, Object>();
			errMap.put("SquidFlowId", squidFlowId);
			PushMessagePacket.pushMap(errMap, DSObjectType.SQUID_FLOW, cmdId, childCmdId, key, token,
					MessageCode.SQL_ERROR.value());
		} finally {
			adapter.closeSession();
		}
		return count;
	}

	/**
	 * The squids of one type in the flow as their own class; data squids carry their columns,
	 * reference columns, transformations and transformation links, connection squids their source
	 * tables. Runs in the adapter's open session.
	 */
	public List<?> loadSquids(int squidTypeId, int squidFlowId) throws SQLException {
		ISquidDao squidDao = new SquidDaoImpl(adapter);
		Class<?> c = SquidTypeEnum.classOfValue(squidTypeId);
		List<?> squids = squidDao.getSquidListForParams(squidTypeId, squidFlowId, "", c);
		if (squids == null) {
			return new ArrayList<Object>();
		}
		for (Object squid : squids) {
			if (squid instanceof DataSquid) {
				DataSquid dataSquid = (DataSquid) squid;
				int id = dataSquid.getId();
				dataSquid.setColumns(new ColumnDaoImpl(adapter).getColumnListBySquidId(id));
				dataSquid.setSourceColumns(ExtractService.getReferenceColumns(adapter, id));
				dataSquid.setTransformations(new TransformationDaoImpl(adapter).getTransListBySquidId(id));
				dataSquid.setTransformationLinks(new TransformationLinkDaoImpl(adapter).getTransLinkListBySquidId(id));
			} else if (squid instanceof DbSquid) {
				DbSquid dbSquid = (DbSquid) squid;
				Map<String, Object> tableParams = new HashMap<String, Object>();
				tableParams.put("source_squid_id", dbSquid.getId());
				dbSquid.setSourceTableList(adapter.query2List(true, tableParams, SourceTable.class));
			}
		}
		return squids;
	}

	/** The exception squids of the flow (ids: "" for all, or "3,7"), in the adapter's session. */
	public List<ExceptionSquid> getExceptionSquidListLimit(IRelationalDataManager adapter, int squidFlowId, String ids,
			ReturnValue out) {
		ISquidDao squidDao = new SquidDaoImpl(adapter);
		List<ExceptionSquid> list = squidDao.getSquidListForParams(SquidTypeEnum.EXCEPTION.value(), squidFlowId,
				ids == null ? "" : ids, ExceptionSquid.class);
		if (list == null) {
			list = new ArrayList<ExceptionSquid>();
		}
		return list;
	}

	/**
	 * Path of a report folder: the folder names from the top down joined by "/", e.g.
	 * "Sales/2017"; "" for an unknown folder.
	 */
	public static String getReportNodeName(IRelationalDataManager adapter, int folderId) {
		StringBuilder path = new StringBuilder();
		Integer id = folderId;
		int depth = 0;
		while (id != null && id > 0 && depth < 100) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			ReportFolder folder = adapter.query2Object(true, params, ReportFolder.class);
			if (folder == null) {
				break;
			}
			path.insert(0, path.length() > 0 ? folder.getFolder_name() + "/" : folder.getFolder_name());
			id = folder.getPid();
			depth++;
		}
		return path.toString();
	}

	/**
	 * Moves squids on the canvas. Request: {"SquidPositions":[{"Id":1,"Location_x":10,"Location_y":20},...]}.
	 */
	public void updateLocation(String info, ReturnValue out) {
		Map<String, Object> data = JsonUtil.toHashMap(info);
		List<CommonLocationInfo> list = data == null ? null : JsonUtil.toList(data.get("SquidPositions"), CommonLocationInfo.class);
		if (list == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return;
		}
		try {
			adapter.openSession();
			for (CommonLocationInfo location : list) {
				adapter.execute("update DS_SQUID set location_x=?, location_y=? where id=?",
						params(location.getLocation_x(), location.getLocation_y(), location.getId()));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateLocation error", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		} finally {
			adapter.closeSession();
		}
	}

	/** The links of the flow, in the adapter's open session. */
	public List<SquidLink> getSquidLinks(int squidFlowId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("squid_flow_id", squidFlowId);
		List<SquidLink> links = adapter.query2List(true, params, SquidLink.class);
		return links == null ? new ArrayList<SquidLink>() : links;
	}

	/** Repository of the project that holds the flow, 0 when unknown. */
	public int getRepositoryId(int squidFlowId) {
		SquidFlow flow = getSquidFlow(squidFlowId);
		if (flow == null) {
			return 0;
		}
		IProjectDao projectDao = new ProjectDaoImpl(adapter);
		Project project = projectDao.getObjectById(flow.getProject_id(), Project.class);
		return project == null ? 0 : project.getRepository_id();
	}

	private static List<Object> params(Object... values) {
		List<Object> list = new ArrayList<Object>();
		for (Object v : values) {
			list.add(v);
		}
		return list;
	}
}
