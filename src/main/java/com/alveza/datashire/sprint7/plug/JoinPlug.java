/*
 * Maps SquidJoin objects to and from rows of DS_JOIN. Writes go through params, which turns a join
 * into DataEntity literals for adapter.insert or adapter.update. Reads build WhereCondition lists
 * with SquidPlug.where and turn each returned row back into a SquidJoin with toJoin. Every method
 * works on the adapter given to the constructor and reports failures through out, leaving commit
 * or rollback to the caller.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes and reads the joins of stage squids (DS_JOIN) through the caller's IDBAdapter
 * transaction. A join belongs to the stage in joined_squid_id and reads target_squid_id.
 */
public class JoinPlug extends Support {

	static Logger logger = Logger.getLogger(JoinPlug.class);

	public JoinPlug(IDBAdapter adapter) {
		super(adapter);
	}

	/**
	 * Inserts the join; true when the row was written.
	 */
	public boolean createJoin(SquidJoin join, ReturnValue out) {
		logger.debug(String.format("createJoin-key=%s", join.getKey()));
		// ID is not among the columns, so the database assigns it; the join object's id is not
		// updated here.
		return adapter.insert(SystemTableEnum.DS_JOIN.toString(), params(join), out);
	}

	/**
	 * Updates the join's row by its id.
	 */
	public boolean updateJoin(SquidJoin join, ReturnValue out) {
		logger.debug(String.format("updateJoin-id=%s", join.getId()));
		// A null id becomes 0 in the WHERE, so the update is still issued and its result comes
		// from the adapter.
		return adapter.update(SystemTableEnum.DS_JOIN.toString(), params(join),
				SquidPlug.where("ID", join.getId() == null ? 0 : join.getId()), out);
	}

	/**
	 * The stored join with the join's id and the same target squid: empty when the join now reads
	 * another squid than the stored one (or does not exist).
	 */
	public List<SquidJoin> queryJoinsById(SquidJoin join, ReturnValue out) {
		// SquidPlug.where must return a modifiable list, since the second condition is appended to
		// it, and both conditions must hold; a null id or a null target squid counts as 0.
		List<WhereCondition> whereCondList = SquidPlug.where("ID", join.getId() == null ? 0 : join.getId());
		whereCondList.addAll(SquidPlug.where("TARGET_SQUID_ID",
				join.getTarget_squid_id() == null ? 0 : join.getTarget_squid_id()));
		List<Map<String, Object>> rows = adapter.query(null, SystemTableEnum.DS_JOIN.toString(), whereCondList, out);
		List<SquidJoin> joins = new ArrayList<SquidJoin>();
		// A null from the adapter gives an empty list, so callers need no null check.
		if (rows != null) {
			for (Map<String, Object> row : rows) {
				joins.add(toJoin(row));
			}
		}
		return joins;
	}

	/**
	 * The join with the given key, or null (NODATA).
	 */
	public SquidJoin getJoinByKey(String key, ReturnValue out) {
		return getJoin(SquidPlug.where("KEY", key), out);
	}

	/**
	 * The join with the given id, or null (NODATA).
	 */
	public SquidJoin getJoinById(int id, ReturnValue out) {
		return getJoin(SquidPlug.where("ID", id), out);
	}

	private SquidJoin getJoin(List<WhereCondition> whereCondList, ReturnValue out) {
		Map<String, Object> row = adapter.queryRecord(null, SystemTableEnum.DS_JOIN.toString(), whereCondList, out);
		if (row == null) {
			// NODATA replaces whatever code the adapter left in out, so callers see a missing row
			// the same way for both lookups.
			out.setMessageCode(MessageCode.NODATA);
			return null;
		}
		return toJoin(row);
	}

	/** Columns of DS_JOIN, without ID. */
	private static List<DataEntity> params(SquidJoin join) {
		List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
		dataEntitys.add(new DataEntity("KEY", DataStatusEnum.STRING, literal(join.getKey())));
		// String.valueOf turns a null boxed id into the text null, which reads as SQL NULL;
		// target_squid_id is boxed, as the null checks above show.
		dataEntitys.add(new DataEntity("TARGET_SQUID_ID", DataStatusEnum.INT, String.valueOf(join.getTarget_squid_id())));
		dataEntitys.add(new DataEntity("JOINED_SQUID_ID", DataStatusEnum.INT, String.valueOf(join.getJoined_squid_id())));
		dataEntitys.add(new DataEntity("PRIOR_JOIN_ID", DataStatusEnum.INT, String.valueOf(join.getPrior_join_id())));
		dataEntitys.add(new DataEntity("JOIN_TYPE", DataStatusEnum.INT, String.valueOf(join.getJoinType())));
		dataEntitys.add(new DataEntity("JOIN_CONDITION", DataStatusEnum.STRING, literal(join.getJoin_Condition())));
		return dataEntitys;
	}

	/** A quoted SQL string constant (single quotes doubled), or null. */
	static String literal(String value) {
		// Same escaping as in GetParam: it's becomes 'it''s', and null gives the unquoted keyword
		// null. It is package-private, so other plugs in this package can use it.
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Columns are read by upper-case name, so the row maps must use those keys; the value
	 * conversions are left to SquidPlug.
	 */
	private static SquidJoin toJoin(Map<String, Object> row) {
		SquidJoin join = new SquidJoin();
		join.setId(SquidPlug.intValue(row.get("ID")));
		join.setKey(SquidPlug.stringValue(row.get("KEY")));
		join.setTarget_squid_id(SquidPlug.intValue(row.get("TARGET_SQUID_ID")));
		join.setJoined_squid_id(SquidPlug.intValue(row.get("JOINED_SQUID_ID")));
		join.setPrior_join_id(SquidPlug.intValue(row.get("PRIOR_JOIN_ID")));
		join.setJoinType(SquidPlug.intValue(row.get("JOIN_TYPE")));
		join.setJoin_Condition(SquidPlug.stringValue(row.get("JOIN_CONDITION")));
		return join;
	}
}
