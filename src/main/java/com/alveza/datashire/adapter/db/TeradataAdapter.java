package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Teradata source adapter: the database name is the Teradata database; tables and columns from
 * DBC.TablesV / DBC.ColumnsV with the two-letter ColumnType codes turned into type names.
 */
public class TeradataAdapter extends AbsDBAdapter implements INewDBAdapter {

    private static final Map<String, String> COLUMN_TYPES = new HashMap<String, String>();

    static {
        String[][] types = {{"CF", "CHAR"}, {"CV", "VARCHAR"}, {"CO", "CLOB"}, {"I", "INTEGER"},
                {"I1", "BYTEINT"}, {"I2", "SMALLINT"}, {"I8", "BIGINT"}, {"D", "DECIMAL"}, {"F", "FLOAT"},
                {"N", "NUMBER"}, {"DA", "DATE"}, {"AT", "TIME"}, {"TS", "TIMESTAMP"}, {"TZ", "TIME"},
                {"SZ", "TIMESTAMP"}, {"BF", "BYTE"}, {"BV", "VARBYTE"}, {"BO", "BLOB"},
                {"YR", "INTERVALYEAR"}, {"YM", "INTERVALYEARTOMONTH"}, {"MO", "INTERVALMONTH"},
                {"DY", "INTERVALDAY"}, {"DH", "INTERVALDAYTOHOUR"}, {"DM", "INTERVALDAYTOMINUTE"},
                {"DS", "INTERVALDAYTOSECOND"}, {"HR", "INTERVALHOUR"}, {"HM", "INTERVALHOURTOMINUTE"},
                {"HS", "INTERVALHOURTOSECOND"}, {"MI", "INTERVALMINUTE"}, {"MS", "INTERVALMINUTETOSECOND"},
                {"SC", "INTERVALSECOND"}, {"XM", "XML"}, {"JN", "CLOB"}, {"A1", "ARRAY"}, {"AN", "ARRAY"}};
        for (String[] t : types) {
            COLUMN_TYPES.put(t[0], t[1]);
        }
    }

    public TeradataAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        String sql = "select DatabaseName, TableName from DBC.TablesV where DatabaseName = ?"
                + " and TableKind in ('T', 'V', 'O')";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql + " order by TableName", null, connectionInfo.getDbName());
        } else {
            rows = jdbcTemplate.queryForList(sql + " and TableName like ? order by TableName", null,
                    connectionInfo.getDbName(), filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "DATABASENAME"), CatalogRow.str(row, "TABLENAME")));
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        String db = StringUtils.isBlank(DatabaseName) ? connectionInfo.getDbName() : DatabaseName;
        String table = tableName;
        String[] schemaAndName = getSchemaAndName(tableName);
        if (schemaAndName != null && schemaAndName.length == 2) {
            db = schemaAndName[0];
            table = schemaAndName[1];
        }
        Set<String> primary = new HashSet<String>();
        Set<String> unique = new HashSet<String>();
        String keySql = "select ColumnName, IndexType from DBC.IndicesV where DatabaseName = ? and TableName = ?"
                + " and IndexType in ('K', 'U')";
        for (Map<String, Object> row : jdbcTemplate.queryForList(keySql, null, db, table)) {
            if ("K".equals(CatalogRow.str(row, "INDEXTYPE"))) {
                primary.add(CatalogRow.str(row, "COLUMNNAME"));
            } else {
                unique.add(CatalogRow.str(row, "COLUMNNAME"));
            }
        }
        String sql = "select ColumnName, ColumnId, ColumnType, ColumnLength, DecimalTotalDigits,"
                + " DecimalFractionalDigits, Nullable, IdColType, CommentString from DBC.ColumnsV"
                + " where DatabaseName = ? and TableName = ? order by ColumnId";
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, null, db, table)) {
            String name = CatalogRow.str(row, "COLUMNNAME");
            String code = CatalogRow.str(row, "COLUMNTYPE");
            String type = code != null && COLUMN_TYPES.containsKey(code) ? COLUMN_TYPES.get(code) : "UNKNOWN";
            ColumnInfo column = CatalogRow.column(table, name, CatalogRow.num(row, "COLUMNID"), type);
            column.setLength(CatalogRow.num(row, "COLUMNLENGTH"));
            column.setPrecision(CatalogRow.num(row, "DECIMALTOTALDIGITS"));
            column.setScale(CatalogRow.num(row, "DECIMALFRACTIONALDIGITS"));
            column.setNullable("Y".equals(CatalogRow.str(row, "NULLABLE")));
            column.setIdentity(CatalogRow.str(row, "IDCOLTYPE") != null);
            column.setPrimary(primary.contains(name));
            column.setUniqueness(unique.contains(name));
            column.setComment(CatalogRow.str(row, "COMMENTSTRING"));
            columns.add(column);
        }
        return columns;
    }
}
