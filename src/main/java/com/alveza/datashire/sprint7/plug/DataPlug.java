/*
 * Copies a source squid's table definition into the database behind a destination squid.
 * createTable reads both squids and the source columns from the repository through the default
 * data manager. It turns the columns into ColumnInfo entries of a BasicTableInfo named after
 * table_name, then asks the adapter for the destination's connection to create it. Errors come
 * back through out's message code, never as exceptions.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Lands a squid's data structure in a destination database: creates, in the database of a
 * DBDESTINATION squid, the table of a source squid (its table name and columns).
 */
public class DataPlug {

	static Logger logger = Logger.getLogger(DataPlug.class);

	private String token;

	public DataPlug(String token) {
		this.token = token;
	}

	/**
	 * Creates the source squid's table (table_name, columns) in the destination squid's database.
	 * False, with out holding the error, when the squids cannot be read or the table cannot be made.
	 */
	public boolean createTable(int fromSquidId, int toSquidId, ReturnValue out) {
		IRelationalDataManager manager = DataAdapterFactory.getDefaultDataManager();
		INewDBAdapter dbAdapter = null;
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// One map serves all three queries: the second put replaces the id, and clear before
			// squid_id keeps the column query from also filtering on id.
			paramMap.put("id", toSquidId);
			DbSquid dest = manager.query2Object(false, paramMap, DbSquid.class);
			paramMap.put("id", fromSquidId);
			Squid source = manager.query2Object(false, paramMap, Squid.class);
			if (dest == null || source == null || source.getTable_name() == null) {
				out.setMessageCode(MessageCode.NODATA);
				return false;
			}
			paramMap.clear();
			paramMap.put("squid_id", fromSquidId);
			List<Column> columns = manager.query2List(false, paramMap, Column.class);

			BasicTableInfo table = new BasicTableInfo(source.getTable_name());
			List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
			// A null result leaves an empty column list rather than failing here.
			if (columns != null) {
				for (Column column : columns) {
					ColumnInfo info = new ColumnInfo(column.getName(), column.getLength(), column.getPrecision(),
							column.getScale(), column.isIsPK(), false, false, column.isNullable(), false, null, null,
							null);
					// Each column's type text is mapped to a SystemDatatype, and relative_order
					// keeps the source column order.
					info.setSystemDatatype(SystemDatatype.parse(column.getData_type()));
					info.setOrderNumber(column.getRelative_order());
					columnList.add(info);
				}
			}
			table.setColumnList(columnList);

			dbAdapter = AdapterDataSourceManager.getAdapter(DBConnectionInfo.fromDBSquid(dest));
			ReturnValue createOut = new ReturnValue();
			// Preset to SUCCESS, so an adapter call that sets no code counts as success; only a
			// changed code is copied to out.
			createOut.setMessageCode(MessageCode.SUCCESS);
			dbAdapter.createTable(table, createOut);
			if (createOut.getMessageCode() != MessageCode.SUCCESS) {
				out.setMessageCode(createOut.getMessageCode());
				return false;
			}
			// On success out is left as the caller passed it.
			return true;
		} catch (Exception e) {
			// Any exception, from the reads or from the create, is logged and reported as
			// ERR_CREATE_TABLE, whatever code it might have carried.
			logger.error("createTable " + fromSquidId + " -> " + toSquidId, e);
			out.setMessageCode(MessageCode.ERR_CREATE_TABLE);
			return false;
		}
	}
}
