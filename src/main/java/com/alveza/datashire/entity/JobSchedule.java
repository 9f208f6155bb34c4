/*
 * Maps one row of DS_SYS_SCHEDULE_JOB, which ties a schedule to a repository, a squid flow and a
 * squid by id, along with its type, its date window and an on/off flag. Each field is named as its
 * column and is mirrored through a plain getter and setter. No field checks or converts its value.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A schedule of a squid flow job (DS_SYS_SCHEDULE_JOB).
 */
@MultitableMapping(name = "DS_SYS_SCHEDULE_JOB", pk = "ID", desc = "")
public class JobSchedule {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * The three reference ids are primitive ints, so an unset one reads as 0 and cannot be told
     * apart from a stored 0.
     */
    @ColumnMpping(name = "repository_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int repository_id;
    @ColumnMpping(name = "squid_flow_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_id;
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    /**
     * Free text of up to 100 characters by its declared precision; this class does not limit which
     * values it accepts.
     */
    @ColumnMpping(name = "schedule_type", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String schedule_type;
    /**
     * Declared as a TIMESTAMP column but held as a String, so whatever fills it decides the text
     * format. Nothing here checks it against schedule_end_date.
     */
    @ColumnMpping(name = "schedule_begin_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String schedule_begin_date;
    @ColumnMpping(name = "schedule_end_date", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private String schedule_end_date;
    /**
     * Defaults to false on a new instance, so a schedule built without calling setEnable_schedule
     * is off.
     */
    @ColumnMpping(name = "enable_schedule", desc = "", type = Types.BOOLEAN, precision = 0, nullable = true, valueReg = "")
    private boolean enable_schedule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRepository_id() {
        return repository_id;
    }

    public void setRepository_id(int repository_id) {
        this.repository_id = repository_id;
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

    public String getSchedule_type() {
        return schedule_type;
    }

    public void setSchedule_type(String schedule_type) {
        this.schedule_type = schedule_type;
    }

    public String getSchedule_begin_date() {
        return schedule_begin_date;
    }

    public void setSchedule_begin_date(String schedule_begin_date) {
        this.schedule_begin_date = schedule_begin_date;
    }

    public String getSchedule_end_date() {
        return schedule_end_date;
    }

    public void setSchedule_end_date(String schedule_end_date) {
        this.schedule_end_date = schedule_end_date;
    }

    public boolean isEnable_schedule() {
        return enable_schedule;
    }

    public void setEnable_schedule(boolean enable_schedule) {
        this.enable_schedule = enable_schedule;
    }

}
