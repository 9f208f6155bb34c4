/*
 * Holds a generic array of data items on top of the basic message packet fields.
 */
package com.alveza.datashire.sprint7.packet;

public class DataMessagePacket<T> extends BasicMessagePacket {
	private T[] dataList;

	public T[] getDataList() {
		return dataList;
	}

	public void setDataList(T[] dataList) {
		this.dataList = dataList;
	}
}
