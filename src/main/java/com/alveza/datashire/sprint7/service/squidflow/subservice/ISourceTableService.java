package com.alveza.datashire.sprint7.service.squidflow.subservice;

/**
 * ISourceTableService 存储库服务接口
 */
public interface ISourceTableService {
}
