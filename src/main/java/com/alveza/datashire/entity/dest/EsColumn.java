/*
 * Entity for one row of the DS_ES_COLUMN table, keyed by ID, describing how a column is sent to
 * ES. Each annotated field pairs a Java field with its table column name, its java.sql.Types code,
 * its precision and its nullability. The column field has no annotation and is filled only through
 * setColumn. column_id and the column object are set separately, and nothing here keeps them in
 * step.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Column;

import java.sql.Types;

/**数据去向ES的列。
 */
@MultitableMapping(name = "DS_ES_COLUMN", pk="ID", desc = "")
public class EsColumn {
    @ColumnMpping(name = "id", type = Types.INTEGER, precision = 0, nullable = false,
            desc = "id 主键", valueReg = "")
    private int id;
    @ColumnMpping(name = "column_id", type = Types.INTEGER, precision = 0, nullable = false,
            desc = "column 外键", valueReg = "")
    private int column_id;
    @ColumnMpping(name = "squid_id", type = Types.INTEGER, precision = 0, nullable = false,
            desc = "squid 外键", valueReg = "")
    private int squid_id;

    /**
     * Declared nullable but held as a primitive int, so a missing value reads as 0, the same as an
     * explicit 0.
     */
    @ColumnMpping(name = "is_mapping_id", type = Types.INTEGER, precision=0, nullable = true,
        desc = "是否映射为ID", valueReg = "")
    private int is_mapping_id;
    /**
     * VARCHAR with precision 200; the getter returns null until the setter runs.
     */
    @ColumnMpping(name = "field_name", type = Types.VARCHAR, precision=200, nullable = true,
        desc = "field name", valueReg = "")
    private String field_name;
    /**
     * Its description gives the convention: 0 means not persisted and 1 means persisted.
     */
    @ColumnMpping(name = "is_persist", type = Types.INTEGER, precision = 0, nullable = true,
        desc = "是否落地，0不落地，1落地", valueReg = "")
    private int is_persist;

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

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public int getIs_mapping_id() {
        return is_mapping_id;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public int getIs_persist() {
        return is_persist;
    }

    public void setIs_persist(int is_persist) {
        this.is_persist = is_persist;
    }


    public void setIs_mapping_id(int is_mapping_id) {
        this.is_mapping_id = is_mapping_id;
    }
}
