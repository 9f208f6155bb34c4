/*
 * Declares the mapper calls a column delete or copy needs. They lead from column ids to the owning
 * squid and its transformations, and from those transformations to the links on either side. Batch
 * deletes and updates then run over the collected ids, and new columns are inserted.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.Column;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Mapper of DS_COLUMN and the rows that hang on columns (transformations, links, destination
 * column tables).
 */
@Repository
public interface ColumnDao {

    /**
     * Id of the squid that owns the given column.
     */
    int findSquidByColumnId(Integer columnId);

    /** map: SquidId, ColumnIds (list). Ids of the squid's transformations on those columns. */
    List<Integer> findTransByColumnId(Map<String, Object> map);

    /** Rows: to_transformation_id, from_transformation_id, transLinkId, transformation_type_id. */
    List<Map<String, Object>> findLeftTransAndLinkAndColumn(List<Integer> transIds);

    /** Rows: column_id of the transformations. */
    List<Map<String, Object>> findTransformationById(List<Integer> transIds);

    /** Rows: transLinkId of the links leaving the transformations. */
    List<Map<String, Object>> findRightTransAndLinkAndRefColumn(List<Integer> transIds);

    /**
     * Batch statements over the given id list; the int result is the affected row count.
     */
    int deleteBatch(List<Integer> ids);

    int deleteDestHdfsColumn(List<Integer> ids);

    int deleteDestImpalaColumn(List<Integer> ids);

    int deleteESColumn(List<Integer> ids);

    int deleteTransLink(List<Integer> ids);

    /**
     * These calls update the Cassandra, Hive, user-defined and statistic column rows for the given
     * ids rather than deleting them.
     */
    int updateCassandraColumn(List<Integer> ids);

    int updateHiveColumn(List<Integer> ids);

    int updateUserDefinedColumn(List<Integer> ids);

    int updateStatisticColumn(List<Integer> ids);

    /**
     * insert takes the whole list in one call, while insertSelective takes a single column.
     */
    int insert(List<Column> columns);

    int insertSelective(Column column);

    List<Column> findByFromSquidId(Integer squidId);
}
