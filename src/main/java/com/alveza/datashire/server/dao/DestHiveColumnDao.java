/*
 * Spring repository interface for DestHiveColumn records. It mirrors the Cassandra column DAO:
 * single-record delete, insert, select and update by Integer id, full and selective writes, and
 * one bulk update.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.DestHiveColumn;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface DestHiveColumnDao {
    int deleteByPrimaryKey(Integer id);

    int insert(DestHiveColumn record);

    int insertSelective(DestHiveColumn record);

    DestHiveColumn selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(DestHiveColumn record);

    int updateByPrimaryKey(DestHiveColumn record);

    /**
     * Takes a list of squid ids instead of a column id, so one call acts on the columns of many
     * squids.
     */
    int updateColumnBySquIds(List<Integer> squIds);
}
