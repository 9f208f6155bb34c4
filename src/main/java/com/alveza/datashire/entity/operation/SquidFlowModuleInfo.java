/*
 * Pairs a squid flow id with its name for a module import. The id reads 0 and the name reads null
 * until they are set.
 */
package com.alveza.datashire.entity.operation;

/**
 * A squid flow to be imported as part of a project module.
 */
public class SquidFlowModuleInfo {
    private int squidFlowId;
    private String squidFlowName;

    public int getSquidFlowId() {
        return squidFlowId;
    }

    public void setSquidFlowId(int squidFlowId) {
        this.squidFlowId = squidFlowId;
    }

    public String getSquidFlowName() {
        return squidFlowName;
    }

    public void setSquidFlowName(String squidFlowName) {
        this.squidFlowName = squidFlowName;
    }

}
