/*
 * Keeps the rows of a stage squid's joins consistent while the client adds, removes, reorders and
 * edits them. Every public method turns the request into SquidJoin objects with parseJoins, then
 * works through SquidJoinDaoImpl, JoinServicesub or direct SQL on ds_join, and finally re-reads
 * the rows for the reply. Positions (prior_join_id) and the base-table type are normalised only by
 * createJoin, updateJoinOrder and, after deletes, reorder; updateSquidJoin and
 * updateJoinForTypeCond write what they are sent. Any exception goes through fail and yields an
 * empty map, so callers must check the ReturnValue code rather than the map's keys.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidJoinDao;
import com.alveza.datashire.dao.impl.SquidJoinDaoImpl;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.enumeration.JoinType;
import com.alveza.datashire.sprint7.service.squidflow.subservice.JoinServicesub;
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
 * Joins of stage squids (DS_JOIN): create, update, reorder, change type and condition, delete.
 * A request is one join object, a JSON array of joins, or an object whose "Joins" holds the array.
 * Each public operation runs in its own session and rolls back on failure; the stage's joins
 * come back under "SquidJoins", ordered by position (prior_join_id, 1-based, the first is the
 * base table).
 */
public class SquidJoinProcess {

	static Logger logger = Logger.getLogger(SquidJoinProcess.class);

	/**
	 * Used only when deleteJoins builds its JoinServicesub.
	 */
	private String token;

	public SquidJoinProcess(String token) {
		this.token = token;
	}

