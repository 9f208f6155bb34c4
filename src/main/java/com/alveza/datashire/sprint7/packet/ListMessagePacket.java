/*
 * Adds a generic list to the base reply fields; the list is stored as given, with no copy, and is
 * null until set.
 */
package com.alveza.datashire.sprint7.packet;

import java.util.List;

/**
 * Reply with a list: {"code", "type", "dataList"}.
 */
public class ListMessagePacket<T> extends BasicMessagePacket {
	private List<T> dataList;

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}
}
