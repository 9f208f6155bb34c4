/*
 * Maps one row of DS_SYS_GROUP: the group's id, name, parent group and team, each held in a field
 * named as its column.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A user group (DS_SYS_GROUP).
 */
@MultitableMapping(name = "DS_SYS_GROUP", pk = "ID", desc = "")
public class Group {
    /**
     * The only field declared not nullable; it is the primary key named in the class annotation.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * An Integer rather than an int, so a group with no parent can be held as null, distinct from
     * a parent id of 0.
     */
    @ColumnMpping(name = "parent_group_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer parent_group_id;
    /**
     * A primitive int, so a missing team reads as 0.
     */
    @ColumnMpping(name = "team_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int team_id;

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

    public Integer getParent_group_id() {
        return parent_group_id;
    }

    public void setParent_group_id(Integer parent_group_id) {
        this.parent_group_id = parent_group_id;
    }

    public int getTeam_id() {
        return team_id;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

}
