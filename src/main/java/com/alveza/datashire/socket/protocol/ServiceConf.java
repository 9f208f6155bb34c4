/*
 * Holds the settings for one service method: its name, argument type, privilege setting and two
 * flags. Each constructor fills a different subset, and fields it skips keep their defaults, so
 * sendResponse stays true and replaceKey false unless the four- or five-argument form sets them.
 * Getters and setters let each field be read or changed after construction.
 */
package com.alveza.datashire.socket.protocol;

import com.alveza.datashire.enumeration.DMLType;

public class ServiceConf {

	private String methodName;
	private Class argType;

	/**
	 * Left null by the constructors that take no PrivilegeConf, so callers of getP must allow for
	 * null.
	 */
	private PrivilegeConf p;
	//是否向客户端发送响应消息.
	private boolean sendResponse = true;
	private boolean replaceKey = false;
	
	public ServiceConf(String methodName, Class argType, PrivilegeConf p) {
		this.methodName = methodName;
		this.argType = argType;
		this.p = p;
	}

	/**
	 * Assumes a String argument and sets no privilege setting.
	 */
	public ServiceConf(String methodName) {
		this.methodName = methodName;
		this.argType = String.class;
	}
	public ServiceConf(String methodName, Class argType, PrivilegeConf p,boolean sendResponse) {
		this.methodName = methodName;
		this.argType = argType;
		this.p = p;
		this.sendResponse = sendResponse;
	}
	
	/**
	 * The only constructor that can turn replaceKey on; every other constructor leaves it false.
	 */
	public ServiceConf(String methodName, Class argType, PrivilegeConf p,boolean sendResponse,boolean replaceKey) {
		this.methodName = methodName;
		this.argType = argType;
		this.p = p;
		this.sendResponse = sendResponse;
		this.replaceKey = replaceKey;
	}

	public ServiceConf(String methodName, Class argType) {
		new PrivilegeConf(DMLType.DELETE);
		this.methodName = methodName;
		this.argType = argType;
	}
	ServiceConf(String methodName, Class argType,PrivilegeConf[] p, Required r) {
		
	}
	
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public Class getArgType() {
		return argType;
	}
	public void setArgType(Class argType) {
		this.argType = argType;
	}

	public PrivilegeConf getP() {
		return p;
	}

	public void setP(PrivilegeConf p) {
		this.p = p;
	}

	public boolean isSendResponse() {
		return sendResponse;
	}

	public void setSendResponse(boolean sendResponse) {
		this.sendResponse = sendResponse;
	}

	public boolean isReplaceKey() {
		return replaceKey;
	}

	public void setReplaceKey(boolean replaceKey) {
		this.replaceKey = replaceKey;
	}

	
}
