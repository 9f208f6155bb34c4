/*
 * Describes a stage squid. The no-argument constructor stamps the STAGE type code through the
 * inherited setType, and the class adds a list of joins plus a status int, neither of which
 * carries a column annotation.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * Stage squid: a data squid with its joins.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class StageSquid extends DataSquid {

    private List<SquidJoin> joins;

    // set to the target squid id of a join when the stage is returned
    private int status;

    public StageSquid() {
        setType(DSObjectType.STAGE.value());
    }

    public List<SquidJoin> getJoins() {
        return joins;
    }

    public void setJoins(List<SquidJoin> joins) {
        this.joins = joins;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
