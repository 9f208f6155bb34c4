/*
 * Carries a tabular result: column descriptions, a list of value lists, and separate column and
 * row counts. The counts are public fields stored apart from the lists, and nothing recomputes
 * them. Whoever replaces columns or cells must therefore update columnCount and rowCount as well.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.entity.Column;

import java.util.List;

public class DataSet {
    private List<Column> columns;
    public int columnCount = 0;
    public int rowCount = 0;
    private List<List<Object>> cells;

    public DataSet() {
    }

    @Override
    public void finalize() throws Throwable {
    }

    /**
     * Keeps the given list references as passed and does not check that the counts match their
     * sizes.
     */
    public DataSet(List<Column> columns, int columnCount, int rowCount, List<List<Object>> cells) {
        this.columns = columns;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.cells = cells;
    }


    public List<Column> getColumns() {
        return this.columns;
    }

    public void setColumns(List<Column> newVal) {
        this.columns = newVal;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public List<List<Object>> getCells() {
        return cells;
    }

    public void setCells(List<List<Object>> cells) {
        this.cells = cells;
    }
}
