/*
 * Declares lookups of squid columns by key, squid, id, name and id list, a delete by squid, and
 * queries tied to transformations and source tables. The by-id load, insert, update and delete are
 * inherited from IBaseDao.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.SourceColumn;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Data access for the columns of squids (DS_COLUMN).
 */
public interface IColumnDao extends IBaseDao {

    Column getColumnByKey(String key);

    List<Column> getColumnListBySquidId(int squidId);

    Integer delColumnListBySquidId(int squidId) throws Exception;

    /**
     * Results are nested two levels deep, first by an Integer key, then by a String key.
     */
    Map<Integer, Map<String, Column>> managerSourceColumnForMap(int source_squid_id);

    Column selectColumnByPK(Boolean inSession, Integer id);

    /**
     * Returns raw row maps rather than Column entities, and can throw SQLException.
     */
    List<Map<String, Object>> getColumnTransBySquidId(int squidId) throws SQLException;

    List<Column> getColumnByTransAndSquidId(int squidId);

    List<Column> getColumnListForCdc(int squidId);

    Integer getColumnCountBySquidId(int squidId) throws SQLException;

    List<SourceColumn> findSourceColumnBySourceTableId(int sourceTableId);

    Column getColumnByParams(int squidId, String name);

    Column getColumnKeyForDataMingSquid(int squidId) throws SQLException;

    List<Column> getUnlinkedColumnBySquidId(int squidId);

    List<Column> getColumnListByIds(List<Integer> ids);
}
