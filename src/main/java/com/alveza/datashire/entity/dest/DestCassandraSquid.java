/*
 * Marks a Cassandra destination squid. It adds no fields to Squid; it only stamps the
 * DEST_CASSANDRA type code in its constructor and implements DestSquid.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Squid that lands data in Cassandra.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DestCassandraSquid extends Squid implements DestSquid {

    public DestCassandraSquid() {
        setType(DSObjectType.DEST_CASSANDRA.value());
    }
}
