/*
 * Maps one row of DS_DEST_IMPALA_COLUMN. Each row ties a column of an Impala destination squid
 * (squid_id) to a DS_COLUMN entry (column_id), with a destination-column flag, a field name and a
 * position. The annotations give the mapper each field's SQL type, precision and nullability. The
 * unannotated column object is filled only when a caller sets it, with no check against column_id.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Column;
import java.sql.Types;

/**
 * A column that an Impala destination squid writes (DS_DEST_IMPALA_COLUMN).
 */
@MultitableMapping(name = "DS_DEST_IMPALA_COLUMN", pk = "ID", desc = "")
public class DestImpalaColumn {
    /**
     * Primary key of the row, and the only field declared not nullable.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * These are primitive ints, so each reads 0 when unset, even where the mapping allows null.
     */
    @ColumnMpping(name = "column_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int column_id;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * Kept as an INTEGER, not a boolean, and no range is enforced here.
     */
    @ColumnMpping(name = "is_dest_column", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int is_dest_column;
    @ColumnMpping(name = "field_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String field_name;
    /**
     * Position of the field; nothing here prevents duplicates.
     */
    @ColumnMpping(name = "column_order", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int column_order;
    /** The DS_COLUMN row of column_id, when loaded with it. */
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

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

}
