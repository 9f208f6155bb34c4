/*
 * Lists the client-facing request handlers for projects, squid flows, squids, columns,
 * transformations, links, repositories and runs. Every method maps the request JSON string to a
 * reply string, and the status travels inside the reply rather than in a separate out parameter.
 * Callers go through this interface; what each handler writes and its message codes come from the
 * implementation.
 */
package com.alveza.datashire.sprint7.service.squidflow;

/**
 * Client requests served by DataShirService: each takes the request JSON and returns the reply JSON.
 */
public interface IDataShirService {

	String createProjects(String info);
	String createSquidFlows(String info);
	String createTransformations(String info);
	String createTransformationLinks(String info);
	String createColumns(String info);
	String createDBsourceSquid(String info);
	String createStageSquids(String info);
	String createExtractSquids(String info);
	String createDestinationSquids(String info);
	String createRepositorys(String info);
	String updateProjects(String info);
	String updateSquidLinks(String info);
	String createRegisterRepositorys(String info);
	String updateSquidFlows(String info);
	String updateTransLocations(String info);
	String updateTransformationLinks(String info);
	String updateColumns(String info);
	String updateSquids(String info);
	String updateDBsourcesquids(String info);
	String updateExtractSquids(String info);
	String updateStageSquids(String info);
	String updateDestinationSquids(String info);
	String updateRepositorys(String info);
	String deleteRepositoryObject(String info);
	String cloudDeleteRepositoryObject(String info);
	String queryAllSquidFlows(String info);
	String queryAllProjects(String info);
	String querylAllRepositorys(String info);
	String createMoreExtractSquid(String info);
	String createMoreStageColumn(String info);
	String createMoreStageSquidLink(String info);
	String drag2StageSquid(String info);
	String querySquidAndSquidLink(String info);
	String queryRuntimeData(String info);
	String queryData(String info);
	String runSquidFlow(String info);
	String createSquidJoin(String info);
	String updateSquidJoin(String info);
	String createSquidLinks(String info);
	/**
	 * The only operation here that declares a checked exception, so callers must catch or
	 * propagate Exception.
	 */
	String createConnect(String info) throws Exception;
	/**
	 * The drag-to-extract pair matches the two entry points of ExtractDBSquidService, which is fed
	 * the same request JSON.
	 */
	String drag2EmptyExtractSquid(String info);
	String drag2NewExtractSquid(String info);
	String drapTransformationAndLink(String info);
	String updateReferenceColumnGroup(String info);
	String deleteAllSquidsInSquidflow(String info);
}
