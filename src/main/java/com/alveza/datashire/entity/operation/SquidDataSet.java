/*
 * Adds the owning squid's id to a DataSet. The id is a primitive int and reads 0 until set.
 */
package com.alveza.datashire.entity.operation;

/**
 * Runtime data of a squid: its id and a data set of columns and rows.
 */
public class SquidDataSet extends DataSet {
    private int squidId;

    public int getSquidId() {
        return squidId;
    }

    public void setSquidId(int squidId) {
        this.squidId = squidId;
    }

}
