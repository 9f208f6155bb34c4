/*
 * Contract for fetching one DbSquid by its squid id.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.entity.DbSquid;

/**
 * IDBSquidService 存储库服务接口
 */
public interface IDBSquidService {
    DbSquid getDBSquid(int squidId);
}
