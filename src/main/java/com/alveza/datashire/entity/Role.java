/*
 * Maps a DS_SYS_ROLE row, keyed by ID, to three fields through the ColumnMpping annotations: an
 * int id, a name of up to 100 characters and an int group_id. The class only stores and returns
 * values.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A user role of a group (DS_SYS_ROLE).
 */
@MultitableMapping(name = "DS_SYS_ROLE", pk = "ID", desc = "")
public class Role {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * An int although the column is declared nullable, so a role without a group cannot be told
     * apart from group 0.
     */
    @ColumnMpping(name = "group_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int group_id;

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

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

}
