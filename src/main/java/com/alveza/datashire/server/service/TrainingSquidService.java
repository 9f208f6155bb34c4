/*
 * Passes training squid inserts and updates straight to TrainingSquidDao, with one insert and one
 * update for each source kind, database or file. Both inserts read the id back from the object
 * they were passed, so they rely on the DAO filling in the generated key.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.TrainingSquidDao;
import com.alveza.datashire.server.model.TrainingDBSquid;
import com.alveza.datashire.server.model.TrainingFileSquid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Training squids (training data from a database or a file): insert (under the squid quota aspect)
 * and update.
 */
@Service
public class TrainingSquidService {

    @Autowired
    private TrainingSquidDao trainingSquidDao;

    /** Returns the new id, which the insert writes back into the squid. */
    public int insertTrainDBSquid(TrainingDBSquid squid) {
        trainingSquidDao.insertTrainDBSquid(squid);
        return squid.getId();
    }

    /**
     * Works like insertTrainDBSquid: the id is read from the object after the DAO insert.
     */
    public int insertTrainFileSquid(TrainingFileSquid squid) {
        trainingSquidDao.insertTrainFileSquid(squid);
        return squid.getId();
    }

    public int updateTrainDBSquid(TrainingDBSquid squid) {
        return trainingSquidDao.updateTrainDBSquid(squid);
    }

    public int updateTrainFileSquid(TrainingFileSquid squid) {
        return trainingSquidDao.updateTrainFileSquid(squid);
    }
}
