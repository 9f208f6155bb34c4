/*
 * Streams the sheets of an .xlsx package through a SAX parser, so no sheet is loaded whole.
 * process builds the shared-strings and styles lookups once. For each sheet it feeds the XML to
 * POI's XSSFSheetXMLHandler, which calls a fresh RowWriter for every row and cell. RowWriter
 * builds each line and prints it to output. process closes each sheet stream but leaves pkg and
 * output to the caller.
 */
package com.alveza.datashire.utility;

import java.io.InputStream;
import java.io.PrintStream;

import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Streams an Excel 2007+ (.xlsx) package into CSV lines on a PrintStream: every sheet's rows in
 * order, cells as Excel displays them, each row padded to at least minColumns cells.
 */
public class XLSX2CSV {

    private final OPCPackage pkg;
    private final PrintStream output;
    /**
     * Each printed line holds at least this many cells; with 0 or less, no padding is added.
     */
    private final int minColumns;

    public XLSX2CSV(OPCPackage pkg, PrintStream output, int minColumns) {
        this.pkg = pkg;
        this.output = output;
        this.minColumns = minColumns;
    }

    /** Reads every sheet with a SAX parser and writes its rows. */
    public void process() throws Exception {
        // Shared strings and styles are read once and reused for every sheet; the styles give the
        // number formats that DataFormatter applies.
        ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
        XSSFReader reader = new XSSFReader(pkg);
        StylesTable styles = reader.getStylesTable();
        XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // External entities and external DTDs are not fetched while the sheet XML is parsed.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        while (sheets.hasNext()) {
            try (InputStream sheet = sheets.next()) {
                // A new parser for each sheet; the new RowWriter also restarts the row count at -1
                // for each sheet.
                XMLReader parser = factory.newSAXParser().getXMLReader();
                // The null is the comments table, so cell comments are not read. false makes
                // formula cells show their cached result rather than the formula.
                parser.setContentHandler(new XSSFSheetXMLHandler(styles, null, strings, new RowWriter(),
                        new DataFormatter(), false));
                parser.parse(new InputSource(sheet));
            }
        }
    }

    /** Writes each row as one CSV line, with empty cells for skipped columns and skipped rows as empty lines. */
    private class RowWriter implements XSSFSheetXMLHandler.SheetContentsHandler {

        /**
         * Index of the last row started. Starting at -1 means a sheet whose first row is row 3
         * first prints padded empty lines for rows 0 to 2.
         */
        private int lastRow = -1;
        /**
         * Number of cells already in line, which is also the next column index to write.
         */
        private int column;
        private final StringBuilder line = new StringBuilder();

        @Override
        public void startRow(int rowNum) {
            for (int r = lastRow + 1; r < rowNum; r++) {
                // Each skipped row prints as an empty line padded to minColumns empty cells.
                output.println(pad(new StringBuilder(), 0));
            }
            lastRow = rowNum;
            column = 0;
            line.setLength(0);
        }

        @Override
        public void endRow(int rowNum) {
            // Short rows are padded up to minColumns fields; longer rows are printed as they are.
            output.println(pad(line, column));
        }

        @Override
        public void cell(String cellReference, String formattedValue, XSSFComment comment) {
            // A cell without a reference goes into the next column.
            int col = cellReference == null ? column : new CellReference(cellReference).getCol();
            // Fills skipped columns with empty fields. For a first cell at C1, the loop adds one
            // comma, before column 1, and the step below adds another, giving ,,v for columns A to
            // C.
            for (; column < col; column++) {
                if (column > 0) {
                    line.append(',');
                }
            }
            if (column > 0) {
                line.append(',');
            }
            line.append(XLS2CSV.csvCell(formattedValue));
            column++;
        }

        @Override
        public void headerFooter(String text, boolean isHeader, String tagName) {
        }

        /** Appends empty cells until the line has minColumns cells. */
        private String pad(StringBuilder sb, int written) {
            // A comma goes before every cell but the first. With written 3 and minColumns 5, two
            // commas are added, making five cells; an empty line with minColumns 3 becomes ,,.
            for (int c = written; c < minColumns; c++) {
                if (c > 0) {
                    sb.append(',');
                }
            }
            return sb.toString();
        }
    }
}
