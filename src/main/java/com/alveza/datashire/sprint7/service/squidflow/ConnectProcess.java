/*
 * Reads the table and column lists of the external database that a DB connection squid describes,
 * and keeps the squid's stored source tables in the system database in step with them. getConnect
 * and getConnect2 share the same path: listTables asks a source adapter built from
 * getConnectionInfo for the tables, and saveTables compares the result by name with the stored
 * rows. saveTables then inserts new names and deletes rows that are gone and were never extracted.
 * Errors do not reach the caller as exceptions; they are turned into a message code on out, with
 * null or an empty list returned. The remaining methods read stored tables or columns through the
 * DAOs, or compare lists by name.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.HsqlDbAdapter;
import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.SqlServerAdapter;
import com.alveza.datashire.adapter.datatype.DataTypeConvertor;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.dao.ISourceColumnDao;
import com.alveza.datashire.dao.ISourceTableDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SourceColumnDaoImpl;
import com.alveza.datashire.dao.impl.SourceTableDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.sprint7.plug.ConnectPlug;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Connects to the source database of a DB connection squid, lists its tables and keeps them as
 * the squid's source tables in the system database.
 */
public class ConnectProcess implements IConnectProcess {

	static Logger logger = Logger.getLogger(ConnectProcess.class);

	private String token;
	private String key;

	public ConnectProcess(String token) {
		this.token = token;
	}

	public ConnectProcess(String token, String key) {
		this.token = token;
		this.key = key;
	}

	/** Connection settings of a DB squid, in the form AdapterDataSourceManager takes. */
	public static DBConnectionInfo getConnectionInfo(DbSquid dbSquid) {
		// The NoSQL case is tested first because such a squid is also a DbSquid and would
		// otherwise be read through the relational fields below.
		if (dbSquid instanceof NOSQLConnectionSquid) {
			return DBConnectionInfo.fromNOSQLSquid((NOSQLConnectionSquid) dbSquid);
		}
		DBConnectionInfo dbs = new DBConnectionInfo();
		dbs.setDbType(DataBaseType.parse(dbSquid.getDb_type()));
		dbs.setUserName(dbSquid.getUser_name());
		dbs.setPassword(dbSquid.getPassword());
		dbs.setHost(dbSquid.getHost());
		dbs.setDbName(dbSquid.getDb_name());
		dbs.setPort(dbSquid.getPort());
		dbs.setConnectionString(dbSquid.getConnectionString());
		return dbs;
	}

	/** The name a listed table is stored under: schema.table when the database reports a schema. */
	public static String getTableName(BasicTableInfo table) {
		// For example, schema "dbo" and table "orders" give "dbo.orders", while a blank schema
		// gives "orders". The stored rows and the listing are matched by this exact string.
		if (StringUtils.isNotBlank(table.getScheme())) {
			return table.getScheme() + "." + table.getTableName();
		}
		return table.getTableName();
	}

	@Override
	public List<SourceTable> getConnect(String info, ReturnValue out) throws Exception {
		// Type 1 means the listed tables are stored as well.
		return getConnect(info, 1, out);
	}

	/**
	 * The request holds the connection squid under "DbSourceSquid" (or is the squid itself). The
	 * tables of its database are listed; with type 1 they are also stored as the squid's source
	 * tables (new names added, vanished ones removed) and returned with their ids.
	 */
	public List<SourceTable> getConnect(String info, int type, ReturnValue out) throws Exception {
		DbSquid dbSquid = null;
		Map<String, Object> data = JsonUtil.toHashMap(info);
		if (data != null) {
			// The keys are tried in this order, and the first non-null one is used. If none is
			// present, or the request is not a map, the whole request is read as the squid itself.
			for (String name : new String[] { "DbSourceSquid", "DBSourceSquid", "DbSquid" }) {
				if (data.get(name) != null) {
					dbSquid = JsonUtil.toGsonBean(data.get(name).toString(), DBSourceSquid.class);
					break;
				}
			}
		}
		if (dbSquid == null) {
			dbSquid = JsonUtil.toGsonBean(info, DBSourceSquid.class);
		}
		if (dbSquid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return null;
		}
		List<BasicTableInfo> tables = listTables(dbSquid, out);
		if (tables == null) {
			return null;
		}
		// Without storing, or for a squid with no id yet, the tables are returned unsaved: they
		// keep default ids and carry the squid id as given.
		if (type != 1 || dbSquid.getId() <= 0) {
			List<SourceTable> list = new ArrayList<SourceTable>();
			for (BasicTableInfo table : tables) {
				SourceTable st = new SourceTable();
				st.setTable_name(getTableName(table));
				st.setSource_squid_id(dbSquid.getId());
				list.add(st);
			}
			return list;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			return saveTables(adapter, dbSquid.getId(), tables);
		} catch (Exception e) {
			logger.error("getConnect error", e);
			// A rollback failure here is not caught and reaches the caller as an exception.
			adapter.rollback();
			out.setMessageCode(MessageCode.SQL_ERROR);
			return null;
		} finally {
			adapter.closeSession();
		}
	}

