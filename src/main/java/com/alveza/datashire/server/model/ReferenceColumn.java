package com.alveza.datashire.server.model;

/**
 * Reference column of the server mappers (DS_REFERENCE_COLUMN); the entity bean as is.
 */
public class ReferenceColumn extends com.alveza.datashire.entity.ReferenceColumn {
}
