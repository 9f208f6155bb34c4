/*
 * Declares persistence operations on transformation links: a list insert, a list delete by primary
 * keys, deletes by squid id, and lookups in both directions. They go from link ids to the
 * transformations and inputs the links touch, or from transformation ids back to link ids.
 * selectCountByColumnId binds its two arguments through @Param, so valueColumnId and squidId are
 * the names the query sees.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationInputs;
import com.alveza.datashire.server.model.TransformationLink;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TransformationLinkDao {
    /**
     * Unlike deleteByPrimaryKey in the other DAOs, this one takes a list of ids, so one call can
     * delete many links.
     */
    int deleteByPrimaryKey(List<Integer> id);

    int  insert(List<TransformationLink> list);

    int insertSelective(TransformationLink record);

    TransformationLink selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(TransformationLink record);

    int updateByPrimaryKey(TransformationLink record);
    // 删除转化线
    int deleteTransformationLinkIds(List<Integer> squidId);
    // 根据转换线Ids 查询转换
    List<Transformation> selectTransformationByLinkIds(List<Integer> linkIds);
    // 根据转换线Ids 查询转换输入
    List<TransformationInputs> selectTransInputByLinkIds(List<Integer> linkIds);
    // 根据转换主键查询转换线
    List<TransformationLink> findTransformationLink(List<Integer> selectIdList);
    // 根据转换ID 的主键查询  转换线
    List<Integer> selectLinkByTranIds(List<Integer> trans_id);
    // 根据squidId 删除所有的转换线
    int deleteTransformationLinkBySquidId(List<Integer> srcSquidIds);
    // 根据转换Id 查询转换线
    TransformationLink selectByTransformationId(Map<String,String> param);
    // 根据from转换Ids 查询转换线
    List<Integer> findLinkByFromTrans(List<Integer> extractTransId);
    // 根据字段Id 和 squidId 查询数量
    Integer selectCountByColumnId(@Param("valueColumnId") Integer valueColumnId, @Param("squidId") Integer squidId);
}
