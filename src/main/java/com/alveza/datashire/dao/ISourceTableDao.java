package com.alveza.datashire.dao;

import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.SourceTable;

import java.sql.SQLException;
import java.util.List;

/**
 * The squid-id lookups declare no checked exception. Only the by-params lookup and the insert
 * report failures to callers.
 */
public interface ISourceTableDao extends IBaseDao {
    /**
     * 根据SquidId获取SourceTable
     *
     * @param id
     * @return
     */
    public List<SourceTable> getSourceTableBySquidId(int id);

    /**
     * 根据squidId获取DBSourceTable信息
     *
     * @param squid_id
     * @return
     */
    public List<DBSourceTable> getDbSourceTableBySquidId(int squid_id);

    /**
     * 获取对象 DBSourceTable
     *
     * @param squid_id
     * @return
     * @throws SQLException
     */
    public DBSourceTable getDBSourceTableByParams(int squid_id, String tdt) throws SQLException;

    /**
     * 插入SourceTable及SourceColumn
     *
     * @param insertType
     * @param sourceTable
     * @return
     * @throws Exception
     */
    public int InsertSourceTableAndSourceColumn(int insertType, SourceTable sourceTable) throws Exception;
}
