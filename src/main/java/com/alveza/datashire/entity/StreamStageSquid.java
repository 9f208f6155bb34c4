/*
 * Describes a data squid that also implements StreamSquid; its constructor only stamps the
 * STREAM_STAGE type code.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Real-time stage squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class StreamStageSquid extends DataSquid implements StreamSquid {

    public StreamStageSquid() {
        setType(DSObjectType.STREAM_STAGE.value());
    }
}
