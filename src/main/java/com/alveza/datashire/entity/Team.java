/*
 * Carries one team row: an integer id declared not nullable, a name declared VARCHAR with
 * precision 200 and a description with precision 4000. Plain accessors store and return each value
 * unchanged.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A team of user groups (DS_SYS_TEAM).
 */
@MultitableMapping(name = "DS_SYS_TEAM", pk = "ID", desc = "")
public class Team {
    /**
     * The id is a primitive int, so a Team built without setId reads 0.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 200, nullable = true, valueReg = "")
    private String name;
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
