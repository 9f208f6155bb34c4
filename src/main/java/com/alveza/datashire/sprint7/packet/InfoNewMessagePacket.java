/*
 * Like InfoMessagePacket, but with a constructor that sets info and code together, leaving type
 * and desc null, and with toJsonString, which hands the whole packet to JsonUtil.
 */
package com.alveza.datashire.sprint7.packet;

import com.alveza.datashire.utility.JsonUtil;

/**
 * Reply with one object, usually a map: {"code", "type", "info"}.
 */
public class InfoNewMessagePacket<T> extends BasicMessagePacket {
	private T info;

	public InfoNewMessagePacket() {
	}

	public InfoNewMessagePacket(T info, int code) {
		this.info = info;
		setCode(code);
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

	/** This packet as the JSON reply body. */
	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}
}
