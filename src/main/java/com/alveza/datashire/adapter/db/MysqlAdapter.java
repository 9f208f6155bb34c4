/*
 * Lists a MySQL database's tables and columns from information_schema and turns each catalog row
 * into the shared table and column records through CatalogRow. It also adds MySQL specifics when
 * writing DDL and counting rows. Both lookups run parameterised queries through jdbcTemplate. The
 * schema is the connection's database name unless the caller supplies one.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * MySQL / MariaDB source adapter: tables and columns from information_schema, backtick names.
 */
public class MysqlAdapter extends AbsDBAdapter implements INewDBAdapter {

    public MysqlAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // Only base tables and views of the connection's own database are listed. The filter, when
        // present, is a LIKE pattern on the table name, and each record gets a null schema.
        String sql = "select TABLE_SCHEMA, TABLE_NAME from information_schema.TABLES"
                + " where TABLE_SCHEMA = ? and TABLE_TYPE in ('BASE TABLE', 'VIEW')";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql + " order by TABLE_NAME", null, connectionInfo.getDbName());
        } else {
            rows = jdbcTemplate.queryForList(sql + " and TABLE_NAME like ? order by TABLE_NAME", null,
                    connectionInfo.getDbName(), filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(null, CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        // A schema in DatabaseName wins over the connection's database. A two-part name such as
        // sales.orders, when getSchemaAndName splits it into two parts, wins over both.
        String schema = StringUtils.isBlank(DatabaseName) ? connectionInfo.getDbName() : DatabaseName;
        String table = tableName;
        String[] schemaAndName = getSchemaAndName(tableName);
        if (schemaAndName != null && schemaAndName.length == 2) {
            schema = schemaAndName[0];
            table = schemaAndName[1];
        }
        String sql = "select COLUMN_NAME, ORDINAL_POSITION, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH,"
                + " NUMERIC_PRECISION, NUMERIC_SCALE, IS_NULLABLE, COLUMN_KEY, EXTRA, COLUMN_COMMENT"
                + " from information_schema.COLUMNS where TABLE_SCHEMA = ? and TABLE_NAME = ?"
                + " order by ORDINAL_POSITION";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, schema, table)) {
            ColumnInfo column = CatalogRow.column(table, CatalogRow.str(row, "COLUMN_NAME"),
                    CatalogRow.num(row, "ORDINAL_POSITION"), CatalogRow.str(row, "DATA_TYPE").toUpperCase());
            Integer charLength = CatalogRow.num(row, "CHARACTER_MAXIMUM_LENGTH");
            Integer precision = CatalogRow.num(row, "NUMERIC_PRECISION");
            // Length is the character maximum for string types and otherwise the numeric
            // precision. So VARCHAR(50) gives length 50, while DECIMAL(10,2) has no character
            // length and gives length 10, precision 10 and scale 2.
            column.setLength(charLength != null ? charLength : precision);
            column.setPrecision(precision);
            column.setScale(CatalogRow.num(row, "NUMERIC_SCALE"));
            column.setNullable("YES".equalsIgnoreCase(CatalogRow.str(row, "IS_NULLABLE")));
            // COLUMN_KEY holds one value per column, so PRI and UNI never both apply here, and MUL
            // sets neither flag.
            column.setPrimary("PRI".equalsIgnoreCase(CatalogRow.str(row, "COLUMN_KEY")));
            column.setUniqueness("UNI".equalsIgnoreCase(CatalogRow.str(row, "COLUMN_KEY")));
            String extra = CatalogRow.str(row, "EXTRA");
            column.setIdentity(extra != null && extra.toLowerCase().contains("auto_increment"));
            column.setComment(CatalogRow.str(row, "COLUMN_COMMENT"));
            columns.add(column);
        }
        return columns;
    }

    @Override
    protected String buildColumnSql(ColumnInfo col) {
        String sql = buildColumnSql(DataBaseType.MYSQL.value(), col);
        // The shared builder writes the column definition for the MySQL type, and identity columns
        // get AUTO_INCREMENT appended after it.
        return col.isIdentity() ? sql + " AUTO_INCREMENT" : sql;
    }

    @Override
    public Integer getRecordCount(String tableName) {
        return jdbcTemplate.queryForInt("select count(*) from " + quote(tableName));
    }

    /** Back-quotes each part of a [schema.]table name. */
    private static String quote(String name) {
        StringBuilder sb = new StringBuilder();
        // Each dot-separated part is wrapped in backticks, with inner backticks doubled, so
        // db.my`t becomes `db`.`my``t`. A dot inside a single name would also split it.
        for (String part : name.split("\\.")) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append('`').append(part.replace("`", "``")).append('`');
        }
        return sb.toString();
    }
}
