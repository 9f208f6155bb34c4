/*
 * Holds one row of the link table between two squids of a flow. Each persisted field carries a
 * column annotation with its column name, JDBC type, precision and nullability, and plain getters
 * and setters store and return the values unchanged. The type field has no annotation and is
 * filled in by callers.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;

/**
 * A link between two squids of a squid flow (DS_SQUID_LINK).
 */
@MultitableMapping(name = "DS_SQUID_LINK", pk = "ID", desc = "")
public class SquidLink {
    /**
     * id is the only column declared not nullable; as a primitive int it reads 0 until setId is
     * called.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "squid_flow_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int squid_flow_id;
    /**
     * from_squid_id and to_squid_id hold the two squid ids of the link; both are primitives, so an
     * unset end reads 0 rather than null, even though the columns are declared nullable.
     */
    @ColumnMpping(name = "from_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int from_squid_id;
    @ColumnMpping(name = "to_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int to_squid_id;
    /**
     * line_type is kept as a bare integer code, and no value is checked here.
     */
    @ColumnMpping(name = "line_type", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int line_type;
    /** DSObjectType code, not stored. */
    private int type;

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

    public int getSquid_flow_id() {
        return squid_flow_id;
    }

    public void setSquid_flow_id(int squid_flow_id) {
        this.squid_flow_id = squid_flow_id;
    }

    public int getFrom_squid_id() {
        return from_squid_id;
    }

    public void setFrom_squid_id(int from_squid_id) {
        this.from_squid_id = from_squid_id;
    }

    public int getTo_squid_id() {
        return to_squid_id;
    }

    public void setTo_squid_id(int to_squid_id) {
        this.to_squid_id = to_squid_id;
    }

    public int getLine_type() {
        return line_type;
    }

    public void setLine_type(int line_type) {
        this.line_type = line_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
