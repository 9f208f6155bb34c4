/*
 * Maps one DS_SOURCE_COLUMN row, keyed by ID, onto eleven fields: the column's name, the id of its
 * source table, its position, a data type code, size figures and three flags. Every field has a
 * plain getter and setter with no checks, so on a new instance the ints start at 0 and the
 * booleans at false. Boolean getters add the is-prefix to the raw field name, which yields isIspk
 * and isIsunique.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A column of a source table (DS_SOURCE_COLUMN).
 */
@MultitableMapping(name = "DS_SOURCE_COLUMN", pk = "ID", desc = "")
public class SourceColumn {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * Owning source table id as an int; nothing here ties this value to the SourceTable list that
     * may hold the object.
     */
    @ColumnMpping(name = "source_table_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int source_table_id;
    /**
     * Position of the column within its table as stored; the class neither renumbers positions nor
     * checks for duplicates.
     */
    @ColumnMpping(name = "relative_order", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int relative_order;
    /**
     * An int type code; this class neither checks nor translates it.
     */
    @ColumnMpping(name = "data_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int data_type;
    @ColumnMpping(name = "length", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int length;
    /**
     * The stored precision value, distinct from the annotation's own precision attribute, which is
     * 0 on every annotation in this class.
     */
    @ColumnMpping(name = "precision", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int precision;
    @ColumnMpping(name = "scale", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int scale;
    /**
     * Nullability of the described source column, separate from the annotation's nullable
     * attribute on this field.
     */
    @ColumnMpping(name = "nullable", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean nullable;
    @ColumnMpping(name = "ispk", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean ispk;
    @ColumnMpping(name = "isunique", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean isunique;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSource_table_id() {
        return source_table_id;
    }

    public void setSource_table_id(int source_table_id) {
        this.source_table_id = source_table_id;
    }

    public int getRelative_order() {
        return relative_order;
    }

    public void setRelative_order(int relative_order) {
        this.relative_order = relative_order;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isIspk() {
        return ispk;
    }

    public void setIspk(boolean ispk) {
        this.ispk = ispk;
    }

    public boolean isIsunique() {
        return isunique;
    }

    public void setIsunique(boolean isunique) {
        this.isunique = isunique;
    }

}
