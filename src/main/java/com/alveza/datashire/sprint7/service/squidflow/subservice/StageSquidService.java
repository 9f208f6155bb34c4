/*
 * Fills a stage squid with everything ExtractService loads for an extract squid, then adds the
 * joins found for the stage's id as joined squid. It uses the adapter it is given and never opens
 * or closes a session.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidJoinDao;
import com.alveza.datashire.dao.impl.SquidJoinDaoImpl;
import com.alveza.datashire.entity.StageSquid;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Loads a stage squid's data: columns, reference columns, transformations, links and joins.
 */
public class StageSquidService {

	static Logger logger = Logger.getLogger(StageSquidService.class);

	public static void setStageSquidData(IRelationalDataManager adapter, StageSquid stageSquid) {
		try {
			ExtractService.setAllExtractSquidData(adapter, stageSquid);
			ISquidJoinDao joinDao = new SquidJoinDaoImpl(adapter);
			stageSquid.setJoins(joinDao.getSquidJoinListByJoinedId(stageSquid.getId()));
		} catch (SQLException e) {
			// The SQLException is only logged; the stage keeps whatever was already set on it, and
			// when the extract step fails the joins are not loaded at all.
			logger.error("setStageSquidData error", e);
		}
	}
}
