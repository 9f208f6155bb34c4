/*
 * Bean for one row of the cloud login and logout log, mapped field by field through ColumnMpping
 * annotations. The type numbers in those annotations are java.sql.Types codes written as literals:
 * 4 (INTEGER) for the ids and the operate type, 93 (TIMESTAMP) for operate_time, and 12 (VARCHAR)
 * for content.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;

import java.util.Date;

/**
 * One cloud user's login or logout (operate_type 0 login, 1 logout), table CLOUD_OPERATE_RECORD.
 */
@MultitableMapping(name = "CLOUD_OPERATE_RECORD", pk = "ID", desc = "cloud operation log")
public class CloudOperateRecord {
    /**
     * Only id is declared non-nullable.
     */
    @ColumnMpping(name = "id", desc = "id", nullable = false, precision = 10, type = 4, valueReg = "")
    private int id;
    @ColumnMpping(name = "user_id", desc = "user id", nullable = true, precision = 10, type = 4, valueReg = "")
    private int user_id;
    @ColumnMpping(name = "space_id", desc = "space id", nullable = true, precision = 10, type = 4, valueReg = "")
    private int space_id;
    /**
     * The int fields hold 0 until set, and 0 here means login, so a record whose operate_type was
     * never set reads as a login.
     */
    @ColumnMpping(name = "operate_type", desc = "0 login, 1 logout", nullable = true, precision = 10, type = 4, valueReg = "")
    private int operate_type;
    /**
     * Precision is 0 here because a timestamp has no length, while content below allows up to 500
     * characters.
     */
    @ColumnMpping(name = "operate_time", desc = "time", nullable = true, precision = 0, type = 93, valueReg = "")
    private Date operate_time;
    @ColumnMpping(name = "content", desc = "text", nullable = true, precision = 500, type = 12, valueReg = "")
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getSpace_id() {
        return space_id;
    }

    public void setSpace_id(int space_id) {
        this.space_id = space_id;
    }

    public int getOperate_type() {
        return operate_type;
    }

    public void setOperate_type(int operate_type) {
        this.operate_type = operate_type;
    }

    public Date getOperate_time() {
        return operate_time;
    }

    public void setOperate_time(Date operate_time) {
        this.operate_time = operate_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
