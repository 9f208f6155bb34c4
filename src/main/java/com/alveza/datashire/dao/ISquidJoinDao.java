/*
 * Queries and deletes squid join records keyed by a squid id and a right squid id; further lookups
 * start from an existing join or the joined squid's id.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.SquidJoin;

import java.sql.SQLException;
import java.util.List;

public interface ISquidJoinDao extends IBaseDao {

	public SquidJoin getSquidJoinByParams(int squid_id, int right_squid_id);

	public boolean delSquidJoinByParams(int squidId, int right_squid_id) throws SQLException;

    SquidJoin getUpSquidJoinByJoin(SquidJoin sj) throws SQLException;

	/**
	 * 查询 join squid通过被join squid
	 * @param rightId
	 * @return
     */
	List<SquidJoin> getSquidJoinListByJoinedId(int rightId);

}
