/*
 * Carries a message code back to callers. It starts as SUCCESS until a setter replaces it.
 */
package com.alveza.datashire.utility;

/**
 * 返回值
 * 
 */
public class ReturnValue {

	/** 消息码 */
	private MessageCode messageCode = MessageCode.SUCCESS;

	public MessageCode getMessageCode() {
		return messageCode;
	}
	/**
	 * HttpUtil.send calls this with an error code just before it throws.
	 */
	public void setMessageCode(MessageCode newVal) {
		messageCode = newVal;
	}
}
