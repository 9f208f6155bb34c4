package com.alveza.datashire.server.utils.dbsource;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.server.utils.dbsource.datatype.DataTypeConvertor;
import com.alveza.datashire.server.utils.entity.DBConnectionInfo;
import com.alveza.datashire.server.utils.entity.operation.BasicTableInfo;
import com.alveza.datashire.server.utils.entity.operation.ColumnInfo;
import com.alveza.datashire.utility.SQLUtils;
import com.alveza.datashire.utility.objectsql.TemplateParser;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.thrift.TException;

public class DB2Adapter  extends AbsDBAdapter implements INewDBAdapter{
    public DB2Adapter(DBConnectionInfo connectionInfo){
        super(connectionInfo);
    }
    
    @Override
    protected String buildColumnSql(ColumnInfo col) {
        String column_template = "${colName} ${colType} ${nullable} ${auto_increment}";

        TemplateParser parser = new TemplateParser();
        
        parser.addParam("colName", quoteIdentifier(col.getName()));// 处理特殊列名
        String typeStr = DataTypeConvertor.getOutTypeByColumn(DataBaseType.DB2.value(), col);
        parser.addParam("colType", typeStr);
        if (col.isNullable()) {
            // An identity column is always emitted NOT NULL, even when the column is reported as
            // nullable.
            if (col.isIdentity()) {
                parser.addParam("nullable", "NOT NULL");
            } else {
                parser.addParam("nullable", "NULL");
            }
        } else {
            parser.addParam("nullable", "NOT NULL");
        }
        
        String sql = parser.parseTemplate(column_template);

        return sql;
    }
    
    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        List<Map<String, Object>> results = null;
        String sql = "";
        String owner = "";
        DBConnectionInfo oldinfo = connectionInfo;
        if(oldinfo!=null){
            owner = oldinfo.getUserName();
        }
        // With a blank filter, all user tables and views are listed, except the SYSTOOLS schema
        // and objects owned by SYSIBM.
        if (StringUtils.isBlank(filter)) {// 获取所有表，视图，系统表
            sql = "select * from syscat.tables where ownertype='U' and TYPE in ('T','V') and tabschema<>'SYSTOOLS' AND OWNER <> 'SYSIBM' ";
            results = jdbcTemplate.queryForList(sql, null);

        } else {// 获取过滤后的表，视图，系统表
            sql = "select * from syscat.tables where ownertype='U' and TYPE in ('T','V') and tabschema<>'SYSTOOLS' AND OWNER <> 'SYSIBM' AND  TABNAME like ?";
            // The filter is converted by sqlserverFilter and bound as the LIKE parameter.
            results = jdbcTemplate.queryForList(sql, null, SQLUtils.sqlserverFilter(filter));
            sql = " select * from syscat.views where OWNERTYPE='U'  and TYPE in ('T','V') and VIEWSCHEMA<>'SYSIBMADM'  and  OWNER <> 'SYSIBM' and VIEWNAME like '"
                    + SQLUtils.sqlserverFilter(filter) + "'";
        }
        List<BasicTableInfo> tableList = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> tableMap : results) {
            String tableName = null;
            if (tableMap.containsKey("OWNER")) {
                // A row is kept only when its OWNER, trimmed, equals the connection's user name
                // upper-cased; rows with any other owner are skipped. When the connection info is
                // null, the owner is empty, so every row carrying an OWNER is dropped.
                if ((tableMap.get("OWNER") + "").trim().equals(owner.toUpperCase().trim())) {
                	
                } else {
                	continue;
                }
            }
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
        List<ColumnInfo> columnList = new ArrayList<>();

        String colsql = "select REMARKS,COLNO,COLNAME,TYPENAME,LENGTH,NULLS,SCALE from syscat.columns where TABNAME=?";
        String pkSql = "select A.TABNAME, B.COLNAME  from syscat.tabconst A   ,SYSCAT.KEYCOLUSE B  WHERE A.CONSTNAME = B.CONSTNAME AND   A.TYPE='P' and A.tabname =?";
        String uniqueSql = "select A.TABNAME, B.COLNAME  from syscat.tabconst A   ,SYSCAT.KEYCOLUSE B  WHERE A.CONSTNAME = B.CONSTNAME AND   A.TYPE='U' and A.tabname=?";

        // All three catalog queries match the upper-cased table name, so only names stored in
        // upper case are found.
        List<Map<String, Object>> colList = jdbcTemplate.queryForList(colsql, null,
                tableName.toUpperCase());
        List<Map<String, Object>> pKList = jdbcTemplate.queryForList(pkSql, null,
                tableName.toUpperCase());
        List<Map<String, Object>> UniqueList = jdbcTemplate.queryForList(uniqueSql, null,
                tableName.toUpperCase());

        List<ColumnInfo> columnInfos = new ArrayList<>();
		try {
			// If this lookup throws, the list stays empty and no FOR BIT DATA override happens
			// below.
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
            // character columns may really be FOR BIT DATA types, which the generic lookup reports
            if(("CHARACTER".equals(typeName.toUpperCase()) 
            		|| "VARCHAR".equals(typeName.toUpperCase()))){
            	if(columnInfos!=null){
            		for(ColumnInfo info : columnInfos){
            			if(info.getName().equals(column.getName())){
            				if("CHARFORBITDATA".equals(info.getTypeName()) 
                    				|| "VARCHARFORBITDATA".equals(info.getTypeName())){
                    			typeName = info.getTypeName();
                    			break;
                    		}
            			}
            		}
            	}
            }
            // A plain CHARACTER type is renamed to char before it is parsed into a DbBaseDatatype.
            if("CHARACTER".equals(typeName.toString())){
            	typeName = "char";
            }
            column.setDbBaseDatatype(DbBaseDatatype.parse(typeName));
            column.setTypeName(typeName);
            // For DECIMAL and DECFLOAT the catalog LENGTH is the precision; for every other type
            // it is stored as the length.
            if(column.getDbBaseDatatype().value() == DbBaseDatatype.DECIMAL.value()
            		|| column.getDbBaseDatatype().value() == DbBaseDatatype.DECFLOAT.value())
            	column.setPrecision((Integer) col.get("LENGTH"));
            else
            	column.setLength((Integer) col.get("LENGTH"));
            column.setScale((Integer) col.get("SCALE"));
            // A column is nullable when the catalog NULLS value is Y.
            column.setNullable("Y".equals(String.valueOf(col.get("NULLS")).trim()));

            // Primary-key and unique flags come from matching column names against the constraint
            // rows fetched above.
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
    public void deleteIndex(String tableName,String indexName) {
        String temp = "DROP INDEX ${indexName}";
        TemplateParser parser = new TemplateParser();
        // The index name is quoted, so it must match the stored name exactly, including its case.
        parser.addParam("indexName", quoteIdentifier(indexName));
        String sql = parser.parseTemplate(temp);
        jdbcTemplate.update(sql);
    }

    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled so the name stays one quoted identifier, e.g. a"b
        // becomes "a""b". Quoting keeps the exact case and any special characters, and a null name
        // becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    public void selectIndex(String tableName) {
        String temp = "select name, creator, colnames, uniquerule, colcount, nlevels from sysibm.sysindexes where tbname=?";
        jdbcTemplate.queryForList(temp, null, tableName.toUpperCase());
    }
    
    /**
     * Manual run: loads one stored connection, then inserts a single row with the current time
     * bound to the only placeholder. On failure the session is rolled back and always closed.
     */
    public static void main(String[] args){
    	DataAdapterFactory adapterFactory = null;
    	IRelationalDataManager adapter3 = null;
    	try {
			adapterFactory = DataAdapterFactory.newInstance();
			adapter3 = adapterFactory.getDataManagerByDbName("test");
			adapter3.openSession();
			String sql = "select * from ds_squid ds inner join ds_sql_connection dsc  on ds.id=dsc.id where ds.id=1471";
			DbSquid db = adapter3.query2Object(true, sql, null, DbSquid.class);
			if(db!=null){
				DBConnectionInfo dbs = DBConnectionInfo.fromDBSquid(db);
				INewDBAdapter adaoterSource = AdapterDataSourceManager.getAdapter(dbs);
				sql = " INSERT INTO VPHONE_EXTRACT (\"extraction_date\", DEPTNAME, DEPTNUMBER, EMPLOYEENUMBER, FIRSTNAME, LASTNAME, MIDDLEINITIAL, PHONENUMBER) VALUES (?, 'SPIFFY COMPUTER SERVICE DIV.', 'A00', '000010', 'CHRISTINE', 'HAAS', 'I', '3978')";
				Timestamp addDate = new Timestamp(new Date().getTime());
				adaoterSource.executeUpdate(sql, addDate);
			}
			
		} catch (Exception e) {
			try {
				adapter3.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			adapter3.closeSession();
		}
    }
}
