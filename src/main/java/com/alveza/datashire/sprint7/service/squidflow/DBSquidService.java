/*
 * Looks up database-source squid records through the inherited adapter, either one by id or all of
 * one squid flow keyed by id. The constructors pass a token, an adapter or both to the base class,
 * which supplies the adapter and logger used here.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSquidService extends AbstractRepositoryService {

  public DBSquidService(String token) {
    super(token);
  }

  protected DBSquidService(IRelationalDataManager adapter) {
    super(adapter);
  }

  protected DBSquidService(String token, IRelationalDataManager adapter) {
    super(token, adapter);
  }

  /**
   * Filters on the ID column through a one-entry parameter map and returns the first match, or
   * null when the query returns nothing.
   */
  public DbSquid getDBSquid(int squid_id) {
    Map<String, String> paramMap = new HashMap<>(1);

    paramMap.put("ID", Integer.toString(squid_id, 10));

    List<DbSquid> squids = adapter.query2List(paramMap, DbSquid.class);
    return (squids != null && !squids.isEmpty()) ? squids.get(0) : null;
  }



  /**
   * The SQL joins the flow id and the DBSOURCE type value into one string; a null or empty result
   * sets NODATA on out and returns null instead of an empty map.
   */
  public Map<Integer, DbSquid> getAllDBSquids(int squidFlowId, ReturnValue out) {
    logger.debug(String.format("getSquidFlowConnection_squidFlowId=%s", squidFlowId));
    String sqlStr = " SELECT * FROM DS_SQUID WHERE squid_flow_id="	+ squidFlowId + 
        " and SQUID_TYPE_ID = " + SquidTypeEnum.DBSOURCE.value();
    List<DbSquid> listConnection = adapter.query2List(sqlStr, null, DbSquid.class);
    if (listConnection == null || listConnection.size() == 0) {
      out.setMessageCode(MessageCode.NODATA);
      logger.debug(String.format("squidFlowId not found by listConnection(%s)...",
          squidFlowId));
      return null;
    }
    Map<Integer, DbSquid> databaseMap = new HashMap<>();
    for (DbSquid dbSquid: listConnection)
    {
      // If two rows share an id, the later row replaces the earlier one.
      databaseMap.put(dbSquid.getId(), dbSquid);
    }
    return databaseMap;
  }
  

}
