package com.alveza.datashire.dao;

import java.sql.SQLException;

/**
 * Both lookups return the database type as a plain int code and report failures as SQLException.
 */
public interface IDBSquidDao extends IBaseDao {

	/**
	 * 根据sourceTableId查询数据库类型
	 * @param sourceTableId
	 * @return
	 */
	public int getDBTypeBySourceTableId(int sourceTableId) throws SQLException;

	/**
	 * 根据squidId查询数据库类型
	 * @param squidId
	 * @return
	 * @throws SQLException
     */
	public int getDBTypeBySquidId(int squidId) throws SQLException;

}
