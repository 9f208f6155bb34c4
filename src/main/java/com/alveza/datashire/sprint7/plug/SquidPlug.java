/*
 * Reads a DS_SQUID row into a Squid, and deletes a squid together with the rows of other tables
 * that point at it, all through the adapter held by Support. deleteSquid works from the outside
 * in. It first lists the ids of dependent rows (transformations, source tables) so that their own
 * children can be removed, then deletes by the squid id column of each table, and removes the
 * DS_SQUID row last. The package-level helpers where, intValue and stringValue are shared with
 * SquidLinkPlug for single-condition WHERE lists and for reading loosely typed column values.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.MatchTypeEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads squids (DS_SQUID) and deletes a squid with every row that hangs on it, through the
 * caller's IDBAdapter transaction.
 */
public class SquidPlug extends Support {

	static Logger logger = Logger.getLogger(SquidPlug.class);

	/** Tables whose rows belong to one squid through their squid_id column. */
	private static final String[] SQUID_CHILD_TABLES = { "DS_DEST_HDFS_COLUMN", "DS_DEST_IMPALA_COLUMN",
			"DS_DEST_HIVE_COLUMN", "DS_DEST_CASSANDRA_COLUMN", "DS_ES_COLUMN", "DS_USERDEFINED_DATAMAP_COLUMN",
			"DS_USERDEFINED_PARAMETERS_COLUMN", "DS_STATISTICS_DATAMAP_COLUMN", "DS_STATISTICS_PARAMETERS_COLUMN",
			"DS_SQUID_INDEXES", "DS_URL", "DS_VARIABLE", "DS_BREAKPOINT", "DS_CONNECTION" };

	/** Extension tables keyed by the squid id itself. */
	private static final String[] SQUID_EXTENSION_TABLES = { "DS_REPORT_SQUID", "DS_GIS_MAP_SQUID",
			"DS_SQL_CONNECTION" };

	public SquidPlug(IDBAdapter adapter) {
		super(adapter);
	}

	/**
	 * The squid with the given id, or null (NODATA) when there is none.
	 */
	public Squid getSquid(int squidId, ReturnValue out) {
		Map<String, Object> row = adapter.queryRecord(null, SystemTableEnum.DS_SQUID.toString(),
				where("ID", squidId), out);
		if (row == null) {
			out.setMessageCode(MessageCode.NODATA);
			logger.debug(String.format("squid not found by id(%s)...", squidId));
			return null;
		}
		return toSquid(row);
	}

	/**
	 * Same as getSquid.
	 */
	public Squid getSquidById(int squidId, ReturnValue out) {
		return getSquid(squidId, out);
	}

