/*
 * Empty class with no fields or methods, so instances carry nothing.
 */
package com.alveza.datashire.entity.operation;

public class DSConnection {

}
