/*
 * Spring repository interface for DestCassandraColumn records. It has single-record delete,
 * insert, select and update methods keyed by an Integer id, each write in a full and a selective
 * form, plus one bulk update. The write methods return int and the select returns one object.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.DestCassandraColumn;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface DestCassandraColumnDao {
    int deleteByPrimaryKey(Integer id);

    int insert(DestCassandraColumn record);

    int insertSelective(DestCassandraColumn record);

    DestCassandraColumn selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(DestCassandraColumn record);

    int updateByPrimaryKey(DestCassandraColumn record);

    /**
     * Takes a list of squid ids rather than one column id, so a single call reaches the columns of
     * several squids at once.
     */
    int updateColumnBySquIds(List<Integer> squIds);
}
