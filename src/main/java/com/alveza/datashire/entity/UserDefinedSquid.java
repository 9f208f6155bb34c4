/*
 * Holds a user-defined squid: a DataSquid whose constructor stamps the USERDEFINED type code and
 * which carries two lists, one of mapping columns and one of parameter columns. Neither list has a
 * @ColumnMpping annotation. Both start null and are stored and returned by reference, so callers
 * share them with the entity.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * User-defined squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class UserDefinedSquid extends DataSquid {

    private List<UserDefinedMappingColumn> userDefinedMappingColumns;

    private List<UserDefinedParameterColumn> userDefinedParameterColumns;

    /**
     * Stamps the type code when the object is built, so every new instance already carries this
     * kind before any setter runs.
     */
    public UserDefinedSquid() {
        setType(DSObjectType.USERDEFINED.value());
    }

    public List<UserDefinedMappingColumn> getUserDefinedMappingColumns() {
        return userDefinedMappingColumns;
    }

    public void setUserDefinedMappingColumns(List<UserDefinedMappingColumn> userDefinedMappingColumns) {
        this.userDefinedMappingColumns = userDefinedMappingColumns;
    }

    public List<UserDefinedParameterColumn> getUserDefinedParameterColumns() {
        return userDefinedParameterColumns;
    }

    public void setUserDefinedParameterColumns(List<UserDefinedParameterColumn> userDefinedParameterColumns) {
        this.userDefinedParameterColumns = userDefinedParameterColumns;
    }
}
