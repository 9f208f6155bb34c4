package com.alveza.datashire.server.model;

/**
 * Elasticsearch destination column of the server mappers (DS_ES_COLUMN); the entity bean as is.
 */
public class EsColumn extends com.alveza.datashire.entity.dest.EsColumn {
}
