/*
 * Describes one ORDER BY term, a field name with an asc or desc direction, built through the
 * static factories and rendered by generateSQL.
 */
package com.alveza.datashire.utility.objectsql;

public class SQLOrder {
    private String orderType;

    private String orderBy;

    public static SQLOrder asc(String fieldName) {
        SQLOrder order = new SQLOrder();
        order.orderBy = fieldName;
        order.orderType = "asc";
        return order;
    }

    public static SQLOrder desc(String fieldName) {
        SQLOrder order = new SQLOrder();
        order.orderBy = fieldName;
        order.orderType = "desc";
        return order;
    }


    @Override
    public String toString() {
        return "SQLOrder [orderType=" + orderType + ", orderBy=" + orderBy + "]";
    }

    /**
     * asc("name") yields "name asc"; the field name is inserted as given, without quoting.
     */
    public String generateSQL() {
        return orderBy + " " + orderType;
    }

}