	/**
	 * Adds a join to its stage (joined squid) at the end: the first join of a stage is the base
	 * table, later ones are inner joins unless the request names a type.
	 */
	public Map<String, Object> createJoin(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISquidJoinDao squidJoinDao = new SquidJoinDaoImpl(adapter);
			// A null or empty request sets DESERIALIZATION_FAILED and returns the empty map; the
			// session is still closed by the finally block.
			List<SquidJoin> joins = parseJoins(info);
			if (joins == null || joins.isEmpty()) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return outputMap;
			}
			List<SquidJoin> newJoins = new ArrayList<SquidJoin>();
			for (SquidJoin join : joins) {
				if (StringUtils.isNull(join.getKey())) {
					join.setKey(StringUtils.generateGUID());
				}
				// The position is the stage's current join count plus one. Each join is inserted
				// before the next one is counted in the same session, so two joins sent for an
				// empty stage get positions 1 (BaseTable) and 2 (InnerJoin, or the type they
				// name).
				List<SquidJoin> existing = squidJoinDao.getSquidJoinListByJoinedId(join.getJoined_squid_id());
				int size = existing == null ? 0 : existing.size();
				join.setPrior_join_id(size + 1);
				if (size == 0) {
					join.setJoinType(JoinType.BaseTable.value());
				} else if (join.getJoinType() == null || join.getJoinType() == JoinType.BaseTable.value()) {
					join.setJoinType(JoinType.InnerJoin.value());
				}
				// A missing condition is stored as an empty string rather than null.
				if (join.getJoin_Condition() == null) {
					join.setJoin_Condition("");
				}
				// insert2 returns the new row id, which is written back so that the reply carries
				// it.
				join.setId(squidJoinDao.insert2(join));
				newJoins.add(join);
			}
			outputMap.put("newSquidJoin", newJoins.get(0));
			outputMap.put("newSquidJoins", newJoins);
			// "SquidJoins" lists only the stage of the first new join; joins sent for other stages
			// appear only in "newSquidJoins".
			outputMap.put("SquidJoins", squidJoinDao.getSquidJoinListByJoinedId(newJoins.get(0).getJoined_squid_id()));
		} catch (Exception e) {
			// Partial results are dropped; the caller gets a fresh empty map together with
			// SQL_ERROR.
			fail(adapter, "createJoin", e, out);
			return new HashMap<String, Object>();
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Deletes one join, and the link that carries it with what that link brought to the stage;
	 * the later joins move one position up. The reply's code is the caller's own.
	 */
	public Map<String, Object> deleteSquidJoin(String info) {
		// The code set by deleteJoins stays in this local ReturnValue and is not passed back to
		// the caller.
		ReturnValue out = new ReturnValue();
		Map<String, Object> outputMap = deleteJoins(info, out);
		// The key exists only when deleteJoins succeeded, because a failure returns an empty map.
		if (outputMap.containsKey("DelSquidJoinIds")) {
			@SuppressWarnings("unchecked")
			List<Integer> ids = (List<Integer>) outputMap.get("DelSquidJoinIds");
			// The first deleted id, or null when none of the requested ids still existed.
			outputMap.put("DelSquidJoinId", ids.isEmpty() ? null : ids.get(0));
		}
		return outputMap;
	}

	/**
	 * Deletes the joins (by id) as deleteSquidJoin does, in one session.
	 */
	public Map<String, Object> deleteJoins(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<SquidJoin> joins = parseJoins(info);
			if (joins == null || joins.isEmpty()) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return outputMap;
			}
			JoinServicesub joinService = new JoinServicesub(token, adapter);
			List<Integer> deleted = new ArrayList<Integer>();
			List<Integer> stages = new ArrayList<Integer>();
			for (SquidJoin join : joins) {
				// Ids that are not found are skipped. A repeated id is therefore deleted once: its
				// second lookup in the same session finds nothing.
				SquidJoin stored = getJoin(adapter, join.getId());
				if (stored == null) {
					continue;
				}
				// A false result is turned into an exception so that fail rolls back every delete
				// made so far in this request.
				if (!joinService.deleteJoin(stored.getId(), out)) {
					throw new SQLException("delete join " + stored.getId() + " failed");
				}
				deleted.add(stored.getId());
				// Each stage is collected once, so that it is renumbered once after all its
				// deletes.
				if (!stages.contains(stored.getJoined_squid_id())) {
					stages.add(stored.getJoined_squid_id());
				}
			}
			List<SquidJoin> rest = new ArrayList<SquidJoin>();
			for (Integer stage : stages) {
				// Renumbering runs after all deletes. For example, with joins at 1, 2 and 3,
				// deleting 2 leaves positions 1 and 2; deleting 1 makes the old second join
				// position 1 and the base table.
				rest.addAll(reorder(adapter, stage));
			}
			outputMap.put("DelSquidJoinIds", deleted);
			// The remaining joins of every stage touched, one stage after another.
			outputMap.put("SquidJoins", rest);
		} catch (Exception e) {
			fail(adapter, "deleteJoins", e, out);
			return new HashMap<String, Object>();
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Saves the joins as sent (all columns, by id).
	 */
	public Map<String, Object> updateSquidJoin(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<SquidJoin> joins = parseJoins(info);
			if (joins == null || joins.isEmpty()) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return outputMap;
			}
			for (SquidJoin join : joins) {
				// Nothing is normalised here: position, type and condition are written as sent, so
				// the sender must keep position 1 as the base table.
				adapter.update2(join);
			}
			// Both values are re-read from the database, the list for the stage of the first join
			// only.
			outputMap.put("SquidJoin", getJoin(adapter, joins.get(0).getId()));
			outputMap.put("SquidJoins", new SquidJoinDaoImpl(adapter).getSquidJoinListByJoinedId(
					joins.get(0).getJoined_squid_id()));
		} catch (Exception e) {
			fail(adapter, "updateSquidJoin", e, out);
			return new HashMap<String, Object>();
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Sets the positions of a stage's joins to the order of the request (1, 2, ...). The join
	 * now first becomes the base table; a former base table moved down becomes an inner join.
	 */
	public Map<String, Object> updateJoinOrder(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<SquidJoin> joins = parseJoins(info);
			if (joins == null || joins.isEmpty()) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return outputMap;
			}
			// Only joins that are found use up a position. For example, the request [7, missing
			// 99, 5] gives 7 position 1 and 5 position 2.
			int order = 1;
			for (SquidJoin join : joins) {
				SquidJoin stored = getJoin(adapter, join.getId());
				if (stored == null) {
					continue;
				}
				// A null stored type is taken as 0 and kept, unless this join lands first.
				int type = stored.getJoinType() == null ? 0 : stored.getJoinType();
				if (order == 1) {
					type = JoinType.BaseTable.value();
				} else if (type == JoinType.BaseTable.value()) {
					type = JoinType.InnerJoin.value();
				}
				List<Object> params = new ArrayList<Object>();
				params.add(order);
				params.add(type);
				params.add(stored.getId());
				// Only position and type are written; the join condition stays as stored, even for
				// a join that becomes the base table.
				adapter.execute("update ds_join set prior_join_id=?, join_type=? where id=?", params);
				order++;
			}
			SquidJoin first = getJoin(adapter, joins.get(0).getId());
			// When the first id in the request does not exist, the reply has no "SquidJoins".
			if (first != null) {
				outputMap.put("SquidJoins", new SquidJoinDaoImpl(adapter).getSquidJoinListByJoinedId(
						first.getJoined_squid_id()));
			}
		} catch (Exception e) {
			fail(adapter, "updateJoinOrder", e, out);
			return new HashMap<String, Object>();
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Sets the join type and join condition of each join (by id).
	 */
	public Map<String, Object> updateJoinForTypeCond(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<SquidJoin> joins = parseJoins(info);
			if (joins == null || joins.isEmpty()) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return outputMap;
			}
			List<SquidJoin> updated = new ArrayList<SquidJoin>();
			for (SquidJoin join : joins) {
				List<Object> params = new ArrayList<Object>();
				// Type and condition are written as sent, including nulls, with no check of the
				// join's position.
				params.add(join.getJoinType());
				params.add(join.getJoin_Condition());
				params.add(join.getId());
				adapter.execute("update ds_join set join_type=?, join_condition=? where id=?", params);
				// Each join is re-read after its update; a missing id adds null to the list.
				updated.add(getJoin(adapter, join.getId()));
			}
			outputMap.put("SquidJoin", updated.get(0));
			// Unlike the other methods, "SquidJoins" holds only the joins of the request, not the
			// whole stage.
			outputMap.put("SquidJoins", updated);
		} catch (Exception e) {
			fail(adapter, "updateJoinForTypeCond", e, out);
			return new HashMap<String, Object>();
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Renumbers a stage's joins 1..n in their current order; the first becomes the base table
	 * (with no condition). Returns them.
	 */
	private List<SquidJoin> reorder(IRelationalDataManager adapter, int joinedSquidId) throws SQLException {
		// The DAO list is taken to be in position order, so index i becomes position i + 1.
		List<SquidJoin> joins = new SquidJoinDaoImpl(adapter).getSquidJoinListByJoinedId(joinedSquidId);
		if (joins == null) {
			return new ArrayList<SquidJoin>();
		}
		for (int i = 0; i < joins.size(); i++) {
			SquidJoin join = joins.get(i);
			join.setPrior_join_id(i + 1);
			// The condition is cleared only when the first join was not already the base table; a
			// base table that is already first keeps its condition.
			if (i == 0 && (join.getJoinType() == null || join.getJoinType() != JoinType.BaseTable.value())) {
				join.setJoinType(JoinType.BaseTable.value());
				join.setJoin_Condition("");
			}
			// Every join is written back, even one whose values did not change.
			adapter.update2(join);
		}
		return joins;
	}

	private SquidJoin getJoin(IRelationalDataManager adapter, Integer id) {
		// A request join without an id yields null without a query, and callers then skip it.
		if (id == null) {
			return null;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", id);
		return adapter.query2Object(true, paramMap, SquidJoin.class);
	}

	/** The joins of a request: a join object, a JSON array, or {"Joins": [...]}. */
	private static List<SquidJoin> parseJoins(String info) {
		if (info == null) {
			return null;
		}
		String text = info.trim();
		// A top-level array is read as a list of joins.
		if (text.startsWith("[")) {
			return JsonUtil.toGsonList(text, SquidJoin.class);
		}
		Map<String, Object> map = JsonUtil.toHashMap(text);
		// An object with "Joins" supplies the list; any other object is read as a single join.
		if (map != null && map.get("Joins") != null) {
			return JsonUtil.toList(map.get("Joins"), SquidJoin.class);
		}
		SquidJoin join = JsonUtil.object2HashMap(text, SquidJoin.class);
		if (join == null) {
			return null;
		}
		List<SquidJoin> joins = new ArrayList<SquidJoin>(1);
		joins.add(join);
		return joins;
	}

	private static void fail(IRelationalDataManager adapter, String name, Exception e, ReturnValue out) {
		logger.error(name + " is error", e);
		// A failed rollback is only logged, so SQL_ERROR is still set on the reply.
		try {
			adapter.rollback();
		} catch (SQLException e1) {
			logger.error("rollback err!", e1);
		}
		out.setMessageCode(MessageCode.SQL_ERROR);
	}
}
