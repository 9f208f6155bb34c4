/*
 * Plain mutable pair of strings for a reply, status and data, both null until set; neither value
 * is checked.
 */
package com.alveza.datashire.socket.protocol;

/**
 * Reply body of a protocol call: status name and data.
 */
public class ProtocolData {
	private String status;
	private String data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
