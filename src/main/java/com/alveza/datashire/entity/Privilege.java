/*
 * Maps one row of DS_SYS_PRIVILEGE, which names the party a privilege belongs to by an id and a
 * one-character type; each field mirrors the column of the same name.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A privilege granted to a party; party_type R is a role (DS_SYS_PRIVILEGE).
 */
@MultitableMapping(name = "DS_SYS_PRIVILEGE", pk = "ID", desc = "")
public class Privilege {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * Must be read together with party_type, because the id alone does not say which kind of party
     * it refers to.
     */
    @ColumnMpping(name = "party_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int party_id;
    /**
     * Declared with precision 1, so only a single-character code fits the column; this class
     * stores whatever string it is given.
     */
    @ColumnMpping(name = "party_type", desc = "", type = Types.VARCHAR, precision = 1, nullable = true, valueReg = "")
    private String party_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParty_id() {
        return party_id;
    }

    public void setParty_id(int party_id) {
        this.party_id = party_id;
    }

    public String getParty_type() {
        return party_type;
    }

    public void setParty_type(String party_type) {
        this.party_type = party_type;
    }

}
