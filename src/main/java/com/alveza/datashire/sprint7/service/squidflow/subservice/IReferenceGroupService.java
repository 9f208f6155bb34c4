package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;

/**
 * IReferenceGroup 存储库服务接口
 */
public interface IReferenceGroupService {

    /**
     * 删除参考系GROUP
     * @param referenceGroupId
     */
    boolean deleteReferenceGroup(int referenceGroupId,ReturnValue out) throws SQLException;
}
