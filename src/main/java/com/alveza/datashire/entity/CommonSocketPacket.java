/*
 * Holds a request key and a map of string parameters; both are stored and returned as given, with
 * no copy and no null check.
 */
package com.alveza.datashire.entity;

import java.util.Map;

/**
 * A generic request body: a key and string parameters.
 */
public class CommonSocketPacket {
    private String key;
    private Map<String, String> map;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

}
