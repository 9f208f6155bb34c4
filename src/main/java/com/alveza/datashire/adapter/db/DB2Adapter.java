package com.alveza.datashire.adapter.db;

import com.alveza.datashire.adapter.datatype.DataTypeConvertor;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.utility.SQLUtils;
import com.alveza.datashire.utility.objectsql.TemplateParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.thrift.TException;

/**
 * DB2 数据库适配器
 */
public class DB2Adapter extends AbsDBAdapter  implements INewDBAdapter {

    public DB2Adapter(DBConnectionInfo info) {
        super(info);
    }

    /**
     * 生成创建表的列SQL
     *
     * @return
     */
    @Override
    protected String buildColumnSql(ColumnInfo col) {
        String column_template = "${colName} ${colType} ${nullable} ${auto_increment}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("colName", quoteIdentifier(col.getName()));
        String typeStr = DataTypeConvertor.getOutTypeByColumn(DataBaseType.DB2.value(), col);
        parser.addParam("colType", typeStr);
        String sql = null;
        // Identity columns are always NOT NULL, even if marked nullable.
        if (col.isNullable() && !col.isIdentity()) {
            parser.addParam("nullable", "NULL");
        } else {
            parser.addParam("nullable", "NOT NULL");
        }
        sql = parser.parseTemplate(column_template);
        return sql;
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // The owner is read before the loop, so rows are compared against the original user name.
        List<Map<String, Object>> results = null;
        String sql = "";
        String owner = "";
        DBConnectionInfo info = this.connectionInfo;
        if (info != null) {
            owner = info.getUserName();
        }
        // A blank filter lists only syscat.tables. A non-blank filter also appends the matching
        // rows from syscat.views.
        if (StringUtils.isBlank(filter)) {
            sql = "select * from syscat.tables where ownertype='U' and TYPE in ('T','V') and tabschema<>'SYSTOOLS' AND OWNER <> 'SYSIBM' ";
            results = jdbcTemplate.queryForList(sql, null);
        } else {
            sql = "select * from syscat.tables where ownertype='U' and TYPE in ('T','V') and tabschema<>'SYSTOOLS' AND OWNER <> 'SYSIBM' AND  TABNAME like ?";
            results = jdbcTemplate.queryForList(sql, null, SQLUtils.sqlserverFilter(filter));
            sql = " select * from syscat.views where OWNERTYPE='U'  and TYPE in ('T','V') and VIEWSCHEMA<>'SYSIBMADM'  and  OWNER <> 'SYSIBM' and VIEWNAME like ?";
            if (results != null) {
                results.addAll(jdbcTemplate.queryForList(sql, null, SQLUtils.sqlserverFilter(filter)));
            } else {
                results = jdbcTemplate.queryForList(sql, null, SQLUtils.sqlserverFilter(filter));
            }

        }
        List<BasicTableInfo> tableList = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> tableMap : results) {
            String tableName = null;
            if (tableMap.containsKey("OWNER")) {
                connectionInfo.setUserName((tableMap.get("OWNER") + "").trim());
                // A row is kept only when its trimmed OWNER equals the connection's user name in
                // upper case. Any other owner is skipped.
                if ((tableMap.get("OWNER") + "").trim().equals(owner.toUpperCase().trim())) {
                } else {
                    continue;
                }
            }
            // View rows carry VIEWNAME and table rows carry TABNAME, so VIEWNAME is checked first.
            if (tableMap.containsKey("VIEWNAME")) {
                tableName = tableMap.get("VIEWNAME").toString();
            } else if (tableMap.containsKey("TABNAME")) {
                tableName = tableMap.get("TABNAME").toString();
            }

            BasicTableInfo tableInfo = new BasicTableInfo(tableName);
            tableInfo.setRecordCount((Integer) tableMap.get("COLCOUNT"));
            tableList.add(tableInfo);
        }
        return tableList;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) {
        List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
        String colsql = "select REMARKS,COLNO,COLNAME,TYPENAME,LENGTH,NULLS,SCALE from syscat.columns where TABNAME=?";
        String pkSql = "select A.TABNAME, B.COLNAME  from syscat.tabconst A   ,SYSCAT.KEYCOLUSE B  WHERE A.CONSTNAME = B.CONSTNAME AND   A.TYPE='P' and A.tabname =?";
        String uniqueSql = "select A.TABNAME, B.COLNAME  from syscat.tabconst A   ,SYSCAT.KEYCOLUSE B  WHERE A.CONSTNAME = B.CONSTNAME AND   A.TYPE='U' and A.tabname=?";
        // DB2 stores unquoted identifiers in upper case, so the name is upper-cased before the
        // catalog lookup.
        List<Map<String, Object>> colList = jdbcTemplate.queryForList(colsql,null, tableName.toUpperCase());
        List<Map<String, Object>> pKList = jdbcTemplate.queryForList(pkSql,null, tableName.toUpperCase());
        List<Map<String, Object>> UniqueList = jdbcTemplate.queryForList(uniqueSql,null, tableName.toUpperCase());
        // The generic metadata names FOR BIT DATA types (CHARFORBITDATA, VARCHARFORBITDATA),
        // which syscat.columns reports as plain CHARACTER / VARCHAR.
        List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();
        try {
            columnInfos = super.getTableColumns(tableName, DatabaseName);
        } catch (TException e1) {
            e1.printStackTrace();
        }
        for (Map<String, Object> col : colList) {
            ColumnInfo column = new ColumnInfo();
            column.setTableName(tableName);
            column.setComment((String) col.get("REMARKS"));
            column.setOrderNumber((Integer) col.get("COLNO"));
            column.setName(col.get("COLNAME").toString());
            String typeName = col.get("TYPENAME").toString();
            if ("CHARACTER".equals(typeName.toUpperCase()) || "VARCHAR".equals(typeName.toUpperCase())) {
                for (ColumnInfo info : columnInfos) {
                    if (info.getName().equals(column.getName())
                            && ("CHARFORBITDATA".equals(info.getTypeName())
                            || "VARCHARFORBITDATA".equals(info.getTypeName()))) {
                        typeName = info.getTypeName();
                        break;
                    }
                }
            }
            if ("CHARACTER".equals(typeName)) {
                typeName = "char";
            }
            column.setDbBaseDatatype(DbBaseDatatype.parse(typeName));
            column.setTypeName(typeName);
            // For DECIMAL and DECFLOAT, the catalog's LENGTH is the precision, so it goes to
            // precision rather than length.
            if (column.getDbBaseDatatype().value() == DbBaseDatatype.DECIMAL.value()
                    || column.getDbBaseDatatype().value() == DbBaseDatatype.DECFLOAT.value()) {
                column.setPrecision((Integer) col.get("LENGTH"));
            } else {
                column.setLength((Integer) col.get("LENGTH"));
            }

            column.setScale((Integer) col.get("SCALE"));
            column.setNullable(true);
            // Columns are matched to primary key and unique constraint rows by exact,
            // case-sensitive column name.
            for (Map<String, Object> pk : pKList) {
                if (column.getName().equals(pk.get("COLNAME").toString())) {
                    column.setPrimary(true);
                    break;
                }
            }
            for (Map<String, Object> unique : UniqueList) {
                if (column.getName().equals(unique.get("COLNAME").toString())) {
                    column.setUniqueness(true);
                    break;
                }
            }
            columnList.add(column);
        }
        return columnList;
    }

    @Override
    public void deleteIndex(String tableName, String indexName) {
        // DB2 drops an index by name alone, so tableName is not part of the statement.
        String temp = "DROP INDEX ${indexName}";
        TemplateParser parser = new TemplateParser();
        parser.addParam("indexName", quoteIdentifier(indexName));
        String sql = parser.parseTemplate(temp);
        jdbcTemplate.update(sql);
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote. For example, my"idx becomes
     * "my""idx". Quoted names are case-sensitive, so the case must match the catalog.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void selectIndex(String tableName) {
        String temp = "select name, creator, colnames, uniquerule, colcount, nlevels from sysibm.sysindexes where tbname=?";
        jdbcTemplate.queryForList(temp,null, tableName.toUpperCase());
    }
}
