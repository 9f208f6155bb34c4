/*
 * Carries one message bubble between server and client. It has no table mapping, and its fields
 * are filled either by the four-argument constructor or by setters after a query.
 */
package com.alveza.datashire.entity;

/**
 * A message bubble shown on a squid or on one of its items: the squid and item (by key, or by id
 * with a name), the MessageBubbleCode and whether it is only a warning (succeed true) or an error.
 */
public class MessageBubble {
    private String squid_key;
    private String child_key;
    private int squid_id;
    private int child_id;
    private String name;
    /** MessageBubbleCode value; a query fills it from a column named "code". */
    private int code;
    private boolean succeed;
    /**
     * Never set by any constructor, so it stays 0 unless setLevel is called.
     */
    private int level;

    public MessageBubble() {
    }

    /**
     * Fills only the two keys, the code and the flag; squid_id, child_id, name and level keep
     * their defaults of 0 or null.
     */
    public MessageBubble(String squid_key, String child_key, int bubble_code, boolean succeed) {
        this.squid_key = squid_key;
        this.child_key = child_key;
        this.code = bubble_code;
        this.succeed = succeed;
    }

    public String getSquid_key() {
        return squid_key;
    }

    public void setSquid_key(String squid_key) {
        this.squid_key = squid_key;
    }

    public String getChild_key() {
        return child_key;
    }

    public void setChild_key(String child_key) {
        this.child_key = child_key;
    }

    public int getSquid_id() {
        return squid_id;
    }

    public void setSquid_id(int squid_id) {
        this.squid_id = squid_id;
    }

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessors are named Bubble_code although the field is code. JavaBeans introspection
     * therefore sees a property called bubble_code, while direct field access sees code.
     */
    public int getBubble_code() {
        return code;
    }

    public void setBubble_code(int bubble_code) {
        this.code = bubble_code;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
