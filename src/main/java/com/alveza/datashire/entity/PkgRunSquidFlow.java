/*
 * Carries the two ids that a run request needs; both are primitive ints, so an id that was never
 * set reads as 0.
 */
package com.alveza.datashire.entity;

/**
 * Request to run a squid flow of a repository.
 */
public class PkgRunSquidFlow {
    private int repositoryId;
    private int squidFlowId;

    public int getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(int repositoryId) {
        this.repositoryId = repositoryId;
    }

    public int getSquidFlowId() {
        return squidFlowId;
    }

    public void setSquidFlowId(int squidFlowId) {
        this.squidFlowId = squidFlowId;
    }

}
