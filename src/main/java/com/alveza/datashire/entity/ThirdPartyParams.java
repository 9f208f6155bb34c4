/*
 * Carries one parameter row of a squid, tying a name and a text value to the owning squid_id, with
 * value_type classifying val. Plain accessors store and return each field unchanged.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A parameter of a web-service or HTTP squid (DS_THIRDPARTY_PARAMS); value_type 0 is a plain value.
 */
@MultitableMapping(name = "DS_THIRDPARTY_PARAMS", pk = "ID", desc = "")
public class ThirdPartyParams {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    /**
     * squid_id is the only link to the owning squid; this class holds no squid reference.
     */
    @ColumnMpping(name = "squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_id;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String name;
    /**
     * val is declared VARCHAR with precision 4000 and is stored as given, with no check against
     * value_type.
     */
    @ColumnMpping(name = "val", desc = "", type = Types.VARCHAR, precision = 4000, nullable = true, valueReg = "")
    private String val;
    /**
     * value_type is a primitive int, so a parameter whose type was never set reads 0, the
     * plain-value case.
     */
    @ColumnMpping(name = "value_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int value_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public int getValue_type() {
        return value_type;
    }

    public void setValue_type(int value_type) {
        this.value_type = value_type;
    }

}
