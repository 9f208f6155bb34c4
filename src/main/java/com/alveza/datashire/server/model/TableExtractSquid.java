package com.alveza.datashire.server.model;

/**
 * The MyBatis-side name of the extract squid; its body is com.alveza.datashire.entity.TableExtractSquid.
 */
public class TableExtractSquid extends com.alveza.datashire.entity.TableExtractSquid {
}
