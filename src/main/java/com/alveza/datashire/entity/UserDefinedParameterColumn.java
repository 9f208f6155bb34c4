/*
 * Carries one parameter row of a squid: a name, a text value and a description tied to squid_id.
 * StatisticsParameterColumn extends this class without adding fields, so it inherits every field
 * and accessor here.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A parameter of a user-defined squid (DS_USERDEFINED_PARAMETERS_COLUMN).
 */
@MultitableMapping(name = "DS_USERDEFINED_PARAMETERS_COLUMN", pk = "ID", desc = "")
public class UserDefinedParameterColumn {
    /**
     * id is the only column declared not nullable, and it reads 0 until setId is called.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * value is declared VARCHAR with precision 4000 and held as a String, so a numeric setting is
     * kept as text here.
     */
    @ColumnMpping(name = "value", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String value;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
