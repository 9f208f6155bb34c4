/*
 * Maps one DS_SQUID_FLOW row, keyed by ID, onto a squid flow's identity, owning project id, dates,
 * creator and two type codes. It also carries two values the annotations leave out: a lock status
 * and a type code. The class only stores and returns values and never reads or writes the squid
 * flow status table itself, so squid_flow_status holds whatever a caller copied in, and 0 on a new
 * instance.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A squid flow of a project (DS_SQUID_FLOW).
 */
@MultitableMapping(name = "DS_SQUID_FLOW", pk = "ID", desc = "")
public class SquidFlow {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    /**
     * Name of up to 100 characters as declared; the setter does not enforce that length.
     */
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * Description allows 500 characters, five times the name.
     */
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String description;
    /**
     * Owning project id as an int; a flow without a project cannot be told apart from project 0.
     */
    @ColumnMpping(name = "project_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int project_id;
    /**
     * Both dates are annotated TIMESTAMP but held as String, so ordering them depends on the text
     * format they arrive in.
     */
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String creation_date;
    @ColumnMpping(name = "modification_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String modification_date;
    @ColumnMpping(name = "creator", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String creator;
    /**
     * Stored in column squid_flow_type; the field name drops the underscore between squid and
     * flow.
     */
    @ColumnMpping(name = "squid_flow_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squidflow_type;
    /**
     * Field and column names differ: this int lives in column field_type, so column-name lookups
     * must use that spelling.
     */
    @ColumnMpping(name = "field_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int dataShireFieldType;
    /** Lock status, kept in the squid flow status table. */
    private int squid_flow_status;
    /** DSObjectType code, not stored. */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getModification_date() {
        return modification_date;
    }

    public void setModification_date(String modification_date) {
        this.modification_date = modification_date;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getSquidflow_type() {
        return squidflow_type;
    }

    public void setSquidflow_type(int squidflow_type) {
        this.squidflow_type = squidflow_type;
    }

    public int getDataShireFieldType() {
        return dataShireFieldType;
    }

    public void setDataShireFieldType(int dataShireFieldType) {
        this.dataShireFieldType = dataShireFieldType;
    }

    public int getSquid_flow_status() {
        return squid_flow_status;
    }

    public void setSquid_flow_status(int squid_flow_status) {
        this.squid_flow_status = squid_flow_status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
