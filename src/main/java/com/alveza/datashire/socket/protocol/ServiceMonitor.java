/*
 * Groups per-method counters and execution times in package-private fields, with no methods.
 */
package com.alveza.datashire.socket.protocol;

import java.util.List;

/**
 * 统计负责类负责
 * 用于展示以及监控方法耗时占比分布状态
 */
public class ServiceMonitor {

	String cmd;
	String childCmd;
	String methodName;
	int invokeCnt;
	int succeedCnt;
	int reqCnt;
	int respCnt;
	int dbConnectionCnt;
	int dbConnectionUnclosedCnt;
	List<Integer> exectueTimeList;
}
