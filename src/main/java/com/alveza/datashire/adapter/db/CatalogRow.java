/*
 * Static helpers that turn catalog query rows and JDBC metadata into BasicTableInfo and ColumnInfo
 * objects, so each source adapter only writes its catalog SQL. str and num normalise raw row
 * values, table and column build the result objects, and primaryKeys reads keys on a connection
 * borrowed through the template.
 */
package com.alveza.datashire.adapter.db;

import cn.com.jsoft.jframe.utils.jdbc.ConnectionCallback;

import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Small readers shared by the source adapters: values of catalog rows (as JDBCTemplate returns
 * them, NULL as "") and the primary-key columns from JDBC metadata.
 */
final class CatalogRow {

    private CatalogRow() {
    }

    static String str(Map<String, Object> row, String key) {
        // A missing key and an empty string both give null, and any other value comes back as
        // trimmed text, so callers have one null case to test.
        Object v = row.get(key);
        if (v == null || "".equals(v)) {
            return null;
        }
        return v.toString().trim();
    }

    /** An integer value, or null; a value past Integer.MAX_VALUE (unbounded text) gives -1. */
    static Integer num(Map<String, Object> row, String key) {
        String s = str(row, key);
        if (s == null) {
            return null;
        }
        try {
            // Parsing through BigDecimal accepts driver values such as 12.0, giving 12; 4294967295
            // exceeds Integer.MAX_VALUE and comes back as -1, and text that is not a number gives
            // null.
            long l = new java.math.BigDecimal(s).longValue();
            return l > Integer.MAX_VALUE ? -1 : (int) l;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BasicTableInfo table(String schema, String name) {
        BasicTableInfo info = new BasicTableInfo(name);
        // A null schema leaves the scheme unset rather than writing null into it.
        if (schema != null) {
            info.setScheme(schema);
        }
        return info;
    }

    /** A column named and typed from a normalised type name (a DbBaseDatatype name). */
    static ColumnInfo column(String tableName, String name, Integer order, String typeName) {
        ColumnInfo column = new ColumnInfo();
        column.setTableName(tableName);
        column.setName(name);
        column.setOrderNumber(order);
        column.setTypeName(typeName);
        // typeName must already be a normalised name, because DbBaseDatatype is parsed from it
        // directly.
        column.setDbBaseDatatype(DbBaseDatatype.parse(typeName));
        return column;
    }

    /** Primary-key column names through DatabaseMetaData.getPrimaryKeys. */
    static Set<String> primaryKeys(JDBCTemplate template, final String catalog, final String schema,
                                   final String table) {
        final Set<String> keys = new HashSet<String>();
        template.execute(new ConnectionCallback<Object>() {
            @Override
            public Object doSomething(Connection conn) {
                ResultSet rs = null;
                try {
                    // A SQLException is rethrown unchecked. The result set is closed in finally
                    // either way, and a failure while closing is only printed, so it cannot hide
                    // the first error.
                    rs = conn.getMetaData().getPrimaryKeys(catalog, schema, table);
                    while (rs.next()) {
                        keys.add(rs.getString("COLUMN_NAME"));
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        });
        return keys;
    }
}
