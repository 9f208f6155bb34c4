/*
 * Maps a Cassandra extract squid onto DS_SQUID, adding no columns and fixing its type to
 * DSObjectType.CASSANDRA_EXTRACT.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Cassandra extract squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class CassandraExtractSquid extends DataSquid {

    public CassandraExtractSquid() {
        setType(DSObjectType.CASSANDRA_EXTRACT.value());
    }
}
