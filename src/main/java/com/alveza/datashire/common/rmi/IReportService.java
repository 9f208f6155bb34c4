/*
 * RMI callback the engine uses to report that a squid of a given type finished within a project's
 * squid flow.
 */
package com.alveza.datashire.common.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <p>描述：引擎反馈接口消息接口</p>
 */
public interface IReportService extends Remote {

	void onReportSquidFinished(String squidType, int projectId, int squidFlowId) throws RemoteException;

}
