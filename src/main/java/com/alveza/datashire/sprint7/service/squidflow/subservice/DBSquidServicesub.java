/*
 * Reads DbSquid records through the adapter inherited from AbstractRepositoryService. There are
 * two lookups: one squid by its id, or every database-source squid in a squid flow. The flow
 * lookup reports an empty result by setting NODATA on the caller's ReturnValue and returning null.
 * It does not return an empty map.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSquidServicesub extends AbstractRepositoryService implements IDBSquidService {


	public DBSquidServicesub(String token) {
		super(token);
	}
	protected DBSquidServicesub(IRelationalDataManager adapter) {
		super(adapter);
	}
	protected DBSquidServicesub(String token, IRelationalDataManager adapter) {
		super(token, adapter);
	}

    @Override
    public  DbSquid getDBSquid(int squid_id) {
        // The map is the query filter: column ID matched against the id written as a base-10
        // string, so 42 becomes "42".
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("ID", Integer.toString(squid_id, 10));
        List<DbSquid> list2 = adapter.query2List(paramMap, DbSquid.class);
        // If there are no rows, or the adapter returns null, the result is null. Otherwise the
        // first row wins.
        return list2 != null && !list2.isEmpty() ? list2.get(0) : null;
    }

	public Map<Integer,DbSquid> getAllDBSquids(int squidFlowId,ReturnValue out){
		logger.debug(String.format("getSquidFlowConnection_squidFlowId=%s", squidFlowId));
		// Only rows of this flow whose SQUID_TYPE_ID equals the DBSOURCE enum value are selected.
		String sqlStr = " SELECT "+"*"+" FROM DS_SQUID WHERE squid_flow_id="+squidFlowId +" and SQUID_TYPE_ID = "+SquidTypeEnum.DBSOURCE.value();
		List<DbSquid> listConnection = adapter.query2List(sqlStr, null, DbSquid.class);
		// The empty case writes NODATA into out, so callers must check for a null return rather
		// than an empty map.
		if (listConnection==null || listConnection.size()==0){
			out.setMessageCode(MessageCode.NODATA);
			logger.debug(String.format("squidFlowId not found by listConnection(%s)...", squidFlowId));
			return null;
		}else {
			// The map is keyed by squid id. If two rows share an id, the later one overwrites the
			// earlier.
			Map<Integer,DbSquid> databaseMap = new HashMap<Integer, DbSquid>();
			for (DbSquid columnsValue : listConnection) {
				databaseMap.put(columnsValue.getId(),columnsValue);
			}
			return databaseMap;
		}
	}

}
