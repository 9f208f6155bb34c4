package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * IReferenceColumn 存储库服务接口
 */
public interface IReferenceColumnService {

    /**
     * 删除RefCol
     * @param referenceColumnId
     */
    boolean deleteReferenceColumn(int referenceColumnId,ReturnValue out);
}
