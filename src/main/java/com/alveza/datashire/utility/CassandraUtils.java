/*
 * Empty utility class with no fields or methods.
 */
package com.alveza.datashire.utility;

public class CassandraUtils {
}
