/*
 * Reads Hive metadata: tables come from the JDBC driver's getTables and columns from parsing
 * DESCRIBE output. getTableColumns walks the DESCRIBE rows once, collecting ordinary columns until
 * the partition header and partition names after it, then flags each ordinary column whose name
 * was also listed as a partition. The static column helper turns each Hive type string into a base
 * type name plus precision, scale or length.
 */
package com.alveza.datashire.adapter.db;

import cn.com.jsoft.jframe.utils.jdbc.ConnectionCallback;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Hive source adapter (HiveServer2): tables through the driver's metadata, columns through
 * DESCRIBE, Hive type strings such as varchar(20), decimal(10,2) or array&lt;string&gt; split into
 * name and sizes; the columns after "# Partition Information" are partition columns.
 */
public class HiveAdapter extends AbsDBAdapter implements INewDBAdapter {

    public HiveAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(final String filter) {
        final List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        jdbcTemplate.execute(new ConnectionCallback<Object>() {
            @Override
            public Object doSomething(Connection conn) {
                ResultSet rs = null;
                try {
                    // The database name is the schema pattern and a blank filter becomes %, so
                    // every table of that database is listed.
                    rs = conn.getMetaData().getTables(null, connectionInfo.getDbName(),
                            StringUtils.isBlank(filter) ? "%" : filter, null);
                    while (rs.next()) {
                        tables.add(CatalogRow.table(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                } finally {
                    closeResultSet(rs);
                }
                return null;
            }
        });
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        // A db.table name takes precedence over both the DatabaseName argument and the
        // connection's database name.
        String db = StringUtils.isBlank(DatabaseName) ? connectionInfo.getDbName() : DatabaseName;
        String table = tableName;
        String[] schemaAndName = getSchemaAndName(tableName);
        if (schemaAndName != null && schemaAndName.length == 2) {
            db = schemaAndName[0];
            table = schemaAndName[1];
        }
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "describe " + quote(db) + "." + quote(table), null);
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<String> partitions = new ArrayList<String>();
        boolean partitionPart = false;
        int order = 0;
        for (Map<String, Object> row : rows) {
            String name = CatalogRow.str(row, "COL_NAME");
            String dataType = CatalogRow.str(row, "DATA_TYPE");
            // Blank rows and lines starting with # are section markers. Only the one beginning #
            // Partition changes state, and after it every named row is a partition column rather
            // than a new column.
            if (StringUtils.isBlank(name) || name.startsWith("#")) {
                if (name != null && name.startsWith("# Partition")) {
                    partitionPart = true;
                }
                continue;
            }
            if (partitionPart) {
                partitions.add(name);
                continue;
            }
            // Rows with a name but no type are skipped without using up a position, so order
            // numbers stay contiguous from 1.
            if (dataType == null) {
                continue;
            }
            columns.add(column(table, name, ++order, dataType, CatalogRow.str(row, "COMMENT")));
        }
        for (ColumnInfo column : columns) {
            if (partitions.contains(column.getName())) {
                column.setPartition(1);
            }
        }
        return columns;
    }

    private static ColumnInfo column(String table, String name, int order, String dataType, String comment) {
        String type = dataType.trim().toLowerCase();
        // Everything from the first ( or < is cut off, so decimal(10,2) gives DECIMAL, varchar(20)
        // gives VARCHAR and array<string> gives ARRAY.
        String base = type.replaceAll("[(<].*$", "").trim().toUpperCase();
        ColumnInfo column = CatalogRow.column(table, name, order, base);
        if (type.startsWith("decimal(")) {
            // decimal(10,2) gives precision 10 and scale 2, while decimal(10) has only one part
            // and gets scale 0.
            String[] ps = type.substring(8, type.indexOf(')')).split(",");
            column.setPrecision(Integer.parseInt(ps[0].trim()));
            column.setScale(ps.length > 1 ? Integer.parseInt(ps[1].trim()) : 0);
        } else if (type.startsWith("varchar(") || type.startsWith("char(")) {
            column.setLength(Integer.parseInt(type.substring(type.indexOf('(') + 1, type.indexOf(')')).trim()));
        }
        // Nothing read here gives nullability, so every column is marked nullable.
        column.setNullable(true);
        column.setComment(comment);
        return column;
    }

    private static String quote(String name) {
        // Backticks inside the name are doubled, so a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    public Integer getRecordCount(String tableName) {
        return jdbcTemplate.queryForInt("select count(*) from " + tableName);
    }
}
