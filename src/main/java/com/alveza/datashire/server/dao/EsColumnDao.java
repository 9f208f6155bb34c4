/*
 * Spring repository interface for EsColumn records. Beside the single-record methods keyed by
 * Integer id, it has a bulk delete and a bulk insert that take lists.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.EsColumn;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface EsColumnDao {
    int deleteByPrimaryKey(Integer id);

    int insert(EsColumn record);

    int insertSelective(EsColumn record);

    EsColumn selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(EsColumn record);

    int updateByPrimaryKey(EsColumn record);

    /**
     * Takes squid ids, not column ids, so every column belonging to the listed squids is targeted
     * in one call.
     */
    int deleteEsColumnBySquId(List<Integer> squIds);

    /**
     * Writes the whole list in one call instead of calling insert once per column.
     */
    int insertBatch(List<EsColumn> list);
}
