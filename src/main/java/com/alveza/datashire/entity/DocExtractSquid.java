/*
 * Extends DataSquid with the DS_SQUID columns that say how a document is read: a format code, a
 * row format code, field and row delimiters, a fixed field length, and the numbers of the header
 * row and the first data row. All values are stored as given. Nothing here checks that a delimiter
 * is present, or that the header row comes before the first data row.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;

/**
 * Document extract squid: how a text or office file is cut into rows and fields.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class DocExtractSquid extends DataSquid {

    /**
     * doc_format and row_format are integer codes whose values are not defined in this class.
     */
    @ColumnMpping(name = "doc_format", desc = "", type = Types.INTEGER, nullable = true)
    private int doc_format;

    @ColumnMpping(name = "row_format", desc = "", type = Types.INTEGER, nullable = true)
    private int row_format;

    @ColumnMpping(name = "delimiter", desc = "", type = Types.VARCHAR, nullable = true)
    private String delimiter;

    /**
     * An int that reads 0 when unset; nothing here relates it to delimiter.
     */
    @ColumnMpping(name = "field_length", desc = "", type = Types.INTEGER, nullable = true)
    private int field_length;

    /**
     * header_row_no and first_data_row_no are plain ints, and nothing here fixes whether counting
     * starts at 0 or 1.
     */
    @ColumnMpping(name = "header_row_no", desc = "", type = Types.INTEGER, nullable = true)
    private int header_row_no;

    @ColumnMpping(name = "first_data_row_no", desc = "", type = Types.INTEGER, nullable = true)
    private int first_data_row_no;

    @ColumnMpping(name = "row_delimiter", desc = "", type = Types.VARCHAR, nullable = true)
    private String row_delimiter;

    /**
     * Runs after the Squid and DataSquid constructors, so DOC_EXTRACT is the type a new instance
     * starts with.
     */
    public DocExtractSquid() {
        setType(DSObjectType.DOC_EXTRACT.value());
    }

    public int getDoc_format() {
        return doc_format;
    }

    public void setDoc_format(int doc_format) {
        this.doc_format = doc_format;
    }

    public int getRow_format() {
        return row_format;
    }

    public void setRow_format(int row_format) {
        this.row_format = row_format;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public int getField_length() {
        return field_length;
    }

    public void setField_length(int field_length) {
        this.field_length = field_length;
    }

    public int getHeader_row_no() {
        return header_row_no;
    }

    public void setHeader_row_no(int header_row_no) {
        this.header_row_no = header_row_no;
    }

    public int getFirst_data_row_no() {
        return first_data_row_no;
    }

    public void setFirst_data_row_no(int first_data_row_no) {
        this.first_data_row_no = first_data_row_no;
    }

    public String getRow_delimiter() {
        return row_delimiter;
    }

    public void setRow_delimiter(String row_delimiter) {
        this.row_delimiter = row_delimiter;
    }
}
