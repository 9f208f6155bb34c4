/*
 * Holds one WHERE clause condition as data: the column name, a DataStatusEnum kind, a
 * MatchTypeEnum comparison and the value as text. The int constructor and setValue(int) turn a
 * number into its decimal text, so 5 becomes "5".
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.MatchTypeEnum;

/**
 * One condition of a WHERE clause: column name, value kind, comparison and value.
 */
public class WhereCondition {
    private String attributeName;
    private DataStatusEnum dataType;
    private MatchTypeEnum matchType;
    private String value;

    /**
     * Leaves every field null, so a caller must set dataType and matchType as well as the value.
     */
    public WhereCondition() {
    }

    /** A condition on an int value, e.g. ("ID", MatchTypeEnum.EQ, 5). */
    public WhereCondition(String attributeName, MatchTypeEnum matchType, int value) {
        this.attributeName = attributeName;
        this.dataType = DataStatusEnum.INT;
        this.matchType = matchType;
        this.value = String.valueOf(value);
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

    public MatchTypeEnum getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchTypeEnum matchType) {
        this.matchType = matchType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Changes only the text; for example, setValue(-3) stores "-3". dataType keeps whatever it
     * held before, so an object built empty still needs setDataType(DataStatusEnum.INT).
     */
    public void setValue(int value) {
        this.value = String.valueOf(value);
    }
}
