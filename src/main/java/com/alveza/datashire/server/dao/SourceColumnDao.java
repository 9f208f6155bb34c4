/*
 * Spring repository interface for SourceColumn records, split by its own markers into two groups.
 * The first group reads columns by id, deletes by a map of values and inserts a list. The second
 * group reads columns by table id and deletes them by id list or by table id.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.entity.SourceColumn;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface SourceColumnDao {
    // ************** 新增持久化 start***************
    List<SourceColumn> getColumnById(int tabaleId);

    /**
     * Takes its criteria as a String-to-String map, so any numeric keys must be passed as strings.
     */
    int deleteSourceColumn(Map<String, String> parent);

    int insertSourceColumn(List<SourceColumn> list);

    // ************** 新增持久化 end ***************
    // ************** 刷新表 start ***************
    List<SourceColumn> getColumnByTableId(int tableId);
    /**
     * Deletes only the listed column ids, where the next method clears every column of one table.
     */
    int deleteSourceColumnByIds(List<Integer> list);
    int deleteSourceColumnByTableId(int tableId);

    // ************** 刷新表 end ***************
}
