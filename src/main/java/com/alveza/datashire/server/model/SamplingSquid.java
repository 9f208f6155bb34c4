/*
 * Sampling squid row kept in DS_SQUID with two extra columns: the id of the squid it samples and
 * the percentage of rows to keep. The constructor tags every new instance with the sampling squid
 * type.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.enumeration.DSObjectType;
import java.sql.Types;

/**
 * Sampling squid: takes the given percentage of its source squid's rows.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class SamplingSquid extends DataSquid {
    @ColumnMpping(name = "source_squid_id", desc = "", type = Types.INTEGER)
    private int sourceSquidId;
    /**
     * A double, so a fractional percentage such as 12.5 is kept as it is; no range check is made
     * here.
     */
    @ColumnMpping(name = "sampling_percent", desc = "", type = Types.DOUBLE)
    private double samplingPercent;

    public SamplingSquid() {
        setType(DSObjectType.SAMPLINGSQUID.value());
    }

    public int getSourceSquidId() {
        return sourceSquidId;
    }

    public void setSourceSquidId(int sourceSquidId) {
        this.sourceSquidId = sourceSquidId;
    }

    public double getSamplingPercent() {
        return samplingPercent;
    }

    public void setSamplingPercent(double samplingPercent) {
        this.samplingPercent = samplingPercent;
    }
}
