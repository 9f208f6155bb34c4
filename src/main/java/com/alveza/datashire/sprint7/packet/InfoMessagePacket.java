/*
 * Adds one generic info value to the base reply fields; it has no constructors or helpers of its
 * own.
 */
package com.alveza.datashire.sprint7.packet;

/**
 * Reply with one object: {"code", "type", "info"}.
 */
public class InfoMessagePacket<T> extends BasicMessagePacket {
	private T info;

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}
}
