/*
 * Holds one step of a FindResult path as plain fields, with no table mapping and no checks on the
 * values set.
 */
package com.alveza.datashire.entity;

/**
 * One step of the path to a found object: id, name and DSObjectType code.
 */
public class PathItem {
    private int id;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
