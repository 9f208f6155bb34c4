/*
 * Declares persistence operations on transformation inputs: primary-key access, a list insert, and
 * many queries, updates and deletes keyed by transformation ids, link ids, squid ids, column ids
 * or input ids. Some methods take a List<Map<String,Integer>> (selectList), so one call can carry
 * several keyed Integer values per entry. Several others take a Map<String,Object>, whose key
 * names the compiler does not check. Inputs can also be flagged as deleted and restored again,
 * rather than removed.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.TransformationInputs;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface TransformationInputsDao {

    int deleteByPrimaryKey(Integer id);

    /**
     * Stores a whole list of inputs in one call; insertSelective takes a single record.
     */
    int insert(List<TransformationInputs> list);

    int insertSelective(TransformationInputs record);

    TransformationInputs selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(TransformationInputs record);

    int updateByPrimaryKey(TransformationInputs record);
    // 根据转换Id删除输入
    int deleteByTransId(List<Integer> trans_ids);
    // 根据转换Id查询输入
    List<TransformationInputs> selectByTransId(int id);
    // 更新转换输入的来源转换
    int updateTransInputSourceTransId(List<Integer> squids);
    // 根据链接Ids 查询转换输入信息
    List<TransformationInputs> selectTransInputByLinkIds(Map<String, Object> map);
    // 更新转换输入
    int updateTransInputs(List<Integer> outputColumnIds);
    // 根据输入字段的Id删除该字段输入
    int deleteByInputIds(List<Integer> columnIds);
    // 根据转换Id删除转换输入
    int deleteInputsByTransId(List<Map<String, Integer>> selectList);
    // 根据转换Id和来源更新输入来源
    int updateInputSourceByTransIdAndSource(List<Map<String, Integer>> selectList);
    // 查询转换输入个数
    List<Map<String, Object>> findTransInputCount(List<Map<String, Integer>> selectList);
    // 查询需要删除的转换输入
    List<TransformationInputs> selectTransInputByTransTypeAndInputIds_delete(List<Integer> attributeIds);
    // 查询需要更新的转换输入
    List<Integer> selectTransInputByTransTypeAndInputIds_update(List<Integer> attributeIds);
    // 根据SquidId 删除 转换输入
    int deleteTransInputBySquidId(List<Integer> squidId);
    // 根据转换Ids 查询转换输入
    List<Integer> selectTransInputByTransIds(List<Integer> trans_id);
    // 根据transId 和 linkId 查询inputId
    List<Integer> selectInputByLinkIdsAndTransIds(Map<String,Object> map);
    // 根据转换Id 更新转换输入
    int updateTransInputsByTransId(List<Integer> input);
    // 根据转换查询转换输入
    List<TransformationInputs> selectTransInputByTrans(List<Integer> sql_input_id);
    // 更新输入的数据类型
    int updateInpusDataType(Map<String, Object> map);
    // 标记或还原逻辑删除的输入 (is_deleted = isDeleted)
    int updateIsDeleted(@Param("isDeleted") int isDeleted, @Param("ids") List<Integer> ids);
}
