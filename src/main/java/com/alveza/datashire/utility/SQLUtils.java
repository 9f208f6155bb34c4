/*
 * Builds SQL LIKE patterns from table-name filters typed by users.
 */
package com.alveza.datashire.utility;

/**
 * SQL text helpers.
 */
public class SQLUtils {

    /**
     * A LIKE pattern from a table-name filter typed by the user: '*' and '?' become '%' and '_';
     * a filter without wildcards matches names that contain it.
     */
    public static String sqlserverFilter(String filter) {
        if (filter == null) {
            return "%";
        }
        String t = filter.trim();
        String f = t.replace('*', '%').replace('?', '_');
        // The wildcard test uses the unconverted text: "ord" gives "%ord%", "ord*" gives "ord%",
        // "a?c" gives "a_c", and a filter already holding '%' is left as typed.
        if (t.indexOf('%') < 0 && t.indexOf('*') < 0 && t.indexOf('?') < 0) {
            f = "%" + f + "%";
        }
        return f;
    }
}
