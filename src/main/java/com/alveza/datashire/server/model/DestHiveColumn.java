package com.alveza.datashire.server.model;

/**
 * Hive destination column of the server mappers (DS_DEST_HIVE_COLUMN); the entity bean as is.
 */
public class DestHiveColumn extends com.alveza.datashire.entity.dest.DestHiveColumn {
}