	/**
	 * Lists and stores the tables of each squid (which already has its id) in the caller's
	 * session. Returns the source tables of the last squid of the list.
	 */
	public List<SourceTable> getConnect2(List<DbSquid> dbSquids, IRelationalDataManager adapter, ReturnValue out) {
		List<SourceTable> sourceTables = new ArrayList<SourceTable>();
		for (DbSquid dbSquid : dbSquids) {
			List<BasicTableInfo> tables = listTables(dbSquid, out);
			if (tables == null) {
				// A squid whose tables cannot be listed leaves an empty result, and the error code
				// set by listTables stays on out. The loop still goes on to the next squid.
				sourceTables = new ArrayList<SourceTable>();
				continue;
			}
			try {
				// Only the last squid's tables survive the loop. If saving fails, the previous
				// squid's list is kept and SQL_ERROR is set; no rollback is done here, because the
				// session belongs to the caller.
				sourceTables = saveTables(adapter, dbSquid.getId(), tables);
			} catch (SQLException e) {
				logger.error("getConnect2 error", e);
				out.setMessageCode(MessageCode.SQL_ERROR);
			}
		}
		return sourceTables;
	}

	/** Tables of the squid's database, or null with the error code set in out. */
	private List<BasicTableInfo> listTables(DbSquid dbSquid, ReturnValue out) {
		INewDBAdapter dbAdapter = null;
		try {
			// The adapter is closed in finally on every path, including the early returns.
			dbAdapter = AdapterDataSourceManager.getAdapter(getConnectionInfo(dbSquid));
			if (dbAdapter == null) {
				out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				return null;
			}
			List<BasicTableInfo> tables = dbAdapter.getAllTables(null);
			// Null is kept for errors, so an empty database comes back as an empty list rather
			// than null.
			return tables == null ? new ArrayList<BasicTableInfo>() : tables;
		} catch (Exception e) {
			logger.error("connect to source database error", e);
			// A SystemErrorException with any code other than ERR_CONNECTION_NULL is reported as
			// an unsupported type. All other failures, including ERR_CONNECTION_NULL itself, are
			// reported as ERR_DATABASE_CONNECT.
			if (e instanceof SystemErrorException && ((SystemErrorException) e).getCode() != MessageCode.ERR_CONNECTION_NULL) {
				out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
			} else {
				out.setMessageCode(MessageCode.ERR_DATABASE_CONNECT);
			}
			return null;
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}
	}

	/** Brings the stored source tables of the squid in line with the listed ones. */
	private List<SourceTable> saveTables(IRelationalDataManager adapter, int squidId, List<BasicTableInfo> tables) throws SQLException {
		ConnectPlug plug = new ConnectPlug(adapter);
		List<DBSourceTable> stored = plug.getSourceTables(squidId);
		Map<String, DBSourceTable> byName = new HashMap<String, DBSourceTable>();
		if (stored != null) {
			for (DBSourceTable t : stored) {
				// If two stored rows share a name, only the later one goes into the map, so only
				// that row is matched or considered for deletion.
				byName.put(t.getTable_name(), t);
			}
		}
		Set<String> listed = new HashSet<String>();
		List<SourceTable> result = new ArrayList<SourceTable>();
		for (BasicTableInfo table : tables) {
			String name = getTableName(table);
			// A name the database lists twice is handled once.
			if (!listed.add(name)) {
				continue;
			}
			DBSourceTable dbt = byName.get(name);
			if (dbt == null) {
				dbt = new DBSourceTable();
				dbt.setTable_name(name);
				dbt.setSource_squid_id(squidId);
				plug.insertSourceTable(dbt);
			}
			List<SourceTable> one = new ArrayList<SourceTable>();
			// Rows already stored keep their id and is_extracted flag; new rows get whatever id
			// insertSourceTable leaves on them.
			setSourceTable(dbt, null, one);
			result.addAll(one);
		}
		// Tables that are gone from the database and were never extracted are removed.
		for (Map.Entry<String, DBSourceTable> e : byName.entrySet()) {
			// For example, with stored A, B (extracted) and C, and listed A and D: D is inserted,
			// C is deleted, and B is kept. The result holds A and D.
			if (!listed.contains(e.getKey()) && !e.getValue().isIs_extracted()) {
				plug.deleteSourceTable(e.getValue().getId());
			}
		}
		return result;
	}

