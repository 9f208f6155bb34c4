/*
 * Sets DBSOURCE again after the DbSquid constructor has already set it, so the type is DBSOURCE
 * either way.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Source database squid as the client sends it.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DBSourceSquid extends DbSquid {

    public DBSourceSquid() {
        setType(DSObjectType.DBSOURCE.value());
    }
}
