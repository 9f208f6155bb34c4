/*
 * Each public request parses the "ReferenceColumns" list with refs, opens one session on the
 * default data manager, and acts per entry, matching rows by the upstream column id from columnId
 * together with reference_squid_id. On any exception the session is rolled back through
 * TransformationService.rollback, a method-specific error code is set and the result map is
 * cleared, so no partial result is returned. group picks or creates the ReferenceColumnGroup used
 * on creation. deleteReferenceColumns is static so other code can delete columns within its own
 * session.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reference columns of a squid (the upstream columns it sees): create with their virtual
 * transformations, update, reorder, and delete with their transformations and links. A reference
 * column is named by its upstream column id (column_id, or id when that is 0) and its squid
 * (reference_squid_id). Requests and results carry the list under "ReferenceColumns".
 */
public class RefereceColumnProcess {

	private static Logger logger = Logger.getLogger(RefereceColumnProcess.class);

	/**
	 * Handed to the TransformationService that builds virtual transformations in
	 * createReferenceColumn.
	 */
	private String token;

	public RefereceColumnProcess(String token) {
		this.token = token;
	}

	/** Result: ReferenceColumns, Transformations (their virtual transformations). */
	public Map<String, Object> createReferenceColumn(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<ReferenceColumn> refs = refs(info, out);
		// refs has already set DESERIALIZATION_FAILED, so the empty map is returned as it is.
		if (refs == null) {
			return result;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		TransformationService transService = new TransformationService(token);
		try {
			adapter.openSession();
			List<ReferenceColumn> created = new ArrayList<ReferenceColumn>();
			List<Transformation> transList = new ArrayList<Transformation>();
			for (ReferenceColumn ref : refs) {
				int columnId = columnId(ref);
				ReferenceColumnGroup group = group(adapter, ref);
				// The host squid is passed as a bare object carrying only its id.
				Squid host = new Squid();
				host.setId(ref.getHost_squid_id());
				ReferenceColumn newRef = TransformationService.initReference(adapter, ref, columnId,
						ref.getRelative_order(), host, ref.getReference_squid_id(), group);
				created.add(newRef);
				// Each new reference column gets a VIRTUAL transformation in the reference squid
				// for the same column id, carrying the column's data type.
				transList.add(transService.initTransformation(adapter, ref.getReference_squid_id(), columnId,
						TransformationTypeEnum.VIRTUAL.value(), ref.getData_type(), 1));
			}
			result.put("ReferenceColumns", created);
			result.put("Transformations", transList);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createReferenceColumn", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** Stores the attributes of each reference column; its virtual transformation takes the data type. */
	public Map<String, Object> updateReferenceColumn(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<ReferenceColumn> refs = refs(info, out);
		if (refs == null) {
			return result;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (ReferenceColumn ref : refs) {
				int columnId = columnId(ref);
				// The row is matched by column id and reference squid only, so every row with that
				// pair is updated, whatever its host squid.
				adapter.execute("update DS_REFERENCE_COLUMN set name=?, data_type=?, length=?, precision=?, scale=?, nullable=?,"
						+ " isPK=?, isUnique=?, relative_order=?, group_id=? where column_id=? and reference_squid_id=?",
						Arrays.asList(ref.getName(), ref.getData_type(), ref.getLength(), ref.getPrecision(), ref.getScale(),
								ref.isNullable(), ref.isIsPK(), ref.isIsUnique(), ref.getRelative_order(), ref.getGroup_id(),
								columnId, ref.getReference_squid_id()));
				// Keeps the output type of the column's VIRTUAL transformation equal to the new
				// data type.
				adapter.execute("update DS_TRANSFORMATION set output_data_type=? where squid_id=? and column_id=? and transformation_type_id=?",
						Arrays.asList(ref.getData_type(), ref.getReference_squid_id(), columnId, TransformationTypeEnum.VIRTUAL.value()));
			}
			// The reply echoes the request objects, not rows re-read from the database.
			result.put("ReferenceColumns", refs);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateReferenceColumn", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** Result: DeleteCount, TransformationIds (the virtual transformations deleted with them). */
	public Map<String, Object> deleteReferenceColumn(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<ReferenceColumn> refs = refs(info, out);
		if (refs == null) {
			return result;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<Integer> transIds = deleteReferenceColumns(adapter, refs);
			// DeleteCount is the number of request entries, not the number of rows actually
			// deleted.
			result.put("DeleteCount", refs.size());
			result.put("TransformationIds", transIds);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("deleteReferenceColumn", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.ERR_DELETE);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** Stores relative_order (and group_id) of each reference column. */
	public Map<String, Object> updateRefColumnForOrder(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<ReferenceColumn> refs = refs(info, out);
		if (refs == null) {
			return result;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (ReferenceColumn ref : refs) {
				// Only ordering and grouping change; the other attributes of the row are left as
				// they are.
				adapter.execute("update DS_REFERENCE_COLUMN set relative_order=?, group_id=? where column_id=? and reference_squid_id=?",
						Arrays.asList(ref.getRelative_order(), ref.getGroup_id(), columnId(ref), ref.getReference_squid_id()));
			}
			result.put("ReferenceColumns", refs);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateRefColumnForOrder", e);
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/**
	 * Deletes the reference columns, their virtual transformations in the reference squid, and
	 * every link and input those transformations had. Returns the deleted transformation ids.
	 */
	public static List<Integer> deleteReferenceColumns(IRelationalDataManager adapter, List<ReferenceColumn> refs) throws SQLException {
		List<Integer> transIds = new ArrayList<Integer>();
		for (ReferenceColumn ref : refs) {
			int columnId = columnId(ref);
			// Finds the VIRTUAL transformations of this column in the reference squid; the row id
			// is read under the key "ID".
			List<Map<String, Object>> rows = adapter.query2List(true,
					"select id from DS_TRANSFORMATION where squid_id=? and column_id=? and transformation_type_id=?",
					Arrays.asList(ref.getReference_squid_id(), columnId, TransformationTypeEnum.VIRTUAL.value()));
			List<Integer> ids = new ArrayList<Integer>();
			for (Map<String, Object> row : rows) {
				ids.add(Integer.parseInt(row.get("ID") + ""));
			}
			// The transformations go before the column row; any SQLException leaves this method so
			// the caller can roll back the whole batch.
			TransformationService.deleteTransformations(adapter, ids);
			transIds.addAll(ids);
			adapter.execute("delete from DS_REFERENCE_COLUMN where column_id=? and reference_squid_id=?",
					Arrays.asList(columnId, ref.getReference_squid_id()));
		}
		return transIds;
	}

	static int columnId(ReferenceColumn ref) {
		// Falls back to id when column_id is not positive: column_id 17 gives 17, while column_id
		// 0 with id 42 gives 42.
		return ref.getColumn_id() > 0 ? ref.getColumn_id() : ref.getId();
	}

	/** The group given, else the group already holding columns of the same host squid, else a new one. */
	private static ReferenceColumnGroup group(IRelationalDataManager adapter, ReferenceColumn ref) throws SQLException {
		Map<String, Object> where = new HashMap<String, Object>();
		// A given group_id is used only if that group still exists; a stale id falls through to
		// the searches below.
		if (ref.getGroup_id() > 0) {
			where.put("id", ref.getGroup_id());
			ReferenceColumnGroup group = adapter.query2Object(true, where, ReferenceColumnGroup.class);
			if (group != null) {
				return group;
			}
		}
		// Otherwise it reuses the highest group id already used by columns with the same host and
		// reference squid.
		Map<String, Object> row = adapter.query2Object(true,
				"select max(group_id) gid from DS_REFERENCE_COLUMN where host_squid_id=? and reference_squid_id=?",
				Arrays.asList(ref.getHost_squid_id(), ref.getReference_squid_id()));
		if (row != null && row.get("GID") != null) {
			where.clear();
			where.put("id", Integer.parseInt(row.get("GID") + ""));
			ReferenceColumnGroup group = adapter.query2Object(true, where, ReferenceColumnGroup.class);
			if (group != null) {
				return group;
			}
		}
		// A new group is ordered after the existing groups of the reference squid: with 2 groups,
		// relative_order becomes 3.
		Map<String, Object> count = adapter.query2Object(true,
				"select count(*) cnt from DS_REFERENCE_COLUMN_GROUP where reference_squid_id=?",
				Arrays.asList(ref.getReference_squid_id()));
		ReferenceColumnGroup group = new ReferenceColumnGroup();
		group.setKey(StringUtils.generateGUID());
		group.setReference_squid_id(ref.getReference_squid_id());
		group.setRelative_order(Integer.parseInt(count.get("CNT") + "") + 1);
		// insert2 returns the new group's id, which the caller uses when creating the reference
		// column.
		group.setId(adapter.insert2(group));
		return group;
	}

	private static List<ReferenceColumn> refs(String info, ReturnValue out) {
		Map<String, Object> map = JsonUtil.toHashMap(info);
		// The list must sit under "ReferenceColumns"; a missing key, unparsable JSON or an empty
		// list all yield null with DESERIALIZATION_FAILED.
		List<ReferenceColumn> refs = map == null ? null : JsonUtil.toList(map.get("ReferenceColumns"), ReferenceColumn.class);
		if (refs == null || refs.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return null;
		}
		return refs;
	}
}
