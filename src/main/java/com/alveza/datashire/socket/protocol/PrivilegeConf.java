/*
 * Mutable holder of one DMLType naming the kind of data change a command performs; setDmlType
 * replaces the value given to the constructor.
 */
package com.alveza.datashire.socket.protocol;

import com.alveza.datashire.enumeration.DMLType;

/**
 * Privilege a command needs (kind of data change); held by ServiceConf, not enforced.
 */
public class PrivilegeConf {
    private DMLType dmlType;

    public PrivilegeConf(DMLType dmlType) {
        this.dmlType = dmlType;
    }

    public DMLType getDmlType() {
        return dmlType;
    }

    public void setDmlType(DMLType dmlType) {
        this.dmlType = dmlType;
    }
}
