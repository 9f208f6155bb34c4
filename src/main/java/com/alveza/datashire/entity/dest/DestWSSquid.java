/*
 * Marks a web-service destination squid. It adds no fields to Squid; it only stamps the DESTWS
 * type code and implements DestSquid.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Squid that lands data in a web service.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DestWSSquid extends Squid implements DestSquid {

    public DestWSSquid() {
        setType(DSObjectType.DESTWS.value());
    }
}
