/*
 * Base bean of a destination column row: its own id, the destination squid, the source column it
 * draws from and the field name it is written under.
 */
package com.alveza.datashire.server.model.Base;

/**
 * Common part of a destination squid's column: which squid and source column, and its field name.
 */
public class DestColumnBaseModel {
    private Integer id;
    private Integer squid_id;
    /**
     * Id of the column whose values fill this destination field.
     */
    private Integer column_id;
    private String field_name;
    /**
     * Boxed like the ids, so it reads null when nothing has set it.
     */
    private Integer is_dest_column;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(Integer squid_id) {
        this.squid_id = squid_id;
    }

    public Integer getColumn_id() {
        return column_id;
    }

    public void setColumn_id(Integer column_id) {
        this.column_id = column_id;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public Integer getIs_dest_column() {
        return is_dest_column;
    }

    public void setIs_dest_column(Integer is_dest_column) {
        this.is_dest_column = is_dest_column;
    }
}
