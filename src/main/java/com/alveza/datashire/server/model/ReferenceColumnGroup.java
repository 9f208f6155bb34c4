package com.alveza.datashire.server.model;

/**
 * Reference column group of the server mappers (DS_REFERENCE_COLUMN_GROUP); the entity bean as is.
 */
public class ReferenceColumnGroup extends com.alveza.datashire.entity.ReferenceColumnGroup {
}
