/*
 * Passes sampling squid inserts and updates straight to the DAO. The insert returns the squid's id
 * instead of the DAO result, and the update returns the DAO's result unchanged.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.SamplingSquidDao;
import com.alveza.datashire.server.model.SamplingSquid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sampling squids: insert (under the squid quota aspect) and update.
 */
@Service
public class SamplingSquidService {

    @Autowired
    private SamplingSquidDao samplingSquidDao;

    /** Returns the new id, which the insert writes back into the squid. */
    public int insertSamplingSquid(SamplingSquid squid) {
        samplingSquidDao.insertSamplingSquid(squid);
        return squid.getId();
    }

    public int updateSamplingSquid(SamplingSquid squid) {
        return samplingSquidDao.updateSamplingSquid(squid);
    }
}
