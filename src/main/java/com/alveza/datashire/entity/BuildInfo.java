/*
 * Carries one compile-check message for a squid of a squid flow. Each message holds the
 * repository, flow, squid id, key and name, the info type, the message code and the names of the
 * items it concerns. A check can emit several messages, and lastBuildInfo marks the one that
 * closes it. The map constructor fills the location fields from a request map and leaves the rest
 * to the setters.
 */
package com.alveza.datashire.entity;

import java.util.List;
import java.util.Map;

/**
 * One message of a compile check of a squid flow: which squid, the message code and its level
 * (SchedulerLogStatus value), with the names of the items it concerns.
 */
public class BuildInfo {
    private int repositoryId;
    private int squidFlowId;
    private int squidId;
    private String squidKey;
    private String squidName;
    private int infoType;
    private int messageCode;
    /**
     * May be null; nothing here creates the list.
     */
    private List<String> subTargetName;
    /** True on the last message of a check. */
    private boolean lastBuildInfo;

    /**
     * Leaves every field at its default: ids 0, strings and the list null, and lastBuildInfo
     * false.
     */
    public BuildInfo() {
    }

    /**
     * A message about the squid; the repository and squid flow ids come from the request map
     * ("RepositoryId", "SquidflowId").
     */
    public BuildInfo(Squid squid, Map<String, Object> map) {
        // A null squid leaves squidId at 0 and key and name null.
        if (squid != null) {
            this.squidId = squid.getId();
            this.squidKey = squid.getKey();
            this.squidName = squid.getName();
        }
        if (map != null) {
            // Values go through their string form, so an Integer or a numeric string both work.
            // Text that is not an integer throws NumberFormatException, and a missing key leaves
            // the field at 0.
            if (map.get("RepositoryId") != null) {
                this.repositoryId = Integer.parseInt(map.get("RepositoryId") + "");
            }
            if (map.get("SquidflowId") != null) {
                this.squidFlowId = Integer.parseInt(map.get("SquidflowId") + "");
            }
        }
    }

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

    public String getSquidKey() {
        return squidKey;
    }

    public void setSquidKey(String squidKey) {
        this.squidKey = squidKey;
    }

    public String getSquidName() {
        return squidName;
    }

    public void setSquidName(String squidName) {
        this.squidName = squidName;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public List<String> getSubTargetName() {
        return subTargetName;
    }

    public void setSubTargetName(List<String> subTargetName) {
        this.subTargetName = subTargetName;
    }

    public boolean isLastBuildInfo() {
        return lastBuildInfo;
    }

    public void setLastBuildInfo(boolean lastBuildInfo) {
        this.lastBuildInfo = lastBuildInfo;
    }
}
