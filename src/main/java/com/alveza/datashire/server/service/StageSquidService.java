/*
 * Passes stage squid inserts and updates straight to StageSquidDao, with no checks of its own.
 * insertSquid depends on the DAO writing the generated key into the same object it was given,
 * because the id is read back from that instance after the insert.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.StageSquidDao;
import com.alveza.datashire.server.model.StageSquid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stage squids of the socket API: insert (under the squid quota aspect) and update.
 */
@Service
public class StageSquidService {
    private static final Logger logger = LoggerFactory.getLogger(StageSquidService.class);

    @Autowired
    private StageSquidDao stageSquidDao;

    /** Returns the new id, which the insert writes back into the squid. */
    public int insertSquid(StageSquid squid) {
        stageSquidDao.insertSquid(squid);
        return squid.getId();
    }

    public int updateSquid(StageSquid squid) {
        return stageSquidDao.updateSquid(squid);
    }
}
