package com.alveza.datashire.server.model;

import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

public class StageSquid extends DataSquid {
	/**
	 * Fully qualified because this package has its own deprecated SquidJoin with the same simple
	 * name.
	 */
	private List<com.alveza.datashire.entity.SquidJoin> joins;

    /**
     * Fixes the type to STAGE when the object is built.
     */
    public StageSquid() {
        super.setType(DSObjectType.STAGE.value());
        setType(DSObjectType.STAGE.value());
    }

    public List<com.alveza.datashire.entity.SquidJoin> getJoins() {
        return joins;
    }

    public void setJoins(List<com.alveza.datashire.entity.SquidJoin> joins) {
        this.joins = joins;
    }
}
