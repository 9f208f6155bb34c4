/*
 * Pairs a String key with an int status value, both plain fields with direct accessors, defaulting
 * to null and 0.
 */
package com.alveza.datashire.entity;

public class RunTimetStatus {
    private String key;
    private int  statusValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }
}
