/*
 * Repository operations on joins, squid links, transformation groups and templates, each taking a
 * command string and returning a string; none takes a ReturnValue, so status can come back only in
 * that string or as an exception.
 */
package com.alveza.datashire.sprint7.service.squidflow;

public interface IRepositoryService {

	String deleteSquidLink(String cmd);
	String createJoin(String cmd);
	String deleteTransGroup(String cmd);
	String updateTransGroupOrder(String cmd);
	String createExtract2StageLink(String cmd);
	String deleteSquidJoin(String cmd);
	String updateSquidJoin(String cmd);
	String updateJoinOrder(String cmd);
	String getTemplateDataByTypes(String cmd);
	String getAllTemplateDataTypes(String cmd);
	String deleteJoins(String cmd);
	String upDateJoinForTypeCond(String cmd);
}
