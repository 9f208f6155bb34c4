/*
 * Row holder for DS_SYS_SF_JOB_MODULE_LOG, with a task id, squid id, status, and creation and
 * update times per entry. Every field is a String, including those annotated as integer or
 * timestamp columns, so callers pass and receive text for them. The mapping declares an empty
 * primary key.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;

import java.sql.Types;

/**
 * 作业模块日志
 *
 */
@MultitableMapping(
    pk = "",
    name = {"DS_SYS_SF_JOB_MODULE_LOG"},
    desc = ""
)
public class JobModuleLog {
    // task_id and squid_id are the only columns declared non-nullable. task_id allows up to 40
    // characters by its precision.
    @ColumnMpping(
        name = "task_id",
        desc = "",
        type = Types.VARCHAR, 
        nullable = false,
        precision=40
        )
    private  String task_id;
    
    @ColumnMpping(
        name = "squid_id",
        desc = "",
        type = Types.INTEGER, 
        nullable = false
        )
    private String squid_id;
    
    // Status is held as text even though the column is declared as an integer, so a value read
    // from here needs parsing before numeric use.
    @ColumnMpping(
        name = "status",
        desc = "",
        type = Types.INTEGER, 
        nullable = true
        )
    private  String status;
    
    @ColumnMpping(
        name = "create_time",
        desc = "",
        type = Types.TIMESTAMP, 
        nullable = true
        )
    private  String create_time;
    
    @ColumnMpping(
        name = "update_time",
        desc = "",
        type = Types.TIMESTAMP, 
        nullable = true
        )
    private  String update_time;

    public String getTask_id() {
        return task_id;
    }
    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }
    public String getSquid_id() {
        return squid_id;
    }
    public void setSquid_id(String squid_id) {
        this.squid_id = squid_id;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getCreate_time() {
        return create_time;
    }
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public String getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
    
    
    
}
