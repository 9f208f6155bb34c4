/*
 * Maps a Cassandra connection squid onto DS_SQUID, adding the nullable keyspace column to what
 * DbSquid maps and fixing the type to DSObjectType.CASSANDRA.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;

/**
 * Cassandra connection squid: the connection columns plus its keyspace.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class CassandraConnectionSquid extends DbSquid {

    /**
     * Nullable in the mapping, so a connection may carry no keyspace.
     */
    @ColumnMpping(name = "keyspace", desc = "", type = Types.VARCHAR, nullable = true)
    private String keyspace;

    public CassandraConnectionSquid() {
        setType(DSObjectType.CASSANDRA.value());
    }

    public String getKeyspace() {
        return keyspace;
    }

    public void setKeyspace(String keyspace) {
        this.keyspace = keyspace;
    }
}
