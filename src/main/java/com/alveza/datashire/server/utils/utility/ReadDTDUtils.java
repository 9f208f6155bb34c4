/*
 * Extracts the field names of one element from DTD text using regular expressions rather than a
 * DTD parser. Comments are stripped, the element is located by name, and then its ATTLIST
 * attributes and the names in its content model each become an NVARCHAR field of length 255.
 */
package com.alveza.datashire.server.utils.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.utility.XMLNodeUtils;

/**
 * Reads the fields of an XML record from a DTD: the attributes and child elements of the
 * element named last in a path such as "/Demo/Categories". A DTD has no data types, so every
 * field is text.
 */
public class ReadDTDUtils {

    /** Length given to every field. */
    public static final int DEFAULT_LENGTH = 255;

    /**
     * Non-greedy and spanning lines, so each comment is removed on its own and commented-out
     * declarations are ignored.
     */
    private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    private static final Pattern ELEMENT = Pattern.compile("<!ELEMENT\\s+([^\\s>]+)\\s+(.*?)>", Pattern.DOTALL);
    private static final Pattern ATTLIST = Pattern.compile("<!ATTLIST\\s+([^\\s>]+)\\s+(.*?)>", Pattern.DOTALL);
    /**
     * Matches one attribute definition as name, type (a word or a parenthesised enumeration) and
     * default; for example, status (a|b) 'a' gives status.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([^\\s()|]+)\\s+(\\([^)]*\\)|\\S+)\\s+(#REQUIRED|#IMPLIED|(?:#FIXED\\s+)?(?:\"[^\"]*\"|'[^']*'))");
    /**
     * Matches runs of characters other than spaces, parentheses, commas, bars and ?*+, so (Name,
     * Price?, Tag*) yields Name, Price and Tag.
     */
    private static final Pattern NAME = Pattern.compile("[^\\s(),|?*+]+");

    /**
     * The fields of the element at the path (empty means the first declared element), added to
     * nodes (a new list when null): its attributes first, then its child elements.
     */
    public static List<XMLNodeUtils> parseDTD(InputStream in, String path, List<XMLNodeUtils> nodes) throws Exception {
        if (nodes == null) {
            nodes = new ArrayList<XMLNodeUtils>();
        }
        String dtd = COMMENT.matcher(read(in)).replaceAll("");
        String target = null;
        if (path != null) {
            // Only the last non-blank segment counts, because DTD element declarations are global;
            // /Demo/Categories targets Categories.
            for (String seg : path.split("/")) {
                if (!seg.trim().isEmpty()) {
                    target = seg.trim();
                }
            }
        }
        String content = null;
        Matcher m = ELEMENT.matcher(dtd);
        while (m.find()) {
            // With no usable path, the first declared element becomes the target and matches on
            // the same pass.
            if (target == null) {
                target = m.group(1);
            }
            if (m.group(1).equals(target)) {
                content = m.group(2);
                break;
            }
        }
        // Reached only when the path holds no name and the DTD declares no element.
        if (target == null) {
            return nodes;
        }
        // Insertion order keeps attributes ahead of children, and a name seen twice (say, an
        // attribute and a child both called id) is kept once.
        Set<String> names = new LinkedHashSet<String>();
        Matcher a = ATTLIST.matcher(dtd);
        // Every ATTLIST for the target is read, so attributes split over several declarations all
        // count. This also runs when the element itself is not declared.
        while (a.find()) {
            if (a.group(1).equals(target)) {
                Matcher attr = ATTRIBUTE.matcher(a.group(2));
                while (attr.find()) {
                    names.add(attr.group(1));
                }
            }
        }
        if (content != null) {
            Matcher n = NAME.matcher(content);
            while (n.find()) {
                String name = n.group();
                // #PCDATA and the EMPTY and ANY keywords are not fields, so (#PCDATA|b)* yields
                // only b.
                if (!name.startsWith("#") && !"EMPTY".equals(name) && !"ANY".equals(name)) {
                    names.add(name);
                }
            }
        }
        for (String name : names) {
            nodes.add(new XMLNodeUtils(name, DbBaseDatatype.NVARCHAR.value(), DEFAULT_LENGTH));
        }
        return nodes;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Reads to the end and always decodes as UTF-8, ignoring any encoding declaration; the
        // stream is left open for the caller.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
