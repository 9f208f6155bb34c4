package com.alveza.datashire.server.model;

/**
 * Squid link of the server mappers (DS_SQUID_LINK); the entity bean as is.
 */
public class SquidLink extends com.alveza.datashire.entity.SquidLink {
}
