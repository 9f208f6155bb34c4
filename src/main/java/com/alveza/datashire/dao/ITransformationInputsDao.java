package com.alveza.datashire.dao;

import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.utility.DatabaseException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Data access for transformation inputs, on top of IBaseDao. Methods declaring SQLException or
 * DatabaseException pass database failures to the caller instead of wrapping them.
 */
public interface ITransformationInputsDao extends IBaseDao {

    /**
     * 根据转换ID 获取转换输入列表
     *
     * @param trsfId
     * @return
     */
    List<TransformationInputs> getTransInputListByTransId(int trsfId);

    /**
     * 根据转换 ID 删除转换 输入列表
     *
     * @param transId
     * @return
     */
    boolean delTransInputsByTransId(int transId) throws SQLException;

    /**
     * Declared without documentation. It takes the current transformation id, a start index and a
     * map from names to integers, and may throw SQLException.
     */
    void resetTransformationInput(int curr_trans_id, int start_index, Map<String, Integer> params) throws SQLException;

    /**
     * @param transId
     * @return
     * @throws SQLException
     */
    List<TransformationInputs> getTransInputsForColumnByTransId(int transId) throws SQLException;

    /**
     * 初始化转换输入
     *
     * @param target 目标节点
     * @param xml    参考列XML
     * @return
     * @throws Exception
     */
    List<TransformationInputs> initTransInputs(Transformation target, String xml) throws Exception;

    /**
     * 初始化转换输入
     *
     * @param target 目标节点
     * @param xml    参考列XML
     * @return
     * @throws Exception
     */
    List<TransformationInputs> initTransInputs1(Transformation target, List<TransformationInputs> delInputs, String xml) throws Exception;

    /**
     * 初始化转换输入
     *
     * @param target       目标节点
     * @param xml          参考列XML
     * @param inputType    转换输入类型
     * @param exp          转换输入 表达式
     * @param preparedNum  转换输入 可预设个数
     * @param preparedType 转换输入可预设类型
     * @return
     * @throws Exception
     */
    List<TransformationInputs> initTransInputs(Transformation target, String xml, int inputType, String exp, int preparedNum, int preparedType) throws Exception;

    /**
     * 修改转换输入
     *
     * @param input
     * @param target
     */
    boolean updTransInputs(TransformationLink input, Transformation target) throws Exception;

    /**
     * 修改Select转换输入
     *
     * @param transInput
     * @param input
     * @param target
     */
    boolean updTransSelect(Transformation transInput, TransformationInputs input, Transformation target) throws Exception;

    /**
     * 根据squidID获取转换输入
     *
     * @param squid_id
     */
    Map<Integer, List<TransformationInputs>> getTransInputsBySquidId(int squid_id) throws Exception;

    /**
     * 复制转换输入
     *
     * @param version_id
     * @param idMap
     * @param squid_id
     * @return
     * @throws SQLException
     * @throws DatabaseException
     */
    boolean copyTransInputByLink(int version_id, Map<Integer, Integer> idMap, int squid_id) throws DatabaseException, SQLException;
}
