/*
 * Lists the tables, views and columns of an Oracle owner from the ALL_* dictionary views and maps
 * them to the shared records. The owner is the upper-cased connecting user unless the table name
 * carries one. Column lookup first gathers primary and unique constraint columns, then reads the
 * columns and flags each by membership. DATA_TYPE is reduced to a bare type name by typeName.
 * Index drops and column changes use Oracle statement forms.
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
 * Oracle source adapter: tables, views and columns of the connecting user (or OWNER.TABLE) from
 * the ALL_* dictionary views, "quoted" names, Oracle type names brought to the common names.
 */
public class OracleAdapter extends AbsDBAdapter implements INewDBAdapter {

    public OracleAdapter(DBConnectionInfo info) {
        super(info);
    }

    private String owner() {
        // Dictionary views store unquoted owners in upper case and the queries compare with =, so
        // the user name is upper-cased. With no user name the owner is null.
        return connectionInfo.getUserName() == null ? null : connectionInfo.getUserName().toUpperCase();
    }

    /** TIMESTAMP(6) WITH TIME ZONE gives TIMESTAMP, LONG RAW gives LONGRAW, INTERVAL DAY(2) TO SECOND(6) gives INTERVAL. */
    static String typeName(String dataType) {
        // The lazy pattern removes each parenthesised group on its own, so DAY(2) TO SECOND(6)
        // loses both groups without swallowing the text between them.
        String t = dataType.toUpperCase().replaceAll("\\(.*?\\)", "").trim();
        // LONG RAW has to be caught before the cut to the first word, which would otherwise leave
        // LONG.
        if (t.equals("LONG RAW")) {
            return "LONGRAW";
        }
        int space = t.indexOf(' ');
        return space > 0 ? t.substring(0, space) : t;
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // The filter, when given, applies to both halves of the union, so the bind values run
        // owner, filter, owner, filter. order by 2 sorts the combined rows by name.
        String sql = "select OWNER, TABLE_NAME from ALL_TABLES where OWNER = ?"
                + (StringUtils.isBlank(filter) ? "" : " and TABLE_NAME like ?")
                + " union all select OWNER, VIEW_NAME as TABLE_NAME from ALL_VIEWS where OWNER = ?"
                + (StringUtils.isBlank(filter) ? "" : " and VIEW_NAME like ?")
                + " order by 2";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql, null, owner(), owner());
        } else {
            rows = jdbcTemplate.queryForList(sql, null, owner(), filter, owner(), filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "OWNER"), CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        String owner = owner();
        String table = tableName;
        String[] schemaAndName = getSchemaAndName(tableName);
        if (schemaAndName != null && schemaAndName.length == 2) {
            // A two-part name overrides the connecting user as owner. The table part is compared
            // exactly, so it must match the case stored in the dictionary.
            owner = schemaAndName[0];
            table = schemaAndName[1];
        }
        String keySql = "select cc.COLUMN_NAME, c.CONSTRAINT_TYPE from ALL_CONSTRAINTS c"
                + " join ALL_CONS_COLUMNS cc on c.OWNER = cc.OWNER and c.CONSTRAINT_NAME = cc.CONSTRAINT_NAME"
                + " where c.OWNER = ? and c.TABLE_NAME = ? and c.CONSTRAINT_TYPE in ('P', 'U')";
        Set<String> primary = new HashSet<String>();
        Set<String> unique = new HashSet<String>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(keySql, null, owner, table)) {
            // The query admits only P and U, so any row that is not P is a unique-constraint
            // column.
            if ("P".equals(CatalogRow.str(row, "CONSTRAINT_TYPE"))) {
                primary.add(CatalogRow.str(row, "COLUMN_NAME"));
            } else {
                unique.add(CatalogRow.str(row, "COLUMN_NAME"));
            }
        }
        String sql = "select c.COLUMN_NAME, c.COLUMN_ID, c.DATA_TYPE, c.DATA_LENGTH, c.CHAR_LENGTH,"
                + " c.DATA_PRECISION, c.DATA_SCALE, c.NULLABLE, m.COMMENTS"
                + " from ALL_TAB_COLUMNS c left join ALL_COL_COMMENTS m on c.OWNER = m.OWNER"
                + " and c.TABLE_NAME = m.TABLE_NAME and c.COLUMN_NAME = m.COLUMN_NAME"
                + " where c.OWNER = ? and c.TABLE_NAME = ? order by c.COLUMN_ID";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, owner, table)) {
            String name = CatalogRow.str(row, "COLUMN_NAME");
            ColumnInfo column = CatalogRow.column(table, name, CatalogRow.num(row, "COLUMN_ID"),
                    typeName(CatalogRow.str(row, "DATA_TYPE")));
            Integer charLength = CatalogRow.num(row, "CHAR_LENGTH");
            // Character columns report CHAR_LENGTH in characters, and other types have CHAR_LENGTH
            // 0 and fall back to DATA_LENGTH in bytes. So VARCHAR2(20 CHAR) gives 20 and DATE
            // gives 7.
            column.setLength(charLength != null && charLength > 0 ? charLength : CatalogRow.num(row, "DATA_LENGTH"));
            column.setPrecision(CatalogRow.num(row, "DATA_PRECISION"));
            column.setScale(CatalogRow.num(row, "DATA_SCALE"));
            column.setNullable("Y".equals(CatalogRow.str(row, "NULLABLE")));
            column.setPrimary(primary.contains(name));
            column.setUniqueness(unique.contains(name));
            column.setComment(CatalogRow.str(row, "COMMENTS"));
            columns.add(column);
        }
        return columns;
    }

    @Override
    protected String buildColumnSql(ColumnInfo col) {
        return buildColumnSql(DataBaseType.ORACLE.value(), col);
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        // Oracle's DROP INDEX names only the index, with no ON table clause.
        jdbcTemplate.update("DROP INDEX " + indexName);
    }

    @Override
    public void deleteIndex(String tableName, TableIndex index) {
        deleteIndex(tableName, index.getIndexName());
    }

    @Override
    public void modifyTableColumn(String tableName, String oldCol, ColumnInfo newCol) {
        // The rename runs first because the MODIFY clause is built from the new column name. The
        // old name goes in as given, and the new one goes through initColumnNameByDbType.
        if (!oldCol.equals(newCol.getName())) {
            jdbcTemplate.update("ALTER TABLE " + tableName + " RENAME COLUMN " + oldCol + " TO "
                    + initColumnNameByDbType(DataBaseType.ORACLE.value(), newCol.getName()));
        }
        jdbcTemplate.update("ALTER TABLE " + tableName + " MODIFY (" + buildColumnSql(newCol) + ")");
    }
}
