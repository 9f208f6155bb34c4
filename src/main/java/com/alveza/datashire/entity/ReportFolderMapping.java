/*
 * Maps one row of DS_SYS_REPORT_FOLDER_MAPPING, which links a folder, a repository and a squid by
 * id and gives the report a name and a creation date. Unlike the other mapped classes here, every
 * id is an Integer, so any of them may be null.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * Places a report squid of a repository in a report folder (DS_SYS_REPORT_FOLDER_MAPPING).
 */
@MultitableMapping(name = "DS_SYS_REPORT_FOLDER_MAPPING", pk = "ID", desc = "")
public class ReportFolderMapping {
    /**
     * The Integer field starts out null on a new instance; unboxing it into an int before setId
     * has run throws NullPointerException.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private Integer id;
    /**
     * Together with repository_id and squid_id, this places one report in one folder; nothing here
     * stops the same squid from being mapped to several folders.
     */
    @ColumnMpping(name = "folder_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer folder_id;
    @ColumnMpping(name = "repository_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer repository_id;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer squid_id;
    /**
     * Up to 100 characters by its declared precision; nothing here checks the length.
     */
    @ColumnMpping(name = "report_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String report_name;
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String creation_date;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(Integer folder_id) {
        this.folder_id = folder_id;
    }

    public Integer getRepository_id() {
        return repository_id;
    }

    public void setRepository_id(Integer repository_id) {
        this.repository_id = repository_id;
    }

    public Integer getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(Integer squid_id) {
        this.squid_id = squid_id;
    }

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

}
