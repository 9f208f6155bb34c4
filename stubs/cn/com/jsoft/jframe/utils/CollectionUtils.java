/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils;

import java.util.List;

/**
 * Collection helpers.
 */
public class CollectionUtils {

    /** The elements joined by commas; null gives "". */
    public static String join(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
