/*
 * Repository bean for the server mappers: one DS_SYS_REPOSITORY row mapped field by field through
 * ColumnMpping, plus the projects it holds. Two fields have names unlike their columns:
 * repository_type maps to type and repository_path maps to db_path. packageId is the only boxed
 * column, so it can tell a missing package (null) apart from 0. The project list is a plain
 * reference, null until set.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;
import java.util.List;

/**
 * Repository bean of the server mappers (DS_SYS_REPOSITORY). The columns are those of
 * entity.Repository; it stands apart because its project list holds server.model.Project.
 */
@MultitableMapping(name = "DS_SYS_REPOSITORY", pk = "ID", desc = "")
public class Repository {
    /**
     * Only id is declared non-nullable; the int fields read 0 until set.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, nullable = false)
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100)
    private String key;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100)
    private String name;
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500)
    private String description;
    @ColumnMpping(name = "repository_db_name", desc = "", type = Types.VARCHAR, precision = 100)
    private String repository_db_name;
    /**
     * The annotation, not the field name, decides the column, so renaming the field leaves the
     * mapping to type intact.
     */
    @ColumnMpping(name = "type", desc = "", type = Types.INTEGER)
    private int repository_type;
    /**
     * Maps to the db_path column, which holds up to 500 characters, the same as description.
     */
    @ColumnMpping(name = "db_path", desc = "", type = Types.VARCHAR, precision = 500)
    private String repository_path;
    @ColumnMpping(name = "team_id", desc = "", type = Types.INTEGER)
    private int team_id;
    /**
     * Kept as a String even though the column is TIMESTAMP, so whoever fills the field decides its
     * format.
     */
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP)
    private String creation_date;
    /** Cloud package whose squid quota applies; null or 0 for a local repository. */
    @ColumnMpping(name = "package_id", desc = "", type = Types.INTEGER)
    private Integer packageId;
    /**
     * No mapping annotation, because the projects are not a column of this table; the list holds
     * server.model.Project, not entity.Project.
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
     * Returns the boxed value as it is, so a caller that compares it with 0 must check for null
     * first; a local repository may hold either value.
     */
    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public List<Project> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<Project> projectList) {
        this.projectList = projectList;
    }
}
