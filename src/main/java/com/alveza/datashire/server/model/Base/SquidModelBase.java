/*
 * Adds design_status to the entity Squid so the mapper can fill that column; as a primitive int it
 * reads 0 until set.
 */
package com.alveza.datashire.server.model.Base;

import com.alveza.datashire.entity.Squid;

/**
 * A DS_SQUID row for the server mappers: the entity squid plus its design status.
 */
public class SquidModelBase extends Squid {
    private int design_status;

    public int getDesign_status() {
        return design_status;
    }

    public void setDesign_status(int design_status) {
        this.design_status = design_status;
    }
}
