/*
 * Reads and writes rows of the DS_SQUID_FLOW table through the inherited adapter. For insert,
 * batch insert and update, it turns SquidFlow objects into column lists, and it turns single
 * records back into SquidFlow objects. Writes build their column list with GetParam, while lookups
 * by id, key or guid pass a one-item equality condition to queryRecord. Deleting a flow first
 * deletes each squid row that points at it through SquidPlug, and removes the flow row only when
 * all of those succeed. Listing a project's flows goes through an IRelationalDataManager passed in
 * by the caller.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.MatchTypeEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SquidFlowPlug extends Support {

	static Logger logger = Logger.getLogger(SquidFlowPlug.class);
	
	private IRelationalDataManager newAdapter;
	
	public SquidFlowPlug(IDBAdapter adapter) {
		super(adapter);
	}

	public SquidFlowPlug(IRelationalDataManager adapter) {
		newAdapter = adapter;
	}

	/***
	 * 批量创建新的squidFlow
	 * @param squidFlows
	 * @param out
	 * @return
	 */
	public boolean createSquidFLows(List<SquidFlow> squidFlows, ReturnValue out) {
		logger.debug(String.format("createSquidFLows-SquidFlowList.size()=%s",
				squidFlows.size()));
		boolean create = false;
		List<List<DataEntity>> paramList = new ArrayList<List<DataEntity>>();

		try {

			GetParam getParam = new GetParam();
			// Each flow gets its own column list, so the batch holds one row per flow in the order
			// of the input list.
			for (SquidFlow squidFlow : squidFlows) {
				List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
				getParam.getSquidFlow(squidFlow, dataEntitys);

				// The timestamp is taken separately for each flow and wrapped in single quotes, so
				// it reaches the adapter as a quoted text literal.
				Timestamp date = new Timestamp(System.currentTimeMillis());
				DataEntity dataEntity = new DataEntity("CREATION_DATE",
						DataStatusEnum.DATE, "'" + date + "'");
				dataEntitys.add(dataEntity);

				paramList.add(dataEntitys);
			}

			create = adapter
					.createBatch(SystemTableEnum.DS_SQUID_FLOW.toString(),
							paramList, out);

			logger.debug(String.format("createSquidFLows-return=%s", create));

		} catch (Exception e) {
			// Any exception while building rows or during the batch call is reported as ERR_ARRAYS
			// and a false result rather than being thrown.
			out.setMessageCode(MessageCode.ERR_ARRAYS);
			create = false;
			logger.debug(String.format("createSquidFLows-return=%s;Exception=%s;", create, e));
		}
		return create;
	}


	/**
	 * 创建新的squidFlow
	 * 
	 * @param squidflow
	 * @return 是否创建成功
	 */
	public boolean createSquidFlow(SquidFlow squidflow, ReturnValue out) {
		logger.debug(String.format("createSquidFlow-squidflow=%s",
				squidflow));
		boolean create = false;
		List<DataEntity> paramList = new ArrayList<DataEntity>();

		GetParam getParam = new GetParam();
		// Unlike the batch path, no CREATION_DATE column is added here; only the columns GetParam
		// fills are inserted.
		getParam.getSquidFlow(squidflow, paramList);

		create = adapter
				.insert(SystemTableEnum.DS_SQUID_FLOW.toString(), paramList,
						out);
		out.setMessageCode(MessageCode.SUCCESS);
		logger.debug(String.format("createSquidFlow-guid=%s;result=%s",
				squidflow.getKey(), create));
		return create;
	}

	/**
	 * 修改squidFlow
	 * 
	 * @param squidflow
	 */
	public boolean updateSquidFlow(SquidFlow squidflow, ReturnValue out) {
		logger.debug(String.format("updateSquidFlow-squidFlow=%s;squidFlowId=%s;", squidflow,squidflow.getId()));
		boolean update = false;

		List<DataEntity> paramList = new ArrayList<DataEntity>();

		GetParam getParam = new GetParam();
		getParam.getSquidFlow(squidflow, paramList);

		// 修改条件
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		// Only the row whose ID equals the flow's id is targeted, and every column GetParam
		// produced is written to it.
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("ID");
		condition.setDataType(DataStatusEnum.INT);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(squidflow.getId());
		whereCondList.add(condition);

		update = adapter.update(SystemTableEnum.DS_SQUID_FLOW.toString(),
				paramList, whereCondList, out);
		logger.debug(String.format("updateSquidFlow-return=%s", update));
		return update;

	}

	/**
	 * 删除squidFlow
	 * 
	 * @param squidFlowId
	 * @return isSuccess
	 */
	public boolean deleteSquidFlow(int squidFlowId, ReturnValue out,
			String token) {
		logger.debug(String.format("deleteSquidFlow-squidFlowId=%d",
				squidFlowId));

		// Starts as true so that a flow with no squids goes straight to deleting its own row.
		boolean delete = true;

		SquidPlug squidPlug = new SquidPlug(adapter);

		// The id is an int, so concatenating it adds only digits and possibly a minus sign to the
		// SQL.
		String querySquidSql = "select id from DS_SQUID where squid_flow_id="
				+ squidFlowId;

		List<Map<String, Object>> SquidList = adapter.query(querySquidSql, out);
		if (null != SquidList && SquidList.size() > 0) {
			logger.debug("DS_SQUID的长度===" + SquidList.size());

			// Squids are deleted one at a time before the flow, and the loop stops at the first
			// deletion that returns false.
			for (int i = 0; i < SquidList.size(); i++) {
				// The row key is read as upper-case ID and cast to Integer, so the query result
				// has to use that column name and type or this line throws.
				delete = squidPlug.deleteSquid((Integer) SquidList.get(i).get(
						"ID"), out, token);
				if (delete == false)
					break;
			}
			
		}
		
		// The flow row is deleted only if every squid deletion returned true; otherwise false is
		// returned and the flow row is not touched.
		if (delete == true) {
			List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
			WhereCondition condition = new WhereCondition();
			condition.setAttributeName("ID");
			condition.setDataType(DataStatusEnum.INT);
			condition.setMatchType(MatchTypeEnum.EQ);
			condition.setValue(squidFlowId);
			whereCondList.add(condition);

			delete = adapter.delete(SystemTableEnum.DS_SQUID_FLOW.toString(),
					whereCondList, out);
			logger.debug(String
					.format(
							"deleteSquidFlow-squidFlowId=%d,result=%s",
							squidFlowId, delete));
		}
		
		return delete;
	}

	/**
	 * 获取squidFlow信息
	 * 
	 * @param squidFlowId
	 * @return SquidFlowInfo
	 */
	public SquidFlow getSquidFlow(int squidFlowId, ReturnValue out) {
		logger.debug(String.format("getSquidFlow-squidFlowId=%s", squidFlowId));

		SquidFlow squidFlow = null;

		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("ID");
		condition.setDataType(DataStatusEnum.INT);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(squidFlowId);
		whereCondList.add(condition);
		// A null column list is passed, and the returned record map is handed whole to the private
		// mapper below.
		Map<String, Object> columnsValue = adapter.queryRecord(null,
				SystemTableEnum.DS_SQUID_FLOW.toString(), whereCondList, out);
		if (columnsValue != null) {
			squidFlow = getSquidFlow(columnsValue);
			out.setMessageCode(MessageCode.SUCCESS);
			logger.debug(String.format("getSquidFlow-return=%s", squidFlow));
		} else {
			out.setMessageCode(MessageCode.NODATA);
			logger.debug(String.format("SquidFlowInfo not found by squidFlowId(%s)...", squidFlowId));
			return null;
		}

		return squidFlow;
	}

	/**
	 * 通过KEY查询squidFlowId
	 * 
	 * @param key
	 * @return squidFlowId
	 */
	public int getSquidFlowId(String key, ReturnValue out) {
		logger.debug(String.format("getSquidFlowId-guid=%s", key));
		int id = 0;

		List<String> columnList = new ArrayList<String>();
		columnList.add("ID");

		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("KEY");
		condition.setMatchType(MatchTypeEnum.EQ);
		// The key is escaped and quoted before use, so O'Brien becomes 'O''Brien'; a null key is
		// passed on unquoted.
		if (key != null) {
			key = quoteLiteral(key);
		}
		condition.setValue(key);
		whereCondList.add(condition);
		Map<String, Object> columnsValue = adapter.queryRecord(columnList,
				SystemTableEnum.DS_SQUID_FLOW.toString(), whereCondList, out);
		// A result of 0 together with NODATA in out means no matching record.
		if (columnsValue == null) {
			out.setMessageCode(MessageCode.NODATA);
			return 0;
		}

		// ID is parsed from its text form, so a Long 42 from the adapter becomes "42" and then 42.
		id = Integer.parseInt(columnsValue.get("ID").toString());
		logger.debug(String.format("getSquidFlowId-guid=%s;result=%s", key, id));
		return id;
	}

	/**
	 * 通过GUID查询squidFlow
	 * 
	 * @param guid
	 * @return SquidFlow
	 */
	public SquidFlow getSquidFlow(String guid, ReturnValue out) {
		logger.debug(String.format("getSquidFlow-guid=%s", guid));

		SquidFlow squidFlow = null;

		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("GUID");
		condition.setDataType(DataStatusEnum.STRING);
		condition.setMatchType(MatchTypeEnum.EQ);
		if (guid != null) {
			guid = quoteLiteral(guid);
		}
		condition.setValue(guid);
		whereCondList.add(condition);

		Map<String, Object> columnsValue = adapter.queryRecord(null,
				SystemTableEnum.DS_SQUID_FLOW.toString(), whereCondList, out);

		// An empty map is also treated as not found here, whereas the id lookup checks only for
		// null.
		if (columnsValue == null || columnsValue.size() == 0) {
			out.setMessageCode(MessageCode.NODATA);
			// The guid logged here is the already quoted form.
			logger.debug(String.format("SquidFlowInfo not found by guid(%s)...", guid));
			return null;
		}
		squidFlow = getSquidFlow(columnsValue);
		logger.debug(String.format("getSquidFlow-guid=%s;result=%s", guid, squidFlow));
		return squidFlow;
	}

	/**
	 * 将字符串值转为SQL字符串常量
	 * 
	 * @param value
	 * @return 带引号的字符串常量
	 */
	private static String quoteLiteral(String value) {
		// Backslashes are doubled, then single quotes are doubled, and the result is wrapped in
		// quotes: a\b'c becomes 'a\\b''c'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * 获取所有的squidflow
	 * 
	 * @param projectId
	 * @param out
	 * @return
	 */
	public List<SquidFlow> getSquidFlows(int projectId, ReturnValue out,
			IRelationalDataManager adapter) {
		logger.debug(String.format("getSquidFlows-projectId=%s", projectId));

		List<SquidFlow> squidFlowInfosArray = new ArrayList<SquidFlow>();
		// The adapter parameter shadows the inherited field, and the project_id entry selects the
		// flows of one project.
		Map<String, Object> params = new HashMap<>();
		params.put("project_id", projectId);
		try {
			squidFlowInfosArray = adapter.query2List2(true, params,
					SquidFlow.class);
		} catch (Exception e) {
			// On any exception the empty list created above is returned, so a failed query looks
			// the same as a project with no flows.
			e.printStackTrace();
			logger.error("查询所有squidflowy异常");
		}

		return squidFlowInfosArray;
	}

	/**
	 * 在查询的squidFlow表的记录封装到SquidFlow对象当中
	 * 
	 * @param columnsValue
	 *            squidFlow表的字段对应的值
	 * @return SquidFlow 对象
	 */
	private SquidFlow getSquidFlow(Map<String, Object> columnsValue) {
		SquidFlow squidFlow = null;
		// ID has to be present and an Integer, since the cast and the unboxing fail otherwise.
		int id = (Integer) columnsValue.get("ID");
		// The mapped name is NAME plus an underscore and the id, so NAME orders with ID 12 becomes
		// orders_12; a null NAME stays null.
		squidFlow = new SquidFlow();

		// 编号
		squidFlow.setId(id);

		// 名称
		squidFlow
				.setName((columnsValue.get("NAME") == null ? null
						: columnsValue.get("NAME").toString() + "_"
								+ columnsValue.get("ID")));

		// 创建时间
		if (columnsValue.get("CREATION_DATE") != null) {
			// Dates are kept as the text form of whatever object the adapter returned, and missing
			// dates are left unset.
			squidFlow.setCreation_date(columnsValue.get("CREATION_DATE")
					.toString());
		}

		// 修改时间
		if (columnsValue.get("MODIFICATION_DATE") != null) {
			squidFlow.setModification_date(columnsValue
					.get("MODIFICATION_DATE").toString());
		}

		// 创建者
		squidFlow.setCreator((columnsValue.get("CREATOR") == null ? null
				: columnsValue.get("CREATOR").toString()));

		// 项目编号
		if (columnsValue.get("PROJECT_ID") != null) {
			// PROJECT_ID is parsed from text, so numeric and string column values both work; when
			// it is null, the project id is not set.
			squidFlow.setProject_id(Integer.parseInt(columnsValue.get(
					"PROJECT_ID").toString()));
		}

		// 唯一标识
		squidFlow.setKey(columnsValue.get("KEY").toString());

		// 描述
		squidFlow
				.setDescription((columnsValue.get("DESCRIPTION") == null ? null
						: "'" + columnsValue.get("DESCRIPTION").toString()
								+ "'"));

		// 类型
		squidFlow.setType(DSObjectType.SQUID_FLOW.value());

		// The description comes back wrapped in single quotes (notes becomes 'notes'), KEY has to
		// be non-null because toString is called on it, and type is always the SQUID_FLOW value.
		return squidFlow;
	}

}
