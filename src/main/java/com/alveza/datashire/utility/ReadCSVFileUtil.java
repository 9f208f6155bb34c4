/*
 * Parses one CSV line at a time with a small state machine that tracks whether the scanner is
 * inside double quotes.
 */
package com.alveza.datashire.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits CSV text lines into their cells.
 */
public class ReadCSVFileUtil {

    /**
     * The cells of one CSV line: comma-separated, a cell in double quotes may hold commas, and ""
     * inside quotes stands for one quote. Quotes are removed from the cells.
     */
    public static List<String> splitCSV(String line) {
        List<String> cells = new ArrayList<String>();
        if (line == null) {
            return cells;
        }
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted) {
                if (ch == '"') {
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        cell.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    cell.append(ch);
                }
            } else if (ch == '"') {
                // A quote opens a quoted run wherever it appears, even mid-cell, so a"b,c"d reads
                // as the single cell ab,cd. An unclosed quote makes the rest of the line one cell.
                quoted = true;
            } else if (ch == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else if (ch != '\r' && ch != '\n') {
                cell.append(ch);
            }
        }
        // The last cell is always added, so "" gives one empty cell and "a," gives "a" and "".
        cells.add(cell.toString());
        return cells;
    }
}
