/*
 * Marks a compile or validate message as WARNING (1) or ERROR (2); parse(int) scans the constants
 * and returns null for any other code, including 0.
 */
package com.alveza.datashire.enumeration;

/**
 * Level of a compile/validate message (BuildInfo info type); 0, the int default, is a plain message.
 */
public enum SchedulerLogStatus {
    WARNING(1),
    ERROR(2);

    private int value;

    SchedulerLogStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Callers get null for a plain message, so they must check for it before use.
     */
    public static SchedulerLogStatus parse(int t) {
        for (SchedulerLogStatus result : SchedulerLogStatus.values()) {
            if (result.getValue() == t) {
                return result;
            }
        }
        return null;
    }
}
