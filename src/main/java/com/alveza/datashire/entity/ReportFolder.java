/*
 * Maps one row of DS_SYS_REPORT_FOLDER: the id, parent folder id, name, creation date and display
 * flag, each held in a field named as its column. Folders form a tree only through pid; this class
 * has no child list.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A folder of the report tree (DS_SYS_REPORT_FOLDER); top-level folders have pid -1.
 */
@MultitableMapping(name = "DS_SYS_REPORT_FOLDER", pk = "ID", desc = "")
public class ReportFolder {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * An Integer, so it can hold null as well as -1; unboxing a null into an int throws
     * NullPointerException.
     */
    @ColumnMpping(name = "pid", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer pid;
    @ColumnMpping(name = "folder_name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String folder_name;
    /**
     * A TIMESTAMP column held as String; its text format is whatever the filler supplies.
     */
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String creation_date;
    /**
     * Defaults to false on a new instance until setIs_display is called.
     */
    @ColumnMpping(name = "is_display", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean is_display;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public boolean isIs_display() {
        return is_display;
    }

    public void setIs_display(boolean is_display) {
        this.is_display = is_display;
    }

}
