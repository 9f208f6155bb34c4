/*
 * Spring repository interface for squids and the rows that hang off them. Besides single-record
 * methods by Integer id, it reads squids and their neighbours through links, and returns loosely
 * typed rows as maps. It also carries many delete methods taking lists of squid ids, one per
 * column or join table, which together clear what a set of squids owns. Some return domain models,
 * some return Integer id lists that feed other list-taking methods here.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.server.model.Base.DataSquidBaseModel;
import com.alveza.datashire.server.model.Base.SquidModelBase;
import com.alveza.datashire.server.model.CommonLocationInfo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface SquidDao {

    int deleteByPrimaryKey(Integer id);

    int insert(SquidModelBase record);

    int insertSelective(SquidModelBase record);

    SquidModelBase selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SquidModelBase record);

    int updateByPrimaryKey(SquidModelBase record);

    void save(SquidModelBase squidBase);

    void update(SquidModelBase squidBase);

    List<SquidModelBase> findAll();

    /**
     * Returns one map per row, keyed by column name, for every squid reached from the given squid.
     */
    List<Map<String, Object>> findNextSquidByFromSquid(int fromSquidId);

    Map<String, Object> findSquidType(int squidId);

    /**
     * Maps link ids to Integer squid ids; paired with selectToSquidBySquLinkIds, which reads the
     * other end of the same links.
     */
    List<Integer> selectFromSquidBySquLinkIds(List<Integer> squLinkIds);

    List<Integer> selectToSquidBySquLinkIds(List<Integer> squLinkIds);

    List<SquidModelBase> selectSquBySquLinkIds(List<Integer> squLinkIds);

    List<Map<String, Object>> selectSquBySquTypeAndSquIds(Map<String, Object> map);

    Map<String, Object> findSquidBySquidId(int squidId);

    /**
     * Returns a single DataSquidBaseModel for the map's criteria, so they must match at most one
     * row.
     */
    DataSquidBaseModel selectExceSquByFromSquIds(Map<String, Object> map);

    int updateSquStatus(Integer exceptionSquId);

    List<DataSquidBaseModel> selectSquBySquIds(List<Integer> list);

    /**
     * The list-taking deletes from here down each act on all listed squid ids in one call, and
     * each targets a different table tied to those squids.
     */
    int deleteSquid(List<Integer> list);

    int deleteSourceTableColumnBySquidId(List<Integer> list);

    int deleteSourceTableBySquidId(List<Integer> list);

    int deleteEsColumn(List<Integer> list);

    int deleteHDFSColumn(List<Integer> list);

    int deleteImpalaColumn(List<Integer> list);

    int deleteJoin(List<Integer> list);

    int deleteUserdefinedDatamapColumn(List<Integer> list);

    int deleteUserdefinedParametersColumn(List<Integer> list);

    int deleteDestHiveColumn(List<Integer> list);

    int deleteDestCassandraColumn(List<Integer> list);

    int deleteStatisticsDatamapColumn(List<Integer> list);

    int deleteStatisticsParametersColumn(List<Integer> list);

    /**
     * From here to updateCASSSColumnBySquIds the methods take one Integer squid id instead of a
     * list, acting on a single squid.
     */
    int deleteEsColumnBySquId(Integer squId);

    int deleteHDFSColumnBySquId(Integer squId);

    int deleteImpalaColumnBySquId(Integer squId);

    int updateHiveColumnBySquIds(Integer squId);

    int updateCASSSColumnBySquIds(Integer squId);

    /**
     * Returns squid ids that updateSquStatusBySquIds accepts directly, so the two can be chained.
     */
    List<Integer> selectExceptionSquSquIds(Map<String, Object> map);

    int updateSquStatusBySquIds(List<Integer> list);

    List<SquidModelBase> selectBySourceTable(int sourceTableId);

    List<SquidJoin> selectJoinBySquid(Integer squidId);

    List<Map<String, Object>> selectExceViewSquByTypeAndSquIds(Map<String, Object> map);

    /**
     * Integer return lets a missing row come back as null, unlike getSquidTypeById, whose
     * primitive int makes MyBatis throw when there is no value.
     */
    Integer selectSquidTypeById(Integer id);

    List<Integer> selectSourceTableIdBySquids(List<Integer> list);

    Map<String,Object> selectProjectBySquidId(int squidId);

    List<Integer> selectSquidTypesByIds(List<Integer> list);

    String getSquidNameByColumnId(int columnId);

    int getSquidTypeById(int squidId);

    /**
     * Takes its values in a map with Object values, so types are not checked at compile time.
     */
    int updateSquidByLastValue(Map<String,Object> map);

    /**
     * Takes a whole list of location records so every position is written in one call.
     */
    int updateLocation(List<CommonLocationInfo> locations);

    /**
     * Primitive int count taking no argument, so it spans all squids and cannot return null.
     */
    int getSquidCount();

    /**
     * Join rows and columns of link and squid deletes: one join by id; the later joins of a stage
     * (map: joinedSquidId, priorJoinId) one position up; the join now first made the base table
     * (map: joinedSquidId, baseTable); the columns of the squids.
     */
    int deleteJoinById(Integer joinId);

    int moveJoinsUp(Map<String, Object> map);

    int updateBaseTableJoin(Map<String, Object> map);

    int deleteColumnBySquidId(List<Integer> list);
}
