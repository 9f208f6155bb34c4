/*
 * Declares the squid-flow operations of DataShirProcess: deletion, queries and dragging to a stage
 * squid. Each takes the request JSON, and most also take a ReturnValue that receives the status
 * code, while deleteAllSquidsInSquidflow returns its reply as a string.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.operation.SquidDataSet;
import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;
import com.alveza.datashire.utility.ReturnValue;

import java.util.Map;

/**
 * Squid flow requests handled by DataShirProcess.
 */
public interface IDataShirProcess {

	boolean deleteRepositoryObject(String info, ReturnValue out);

	String deleteAllSquidsInSquidflow(String info);

	int queryAllSquidAndSquidLink(String info, ReturnValue out);

	StageSquidAndSquidLink drag2StageSquid(String info, ReturnValue out);

	Map<String, Object> queryDatas(String info, ReturnValue out);

	SquidDataSet queryRuntimeData(String info, ReturnValue out);
}
