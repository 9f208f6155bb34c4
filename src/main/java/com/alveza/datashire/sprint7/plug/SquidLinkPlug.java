/*
 * Turns SquidLink objects into column lists for DS_SQUID_LINK and inserts them, and reads links
 * back either by key or by the squid pair of a join. Every WHERE list is built with
 * SquidPlug.where, and column values are read with SquidPlug.intValue and stringValue. All calls
 * go through the adapter held by Support. Results come back both as return values and through the
 * ReturnValue out.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes and reads links between squids (DS_SQUID_LINK) through the caller's IDBAdapter
 * transaction.
 */
public class SquidLinkPlug extends Support {

	static Logger logger = Logger.getLogger(SquidLinkPlug.class);

	public SquidLinkPlug(IDBAdapter adapter) {
		super(adapter);
	}

	/**
	 * Inserts all links in one batch; true when every row was written.
	 */
	public boolean createSquidLinks(List<SquidLink> squidLinks, ReturnValue out) {
		// A null list fails here with a NullPointerException before anything is written; an empty
		// list still reaches createBatch, with no rows.
		logger.debug(String.format("createSquidLinks-squidLinkList.size()=%s", squidLinks.size()));
		List<List<DataEntity>> paramList = new ArrayList<List<DataEntity>>();
		GetParam getParam = new GetParam();
		// Each link gets its own fresh list, filled by GetParam.getSquidLink, so paramList keeps
		// the input order with one column list per row; the GetParam instance is shared across the
		// loop.
		for (SquidLink squidLink : squidLinks) {
			List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
			getParam.getSquidLink(squidLink, dataEntitys);
			paramList.add(dataEntitys);
		}
		boolean create = adapter.createBatch(SystemTableEnum.DS_SQUID_LINK.toString(), paramList, out);
		logger.debug(String.format("createSquidLinks-return=%s", create));
		return create;
	}

	/**
	 * Inserts one link.
	 */
	public boolean createSquidLink(SquidLink squidLink, ReturnValue out) {
		List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
		new GetParam().getSquidLink(squidLink, dataEntitys);
		return adapter.insert(SystemTableEnum.DS_SQUID_LINK.toString(), dataEntitys, out);
	}

	/**
	 * The id of the link with the given key; 0 (NODATA) when there is none.
	 */
	public int getSquidLinkId(String key, ReturnValue out) {
		List<String> columnList = new ArrayList<String>(1);
		columnList.add("ID");
		// Only ID is fetched. An ID column that comes back null also yields 0 through intValue,
		// like a missing row, but without NODATA being set.
		Map<String, Object> row = adapter.queryRecord(columnList, SystemTableEnum.DS_SQUID_LINK.toString(),
				SquidPlug.where("KEY", key), out);
		if (row == null) {
			out.setMessageCode(MessageCode.NODATA);
			return 0;
		}
		return SquidPlug.intValue(row.get("ID"));
	}

	/**
	 * The link that carries the join: from its target squid to its joined (stage) squid; null
	 * (NODATA) when there is none.
	 */
	public SquidLink getSquidLinkByJoin(SquidJoin join, ReturnValue out) {
		// The join's target squid is the link's source and its joined squid the destination; both
		// conditions go in one list, which works because where returns a mutable ArrayList.
		List<WhereCondition> whereCondList = SquidPlug.where("FROM_SQUID_ID", join.getTarget_squid_id());
		whereCondList.addAll(SquidPlug.where("TO_SQUID_ID", join.getJoined_squid_id()));
		Map<String, Object> row = adapter.queryRecord(null, SystemTableEnum.DS_SQUID_LINK.toString(), whereCondList, out);
		if (row == null) {
			out.setMessageCode(MessageCode.NODATA);
			return null;
		}
		SquidLink squidLink = new SquidLink();
		// Columns absent from the row become 0 or null, and the type is always SQUIDLINK whatever
		// the row holds.
		squidLink.setId(SquidPlug.intValue(row.get("ID")));
		squidLink.setKey(SquidPlug.stringValue(row.get("KEY")));
		squidLink.setSquid_flow_id(SquidPlug.intValue(row.get("SQUID_FLOW_ID")));
		squidLink.setFrom_squid_id(SquidPlug.intValue(row.get("FROM_SQUID_ID")));
		squidLink.setTo_squid_id(SquidPlug.intValue(row.get("TO_SQUID_ID")));
		squidLink.setLine_type(SquidPlug.intValue(row.get("LINE_TYPE")));
		squidLink.setType(DSObjectType.SQUIDLINK.value());
		return squidLink;
	}

	/**
	 * Points the link of a join at the join's new target squid: the link from the stored join's
	 * target to the stage gets the new target as its source. Call before the join row is updated.
	 * Returns 1 when a link was moved, else 0.
	 */
	public int updateSquidLinkBySql(SquidJoin join, ReturnValue out) {
		// A join without an id is looked up as id 0. Example: stored target 5, new target 9,
		// joined squid 7: the link 5→7 is found below and its FROM_SQUID_ID is set to 9.
		Map<String, Object> stored = adapter.queryRecord(null, SystemTableEnum.DS_JOIN.toString(),
				SquidPlug.where("ID", join.getId() == null ? 0 : join.getId()), out);
		if (stored == null) {
			return 0;
		}
		List<WhereCondition> whereCondList = SquidPlug.where("FROM_SQUID_ID",
				SquidPlug.intValue(stored.get("TARGET_SQUID_ID")));
		whereCondList.addAll(SquidPlug.where("TO_SQUID_ID", join.getJoined_squid_id()));
		// No link between the stored target and the joined squid means nothing to move, so 0 is
		// returned without an update.
		if (adapter.queryRecord(null, SystemTableEnum.DS_SQUID_LINK.toString(), whereCondList, out) == null) {
			return 0;
		}
		List<DataEntity> dataEntitys = new ArrayList<DataEntity>(1);
		// The same condition list that found the link selects the rows to update, so only links
		// from the stored target to this joined squid are rewritten.
		dataEntitys.add(new DataEntity("FROM_SQUID_ID", DataStatusEnum.INT, String.valueOf(join.getTarget_squid_id())));
		return adapter.update(SystemTableEnum.DS_SQUID_LINK.toString(), dataEntitys, whereCondList, out) ? 1 : 0;
	}
}
