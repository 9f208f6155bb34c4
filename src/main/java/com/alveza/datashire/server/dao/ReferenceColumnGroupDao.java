/*
 * Spring repository interface for ReferenceColumnGroup records. Single-record methods by Integer
 * id sit beside methods keyed by squid ids, reference ids and group ids. Several take lists so one
 * call covers many rows, and lookups taking maps carry more than one key.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.ReferenceColumnGroup;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface ReferenceColumnGroupDao {

    int deleteByPrimaryKey(Integer id);

    int insert(ReferenceColumnGroup record);

    int insertSelective(ReferenceColumnGroup record);

    ReferenceColumnGroup selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(ReferenceColumnGroup record);

    int updateByPrimaryKey(ReferenceColumnGroup record);

    /**
     * Takes its keys in a map and returns a single String, not a group object.
     */
    String selectByReSquIdAndHostSquId(Map<String, Object> map);

    int updateRelativeById(Integer id);

    int insertReferenceColumnGroup(ReferenceColumnGroup group);

    List<ReferenceColumnGroup> findReferenceColumnGroup(int squid);

    /**
     * Turns a list of reference ids into a list of group ids, which deleteGroupByIds below accepts
     * directly.
     */
    List<Integer> selectGroupByReferenceIds(List<Integer> referenceIds);

    int deleteGroupByIds(List<Integer> ids);

    int deleteGroupBySquidId(List<Integer> list);

    /**
     * Map values are Integer and the return is one group, so the keys must narrow the match to a
     * single row.
     */
    ReferenceColumnGroup selectGroupBySquidId(Map<String,Integer> hashMap);

    /**
     * The int return is primitive, so a query yielding no value makes MyBatis throw rather than
     * return null.
     */
    int selectGroupCountBySquidId(int squid);

    List<ReferenceColumnGroup> getRefColumnGroupListBySquidId(int squid);
}
