/*
 * Handles two requests on the reference-column groups of a squid. Each request opens its own
 * adapter session and reports through the ReturnValue code. Deleting a group removes its reference
 * columns through RefereceColumnProcess, deletes the group row and closes the gap in
 * relative_order among the groups that remain. It then returns the squid's groups read back in
 * order. Reordering stores the given order of each listed group. On any failure the session is
 * rolled back and the result map is emptied.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Groups on a squid's transformation panel (the reference-column groups): delete a group with its
 * reference columns and their transformations, and store the order of the groups.
 */
public class TransformationGroupProcess {

	private static Logger logger = Logger.getLogger(TransformationGroupProcess.class);

	private String token;

	public TransformationGroupProcess(String token) {
		this.token = token;
	}

	/**
	 * info: GroupId. The groups after it move up one place. Result: GroupId, TransformationIds
	 * (deleted), ReferenceColumnGroups (those left on the squid).
	 */
	public Map<String, Object> deleteTransGroup(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		// A fresh adapter per call, so each request is its own unit of work with its own rollback.
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			// A missing GroupId becomes the text "null", which fails to parse, lands in the catch
			// and reports ERR_DELETE.
			int groupId = Integer.parseInt(map.get("GroupId") + "");
			adapter.openSession();
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("id", groupId);
			ReferenceColumnGroup group = adapter.query2Object(true, where, ReferenceColumnGroup.class);
			// An unknown id returns an empty map with NODATA; the finally block still closes the
			// session.
			if (group == null) {
				out.setMessageCode(MessageCode.NODATA);
				return result;
			}
			// The group's reference columns are read before the group row goes, because they are
			// selected by group_id.
			List<ReferenceColumn> refs = adapter.query2List(true, "select * from DS_REFERENCE_COLUMN where group_id=?",
					Arrays.asList(groupId), ReferenceColumn.class);
			// The ids it returns are reported to the client as TransformationIds.
			List<Integer> transIds = RefereceColumnProcess.deleteReferenceColumns(adapter, refs);
			adapter.execute("delete from DS_REFERENCE_COLUMN_GROUP where id=?", Arrays.asList(groupId));
			// Closes the gap in the group order: with groups at orders 1, 2 and 3, deleting order
			// 2 moves the group at 3 to 2, and the group at 1 keeps its place.
			adapter.execute("update DS_REFERENCE_COLUMN_GROUP set relative_order=relative_order-1 where reference_squid_id=? and relative_order>?",
					Arrays.asList(group.getReference_squid_id(), group.getRelative_order()));
			result.put("GroupId", groupId);
			result.put("TransformationIds", transIds);
			// Read back after the shift, so the client receives the squid's remaining groups
			// already in their new order.
			result.put("ReferenceColumnGroups", adapter.query2List(true,
					"select * from DS_REFERENCE_COLUMN_GROUP where reference_squid_id=? order by relative_order",
					Arrays.asList(group.getReference_squid_id()), ReferenceColumnGroup.class));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("deleteTransGroup", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.ERR_DELETE);
			// Emptied so that no partial result goes back alongside the error code.
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** info: ReferenceColumnGroups (id, relative_order). Result: ReferenceColumnGroups. */
	public Map<String, Object> updateTransGroupOrder(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			List<ReferenceColumnGroup> groups = JsonUtil.toList(map.get("ReferenceColumnGroups"), ReferenceColumnGroup.class);
			// Checked before the session is opened, so a request with no parsable list touches no
			// rows.
			if (groups == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			adapter.openSession();
			// Each listed group receives exactly the order given. Groups not in the list keep
			// their rows unchanged, and nothing here renumbers them or checks for duplicate
			// orders.
			for (ReferenceColumnGroup group : groups) {
				adapter.execute("update DS_REFERENCE_COLUMN_GROUP set relative_order=? where id=?",
						Arrays.asList(group.getRelative_order(), group.getId()));
			}
			// The input list is echoed back as it was given, not read back from the table.
			result.put("ReferenceColumnGroups", groups);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateTransGroupOrder", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}
}
