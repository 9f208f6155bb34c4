/*
 * Pairs an int kind code with a type name for report nodes, as a bean with no checks; a new
 * instance has id 0, the folder code, until setId runs.
 */
package com.alveza.datashire.entity;

/**
 * Kind of a report tree node: 0 folder, 1 report.
 */
public class ReportNodeType {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
