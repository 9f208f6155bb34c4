package com.alveza.datashire.server.model;

/**
 * The MyBatis-side name of the stage squid; its body is com.alveza.datashire.entity.StageSquid.
 */
public class StageSquid extends com.alveza.datashire.entity.StageSquid {
}
