package com.alveza.datashire.server.model;

/**
 * Squid flow of the server mappers (DS_SQUID_FLOW); the entity bean as is.
 */
public class SquidFlow extends com.alveza.datashire.entity.SquidFlow {
}
