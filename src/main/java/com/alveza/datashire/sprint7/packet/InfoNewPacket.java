/*
 * Mutable description of one object taken from a request. The int fields id and repositoryId read
 * 0 until set, so 0 cannot be told apart from a missing value; key and type start null. Only the
 * default constructor exists.
 */
package com.alveza.datashire.sprint7.packet;

import com.alveza.datashire.enumeration.DSObjectType;

/**
 * An object named in a request (id, key, type), with the repository it belongs to.
 */
public class InfoNewPacket {
	private int id;
	private String key;
	private DSObjectType type;
	private int repositoryId;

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

	public DSObjectType getType() {
		return type;
	}

	public void setType(DSObjectType type) {
		this.type = type;
	}

	public int getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}
}
