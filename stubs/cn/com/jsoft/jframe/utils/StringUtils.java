/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * The given group of the first match of the regex in the input, "" when nothing matches, null for null input
     * (DataTypeConvertor.loadMapping trims the result of cells without a match).
     */
    public static String find(String input, String regex, int group) {
        if (input == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex).matcher(input);
        return m.find() ? m.group(group) : "";
    }
}
