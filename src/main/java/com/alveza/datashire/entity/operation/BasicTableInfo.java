/*
 * Carries one table's description between callers: a name and schema, a row count, and the
 * database type with column, foreign key and index lists. Every field is a plain reference that
 * starts null. The one-argument constructor fills only the name, so the lists must be set before
 * anyone iterates them.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.enumeration.DataBaseType;

import java.util.List;

/**
 * A table of an outside database: name, schema, row count, and for creating it the database type,
 * columns, foreign keys and indexes.
 */
public class BasicTableInfo {
    private String tableName;
    private String scheme;
    /**
     * An Integer rather than an int, so null can stand apart from a real count of zero.
     */
    private Integer recordCount;
    private DataBaseType dbType;
    /**
     * The lists are stored and returned as given, without copying, so the caller and this object
     * share them.
     */
    private List<ColumnInfo> columnList;
    private List<TableForeignKey> foreignKeyList;
    private List<TableIndex> tableIndexList;

    public BasicTableInfo() {
    }

    public BasicTableInfo(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public Integer getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }

    public DataBaseType getDbType() {
        return dbType;
    }

    public void setDbType(DataBaseType dbType) {
        this.dbType = dbType;
    }

    public List<ColumnInfo> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<ColumnInfo> columnList) {
        this.columnList = columnList;
    }

    public List<TableForeignKey> getForeignKeyList() {
        return foreignKeyList;
    }

    public void setForeignKeyList(List<TableForeignKey> foreignKeyList) {
        this.foreignKeyList = foreignKeyList;
    }

    public List<TableIndex> getTableIndexList() {
        return tableIndexList;
    }

    public void setTableIndexList(List<TableIndex> tableIndexList) {
        this.tableIndexList = tableIndexList;
    }
}
