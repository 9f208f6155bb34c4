/*
 * Declares persistence operations on transformations: access to one record by primary key, a batch
 * insert, selective updates, and many lookups and deletes keyed by squid ids, link ids, column ids
 * or transformation ids. Lookups return either full Transformation objects or only Integer ids,
 * and two of them return transformations together with their inputs. Several take a
 * Map<String,Object> instead of typed parameters, so the compiler does not check the key names.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.Transformation;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface TransformationDao {
    /**
     * Removes one transformation by Integer id; the bulk deletes further down take lists of squid
     * or link ids instead.
     */
    int deleteByPrimaryKey(Integer id);

    /**
     * Takes a whole list, so one call stores many transformations; insertSelective is the
     * single-record form.
     */
    int insert(List<Transformation> list);

    int insertSelective(Transformation record);

    Transformation selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Transformation record);

    int updateByPrimaryKey(Transformation record);
    // 删除一个Squid的所有转换信息
    int deleteTransformations(List<Integer> squidId);
    // 删除虚拟转换
    int deleteVirtualTransformations(List<Integer> linkIds);
    // 根据链接找到相关的转换
    List<Transformation> selectTransformationByLinkIds(List<Integer> linkIds);
    // 根据Id 更新 out数据类型和Input数据类型
    int updateTransOutAndInputByIds(List<Integer> inputDatatype);
    // 更新转换输出字段的数据类型
    int updateTransOutDataType(Map<String,Object> map);
    // 根据链接查询转换及其输入
    List<Transformation> selectTransAndInputsByLinkIds(List<Integer> linkIds);
    // 根据ids查询转换
    List<Transformation> selectTransAndInputsByIds(List<Integer> trans_id);
    // 根据链接获取from转换Ids
    List<Integer> selectFromTransIdsByLinkIds(List<Integer> linkIds);
    // 根据column和squidId 获取转换的主键Id
    List<Integer> selectByColumnIdAndSquId(Map<String,Object> map);
    // 查询转换的类型
    List<Map<String, Object>> findTransformationType(Map<String, Object> map);
    // 根据squidId 删除转换
    int deleteTransformationBySquidId(List<Integer> squidId);
    // 根据字段Id和squidIds 查询对应的转换
    List<Integer> selectTransByCoIdAndSquIds(Map<String,Object> map);
    // 根据column_id 和 squidLink_id 获取Trans
    List<Integer> selectByColumnIdAndSquLinkId(Map<String,Object> map);
    // 根据转换线获取所有的to_trans_id
    List<Integer> selectToTransIdsByLinkIds(List<Integer> linkIds);
    // 查询转换
    List<Transformation> selectTransByIds(List<Integer> lookup_id);
    // 批量选择性更新转换
    int updateBySelectiveList(List<Transformation> sql);
    // 根据squidId 查询转换列表
    List<Transformation> selectTransformationBySquidId(Integer id);
    // 根据squidId 查询转换表
    Integer selectTransBySquidId(Integer squidid);
}
