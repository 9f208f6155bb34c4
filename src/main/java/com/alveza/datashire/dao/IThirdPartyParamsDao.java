/*
 * Reads the third-party parameters stored under a wseId, and updates those of a source squid from
 * an integer-to-integer map and a string-to-integer map.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.ThirdPartyParams;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IThirdPartyParamsDao extends IBaseDao {
    /**
     * 根据 wseId 获取 参数
     *
     * @param wseId
     * @return
     */
    List<ThirdPartyParams> findThirdPartyParamsByWSEID(int wseId);

    /**
     *  修改值
     */
    int modifyThirdPartyParamsForSquid(int sourceSquidId, Map<Integer, Integer> paramColumnMap, Map<String, Integer> squidExtractMap) throws SQLException;
}
