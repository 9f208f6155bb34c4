package com.alveza.datashire.server.model;

/**
 * Lock/status row of a squid flow for the server mappers; the entity bean as is.
 */
public class SquidFlowStatus extends com.alveza.datashire.entity.SquidFlowStatus {
}
