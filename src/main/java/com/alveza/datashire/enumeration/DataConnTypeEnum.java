/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package com.alveza.datashire.enumeration;

public enum DataConnTypeEnum {
}
