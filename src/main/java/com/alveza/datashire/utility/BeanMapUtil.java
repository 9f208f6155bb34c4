/*
 * Turns a JDBC result row, given as a column-name map, into a new bean by reflection.
 * convertSQLMap walks the bean's fields up the class chain and finds each field's column. It
 * passes the raw value to convert, which coerces CLOBs, text, numbers and booleans into the
 * field's Java type. A value that cannot be coerced leaves its field untouched rather than failing
 * the whole row.
 */
package com.alveza.datashire.utility;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Map;
import java.util.TreeMap;

import com.alveza.datashire.annotation.ColumnMpping;

/**
 * Fills beans from SQL row maps.
 */
public class BeanMapUtil {

    /**
     * A new bean of the class filled from a row map. Each field (the class's and its
     * superclasses') takes the value of its @ColumnMpping column, or of its own name when it has
     * none; keys match in any case. Null values and missing columns leave the field as is.
     */
    public static Object convertSQLMap(Class<?> type, Map<String, Object> map) throws Exception {
        // The class needs a no-argument constructor reachable from here; otherwise this throws
        // before the map is checked, even when map is null.
        Object bean = type.getDeclaredConstructor().newInstance();
        if (map == null) {
            return bean;
        }
        // The case-insensitive TreeMap lets a field column "id" match a row key "ID"; if two keys
        // differ only in case, the value put last wins.
        Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        row.putAll(map);
        // Subclass fields are visited first, and a column name used in both a subclass and a
        // superclass sets both fields from the same value.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static and final fields are never written, so constants declared in a bean are
                // left alone.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                ColumnMpping cm = f.getAnnotation(ColumnMpping.class);
                String column = cm != null ? cm.name() : f.getName();
                if (!row.containsKey(column)) {
                    continue;
                }
                // A null result, from unparsable text or an unsupported type, leaves the field at
                // its default, such as 0 for an int. So a null never reaches a primitive field and
                // never throws.
                Object value = convert(row.get(column), f.getType());
                if (value != null) {
                    f.setAccessible(true);
                    f.set(bean, value);
                }
            }
        }
        return bean;
    }

    /** The value converted to the field type, or null when it cannot be. */
    private static Object convert(Object value, Class<?> t) throws Exception {
        if (value == null) {
            return null;
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // getSubString positions start at 1, so this reads the CLOB from its first character
            // through its length.
            value = clob.getSubString(1, (int) clob.length());
        }
        // For a primitive field type, isInstance is false even for a matching boxed value, so an
        // Integer bound for an int field goes on to the numeric branch below.
        if (t.isInstance(value)) {
            return value;
        }
        if (t == String.class) {
            // A Reader is not read; it yields null, so a String field stays unset.
            return value instanceof Reader ? null : value.toString();
        }
        if (t == boolean.class || t == Boolean.class) {
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String s = value.toString().trim();
            // Only "1", "true" or "Y" in any case give true; other text such as "yes" or "2" gives
            // false rather than null, so a boolean field is always written.
            return "1".equals(s) || "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s);
        }
        Number n;
        if (value instanceof Number) {
            n = (Number) value;
        } else if (value instanceof Boolean) {
            n = ((Boolean) value) ? 1 : 0;
        } else {
            String s = value.toString().trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                // BigDecimal accepts forms such as "12", "-3.5" or "1E3"; any other text gives
                // null.
                n = new BigDecimal(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (t == int.class || t == Integer.class) {
            // Narrowing follows Number rules: "3.9" gives 3, and 4294967297 (2^32 + 1) keeps only
            // its low 32 bits and gives 1.
            return n.intValue();
        }
        if (t == long.class || t == Long.class) {
            return n.longValue();
        }
        if (t == double.class || t == Double.class) {
            return n.doubleValue();
        }
        if (t == float.class || t == Float.class) {
            return n.floatValue();
        }
        if (t == short.class || t == Short.class) {
            return n.shortValue();
        }
        if (t == byte.class || t == Byte.class) {
            return n.byteValue();
        }
        if (t == BigDecimal.class) {
            // Built from the text form so a Double 0.1 becomes exactly 0.1, not the binary
            // expansion new BigDecimal(double) would give.
            return new BigDecimal(n.toString());
        }
        // Other field types, such as dates, enums or nested beans, are set only when the row value
        // is already an instance of the field type.
        return null;
    }
}
