/*
 * Reads the index definitions attached to one squid, looked up by squid id.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.SquidIndexes;

import java.util.List;

public interface ISquidIndexesDao extends IBaseDao {

	/**
	 * 根据squidId获取     squid所有索引
	 * @param id
	 * @return
	 */
	public List<SquidIndexes> getSquidIndexesBySquidId(int id);
}
