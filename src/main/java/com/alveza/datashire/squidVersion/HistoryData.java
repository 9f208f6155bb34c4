/*
 * Row object for DS_HISTORY_DATA whose @ColumnMpping annotations let BeanMapUtil.convertSQLMap
 * fill it from a query row by column name. Each record belongs to one commit (squid_history_id,
 * commit_time) of one squid flow, and holds in data the JSON of one kind of item for one squid
 * type. The eight-argument constructor fills every column except id, so a record built for insert
 * keeps id 0 until setId is called.
 */
package com.alveza.datashire.squidVersion;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;

import java.sql.Types;

/**
 * One record of a squid-flow version snapshot (DS_HISTORY_DATA): a JSON list of one kind of data
 * (1 squids, 4 columns, 5 reference column groups, 6 transformations, 7 links) of one squid type.
 */
@MultitableMapping(name = "DS_HISTORY_DATA", pk = "ID", desc = "")
public class HistoryData {
    /**
     * Primary key, named by pk = "ID" on the class; it is the only column declared non-nullable
     * and the only one the constructor leaves unset.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * Nullable columns still map to primitive ints, and convertSQLMap skips null values, so a NULL
     * in the row leaves the field at 0.
     */
    @ColumnMpping(name = "repository_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int repository_id;
    /**
     * Several records, one per data_type and squid_type_id pair, can carry the same snapshot id.
     */
    @ColumnMpping(name = "squid_history_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_history_id;
    @ColumnMpping(name = "squid_flow_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_id;
    /**
     * Stored as VARCHAR(100) text rather than a date type, so its format is whatever the writer
     * supplied.
     */
    @ColumnMpping(name = "commit_time", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String commit_time;
    /**
     * JSON list held as a CLOB; convertSQLMap reads a Clob value into a String before assigning it
     * here.
     */
    @ColumnMpping(name = "data", desc = "", type = Types.CLOB, precision = 0, nullable = true, valueReg = "")
    private String data;
    @ColumnMpping(name = "squid_type_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_type_id;
    /**
     * Selects which kind of item the JSON in data holds, one of the codes listed in the class
     * comment.
     */
    @ColumnMpping(name = "data_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int data_type;
    @ColumnMpping(name = "squid_flow_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_type;

    public HistoryData() {
    }

    public HistoryData(int repository_id, int squid_history_id, int squid_flow_id, String commit_time, String data,
                       int squid_type_id, int data_type, int squid_flow_type) {
        this.repository_id = repository_id;
        this.squid_history_id = squid_history_id;
        this.squid_flow_id = squid_flow_id;
        this.commit_time = commit_time;
        this.data = data;
        this.squid_type_id = squid_type_id;
        this.data_type = data_type;
        this.squid_flow_type = squid_flow_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRepository_id() {
        return repository_id;
    }

    public void setRepository_id(int repository_id) {
        this.repository_id = repository_id;
    }

    public int getSquid_history_id() {
        return squid_history_id;
    }

    public void setSquid_history_id(int squid_history_id) {
        this.squid_history_id = squid_history_id;
    }

    public int getSquid_flow_id() {
        return squid_flow_id;
    }

    public void setSquid_flow_id(int squid_flow_id) {
        this.squid_flow_id = squid_flow_id;
    }

    public String getCommit_time() {
        return commit_time;
    }

    public void setCommit_time(String commit_time) {
        this.commit_time = commit_time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSquid_type_id() {
        return squid_type_id;
    }

    public void setSquid_type_id(int squid_type_id) {
        this.squid_type_id = squid_type_id;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public int getSquid_flow_type() {
        return squid_flow_type;
    }

    public void setSquid_flow_type(int squid_flow_type) {
        this.squid_flow_type = squid_flow_type;
    }
}
