/*
 * Represents one row of the ds_dest_hdfs_column table. A row links a column to a squid through the
 * column_id and squid_id foreign keys, and holds per-column output settings: a destination flag, a
 * field name, an ordering position and a partition flag. Only the annotated fields are mapped. The
 * Column object is held alongside for callers and corresponds to no table column. Unlike the squid
 * classes, this class extends nothing, and all its members are accessors.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Column;

@MultitableMapping(name = "ds_dest_hdfs_column", pk = "ID", desc = "HDFS 落地 Squid的Column")
public class DestHDFSColumn {

    /**
     * Every mapped column here is declared not nullable, so each field must carry a value when the
     * row is written. The int fields start at 0 until set.
     */
    @ColumnMpping(name = "id", desc = "id 主键", type = 4, precision = 0, nullable = false, valueReg = "")
    private int id;

    @ColumnMpping(name = "column_id", desc = "column 外键", type = 4, precision = 0, nullable = false, valueReg = "")
    private int column_id;

    @ColumnMpping(name = "squid_id", desc = "squid 外键", type = 4, precision = 0, nullable = false, valueReg = "")
    private int squid_id;

    /**
     * The yes/no settings in this class are stored as int, not boolean. Which value means yes is
     * decided by the callers that write them.
     */
    @ColumnMpping(name = "IS_DEST_COLUMN", desc = "是否是落地的Column", type = 4, precision = 0, nullable = false, valueReg = "")
    private int is_dest_column;
    /**
     * Holds the name under which the column is output. It is non-null with a precision of 50.
     */
    @ColumnMpping(name = "FIELD_NAME", desc = "修改名称", type = 12, precision = 50, nullable = false, valueReg = "")
    private String field_name;
    /**
     * Gives the column's position among the squid's columns. Nothing in this class checks that
     * positions are unique or contiguous.
     */
    @ColumnMpping(name = "COLUMN_ORDER", desc = "Column的顺序", type = 4, precision = 0, nullable = false, valueReg = "")
    private int column_order;
    @ColumnMpping(name = "IS_PARTITION_COLUMN", desc = "是否分区", type = 4, precision = 0, nullable = false, valueReg = "")
    private int is_partition_column;


    /**
     * Carries no ColumnMpping annotation, so it is not stored in this table. Nothing here keeps it
     * consistent with column_id, and setting one does not change the other.
     */
    private Column column;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public int getIs_dest_column() {
        return is_dest_column;
    }

    public void setIs_dest_column(int is_dest_column) {
        this.is_dest_column = is_dest_column;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public int getColumn_order() {
        return column_order;
    }

    public void setColumn_order(int column_order) {
        this.column_order = column_order;
    }

    public int getIs_partition_column() {
        return is_partition_column;
    }

    public void setIs_partition_column(int is_partition_column) {
        this.is_partition_column = is_partition_column;
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }
}
