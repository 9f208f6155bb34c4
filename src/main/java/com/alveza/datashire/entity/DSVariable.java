/*
 * Maps one DS_VARIABLE row onto fields through ColumnMpping annotations and holds it without
 * logic. A variable carries a scope code and three owner ids, for project, squid flow and squid,
 * side by side. Nothing here checks that the id matching the scope is set or that the other ids
 * are zero.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A variable of a project, squid flow or squid (DS_VARIABLE); variable_scope 0 project, 1 squid flow, 2 squid.
 */
@MultitableMapping(name = "DS_VARIABLE", pk = "ID", desc = "")
public class DSVariable {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "variable_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String variable_name;
    /**
     * Only the codes named in the class comment are documented; setVariable_scope accepts any int.
     */
    @ColumnMpping(name = "variable_scope", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int variable_scope;
    /**
     * The owner ids are ints although the columns are nullable, so a missing owner reads as 0, not
     * null.
     */
    @ColumnMpping(name = "project_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int project_id;
    @ColumnMpping(name = "squid_flow_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_id;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * The column is declared TIMESTAMP but the value is held as a String, so its text form is
     * whatever the code that fills it supplies.
     */
    @ColumnMpping(name = "add_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String add_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVariable_name() {
        return variable_name;
    }

    public void setVariable_name(String variable_name) {
        this.variable_name = variable_name;
    }

    public int getVariable_scope() {
        return variable_scope;
    }

    public void setVariable_scope(int variable_scope) {
        this.variable_scope = variable_scope;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getSquid_flow_id() {
        return squid_flow_id;
    }

    public void setSquid_flow_id(int squid_flow_id) {
        this.squid_flow_id = squid_flow_id;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

}
