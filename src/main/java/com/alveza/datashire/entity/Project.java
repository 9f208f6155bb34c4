/*
 * Maps one row of DS_PROJECT: the id, key, name, description, owning repository, and creation and
 * modification dates, each held in a field named as its column. The squid flow list and the
 * variable list carry no column mapping and stay null until their setters are called. Every
 * accessor is a plain get or set with no checks.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;
import java.util.List;

/**
 * A project of a repository (DS_PROJECT), with its squid flows and variables when loaded whole.
 */
@MultitableMapping(name = "DS_PROJECT", pk = "ID", desc = "")
public class Project {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * Text of up to 100 characters by its declared precision; this class neither creates nor
     * checks it.
     */
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * Declared with precision 500, larger than the other text columns in this class.
     */
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String description;
    /**
     * A primitive int, so a project with no repository set reads as 0.
     */
    @ColumnMpping(name = "repository_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int repository_id;
    /**
     * Both dates are TIMESTAMP columns held as String, so whatever fills them decides the text
     * format, and nothing here compares the two.
     */
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String creation_date;
    @ColumnMpping(name = "modification_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String modification_date;
    /** DSObjectType code, not stored. */
    private int type;
    /**
     * Each list setter stores the list it is given, so later changes by the caller show through
     * the getter.
     */
    private List<SquidFlow> squidFlowList;
    private List<DSVariable> variables;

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

    public int getRepository_id() {
        return repository_id;
    }

    public void setRepository_id(int repository_id) {
        this.repository_id = repository_id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<SquidFlow> getSquidFlowList() {
        return squidFlowList;
    }

    public void setSquidFlowList(List<SquidFlow> squidFlowList) {
        this.squidFlowList = squidFlowList;
    }

    public List<DSVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<DSVariable> variables) {
        this.variables = variables;
    }

}
