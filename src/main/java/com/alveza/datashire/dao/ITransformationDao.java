package com.alveza.datashire.dao;

import com.alveza.datashire.entity.Transformation;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 获取Transformation
 */
public interface ITransformationDao extends IBaseDao {
    /**
     * 查询单个转换实体
     *
     * @param key
     * @return
     */
    public Transformation getTransformationByKey(String key);

    /**
     * 根据Id查询单个转换
     *
     * @param id
     * @param squidId
     * @return
     */
    public Transformation getTransformationById(int id, int squidId);

    /**
     * 根据squidId查询所有转换
     *
     * @param squidId
     * @return
     * @throws SQLException
     */
    public List<Transformation> getTransListBySquidId(int squidId) throws SQLException;

    /**
     * 根据转换类型查询输出的数据类型
     *
     * @param transType
     * @return
     * @throws SQLException
     */
    Integer getOutputDataTypeByTransType(int transType) throws SQLException;

    /**
     * 根据transformationId 查询transParams参数
     *
     * @param trans_id
     * @return
     * @throws SQLException
     */
    Map<String, Object> getTransParamsByTransId(int trans_id) throws SQLException;

    /**
     * 根据squidId获取虚拟列转换
     *
     * @param squidId
     * @param type
     * @return
     */
    List<Transformation> getVTransBySquidId(int squidId, int type) throws SQLException;

    /**
     * 根据squidId取   实体列      转换
     *
     * @param squidId
     * @return
     */
    List<Transformation> getEntityTransBySquidId(int squidId);

    /**
     * 修改 refSquidId 字段 值
     *
     * @param transId
     * @param sourceSquidId
     * @param toSquidId
     */
    void modifyRefSquidForTransId(int transId, int sourceSquidId, int toSquidId) throws SQLException;

    /**
     * 初始化  InputDataType
     *
     * @param trans
     */
    void initTransformationInputDataType(Transformation trans) throws SQLException;

    /**
     * 根据column查询虚拟列
     */
    Transformation getVTransformationByColumnId(int column_id, int squidId);

    /**
     * 根据  referenceColumnId 和 squidId 查询虚拟列
     *
     * @param referenceColumnId
     * @param squidId
     * @return
     */
    Transformation getVTransformationByReferenceColumnId(int referenceColumnId, int squidId);
}
