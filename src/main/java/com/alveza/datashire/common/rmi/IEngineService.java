/*
 * Remote RMI interface through which callers drive the engine. Callers start a squid flow as a
 * normal, debug, dest or dest-debug job, and each job call returns the engine's job id.
 * resumeEngine resumes the engine from report info and a port. take and takeSample page through
 * produced data for display. A plain command method, test, takes and returns JSON strings.
 */
package com.alveza.datashire.common.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <p>描述：引擎提供向外访问的接口</p>
 */
public interface IEngineService extends Remote {

	/**
	 * 
	 * <p>描述：运行squid_flow</p>
	 * @param projectId
	 * @param squidFlowId
	 * @return 引擎的JobId
	 */
	public String launchEngineJob(int projectId, int squidFlowId) throws Exception;

	/**
	 * 
	 * <p>描述：运行squid_flow</p>
	 * @param projectId
	 * @param squidFlowId
	 * @param reportKey
	 * @return 引擎的JobId
	 */
	public String debugEngineJob(int projectId, int squidFlowId, String reportKey) throws Exception;
	
	/**
	 * 
	 * <p>描述：运行dest_sqiud 的job</p>
	 * @param projectId
	 * @param squidFlowId
	 * @return 返回引擎的JobId
	 */
	public String destEngineJob(int projectId,final int squidFlowId,String reportKey) throws Exception;

	/**
	 * Dest-squid job in debug mode; like debugEngineJob it takes a report key, and it adds a
	 * debug-info string.
	 */
	public String destDebugEngineJob(int projectId, int squidFlowId, String reportKey, String debugInfo) throws Exception;

    /**
     * comm job
     * @param jsonStr josn的命令详情
     * @return json的结果字符串
     */
    public String test(String jsonStr) throws Exception;

	/**
	 * @param reportInfo
	 * @param port
	 * @return
	 */
	boolean resumeEngine(String reportInfo, int port) throws RemoteException;

	/**
	 * 
	 * <p> take走数据 </p>
	 * @param key
	 * @param start
	 * @param len
	 * @return
	 * @throws Exception
	 */
	public String take(String key, int start, int len) throws Exception;
	
	/**
	 * 
	 * <p>描述：调试返回显示使用</p>
	 * @param squidId
	 * @param start
	 * @param end
	 * @param len
	 * @param seed
	 * @return
	 * @throws Exception
	 */
	public String takeSample(String squidId, int start, boolean end,
                             int len, int seed) throws Exception;
}
