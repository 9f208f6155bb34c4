/*
 * Carries one data-mapping column row of a squid: the squid and column ids it belongs to, a name,
 * an integer data type code and a description, each with plain accessors.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A data-mapping column of a user-defined squid (DS_USERDEFINED_DATAMAP_COLUMN).
 */
@MultitableMapping(name = "DS_USERDEFINED_DATAMAP_COLUMN", pk = "ID", desc = "")
public class UserDefinedMappingColumn {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * squid_id and column_id are bare ints that hold ids of other rows. Both read 0 until set, and
     * nothing here checks that those rows exist.
     */
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    @ColumnMpping(name = "column_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int column_id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * data_type is an integer code stored as given, with no check on its range.
     */
    @ColumnMpping(name = "data_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int data_type;
    /**
     * description is declared with precision 500, against 100 for name.
     */
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String description;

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

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
