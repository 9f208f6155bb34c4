/*
 * A DbSquid subclass whose only behaviour is a constructor that stamps the HIVE type code, so
 * every other field comes from DbSquid.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Connection squid to the system Hive.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class SystemHiveConnectionSquid extends DbSquid {

    public SystemHiveConnectionSquid() {
        setType(DSObjectType.HIVE.value());
    }
}
