/*
 * Marks a DataSquid as the exception kind: the constructor stamps the EXCEPTION type code, and
 * everything else comes from DataSquid.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Exception-handling squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class ExceptionSquid extends DataSquid {

    public ExceptionSquid() {
        setType(DSObjectType.EXCEPTION.value());
    }
}
