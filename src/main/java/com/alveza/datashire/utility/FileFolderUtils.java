/*
 * Normalises folder paths written with either kind of separator into one '/' form.
 */
package com.alveza.datashire.utility;

/**
 * Folder path helpers.
 */
public class FileFolderUtils {

    /**
     * The folder path with '/' separators, no doubled separators and no trailing separator, so
     * callers can append "/" + name. A leading "//" (UNC share) is kept.
     */
    public static String replacePath(String path) {
        if (path == null) {
            return "";
        }
        String p = path.replace('\\', '/');
        // The "//" prefix is set aside before collapsing, so \\server\share\ becomes
        // //server/share rather than /server/share.
        String prefix = p.startsWith("//") ? "//" : "";
        p = p.substring(prefix.length()).replaceAll("/{2,}", "/");
        // The loop stops at length 1, so a root "/" is kept; a null path gives "" rather than
        // null.
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return prefix + p;
    }
}
