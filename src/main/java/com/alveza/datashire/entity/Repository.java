/*
 * Maps one DS_SYS_REPOSITORY row onto fields through the MultitableMapping and ColumnMpping
 * annotations, with ID as the key. It adds two fields the annotations leave out: a type code and a
 * project list. Values move only through getters and setters, and nothing here checks them against
 * the declared precision or nullable flags, so the object accepts a name longer than the declared
 * 100 characters.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;
import java.util.List;

/**
 * A repository (DS_SYS_REPOSITORY), with its projects when loaded whole.
 */
@MultitableMapping(name = "DS_SYS_REPOSITORY", pk = "ID", desc = "")
public class Repository {
    /**
     * Declared nullable = false; being an int it can never be null, and it reads 0 until setId
     * runs.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String description;
    @ColumnMpping(name = "repository_db_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String repository_db_name;
    @ColumnMpping(name = "type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int repository_type;
    /**
     * Stored in column db_path with a declared precision of 500, five times that of name and key.
     */
    @ColumnMpping(name = "db_path", desc = "", type = Types.VARCHAR, precision = 500, nullable = true, valueReg = "")
    private String repository_path;
    /**
     * Declared nullable, but an int cannot hold null, so this field cannot tell an absent team
     * from team 0.
     */
    @ColumnMpping(name = "team_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int team_id;
    /**
     * Annotated as TIMESTAMP yet held as a String, so any date arithmetic must parse it first.
     */
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String creation_date;
    /** Cloud package whose squid quota applies; null or 0 for a local repository. */
    @ColumnMpping(name = "package_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer packageId;
    /** DSObjectType code, not stored (the table's TYPE column is repository_type). */
    private int type;
    /**
     * Not annotated, hence not one of the mapped columns; it stays null, not empty, until
     * setProjectList runs, and the setter keeps the caller's list reference.
     */
    private List<Project> projectList;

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

    public String getRepository_db_name() {
        return repository_db_name;
    }

    public void setRepository_db_name(String repository_db_name) {
        this.repository_db_name = repository_db_name;
    }

    public int getRepository_type() {
        return repository_type;
    }

    public void setRepository_type(int repository_type) {
        this.repository_type = repository_type;
    }

    public String getRepository_path() {
        return repository_path;
    }

    public void setRepository_path(String repository_path) {
        this.repository_path = repository_path;
    }

    public int getTeam_id() {
        return team_id;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    /**
     * Returns the boxed value; unboxing a null result into an int throws NullPointerException, so
     * test for null before comparing with 0.
     */
    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Project> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<Project> projectList) {
        this.projectList = projectList;
    }

}
