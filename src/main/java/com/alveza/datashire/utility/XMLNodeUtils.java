/*
 * Holds one field description as a mutable bean. The no-argument constructor plus the setters fill
 * it step by step, or the three-argument constructor fills it at once; no value is checked.
 */
package com.alveza.datashire.utility;

/**
 * One field of an XML record read from an XSD or DTD: its name, its DbBaseDatatype code and
 * its length (the precision for DECIMAL).
 */
public class XMLNodeUtils {

    private String name;
    /**
     * A DbBaseDatatype code, kept as its int value.
     */
    private int type;
    private int length;

    public XMLNodeUtils() {
    }

    public XMLNodeUtils(String name, int type, int length) {
        this.name = name;
        this.type = type;
        this.length = length;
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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
