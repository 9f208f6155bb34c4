/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils;

import java.util.regex.Pattern;

/**
 * Value checks.
 */
public class ValidateUtils {

    private static final Pattern INTEGER = Pattern.compile("-?\\d+");

    /** True for null, "" or whitespace only. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** True when the text is a whole number (digits with an optional leading minus). */
    public static boolean isNumeric(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }
}
