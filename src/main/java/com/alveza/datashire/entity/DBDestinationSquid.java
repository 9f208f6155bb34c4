/*
 * Marks a DbSquid as a destination: the implicit DbSquid constructor first sets DBSOURCE, then
 * this constructor overwrites it with DBDESTINATION.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Destination database squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DBDestinationSquid extends DbSquid {

    public DBDestinationSquid() {
        setType(DSObjectType.DBDESTINATION.value());
    }
}
