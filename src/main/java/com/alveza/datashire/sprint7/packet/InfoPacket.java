/*
 * Extends the base reply fields with id and key, so each entry of a list carries its own code and
 * type beside the object it reports on.
 */
package com.alveza.datashire.sprint7.packet;

/**
 * One object's result in a list reply: its id and key beside the code and type.
 */
public class InfoPacket extends BasicMessagePacket {
	private int id;
	private String key;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
