/*
 * Lists SQL Server tables and columns from the sys catalog views and maps each row to the shared
 * records. Column lookup first collects primary-key and unique-constraint column names into two
 * sets, then reads the columns and flags each one by set membership. Indexes come from
 * selectTableIndex. Column DDL reuses the shared builder, adding IDENTITY for identity columns or
 * renaming through sp_rename before ALTER COLUMN.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.SquidIndexes;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * SQL Server source adapter: tables and columns from the sys catalog views, [bracketed] names,
 * indexes through selectTableIndex.
 */
public class NewSqlServerAdapter extends AbsDBAdapter implements INewDBAdapter {

    public NewSqlServerAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // Object types U and V are user tables and views; is_ms_shipped = 0 leaves out objects
        // installed with SQL Server itself.
        String sql = "select s.name as SCHEMA_NAME, o.name as TABLE_NAME from sys.objects o"
                + " join sys.schemas s on o.schema_id = s.schema_id"
                + " where o.type in ('U', 'V') and o.is_ms_shipped = 0";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql + " order by s.name, o.name", null);
        } else if (filter.indexOf(".") < 0) {
            rows = jdbcTemplate.queryForList(sql + " and o.name like ? order by s.name, o.name", null, filter);
        } else {
            rows = jdbcTemplate.queryForList(sql + " and s.name like ? and o.name like ? order by s.name, o.name",
                    null, filter.substring(0, filter.indexOf(".")), filter.substring(filter.indexOf(".") + 1));
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "SCHEMA_NAME"), CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        // object_id(?) lets the server resolve the name exactly as passed, schema prefix included.
        // Primary-key rows fill primary and unique-constraint rows fill unique, so a column in
        // both gets both flags.
        String keySql = "select col_name(ic.object_id, ic.column_id) as COLUMN_NAME, i.is_primary_key as IS_PK"
                + " from sys.indexes i join sys.index_columns ic on i.object_id = ic.object_id"
                + " and i.index_id = ic.index_id"
                + " where i.object_id = object_id(?) and (i.is_primary_key = 1 or i.is_unique_constraint = 1)";
        Set<String> primary = new HashSet<String>();
        Set<String> unique = new HashSet<String>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(keySql, null, tableName)) {
            String pk = CatalogRow.str(row, "IS_PK");
            // The bit may read back as the text true or as 1, so both count, just as in isTrue.
            if ("true".equalsIgnoreCase(pk) || "1".equals(pk)) {
                primary.add(CatalogRow.str(row, "COLUMN_NAME"));
            } else {
                unique.add(CatalogRow.str(row, "COLUMN_NAME"));
            }
        }
        String sql = "select c.name as COLUMN_NAME, c.column_id as ORDINAL_POSITION, t.name as TYPE_NAME,"
                + " c.max_length as MAX_LENGTH, c.precision as PRECISION_, c.scale as SCALE_,"
                + " c.is_nullable as IS_NULLABLE, c.is_identity as IS_IDENTITY, ep.value as COMMENT_"
                + " from sys.columns c join sys.types t on c.user_type_id = t.user_type_id"
                + " left join sys.extended_properties ep on ep.major_id = c.object_id"
                + " and ep.minor_id = c.column_id and ep.name = 'MS_Description'"
                + " where c.object_id = object_id(?) order by c.column_id";
        String[] schemaAndName = getSchemaAndName(tableName);
        // The records carry the bare table name, while both queries use the name as passed.
        String table = schemaAndName != null && schemaAndName.length == 2 ? schemaAndName[1] : tableName;
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, tableName)) {
            String name = CatalogRow.str(row, "COLUMN_NAME");
            String type = CatalogRow.str(row, "TYPE_NAME").toUpperCase();
            // sysname is an alias type, so it is reported as NVARCHAR.
            if ("SYSNAME".equals(type)) {
                type = "NVARCHAR";
            }
            ColumnInfo column = CatalogRow.column(table, name, CatalogRow.num(row, "ORDINAL_POSITION"), type);
            Integer length = CatalogRow.num(row, "MAX_LENGTH");
            // max_length counts bytes: two per character for the N types, -1 for (max)
            if (length != null && length > 0 && (type.equals("NVARCHAR") || type.equals("NCHAR"))) {
                // An NVARCHAR(50) column has max_length 100 and so length 50. A (max) column keeps
                // -1, and other types keep their byte count, such as 4 for INT.
                length = length / 2;
            }
            column.setLength(length);
            column.setPrecision(CatalogRow.num(row, "PRECISION_"));
            column.setScale(CatalogRow.num(row, "SCALE_"));
            column.setNullable(isTrue(CatalogRow.str(row, "IS_NULLABLE")));
            column.setIdentity(isTrue(CatalogRow.str(row, "IS_IDENTITY")));
            column.setPrimary(primary.contains(name));
            column.setUniqueness(unique.contains(name));
            column.setComment(CatalogRow.str(row, "COMMENT_"));
            columns.add(column);
        }
        return columns;
    }

    private static boolean isTrue(String bit) {
        return "true".equalsIgnoreCase(bit) || "1".equals(bit);
    }

    @Override
    public List<SquidIndexes> getTableIndexes(String tableName, String dataBaseName) {
        List<SquidIndexes> indexes = selectTableIndex(tableName);
        // Callers always get a list, which is empty when selectTableIndex gives null.
        return indexes == null ? new ArrayList<SquidIndexes>() : indexes;
    }

    @Override
    protected String buildColumnSql(ColumnInfo col) {
        String sql = buildColumnSql(DataBaseType.SQLSERVER.value(), col);
        // IDENTITY(1,1) starts at 1 and steps by 1.
        return col.isIdentity() ? sql + " IDENTITY(1,1)" : sql;
    }

    @Override
    public void modifyTableColumn(String tableName, String oldCol, ColumnInfo newCol) {
        // The rename comes first because the ALTER COLUMN statement is built from the new name.
        // sp_rename receives the column as table.oldCol and the bare new name.
        if (!oldCol.equals(newCol.getName())) {
            jdbcTemplate.update("EXEC sp_rename ?, ?, 'COLUMN'", tableName + "." + oldCol, newCol.getName());
        }
        // The two-argument builder is called directly, so the IDENTITY suffix that the override
        // adds is not part of this statement.
        jdbcTemplate.update("ALTER TABLE " + tableName + " ALTER COLUMN "
                + buildColumnSql(DataBaseType.SQLSERVER.value(), newCol));
    }
}
