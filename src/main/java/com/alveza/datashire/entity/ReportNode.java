/*
 * Carries one node of the report tree as a plain bean: two int ids, a name, a creation time kept
 * as text, a display flag and its ReportNodeType. Only getters and setters exist, so nothing
 * checks values or links nodes together. On a new instance the ints start at 0, the boolean at
 * false and the references at null.
 */
package com.alveza.datashire.entity;

/**
 * A node of the report tree sent to the client: a folder or a report.
 */
public class ReportNode {
    private int id;
    private int pid;
    private String nodeName;
    private String createdTime;
    private boolean display_flag;
    /**
     * Holds the whole type object, not a code, so getReportNodeType() returns null until it is
     * set.
     */
    private ReportNodeType reportNodeType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isDisplay_flag() {
        return display_flag;
    }

    public void setDisplay_flag(boolean display_flag) {
        this.display_flag = display_flag;
    }

    public ReportNodeType getReportNodeType() {
        return reportNodeType;
    }

    public void setReportNodeType(ReportNodeType reportNodeType) {
        this.reportNodeType = reportNodeType;
    }

}
