/*
 * Pairs two column names for a primary key, sourceColumn and primaryKeyColumn. Both are plain
 * strings that start null, and nothing here checks or splits them.
 */
package com.alveza.datashire.entity.operation;

/**
 * A primary key of a table: the column it names and the key column list.
 */
public class TablePrimaryKey {
    private String sourceColumn;
    private String primaryKeyColumn;

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public String getPrimaryKeyColumn() {
        return primaryKeyColumn;
    }

    public void setPrimaryKeyColumn(String primaryKeyColumn) {
        this.primaryKeyColumn = primaryKeyColumn;
    }

}
