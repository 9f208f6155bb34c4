/*
 * Declares insert and update operations for training squids, one pair for the database kind
 * (TrainingDBSquid) and one for the file kind (TrainingFileSquid), each returning an int.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.TrainingDBSquid;
import com.alveza.datashire.server.model.TrainingFileSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface TrainingSquidDao {

	public int insertTrainDBSquid(TrainingDBSquid trainingDatabase);
	
	public int insertTrainFileSquid(TrainingFileSquid trainingFileSquid);
	
	public int updateTrainDBSquid(TrainingDBSquid trainingDatabase);
	
	public int updateTrainFileSquid(TrainingFileSquid trainingFileSquid);
}
