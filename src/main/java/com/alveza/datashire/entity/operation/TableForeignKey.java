/*
 * Describes one foreign key as three names: the column in the owning table, the table it refers
 * to, and the column in that table. All three are plain strings that start null, and nothing
 * checks that the names exist.
 */
package com.alveza.datashire.entity.operation;

/**
 * A foreign key of a table: source column and the referenced table and column.
 */
public class TableForeignKey {
    private String sourceColumn;
    private String referenceTable;
    private String referenceColumn;

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public String getReferenceTable() {
        return referenceTable;
    }

    public void setReferenceTable(String referenceTable) {
        this.referenceTable = referenceTable;
    }

    public String getReferenceColumn() {
        return referenceColumn;
    }

    public void setReferenceColumn(String referenceColumn) {
        this.referenceColumn = referenceColumn;
    }

}
