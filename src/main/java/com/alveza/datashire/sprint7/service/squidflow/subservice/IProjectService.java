package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.utility.ReturnValue;

/**
 * IProjectService 存储库服务接口
 */
public interface IProjectService {
    /**
     * 删除Project
     */
    boolean deleteProject(int squid_id,int connection_id,ReturnValue out);
}