	/**
	 * Deletes the squid and what hangs on it: its links and joins, columns, reference columns and
	 * groups, transformations with their links and inputs, source tables and columns, and the
	 * destination/extension rows. False when a delete fails (out then holds the error).
	 */
	public boolean deleteSquid(int squidId, ReturnValue out, String token) {
		logger.debug(String.format("deleteSquid-squidId=%d", squidId));
		boolean delete = true;

		// transformations of the squid: their links, their inputs, and inputs that read them
		List<Map<String, Object>> trans = adapter.query(ids(), SystemTableEnum.DS_TRANSFORMATION.toString(),
				where("SQUID_ID", squidId), out);
		if (trans != null) {
			for (Map<String, Object> t : trans) {
				// Each transformation is cleared of links in both directions and of its own inputs
				// before the DS_TRANSFORMATION rows go, because these ids come from the rows that
				// are about to be deleted.
				int transId = Integer.parseInt(t.get("ID").toString());
				// The &= operator on booleans does not short-circuit, so every later delete still
				// runs after one fails; delete only records that something failed.
				delete &= adapter.delete(SystemTableEnum.DS_TRANSFORMATION_LINK.toString(),
						where("FROM_TRANSFORMATION_ID", transId), out);
				delete &= adapter.delete(SystemTableEnum.DS_TRANSFORMATION_LINK.toString(),
						where("TO_TRANSFORMATION_ID", transId), out);
				delete &= adapter.delete("DS_TRAN_INPUTS", where("TRANSFORMATION_ID", transId), out);
				List<DataEntity> reset = new ArrayList<DataEntity>();
				// Inputs elsewhere that read from this transformation keep their row but lose the
				// reference: SOURCE_TRANSFORM_ID is set to the text null as an INT value.
				reset.add(new DataEntity("SOURCE_TRANSFORM_ID", DataStatusEnum.INT, "null"));
				delete &= adapter.update("DS_TRAN_INPUTS", reset, where("SOURCE_TRANSFORM_ID", transId), out);
			}
		}
		// Runs even when the query returned null, so the transformation rows are deleted even if
		// their ids could not be listed.
		delete &= adapter.delete(SystemTableEnum.DS_TRANSFORMATION.toString(), where("SQUID_ID", squidId), out);

		// source tables found on a connection squid, and their columns
		List<Map<String, Object>> tables = adapter.query(ids(), SystemTableEnum.DS_SOURCE_TABLE.toString(),
				where("SOURCE_SQUID_ID", squidId), out);
		if (tables != null) {
			for (Map<String, Object> t : tables) {
				// Source columns hang on the source table id, so each table listed for this squid
				// has its columns removed before the tables themselves.
				delete &= adapter.delete("DS_SOURCE_COLUMN",
						where("SOURCE_TABLE_ID", Integer.parseInt(t.get("ID").toString())), out);
			}
		}
		delete &= adapter.delete(SystemTableEnum.DS_SOURCE_TABLE.toString(), where("SOURCE_SQUID_ID", squidId), out);

		// links and joins on either side
		delete &= adapter.delete(SystemTableEnum.DS_SQUID_LINK.toString(), where("FROM_SQUID_ID", squidId), out);
		delete &= adapter.delete(SystemTableEnum.DS_SQUID_LINK.toString(), where("TO_SQUID_ID", squidId), out);
		delete &= adapter.delete(SystemTableEnum.DS_JOIN.toString(), where("TARGET_SQUID_ID", squidId), out);
		delete &= adapter.delete(SystemTableEnum.DS_JOIN.toString(), where("JOINED_SQUID_ID", squidId), out);

		// reference columns on the squid and references to its columns downstream
		delete &= adapter.delete("DS_REFERENCE_COLUMN", where("REFERENCE_SQUID_ID", squidId), out);
		delete &= adapter.delete("DS_REFERENCE_COLUMN", where("HOST_SQUID_ID", squidId), out);
		delete &= adapter.delete("DS_REFERENCE_COLUMN_GROUP", where("REFERENCE_SQUID_ID", squidId), out);

		delete &= adapter.delete(SystemTableEnum.DS_COLUMN.toString(), where("SQUID_ID", squidId), out);
		// Each table in SQUID_CHILD_TABLES is cleared by its SQUID_ID column, so any table added
		// to that array needs that column.
		for (String table : SQUID_CHILD_TABLES) {
			delete &= adapter.delete(table, where("SQUID_ID", squidId), out);
		}
		// Tables in SQUID_EXTENSION_TABLES are cleared by ID equal to the squid id.
		for (String table : SQUID_EXTENSION_TABLES) {
			delete &= adapter.delete(table, where("ID", squidId), out);
		}
		// The DS_SQUID row itself is removed only when every dependent delete succeeded; otherwise
		// it stays and false is returned.
		if (delete) {
			delete = adapter.delete(SystemTableEnum.DS_SQUID.toString(), where("ID", squidId), out);
		}
		logger.debug(String.format("deleteSquid-squidId=%d,result=%s", squidId, delete));
		return delete;
	}

	/**
	 * Builds a fresh one-element column list on each call, so a caller may change it without
	 * affecting others.
	 */
	private static List<String> ids() {
		List<String> columns = new ArrayList<String>(1);
		columns.add("ID");
		return columns;
	}

	/**
	 * Returns a mutable one-element list so callers can addAll further conditions, as
	 * SquidLinkPlug does for the FROM and TO pair.
	 */
	static List<WhereCondition> where(String name, int value) {
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>(1);
		WhereCondition condition = new WhereCondition(name, MatchTypeEnum.EQ, value);
		condition.setDataType(DataStatusEnum.INT);
		whereCondList.add(condition);
		return whereCondList;
	}

	static List<WhereCondition> where(String name, String value) {
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>(1);
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName(name);
		condition.setDataType(DataStatusEnum.STRING);
		condition.setMatchType(MatchTypeEnum.EQ);
		// The value is wrapped in single quotes with inner quotes doubled, e.g. a'b becomes
		// 'a''b'; a null value is passed through as null.
		condition.setValue(value == null ? null : "'" + value.replace("'", "''") + "'");
		whereCondList.add(condition);
		return whereCondList;
	}

	static int intValue(Object value) {
		// Null becomes 0; any other value is parsed from its text, so text that is not a plain
		// integer throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	static String stringValue(Object value) {
		return value == null ? null : value.toString();
	}

	/** A DS_SQUID row (upper-case labels) as a Squid. */
	private static Squid toSquid(Map<String, Object> row) {
		// Columns missing from the row leave 0 or null in the Squid rather than failing.
		Squid squid = new Squid();
		squid.setId(intValue(row.get("ID")));
		squid.setKey(stringValue(row.get("KEY")));
		squid.setName(stringValue(row.get("NAME")));
		squid.setDescription(stringValue(row.get("DESCRIPTION")));
		squid.setSquidflow_id(intValue(row.get("SQUID_FLOW_ID")));
		squid.setSquid_type(intValue(row.get("SQUID_TYPE_ID")));
		squid.setCreation_date(stringValue(row.get("CREATION_DATE")));
		squid.setLocation_x(intValue(row.get("LOCATION_X")));
		squid.setLocation_y(intValue(row.get("LOCATION_Y")));
		squid.setSquid_width(intValue(row.get("SQUID_WIDTH")));
		squid.setSquid_height(intValue(row.get("SQUID_HEIGHT")));
		squid.setTable_name(stringValue(row.get("TABLE_NAME")));
		squid.setEncoding(intValue(row.get("ENCODING")));
		return squid;
	}
}
