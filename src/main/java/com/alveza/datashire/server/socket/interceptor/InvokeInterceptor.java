package com.alveza.datashire.server.socket.interceptor;

import java.util.Map;

/**
 * Hooks run before and after a call, each given a parameter map.
 */
public interface InvokeInterceptor {
	/**
	 * 处理前调用方法
	 * @param param
	 */
	public boolean beforeInvoke(Map<String, Object> param);

	/**
	 * 处理完后立即调用方法
	 * @param param
	 */
	public void afterInvoke(Map<String, Object> param);
}
