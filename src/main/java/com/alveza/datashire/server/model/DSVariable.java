package com.alveza.datashire.server.model;

/**
 * Variable of the server mappers (DS_VARIABLE); the entity bean as is.
 */
public class DSVariable extends com.alveza.datashire.entity.DSVariable {
}
