/*
 * Stores a CloudOperateRecord by passing it straight to CloudOperateRecordDao.insert, with no
 * checks or transaction handling of its own here.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.CloudOperateRecordDao;
import com.alveza.datashire.server.model.CloudOperateRecord;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudOperateRecordService {

    @Autowired
    private CloudOperateRecordDao cloudOperateRecordDao;

    public void saveCloudOperateRecord(CloudOperateRecord op) {
        cloudOperateRecordDao.insert(op);
    }
}
