/*
 * Static helpers used across the server: null and blank tests, UTF-8 conversion, zero padding,
 * socket address text and list copying. getSquidName queries ds_squid through the caller's adapter
 * to find a squid name still free in a flow. Most helpers accept null and return null, false or an
 * empty value instead of throwing.
 */
package com.alveza.datashire.utility;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import com.alveza.datashire.adapter.IRelationalDataManager;

/**
 * String helpers of the server: null/blank checks, UTF-8 byte conversion, GUIDs and names.
 */
public class StringUtils {

    /**
     * Compiled once and shared; isHavaChinese uses find, so one matching character anywhere in the
     * text is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** True when the object is null. */
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /** True when the object is not null. */
    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a text made of non-breaking spaces is not
        // blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** Upper-cases the first character. */
    public static String capitalize(String str) {
        if (isEmpty(str)) {
            return str;
        }
        // Only the first char changes, so "squid" gives "Squid"; null and "" come back unchanged.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /** True when the text holds at least one Chinese character. */
    public static boolean isHavaChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /** A random 36-character GUID. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    /** UTF-8 text of the bytes; null stays null. */
    public static String bytes2Str(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** UTF-8 bytes of the text; null stays null. */
    public static byte[] str2Bytes(String str) {
        if (str == null) {
            return null;
        }
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /** Left-pads the text with '0' up to the given length. */
    public static String supplyNumber(String str, int length) {
        // A null text pads from empty, so (null, 3) gives "000"; a text already at or over the
        // length is returned whole, never cut.
        StringBuilder sb = new StringBuilder(str == null ? "" : str);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** The host address of a socket address (no port). */
    public static String getIp(SocketAddress address) {
        if (address == null) {
            return null;
        }
        if (address instanceof InetSocketAddress) {
            InetSocketAddress inet = (InetSocketAddress) address;
            // An unresolved address has no InetAddress, so its host name is returned instead of an
            // IP.
            return inet.getAddress() != null ? inet.getAddress().getHostAddress() : inet.getHostString();
        }
        // Other address types are parsed from their text: a leading "/" is dropped and everything
        // from the last ':' on is removed as the port.
        String s = address.toString();
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        int i = s.lastIndexOf(':');
        return i > 0 ? s.substring(0, i) : s;
    }

    /** A modifiable list of the array's elements; null gives an empty list. */
    public static <T> List<T> asList(T[] array) {
        if (array == null) {
            return new ArrayList<T>();
        }
        // Copied because Arrays.asList is fixed-size; the new list can grow and does not write
        // through to the array.
        return new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * A squid name not yet used in the squid flow: the name itself, else name1, name2, ...
     * Runs in the adapter's open session.
     */
    public static String getSquidName(IRelationalDataManager adapter, String name, int squidFlowId) throws SQLException {
        String sql = "select count(1) cnt from ds_squid where squid_flow_id=? and name=?";
        String tempName = name;
        int cnt = 1;
        while (true) {
            List<Object> params = new ArrayList<Object>();
            params.add(squidFlowId);
            params.add(tempName);
            Map<String, Object> row = adapter.query2Object(true, sql, params);
            // The count is read under the upper-case key "CNT"; a missing row or value counts as
            // 0, so the current name is returned.
            Object n = row == null ? null : row.get("CNT");
            if (n == null || Integer.parseInt(n.toString()) == 0) {
                return tempName;
            }
            // Suffixes go on the original name, not the last attempt, so the tries run "Squid",
            // "Squid1", "Squid2", with one query each until a name is free.
            tempName = name + cnt;
            cnt++;
        }
    }
}
