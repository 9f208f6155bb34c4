/*
 * Reads Informix system catalogs to list user tables and views and to describe columns. syscolumns
 * packs type, nullability and sizes into numbers, so getTableColumns uses the COLTYPES table to
 * decode coltype into a type name and NOT NULL flag, and decodes collength into precision, scale
 * or length. Primary keys come from JDBC metadata before the column query, and index drops send
 * DROP INDEX with the bare name.
 */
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
 * Informix source adapter: user tables (tabid >= 100) from systables, columns from syscolumns
 * with their coltype codes turned into type names.
 */
public class InformixAdapter extends AbsDBAdapter implements INewDBAdapter {

    /** syscolumns.coltype (low byte) to type name. */
    private static final Map<Integer, String> COLTYPES = new HashMap<Integer, String>();

    static {
        COLTYPES.put(0, "CHAR");
        COLTYPES.put(1, "SMALLINT");
        COLTYPES.put(2, "INTEGER");
        COLTYPES.put(3, "FLOAT");
        COLTYPES.put(4, "REAL");
        COLTYPES.put(5, "DECIMAL");
        COLTYPES.put(6, "INTEGER");
        COLTYPES.put(7, "DATE");
        COLTYPES.put(8, "MONEY");
        COLTYPES.put(10, "DATETIME");
        COLTYPES.put(11, "BLOB");
        COLTYPES.put(12, "TEXT");
        COLTYPES.put(13, "VARCHAR");
        COLTYPES.put(14, "INTERVAL");
        COLTYPES.put(15, "NCHAR");
        COLTYPES.put(16, "NVARCHAR");
        COLTYPES.put(17, "BIGINT");
        COLTYPES.put(18, "BIGINT");
        COLTYPES.put(19, "SET");
        COLTYPES.put(21, "LIST");
        COLTYPES.put(22, "ROW");
        COLTYPES.put(40, "VARCHAR");
        COLTYPES.put(43, "VARCHAR");
        COLTYPES.put(45, "BOOLEAN");
        COLTYPES.put(52, "BIGINT");
        COLTYPES.put(53, "BIGINT");
    }

    public InformixAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // Catalog entries below tabid 100 are excluded, and only rows with tabtype T or V are
        // returned.
        String sql = "select owner, tabname from systables where tabid >= 100 and tabtype in ('T', 'V')";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql + " order by tabname", null);
        } else {
            rows = jdbcTemplate.queryForList(sql + " and tabname like ? order by tabname", null, filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "OWNER"), CatalogRow.str(row, "TABNAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        // Catalog and schema are passed as null, so keys are looked up by table name alone.
        Set<String> primary = CatalogRow.primaryKeys(jdbcTemplate, null, null, tableName);
        String sql = "select c.colname, c.colno, c.coltype, c.collength from syscolumns c, systables t"
                + " where c.tabid = t.tabid and t.tabname = ? order by c.colno";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, tableName)) {
            String name = CatalogRow.str(row, "COLNAME");
            int coltype = CatalogRow.num(row, "COLTYPE");
            // coltype 258 masks to code 2, INTEGER, and has 0x100 set, so that column is not
            // nullable.
            int code = coltype & 0xFF;
            String type = COLTYPES.containsKey(code) ? COLTYPES.get(code) : "UNKNOWN";
            ColumnInfo column = CatalogRow.column(tableName, name, CatalogRow.num(row, "COLNO"), type);
            int collength = CatalogRow.num(row, "COLLENGTH");
            // collength 2562 decodes to precision 10 and scale 2, since 10 * 256 + 2 = 2562.
            if (code == 5 || code == 8) {
                // DECIMAL / MONEY: precision * 256 + scale
                column.setPrecision(collength / 256);
                column.setScale(collength % 256);
            } else if (code == 13 || code == 16) {
                // VARCHAR / NVARCHAR: min * 256 + max
                column.setLength(collength % 256);
            } else {
                // For all other types collength is stored as the length unchanged.
                column.setLength(collength);
            }
            // bit 0x100 of coltype marks NOT NULL; SERIAL types are identities
            column.setNullable((coltype & 0x100) == 0);
            column.setIdentity(code == 6 || code == 18 || code == 53);
            column.setPrimary(primary.contains(name));
            columns.add(column);
        }
        return columns;
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        // The table name is unused, and the index name goes into the statement as given.
        jdbcTemplate.update("DROP INDEX " + indexName);
    }

    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        deleteIndex(tableName, index.getIndexName());
    }
}
