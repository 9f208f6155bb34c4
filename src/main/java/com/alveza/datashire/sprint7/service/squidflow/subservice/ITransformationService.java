package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * ITransformationService 存储库服务接口
 */
public interface ITransformationService {

    /**
     * 删除Transformation
     * @param transformationId
     */
    boolean deleteTransformation(int transformationId,ReturnValue out);
}
