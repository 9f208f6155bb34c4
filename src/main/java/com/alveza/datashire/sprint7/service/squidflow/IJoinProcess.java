/*
 * Contract for creating and updating squid joins from command text, each returning
 * SpecialSquidJoin lists, plus fetching the StageSquid for a given SquidJoin; every method reports
 * through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.SpecialSquidJoin;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IJoinProcess {

	public List<SpecialSquidJoin> createSquidJoin(String cmd,ReturnValue out);
	
	List<SpecialSquidJoin> updateSquidJoin(String cmd, ReturnValue out);
	
	StageSquid getStageSquidData(SquidJoin squidJoin,ReturnValue out);
}
