package com.alveza.datashire.server.model;

/**
 * Cassandra destination column of the server mappers (DS_DEST_CASSANDRA_COLUMN); the entity bean as is.
 */
public class DestCassandraColumn extends com.alveza.datashire.entity.dest.DestCassandraColumn {
}
