/*
 * Carries a squid id with its new x and y position on the panel; all three are primitive ints, so
 * a missing value reads as 0 rather than null.
 */
package com.alveza.datashire.server.model;

/**
 * New position of one squid on the panel (id, location_x, location_y).
 */
public class CommonLocationInfo {
    private int id;
    private int location_x;
    private int location_y;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLocation_x() {
        return location_x;
    }

    public void setLocation_x(int location_x) {
        this.location_x = location_x;
    }

    public int getLocation_y() {
        return location_y;
    }

    public void setLocation_y(int location_y) {
        this.location_y = location_y;
    }
}
