package com.alveza.datashire.server.model;

/**
 * Database connection squid of the server mappers (DS_SQUID + DS_SQL_CONNECTION); the entity bean as is.
 */
public class DbSquid extends com.alveza.datashire.entity.DbSquid {
}
