/*
 * Maps one DS_SQUID_FLOW_STATUS row, keyed by ID, onto the ids of a repository, a project and a
 * squid flow, a status code and the token of the client that holds the lock. Only getters and
 * setters exist, so nothing here takes, checks or releases a lock. A new instance has every id and
 * the status at 0 and the token at null.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * Lock status of a squid flow and the client token that holds it (DS_SQUID_FLOW_STATUS).
 */
@MultitableMapping(name = "DS_SQUID_FLOW_STATUS", pk = "ID", desc = "")
public class SquidFlowStatus {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * Stored in the same row as squid_flow_id together with the project id; nothing here keeps
     * these ids consistent with the flow's own project.
     */
    @ColumnMpping(name = "repository_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int repository_id;
    @ColumnMpping(name = "project_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int project_id;
    @ColumnMpping(name = "squid_flow_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_id;
    /**
     * The stored form of the status code that SquidFlow carries unmapped in its own
     * squid_flow_status field.
     */
    @ColumnMpping(name = "squid_flow_status", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_status;
    /**
     * Token string of up to 100 characters as declared; it is null on a new instance, and the
     * setter accepts null or empty text.
     */
    @ColumnMpping(name = "owner_client_token", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String owner_client_token;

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

    public int getSquid_flow_status() {
        return squid_flow_status;
    }

    public void setSquid_flow_status(int squid_flow_status) {
        this.squid_flow_status = squid_flow_status;
    }

    public String getOwner_client_token() {
        return owner_client_token;
    }

    public void setOwner_client_token(String owner_client_token) {
        this.owner_client_token = owner_client_token;
    }

}
