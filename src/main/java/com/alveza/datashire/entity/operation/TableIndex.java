/*
 * Describes one index by its name, an indexed-column string and a uniqueness flag. The string is
 * stored as given and never split or parsed here.
 */
package com.alveza.datashire.entity.operation;

/**
 * An index of a table: name, indexed column list and uniqueness.
 */
public class TableIndex {
    private String indexName;
    private String columnName;
    /**
     * A primitive boolean, so an index reads as not unique until setUnique(true) is called.
     */
    private boolean unique;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

}