	/**
	 * Columns of a table of the squid's source database. The squid is read from the system
	 * database; the IDBAdapter argument is not needed for this.
	 */
	@Override
	public List<SourceColumn> getColumn(IDBAdapter adapter, String tableName, ReturnValue out, int squidId) {
		IRelationalDataManager sysAdapter = DataAdapterFactory.getDefaultDataManager();
		DbSquid dbSquid = null;
		try {
			// There is no catch, so an error reading the squid goes to the caller after the
			// session is closed.
			sysAdapter.openSession();
			ISquidDao squidDao = new SquidDaoImpl(sysAdapter);
			dbSquid = squidDao.getSquidForCond(squidId, DBSourceSquid.class);
		} finally {
			sysAdapter.closeSession();
		}
		// No squid with this id gives NODATA and an empty list.
		if (dbSquid == null) {
			out.setMessageCode(MessageCode.NODATA);
			return new ArrayList<SourceColumn>();
		}
		return readColumns(dbSquid, tableName, out);
	}

	/** Columns of one table of the squid's source database as source columns (not stored). */
	public static List<SourceColumn> readColumns(DbSquid dbSquid, String tableName, ReturnValue out) {
		List<SourceColumn> columns = new ArrayList<SourceColumn>();
		INewDBAdapter dbAdapter = null;
		try {
			dbAdapter = AdapterDataSourceManager.getAdapter(getConnectionInfo(dbSquid));
			if (dbAdapter == null) {
				out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				return columns;
			}
			// The squid's database name is passed along with the table name.
			List<ColumnInfo> infos = dbAdapter.getTableColumns(tableName, dbSquid.getDb_name());
			int order = 1;
			if (infos != null) {
				for (ColumnInfo info : infos) {
					SourceColumn sc = DataTypeConvertor.getSourceColumnByColumnInfo(info);
					// Relative order runs from 1 in the order the adapter reports the columns.
					sc.setRelative_order(order++);
					columns.add(sc);
				}
			}
		} catch (Exception e) {
			logger.error("read columns of " + tableName + " error", e);
			// If reading fails partway, the columns gathered so far are still returned, together
			// with ERR_DATABASE_CONNECT.
			out.setMessageCode(MessageCode.ERR_DATABASE_CONNECT);
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}
		return columns;
	}

	@Override
	public int updateDBSourceTable(List<DBSourceTable> dbsourceTables, ReturnValue out, ConnectPlug connectPlug) {
		int count = 0;
		try {
			for (DBSourceTable table : dbsourceTables) {
				// Rows with a positive id are updated and counted only when the update reports
				// success. Other rows are inserted and always counted.
				if (table.getId() > 0) {
					if (connectPlug.updateSourceTable(table)) {
						count++;
					}
				} else {
					connectPlug.insertSourceTable(table);
					count++;
				}
			}
		} catch (SQLException e) {
			// The first SQLException ends the loop; the count of rows done before it is returned
			// with UPDATE_ERROR. The work runs in the plug's session, so rolling it back is left
			// to the caller.
			logger.error("updateDBSourceTable error", e);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		}
		return count;
	}

	@Override
	public List<DBSourceTable> getDBSourceTable(int squidId, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISourceTableDao sourceTableDao = new SourceTableDaoImpl(adapter);
			return sourceTableDao.getDbSourceTableBySquidId(squidId);
		} catch (Exception e) {
			logger.error("getDBSourceTable error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
			// Null here means an SQL error, set as SQL_ERROR; an empty list means the squid has no
			// stored tables.
			return null;
		} finally {
			adapter.closeSession();
		}
	}

	@Override
	public List<SourceColumn> getSourceColumn(int tableId, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISourceColumnDao sourceColumnDao = new SourceColumnDaoImpl(adapter);
			return sourceColumnDao.getSourceColumnByTableId(tableId);
		} catch (Exception e) {
			logger.error("getSourceColumn error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
			return null;
		} finally {
			adapter.closeSession();
		}
	}

