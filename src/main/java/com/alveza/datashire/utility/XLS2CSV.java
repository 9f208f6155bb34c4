/*
 * Converts a binary .xls workbook to a CSV file with Apache POI. process opens the workbook and
 * the output file, then writes one line per row of every sheet in turn. Each cell goes through
 * csvCell, which XLSX2CSV also uses for its own cells. The paths are fixed at construction, and
 * each process call rewrites the CSV file from the start.
 */
package com.alveza.datashire.utility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Converts an Excel 97-2003 (.xls) workbook into a UTF-8 CSV file: every sheet's rows in order,
 * cells as Excel displays them.
 */
public class XLS2CSV {

    private final String xlsPath;
    private final String csvPath;

    public XLS2CSV(String xlsPath, String csvPath) {
        this.xlsPath = xlsPath;
        this.csvPath = csvPath;
    }

    /** Reads the workbook and writes the CSV file. */
    public void process() throws Exception {
        // The resources close in reverse order, so the CSV writer is flushed and closed before the
        // workbook and the input stream.
        try (InputStream in = new FileInputStream(xlsPath);
             HSSFWorkbook workbook = new HSSFWorkbook(in);
             PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(csvPath), StandardCharsets.UTF_8))) {
            DataFormatter formatter = new DataFormatter();
            // With the evaluator, formula cells show their computed value rather than the formula
            // text.
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                // Absent rows between the first and last row come back null and still print an
                // empty line, so output lines follow sheet rows. Sheets follow each other with no
                // separator line.
                for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                    Row row = sheet.getRow(r);
                    StringBuilder line = new StringBuilder();
                    if (row != null) {
                        // getLastCellNum is one past the last cell index, or -1 for a row with no
                        // cells, in which case nothing is written. Leading and missing cells
                        // become empty fields: cells in A and C only give a,,c.
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            if (c > 0) {
                                line.append(',');
                            }
                            Cell cell = row.getCell(c);
                            if (cell != null) {
                                line.append(csvCell(formatter.formatCellValue(cell, evaluator)));
                            }
                        }
                    }
                    out.println(line);
                }
            }
        }
    }

    /** The cell text, quoted when it holds a comma, a quote or a line break. */
    static String csvCell(String text) {
        if (text == null) {
            return "";
        }
        // Example: say "hi", ok is written as "say ""hi"", ok"; text without these characters is
        // written as it is.
        if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
