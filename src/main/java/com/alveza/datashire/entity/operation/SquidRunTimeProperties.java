/*
 * Bundles what picks out one squid inside a running flow (the repository, flow, squid and job)
 * together with a row limit. The ints read 0 and jobId reads null until set.
 */
package com.alveza.datashire.entity.operation;

/**
 * Request for runtime data of a squid of a running squid flow.
 */
public class SquidRunTimeProperties {
    private int repositoryId;
    private int squidFlowId;
    private int squidId;
    /**
     * Held as text, unlike the int ids beside it.
     */
    private String jobId;
    /**
     * Limits the number of rows; the class puts no bound on it, so 0 or a negative value passes
     * through unchanged.
     */
    private int maxCount;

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

    public int getSquidId() {
        return squidId;
    }

    public void setSquidId(int squidId) {
        this.squidId = squidId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

}
