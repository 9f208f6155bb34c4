/*
 * Reads SAP HANA catalog views to list tables and views and to describe their columns, treating
 * the configured database name as the schema. schema() supplies the default schema to both the
 * list and the column queries, and a schema-qualified table name overrides it in getTableColumns.
 * Columns are built in two passes: key constraints are loaded into sets first, then each column
 * row is converted and flagged from those sets. Index drops send DROP INDEX with the bare index
 * name.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.entity.operation.TableIndex;
import com.alveza.datashire.enumeration.DataBaseType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * SAP HANA source adapter: the database name is the schema; tables, views and columns from the
 * SYS catalog views, "quoted" names.
 */
public class HanaAdapter extends AbsDBAdapter implements INewDBAdapter {

    public HanaAdapter(DBConnectionInfo info) {
        super(info);
    }

    private String schema() {
        // With no database name, the upper-cased login user name is the schema, so user sa with a
        // blank db name reads schema SA.
        return StringUtils.isBlank(connectionInfo.getDbName()) ? connectionInfo.getUserName().toUpperCase()
                : connectionInfo.getDbName();
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        boolean blank = StringUtils.isBlank(filter);
        String sql = "select SCHEMA_NAME, TABLE_NAME from SYS.TABLES where SCHEMA_NAME = ?"
                + (blank ? "" : " and TABLE_NAME like ?")
                + " union all select SCHEMA_NAME, VIEW_NAME as TABLE_NAME from SYS.VIEWS where SCHEMA_NAME = ?"
                + (blank ? "" : " and VIEW_NAME like ?") + " order by TABLE_NAME";
        // Arguments follow the placeholders in order: schema and filter for the tables half, then
        // schema and filter again for the views half; without a filter only the two schemas are
        // bound.
        List<Map<String, Object>> rows = blank ? jdbcTemplate.queryForList(sql, null, schema(), schema())
                : jdbcTemplate.queryForList(sql, null, schema(), filter, schema(), filter);
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "SCHEMA_NAME"), CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        String schema = schema();
        String table = tableName;
        // A name that splits into two parts, such as SALES.ORDERS, replaces both the default
        // schema and the table; otherwise the whole name is the table.
        String[] schemaAndName = getSchemaAndName(tableName);
        if (schemaAndName != null && schemaAndName.length == 2) {
            schema = schemaAndName[0];
            table = schemaAndName[1];
        }
        Set<String> primary = new HashSet<String>();
        Set<String> unique = new HashSet<String>();
        String keySql = "select COLUMN_NAME, IS_PRIMARY_KEY, IS_UNIQUE_KEY from SYS.CONSTRAINTS"
                + " where SCHEMA_NAME = ? and TABLE_NAME = ?";
        for (Map<String, Object> row : jdbcTemplate.queryForList(keySql, null, schema, table)) {
            // A constraint row marked primary is not also counted as unique, so a column that is
            // both appears only as primary.
            if ("TRUE".equalsIgnoreCase(CatalogRow.str(row, "IS_PRIMARY_KEY"))) {
                primary.add(CatalogRow.str(row, "COLUMN_NAME"));
            } else if ("TRUE".equalsIgnoreCase(CatalogRow.str(row, "IS_UNIQUE_KEY"))) {
                unique.add(CatalogRow.str(row, "COLUMN_NAME"));
            }
        }
        String cols = "COLUMN_NAME, POSITION, DATA_TYPE_NAME, LENGTH, SCALE, IS_NULLABLE, COMMENTS";
        // Table and view columns are unioned so that a view is described the same way as a table;
        // schema and name are bound once for each half.
        String sql = "select " + cols + " from SYS.TABLE_COLUMNS where SCHEMA_NAME = ? and TABLE_NAME = ?"
                + " union all select " + cols + " from SYS.VIEW_COLUMNS where SCHEMA_NAME = ? and VIEW_NAME = ?"
                + " order by POSITION";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, schema, table, schema, table)) {
            String name = CatalogRow.str(row, "COLUMN_NAME");
            String type = CatalogRow.str(row, "DATA_TYPE_NAME").toUpperCase();
            ColumnInfo column = CatalogRow.column(table, name, CatalogRow.num(row, "POSITION"), type);
            Integer length = CatalogRow.num(row, "LENGTH");
            // For DECIMAL and SMALLDECIMAL the LENGTH column holds the precision, so DECIMAL(12,2)
            // gets precision 12, scale 2 and no length.
            if ("DECIMAL".equals(type) || "SMALLDECIMAL".equals(type)) {
                column.setPrecision(length);
            } else {
                column.setLength(length);
            }
            column.setScale(CatalogRow.num(row, "SCALE"));
            column.setNullable("TRUE".equalsIgnoreCase(CatalogRow.str(row, "IS_NULLABLE")));
            column.setPrimary(primary.contains(name));
            column.setUniqueness(unique.contains(name));
            column.setComment(CatalogRow.str(row, "COMMENTS"));
            columns.add(column);
        }
        return columns;
    }

    @Override
    protected String buildColumnSql(ColumnInfo col) {
        return buildColumnSql(DataBaseType.HANA.value(), col);
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        jdbcTemplate.update("DROP INDEX " + indexName);
    }

    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        deleteIndex(tableName, index.getIndexName());
    }
}
