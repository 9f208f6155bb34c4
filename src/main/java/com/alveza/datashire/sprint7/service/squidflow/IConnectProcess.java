/*
 * Declares table and column lookups over an IDBAdapter for a DbSquid, reads and updates of
 * DBSourceTable and SourceColumn lists, and two compare methods that each take two lists and
 * return one.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.sprint7.plug.ConnectPlug;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IConnectProcess {
	
	/**
	 * Only getConnect declares a checked Exception, so its callers must handle failures beyond
	 * what out reports.
	 */
	public List<SourceTable> getConnect(String info,ReturnValue out) throws Exception;
	
	public List<SourceColumn> getColumn(IDBAdapter adapter,String tableName,ReturnValue out, int squidId);
	
	public int updateDBSourceTable(List<DBSourceTable> dbsourceTables,ReturnValue out, ConnectPlug connectPlug);
	
	public List<DBSourceTable> getDBSourceTable(int squidId,ReturnValue out);
	
	public List<SourceColumn> getSourceColumn(int tableId,ReturnValue out);
	
	public List<SourceColumn> getSourceColumn2(String tableName,int id,ReturnValue out);
	
	/**
	 * compareTables, compareColumns, setSourceTable and getAdapter take no ReturnValue, so they
	 * can signal only through their return value or an exception.
	 */
	public  List<DBSourceTable> compareTables(
			List<DBSourceTable> dbsTables, List<DBSourceTable> dbsTables2);
	public  List<SourceColumn> compareColumns(
			List<SourceColumn> sColumnsOld, List<SourceColumn> sColumnsNew);
	public void setSourceTable(DBSourceTable dbsTable, List<SourceColumn> soColumns, List<SourceTable> sourceTables);
	
	/**
	 * Returns the IDBAdapter type that getColumn and getTableNames take as an argument.
	 */
	public IDBAdapter getAdapter(DbSquid dbSquid);
	public List<DBSourceTable> getTableNames(DbSquid dbSquid,
			IDBAdapter adapter, ReturnValue out, String stageSquid_id);
}