	/** Stored source columns of the table named tableName of squid id. */
	@Override
	public List<SourceColumn> getSourceColumn2(String tableName, int id, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			ISourceTableDao sourceTableDao = new SourceTableDaoImpl(adapter);
			DBSourceTable table = sourceTableDao.getDBSourceTableByParams(id, tableName);
			if (table == null) {
				// An unknown table name gives NODATA and an empty list, while an SQL error gives
				// null.
				out.setMessageCode(MessageCode.NODATA);
				return new ArrayList<SourceColumn>();
			}
			ISourceColumnDao sourceColumnDao = new SourceColumnDaoImpl(adapter);
			return sourceColumnDao.getSourceColumnByTableId(table.getId());
		} catch (Exception e) {
			logger.error("getSourceColumn2 error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
			return null;
		} finally {
			adapter.closeSession();
		}
	}

	/** Tables of the second list whose names the first list lacks. */
	@Override
	public List<DBSourceTable> compareTables(List<DBSourceTable> dbsTables, List<DBSourceTable> dbsTables2) {
		// For example, with first list {A, B} and second list {B, C}, the result is {C}. A null
		// list counts as empty.
		Set<String> names = new HashSet<String>();
		if (dbsTables != null) {
			for (DBSourceTable t : dbsTables) {
				names.add(t.getTable_name());
			}
		}
		List<DBSourceTable> diff = new ArrayList<DBSourceTable>();
		if (dbsTables2 != null) {
			for (DBSourceTable t : dbsTables2) {
				if (!names.contains(t.getTable_name())) {
					diff.add(t);
				}
			}
		}
		return diff;
	}

	/** Columns of the new list whose names the old list lacks. */
	@Override
	public List<SourceColumn> compareColumns(List<SourceColumn> sColumnsOld, List<SourceColumn> sColumnsNew) {
		Set<String> names = new HashSet<String>();
		if (sColumnsOld != null) {
			for (SourceColumn c : sColumnsOld) {
				names.add(c.getName());
			}
		}
		List<SourceColumn> diff = new ArrayList<SourceColumn>();
		if (sColumnsNew != null) {
			for (SourceColumn c : sColumnsNew) {
				if (!names.contains(c.getName())) {
					diff.add(c);
				}
			}
		}
		return diff;
	}

	/** Adds a SourceTable built from dbsTable and its columns to sourceTables. */
	@Override
	public void setSourceTable(DBSourceTable dbsTable, List<SourceColumn> soColumns, List<SourceTable> sourceTables) {
		// The columns list is set as given, so it may be null, as it is when saveTables calls
		// this.
		SourceTable st = new SourceTable();
		st.setId(dbsTable.getId());
		st.setTable_name(dbsTable.getTable_name());
		st.setSource_squid_id(dbsTable.getSource_squid_id());
		st.setIs_extracted(dbsTable.isIs_extracted());
		st.setUrl(dbsTable.getUrl());
		st.setMethod(dbsTable.getMethod());
		st.setParams_xml(dbsTable.getParams_xml());
		st.setSourceColumns(soColumns);
		sourceTables.add(st);
	}

	/** The old-style adapter for a DB squid: SQL Server and HSQLDB have one. */
	@Override
	public IDBAdapter getAdapter(DbSquid dbSquid) {
		DataBaseType type = DataBaseType.parse(dbSquid.getDb_type());
		if (type == DataBaseType.SQLSERVER) {
			return new SqlServerAdapter(dbSquid);
		} else if (type == DataBaseType.HSQLDB) {
			return new HsqlDbAdapter(dbSquid);
		}
		// Every other database type gives null.
		return null;
	}

	/**
	 * Tables of the squid's database as DBSourceTables of the squid (not stored). The table
	 * listing goes through the source adapters; the old adapter and the stage id are not used.
	 */
	@Override
	public List<DBSourceTable> getTableNames(DbSquid dbSquid, IDBAdapter adapter, ReturnValue out, String stageSquid_id) {
		List<DBSourceTable> result = new ArrayList<DBSourceTable>();
		// When listing fails, the result is an empty list and the error code is set on out.
		List<BasicTableInfo> tables = listTables(dbSquid, out);
		if (tables != null) {
			for (BasicTableInfo table : tables) {
				DBSourceTable t = new DBSourceTable();
				t.setTable_name(getTableName(table));
				t.setSource_squid_id(dbSquid.getId());
				result.add(t);
			}
		}
		return result;
	}

	public String getToken() {
		return token;
	}

	public String getKey() {
		return key;
	}
}
