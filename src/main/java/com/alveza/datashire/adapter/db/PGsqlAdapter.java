/*
 * Lists PostgreSQL tables and columns from information_schema and maps them to the shared records.
 * PostgreSQL data_type names are translated through typeName. Column lookup gathers primary and
 * unique constraint columns first, then reads the columns in ordinal order. It flags key
 * membership and treats sequence-backed defaults as identity. Index drops use PostgreSQL's form,
 * which names the index alone.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.entity.operation.TableIndex;
import com.alveza.datashire.enumeration.DataBaseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * PostgreSQL source adapter: tables and columns from information_schema, PostgreSQL type names
 * brought to the common type names, DROP INDEX without ON.
 */
public class PGsqlAdapter extends AbsDBAdapter implements INewDBAdapter {

    /** PostgreSQL data_type names that differ from the common type names. */
    private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

    static {
        // Keys are data_type values exactly as information_schema spells them, lower case apart
        // from USER-DEFINED, because the map lookup is case-sensitive. Zoned and unzoned times
        // fold to one name.
        TYPE_NAMES.put("character varying", "VARCHAR");
        TYPE_NAMES.put("character", "CHAR");
        TYPE_NAMES.put("integer", "INT");
        TYPE_NAMES.put("double precision", "DOUBLE");
        TYPE_NAMES.put("bytea", "BINARY");
        TYPE_NAMES.put("time without time zone", "TIME");
        TYPE_NAMES.put("time with time zone", "TIME");
        TYPE_NAMES.put("timestamp without time zone", "TIMESTAMP");
        TYPE_NAMES.put("timestamp with time zone", "TIMESTAMP");
        TYPE_NAMES.put("json", "TEXT");
        TYPE_NAMES.put("jsonb", "TEXT");
        TYPE_NAMES.put("USER-DEFINED", "UNKNOWN");
    }

    public PGsqlAdapter(DBConnectionInfo info) {
        super(info);
    }

    static String typeName(String dataType) {
        String name = TYPE_NAMES.get(dataType);
        // Names not in the map have runs of whitespace turned into underscores and are
        // upper-cased, so bit varying becomes BIT_VARYING and numeric becomes NUMERIC.
        return name != null ? name : dataType.replaceAll("\\s+", "_").toUpperCase();
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // The system schemas pg_catalog and information_schema are left out. The filter is a LIKE
        // pattern on the table name only, never on the schema.
        String sql = "select table_schema, table_name from information_schema.tables"
                + " where table_schema not in ('pg_catalog', 'information_schema')"
                + " and table_type in ('BASE TABLE', 'VIEW')";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql + " order by table_schema, table_name", null);
        } else {
            rows = jdbcTemplate.queryForList(sql + " and table_name like ? order by table_schema, table_name",
                    null, filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "TABLE_SCHEMA"), CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        // Unqualified names are looked up in the public schema, and a two-part name supplies its
        // own schema.
        String schema = "public";
        String table = tableName;
        String[] schemaAndName = getSchemaAndName(tableName);
        if (schemaAndName != null && schemaAndName.length == 2) {
            schema = schemaAndName[0];
            table = schemaAndName[1];
        }
        // Joining on both constraint schema and name keeps same-named constraints in other schemas
        // apart. PRIMARY KEY rows fill primary and UNIQUE rows fill unique.
        String keySql = "select kcu.column_name, tc.constraint_type"
                + " from information_schema.table_constraints tc"
                + " join information_schema.key_column_usage kcu on tc.constraint_schema = kcu.constraint_schema"
                + " and tc.constraint_name = kcu.constraint_name"
                + " where tc.constraint_type in ('PRIMARY KEY', 'UNIQUE') and tc.table_schema = ? and tc.table_name = ?";
        Set<String> primary = new HashSet<String>();
        Set<String> unique = new HashSet<String>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(keySql, null, schema, table)) {
            if ("PRIMARY KEY".equals(CatalogRow.str(row, "CONSTRAINT_TYPE"))) {
                primary.add(CatalogRow.str(row, "COLUMN_NAME"));
            } else {
                unique.add(CatalogRow.str(row, "COLUMN_NAME"));
            }
        }
        String sql = "select column_name, ordinal_position, data_type, character_maximum_length,"
                + " numeric_precision, numeric_scale, is_nullable, column_default"
                + " from information_schema.columns where table_schema = ? and table_name = ?"
                + " order by ordinal_position";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, schema, table)) {
            String name = CatalogRow.str(row, "COLUMN_NAME");
            ColumnInfo column = CatalogRow.column(table, name, CatalogRow.num(row, "ORDINAL_POSITION"),
                    typeName(CatalogRow.str(row, "DATA_TYPE")));
            Integer charLength = CatalogRow.num(row, "CHARACTER_MAXIMUM_LENGTH");
            Integer precision = CatalogRow.num(row, "NUMERIC_PRECISION");
            // Length is the character maximum, or else the numeric precision, so numeric(12,3)
            // gives length 12, precision 12 and scale 3.
            column.setLength(charLength != null ? charLength : precision);
            column.setPrecision(precision);
            column.setScale(CatalogRow.num(row, "NUMERIC_SCALE"));
            column.setNullable("YES".equalsIgnoreCase(CatalogRow.str(row, "IS_NULLABLE")));
            column.setPrimary(primary.contains(name));
            column.setUniqueness(unique.contains(name));
            String def = CatalogRow.str(row, "COLUMN_DEFAULT");
            // A default beginning with nextval( draws from a sequence, as serial columns do, and
            // that alone marks the column as identity.
            column.setIdentity(def != null && def.startsWith("nextval("));
            columns.add(column);
        }
        return columns;
    }

    @Override
    protected String buildColumnSql(ColumnInfo col) {
        return buildColumnSql(DataBaseType.POSTGRESQL.value(), col);
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        // PostgreSQL's DROP INDEX takes the index name alone, optionally schema-qualified, with no
        // ON table clause.
        jdbcTemplate.update("DROP INDEX " + indexName);
    }

    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        // Both overloads end in the same statement built from the index name.
        deleteIndex(tableName, index.getIndexName());
    }
}
