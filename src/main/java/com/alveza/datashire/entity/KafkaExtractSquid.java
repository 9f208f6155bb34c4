/*
 * Marks a DataSquid as the Kafka extract kind: the constructor stamps the KAFKAEXTRACT type code,
 * and everything else comes from DataSquid.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

/**
 * Kafka extract squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class KafkaExtractSquid extends DataSquid {

    public KafkaExtractSquid() {
        setType(DSObjectType.KAFKAEXTRACT.value());
    }
}
