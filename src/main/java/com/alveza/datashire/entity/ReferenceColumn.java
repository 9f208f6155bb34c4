/*
 * Extends Column with the links of a reference column: the column it copies, the host and
 * referencing squids, its group and a referenced flag, all mapped to DS_REFERENCE_COLUMN. Three
 * further fields carry no column mapping. They stay at 0 or false until their setters are called,
 * and every accessor is a plain read or write.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A column of an upstream squid as referenced by a downstream squid (DS_REFERENCE_COLUMN); id carries the referenced column id.
 */
@MultitableMapping(name = "DS_REFERENCE_COLUMN", pk = "ID", desc = "")
public class ReferenceColumn extends Column {
    /**
     * column_id, host_squid_id and reference_squid_id are primitive ints, so an unset link reads
     * as 0 rather than null.
     */
    @ColumnMpping(name = "column_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int column_id;
    @ColumnMpping(name = "host_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int host_squid_id;
    @ColumnMpping(name = "reference_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int reference_squid_id;
    /**
     * Holds only the id of the group this column belongs to; the group's position is held in
     * group_order instead.
     */
    @ColumnMpping(name = "group_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int group_id;
    /**
     * Defaults to false on a new instance until setIs_referenced is called.
     */
    @ColumnMpping(name = "is_referenced", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean is_referenced;
    /** DSObjectType code, not stored. */
    private int type;
    /** Query alias: true when the host column no longer exists. */
    private boolean host_column_deleted;
    /** Query alias: relative order of the column group. */
    private int group_order;

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public int getHost_squid_id() {
        return host_squid_id;
    }

    public void setHost_squid_id(int host_squid_id) {
        this.host_squid_id = host_squid_id;
    }

    public int getReference_squid_id() {
        return reference_squid_id;
    }

    public void setReference_squid_id(int reference_squid_id) {
        this.reference_squid_id = reference_squid_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public boolean isIs_referenced() {
        return is_referenced;
    }

    public void setIs_referenced(boolean is_referenced) {
        this.is_referenced = is_referenced;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads false unless a setter has marked the host column as gone, so a new instance always
     * reports the host column as present.
     */
    public boolean isHost_column_deleted() {
        return host_column_deleted;
    }

    public void setHost_column_deleted(boolean host_column_deleted) {
        this.host_column_deleted = host_column_deleted;
    }

    public int getGroup_order() {
        return group_order;
    }

    public void setGroup_order(int group_order) {
        this.group_order = group_order;
    }

}
