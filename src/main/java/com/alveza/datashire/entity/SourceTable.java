/*
 * Extends DBSourceTable with the list of its SourceColumn objects; the setter stores the caller's
 * list reference, and the field stays null until then.
 */
package com.alveza.datashire.entity;

import java.util.List;

/**
 * A source table together with its source columns, as browsed or connected.
 */
public class SourceTable extends DBSourceTable {
    private List<SourceColumn> sourceColumns;

    public List<SourceColumn> getSourceColumns() {
        return sourceColumns;
    }

    public void setSourceColumns(List<SourceColumn> sourceColumns) {
        this.sourceColumns = sourceColumns;
    }

}
