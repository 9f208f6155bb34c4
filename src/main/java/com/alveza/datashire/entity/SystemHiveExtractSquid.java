/*
 * A DataSquid subclass with no fields of its own; its constructor only stamps the HIVEEXTRACT type
 * code onto the inherited type.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * System Hive extract squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class SystemHiveExtractSquid extends DataSquid {

    public SystemHiveExtractSquid() {
        setType(DSObjectType.HIVEEXTRACT.value());
    }
}
