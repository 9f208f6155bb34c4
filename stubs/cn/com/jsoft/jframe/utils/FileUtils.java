/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils;

/**
 * File name helpers.
 */
public class FileUtils {

    /** The extension of the file name with its dot, e.g. ".docx"; "" when there is none. */
    public static String getFileEx(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i);
    }
}
