package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.entity.operation.TableIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Sybase ASE source adapter: tables and columns from sysobjects / syscolumns, Sybase type names
 * brought to the common names, DROP INDEX table.index.
 */
public class SybaseASEAdapter extends AbsDBAdapter implements INewDBAdapter {

    private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

    static {
        TYPE_NAMES.put("UNICHAR", "NCHAR");
        TYPE_NAMES.put("UNIVARCHAR", "NVARCHAR");
        TYPE_NAMES.put("UNITEXT", "NTEXT");
        TYPE_NAMES.put("SYSNAME", "VARCHAR");
        TYPE_NAMES.put("LONGSYSNAME", "VARCHAR");
        TYPE_NAMES.put("BIGDATETIME", "DATETIME");
        TYPE_NAMES.put("BIGTIME", "TIME");
        TYPE_NAMES.put("INTN", "INT");
        TYPE_NAMES.put("FLOATN", "FLOAT");
        TYPE_NAMES.put("DATETIMN", "DATETIME");
        TYPE_NAMES.put("MONEYN", "MONEY");
        TYPE_NAMES.put("DECIMALN", "DECIMAL");
        TYPE_NAMES.put("NUMERICN", "NUMERIC");
    }

    public SybaseASEAdapter(DBConnectionInfo info) {
        super(info);
    }

    static String typeName(String name) {
        String t = name.toUpperCase();
        String mapped = TYPE_NAMES.get(t);
        return mapped != null ? mapped : t.replaceAll("\\s+", "_");
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        String sql = "select u.name as OWNER_NAME, o.name as TABLE_NAME from sysobjects o, sysusers u"
                + " where o.uid = u.uid and o.type in ('U', 'V')";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql + " order by o.name", null);
        } else {
            rows = jdbcTemplate.queryForList(sql + " and o.name like ? order by o.name", null, filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "OWNER_NAME"), CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        String[] schemaAndName = getSchemaAndName(tableName);
        String table = schemaAndName != null && schemaAndName.length == 2 ? schemaAndName[1] : tableName;
        Set<String> primary = CatalogRow.primaryKeys(jdbcTemplate, null,
                schemaAndName != null && schemaAndName.length == 2 ? schemaAndName[0] : null, table);
        // status bit 8: allows NULL; bit 128: identity
        String sql = "select c.name as COLUMN_NAME, c.colid as ORDINAL_POSITION, t.name as TYPE_NAME,"
                + " c.length as LENGTH_, c.prec as PRECISION_, c.scale as SCALE_,"
                + " c.status & 8 as NULLABLE_BIT, c.status & 128 as IDENTITY_BIT"
                + " from syscolumns c, systypes t where c.usertype = t.usertype and c.id = object_id(?)"
                + " order by c.colid";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, tableName)) {
            String name = CatalogRow.str(row, "COLUMN_NAME");
            ColumnInfo column = CatalogRow.column(table, name, CatalogRow.num(row, "ORDINAL_POSITION"),
                    typeName(CatalogRow.str(row, "TYPE_NAME")));
            column.setLength(CatalogRow.num(row, "LENGTH_"));
            column.setPrecision(CatalogRow.num(row, "PRECISION_"));
            column.setScale(CatalogRow.num(row, "SCALE_"));
            Integer nullable = CatalogRow.num(row, "NULLABLE_BIT");
            Integer identity = CatalogRow.num(row, "IDENTITY_BIT");
            column.setNullable(nullable != null && nullable != 0);
            column.setIdentity(identity != null && identity != 0);
            column.setPrimary(primary.contains(name));
            columns.add(column);
        }
        return columns;
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        jdbcTemplate.update("DROP INDEX " + tableName + "." + indexName);
    }

    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        deleteIndex(tableName, index.getIndexName());
    }
}
