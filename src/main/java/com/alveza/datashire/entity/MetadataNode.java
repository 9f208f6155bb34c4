/*
 * Holds one node of the metadata tree as an id, a parent id, a name and an attribute map. Nodes
 * link to their parent only through parentId; there is no child list.
 */
package com.alveza.datashire.entity;

import java.util.Map;

/**
 * A node of the metadata tree sent to and from the client; its attributes (such as "Type") are name/value pairs.
 */
public class MetadataNode {
    private int id;
    private int parentId;
    private String name;
    /**
     * Null until setAttributeMap is called; the setter stores the map it is given, so later
     * changes by the caller show through the getter.
     */
    private Map<String, String> attributeMap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<String, String> attributeMap) {
        this.attributeMap = attributeMap;
    }

}
