package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IThirdPartyParamsDao;
import com.alveza.datashire.entity.ThirdPartyParams;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and rewrites the parameter rows (DS_THIRDPARTY_PARAMS) of HTTP and web-service squids.
 */
public class ThirdPartyParamsDaoImpl extends BaseDaoImpl implements IThirdPartyParamsDao {

    public ThirdPartyParamsDaoImpl() {
    }

    public ThirdPartyParamsDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<ThirdPartyParams> findThirdPartyParamsByWSEID(int wseId) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("squid_id", wseId);
        return adapter.query2List2(true, paramsMap, ThirdPartyParams.class);
    }

    /**
     * Points the parameters of a squid at new columns and squids (after a copy): column_id through
     * paramColumnMap (old column id to new), ref_squid_id through squidExtractMap (old squid id as text
     * to new). Returns the number of rows changed.
     */
    @Override
    public int modifyThirdPartyParamsForSquid(int sourceSquidId, Map<Integer, Integer> paramColumnMap,
                                              Map<String, Integer> squidExtractMap) throws SQLException {
        List<Map<String, Object>> rows = adapter.query2List(true,
                "SELECT id, column_id, ref_squid_id FROM DS_THIRDPARTY_PARAMS WHERE squid_id=?", params(sourceSquidId));
        int n = 0;
        for (Map<String, Object> row : rows) {
            int id = toInt(row.get("ID"));
            int columnId = toInt(row.get("COLUMN_ID"));
            int refSquidId = toInt(row.get("REF_SQUID_ID"));
            Integer newColumnId = paramColumnMap == null ? null : paramColumnMap.get(columnId);
            Integer newSquidId = squidExtractMap == null ? null : squidExtractMap.get(String.valueOf(refSquidId));
            if (newColumnId == null && newSquidId == null) {
                continue;
            }
            n += adapter.execute("UPDATE DS_THIRDPARTY_PARAMS SET column_id=?, ref_squid_id=? WHERE id=?",
                    params(newColumnId == null ? columnId : newColumnId,
                            newSquidId == null ? refSquidId : newSquidId, id));
        }
        return n;
    }

    private static int toInt(Object v) {
        return v == null ? 0 : ((Number) v).intValue();
    }
}
