/*
 * Spring repository interface with one write operation that stores a CloudOperateRecord and gives
 * the caller no result back.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.CloudOperateRecord;

import org.springframework.stereotype.Repository;

@Repository
public interface CloudOperateRecordDao {

    void insert(CloudOperateRecord record);

}
