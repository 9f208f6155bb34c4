/*
 * Holds one column value for a generated insert or update: the column name, a DataStatusEnum kind
 * and the value as text.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.enumeration.DataStatusEnum;

/**
 * One column value of a row to insert or update: column name, value kind and SQL literal.
 */
public class DataEntity {
    private String attributeName;
    private DataStatusEnum dataType;
    /**
     * Kept as text whatever dataType says, so the same field serves INT, STRING and DATE values.
     */
    private String value;

    /**
     * Leaves all three fields null; set them before the entity is used.
     */
    public DataEntity() {
    }

    /** The value is a ready SQL literal, already quoted where its type needs it. */
    public DataEntity(String attributeName, DataStatusEnum dataType, String value) {
        this.attributeName = attributeName;
        this.dataType = dataType;
        this.value = value;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public DataStatusEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataStatusEnum dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
