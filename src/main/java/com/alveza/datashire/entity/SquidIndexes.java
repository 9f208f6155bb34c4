/*
 * Maps one DS_SQUID_INDEXES row, keyed by ID, onto the id of the squid it belongs to, an index
 * name and ten separate column-name slots. The slots are plain fields rather than an array or
 * list, so code that reads an index's columns has to call ten getters in turn, and a longer index
 * needs a new field, annotation and accessor pair. Nothing here checks that filled slots are
 * contiguous, distinct or valid names; each slot is a String that is null until set.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * An index a squid asks for on its persisted table, over up to ten columns (DS_SQUID_INDEXES).
 */
@MultitableMapping(name = "DS_SQUID_INDEXES", pk = "ID", desc = "")
public class SquidIndexes {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * Owning squid id as an int; 0 on a new instance, and it cannot be null though the column
     * allows null.
     */
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * Index name of up to 100 characters as declared; no uniqueness or length check is made here.
     */
    @ColumnMpping(name = "index_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String index_name;
    /**
     * First column slot; every slot from 1 to 10 is VARCHAR 100 and nullable, so an index over two
     * columns leaves eight slots null however the two are placed.
     */
    @ColumnMpping(name = "column_name_1", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_1;
    @ColumnMpping(name = "column_name_2", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_2;
    @ColumnMpping(name = "column_name_3", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_3;
    @ColumnMpping(name = "column_name_4", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_4;
    @ColumnMpping(name = "column_name_5", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_5;
    @ColumnMpping(name = "column_name_6", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_6;
    @ColumnMpping(name = "column_name_7", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_7;
    @ColumnMpping(name = "column_name_8", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_8;
    @ColumnMpping(name = "column_name_9", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_9;
    /**
     * Last slot; there is no eleventh, so an index over more than ten columns cannot be described
     * by one object.
     */
    @ColumnMpping(name = "column_name_10", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String column_name_10;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public String getIndex_name() {
        return index_name;
    }

    public void setIndex_name(String index_name) {
        this.index_name = index_name;
    }

    /**
     * Returns the raw slot; a null result means the slot is empty, so callers that iterate the
     * slots must handle null entries.
     */
    public String getColumn_name_1() {
        return column_name_1;
    }

    public void setColumn_name_1(String column_name_1) {
        this.column_name_1 = column_name_1;
    }

    public String getColumn_name_2() {
        return column_name_2;
    }

    public void setColumn_name_2(String column_name_2) {
        this.column_name_2 = column_name_2;
    }

    public String getColumn_name_3() {
        return column_name_3;
    }

    public void setColumn_name_3(String column_name_3) {
        this.column_name_3 = column_name_3;
    }

    public String getColumn_name_4() {
        return column_name_4;
    }

    public void setColumn_name_4(String column_name_4) {
        this.column_name_4 = column_name_4;
    }

    public String getColumn_name_5() {
        return column_name_5;
    }

    public void setColumn_name_5(String column_name_5) {
        this.column_name_5 = column_name_5;
    }

    public String getColumn_name_6() {
        return column_name_6;
    }

    public void setColumn_name_6(String column_name_6) {
        this.column_name_6 = column_name_6;
    }

    public String getColumn_name_7() {
        return column_name_7;
    }

    public void setColumn_name_7(String column_name_7) {
        this.column_name_7 = column_name_7;
    }

    public String getColumn_name_8() {
        return column_name_8;
    }

    public void setColumn_name_8(String column_name_8) {
        this.column_name_8 = column_name_8;
    }

    public String getColumn_name_9() {
        return column_name_9;
    }

    public void setColumn_name_9(String column_name_9) {
        this.column_name_9 = column_name_9;
    }

    public String getColumn_name_10() {
        return column_name_10;
    }

    /**
     * Setting slot 10 does not require slots 1 to 9 to be filled.
     */
    public void setColumn_name_10(String column_name_10) {
        this.column_name_10 = column_name_10;
    }

}
