/*
 * Marks a Squid as the Kafka connection kind by stamping the KAFKA type code in its constructor.
 * It adds only a list of source tables, which has no column mapping and is null until set.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * Kafka connection squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class KafkaSquid extends Squid {

    private List<SourceTable> sourceTableList;

    public KafkaSquid() {
        setType(DSObjectType.KAFKA.value());
    }

    public List<SourceTable> getSourceTableList() {
        return sourceTableList;
    }

    public void setSourceTableList(List<SourceTable> sourceTableList) {
        this.sourceTableList = sourceTableList;
    }
}
