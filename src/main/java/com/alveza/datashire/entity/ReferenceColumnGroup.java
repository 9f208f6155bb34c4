/*
 * Maps one row of DS_REFERENCE_COLUMN_GROUP (id, key, referencing squid and relative order), plus
 * an unmapped list of the ReferenceColumns in the group. The list is null until
 * setReferenceColumnList is called, and the setter stores the list it is given.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;
import java.util.List;

/**
 * A group of reference columns that one downstream squid takes from one upstream squid (DS_REFERENCE_COLUMN_GROUP).
 */
@MultitableMapping(name = "DS_REFERENCE_COLUMN_GROUP", pk = "ID", desc = "")
public class ReferenceColumnGroup {
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String key;
    @ColumnMpping(name = "reference_squid_id", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int reference_squid_id;
    /**
     * Orders groups relative to one another; nothing here keeps the values unique or gap-free, so
     * two groups may share an order.
     */
    @ColumnMpping(name = "relative_order", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private int relative_order;
    /**
     * Carries no column mapping; each member ReferenceColumn holds its own group_id, which is the
     * mapped link to this group.
     */
    private List<ReferenceColumn> referenceColumnList;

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

    public int getReference_squid_id() {
        return reference_squid_id;
    }

    public void setReference_squid_id(int reference_squid_id) {
        this.reference_squid_id = reference_squid_id;
    }

    public int getRelative_order() {
        return relative_order;
    }

    public void setRelative_order(int relative_order) {
        this.relative_order = relative_order;
    }

    public List<ReferenceColumn> getReferenceColumnList() {
        return referenceColumnList;
    }

    public void setReferenceColumnList(List<ReferenceColumn> referenceColumnList) {
        this.referenceColumnList = referenceColumnList;
    }

}
