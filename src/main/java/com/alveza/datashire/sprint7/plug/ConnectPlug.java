/*
 * Thin wrapper over an IRelationalDataManager for connection squid metadata. Every method is one
 * or two calls on the adapter passed in, so commit and rollback stay with whoever owns that
 * adapter.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.SourceColumn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads and writes the source tables (DS_SOURCE_TABLE) and source columns (DS_SOURCE_COLUMN) of a
 * connection squid, in the session of the given data manager.
 */
public class ConnectPlug {

	static Logger logger = Logger.getLogger(ConnectPlug.class);

	private IRelationalDataManager adapter;

	public ConnectPlug(IRelationalDataManager adapter) {
		this.adapter = adapter;
	}

	public IRelationalDataManager getAdapter() {
		return adapter;
	}

	/** Source tables of a squid, ordered by id. */
	public List<DBSourceTable> getSourceTables(int squidId) {
		List<Object> params = new ArrayList<Object>();
		params.add(squidId);
		return adapter.query2List(true, "select * from ds_source_table where source_squid_id=? order by id", params, DBSourceTable.class);
	}

	/** Inserts the table and returns its new id (also set on the table). */
	public int insertSourceTable(DBSourceTable table) throws SQLException {
		// The id from insert2 is written back onto the table before it is returned, so the
		// caller's object and the result always agree.
		table.setId(adapter.insert2(table));
		return table.getId();
	}

	public boolean updateSourceTable(DBSourceTable table) throws SQLException {
		return adapter.update2(table);
	}

	/** Deletes a source table with its source columns. */
	public int deleteSourceTable(int tableId) throws SQLException {
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("source_table_id", tableId);
		// Column rows go first, so none is left pointing at a removed table; the one map is
		// cleared and reused for the second filter, and only the table delete's count is returned.
		adapter.delete(where, SourceColumn.class);
		where.clear();
		where.put("id", tableId);
		return adapter.delete(where, DBSourceTable.class);
	}
}
