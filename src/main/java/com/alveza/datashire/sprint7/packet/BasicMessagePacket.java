/*
 * Shared fields of the reply bodies that the packet subclasses extend. code is a primitive int, so
 * it is always present and reads 0 until set; type and desc start null.
 */
package com.alveza.datashire.sprint7.packet;

import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Base reply body: {"code", "type", "desc"}; fields left null are not written.
 */
public class BasicMessagePacket {
	private int code;
	private DSObjectType type;
	private String desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public DSObjectType getType() {
		return type;
	}

	public void setType(DSObjectType type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
