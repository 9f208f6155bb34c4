/*
 * Reads and inserts squids in DS_SQUID and follows squid links to upstream squids. Before an
 * insert it counts every squid in the table against CommonConsts.MaxSquidCount. List lookups can
 * be narrowed after the query, in memory, to a comma-separated set of ids.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.utility.CommonConsts;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Squid data access over DS_SQUID; the squid insert keeps the squid count within
 * CommonConsts.MaxSquidCount.
 */
public class SquidDaoImpl extends BaseDaoImpl implements ISquidDao {

    public SquidDaoImpl() {
    }

    public SquidDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public int insert2(Object squid) throws SQLException, BeyondSquidException {
        // One more squid may not take the total past the licensed maximum.
        Map<String, Object> map = adapter.query2Object(true, "select count(*) CNT from ds_squid", null);
        int count = intValue(map, "CNT");
        // The check is on the count as it would be after the insert. With a maximum of N, a table
        // holding N-1 squids passes, and one holding N throws before anything is written.
        if (count + 1 > CommonConsts.MaxSquidCount) {
            throw new BeyondSquidException("squid count " + count + " has reached the maximum " + CommonConsts.MaxSquidCount);
        }
        return adapter.insert2(squid);
    }

    @Override
    public <T> T getSquidForCond(int squidId, Class<T> c) {
        return getObjectById(squidId, c);
    }

    @Override
    public List<Squid> getUpSquidIdsById(int squidId) throws SQLException {
        // The link's from side is the upstream squid, so this returns the full rows of every squid
        // linked into squidId, ordered by squid id.
        String sql = "select ds.* from ds_squid ds inner join ds_squid_link dsl on ds.id=dsl.from_squid_id "
                + "where dsl.to_squid_id=? order by ds.id";
        return adapter.query2List(true, sql, params(squidId), Squid.class);
    }

    @Override
    public int getSquidTypeById(int squidId) throws SQLException {
        Map<String, Object> map = adapter.query2Object(true, "select squid_type_id from ds_squid where id=?", params(squidId));
        return intValue(map, "SQUID_TYPE_ID");
    }

    @Override
    public <T> List<T> getSquidListForParams(int squidTypeId, int squidFlowId, String ids, Class<T> c) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("squid_type_id", squidTypeId);
        paramsMap.put("squid_flow_id", squidFlowId);
        List<T> list = adapter.query2List(true, paramsMap, c);
        // A null list, or null or blank ids, returns the query result unfiltered.
        if (list == null || ids == null || ids.trim().length() == 0) {
            return list;
        }
        Set<Integer> idSet = new HashSet<Integer>();
        // Empty pieces are skipped, so "3, 5,,7" yields 3, 5 and 7. Any other piece that is not
        // numeric makes Integer.parseInt throw NumberFormatException.
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) {
                idSet.add(Integer.parseInt(id.trim()));
            }
        }
        List<T> filtered = new ArrayList<T>();
        for (T squid : list) {
            // Each row is cast to Squid to read its id, so c must be Squid or a subclass whenever
            // ids is given. Kept rows stay in query order.
            if (idSet.contains(((Squid) squid).getId())) {
                filtered.add(squid);
            }
        }
        return filtered;
    }
}
