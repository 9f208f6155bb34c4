/*
 * Adapts an MS Access source to the common adapter by taking the table and column lists from the
 * inherited metadata code and then filtering and renaming them here. Tables whose names begin with
 * MSys are dropped, and Access-specific type names are replaced by common names before
 * DbBaseDatatype is parsed, so later type mapping sees names it knows. Record counts use bracket
 * quoting.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * MS Access source adapter (over ODBC): only the driver's metadata is readable, so tables and
 * columns come from it, without the MSys system tables and with Access type names (COUNTER,
 * CURRENCY, LONGCHAR, ...) brought to the common names; [bracketed] names.
 */
public class AccessAdapter extends AbsDBAdapter implements INewDBAdapter {

    /**
     * Keys are upper-cased Access type names; a type not listed keeps the driver's name and the
     * DbBaseDatatype the inherited code gave it.
     */
    private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

    static {
        TYPE_NAMES.put("COUNTER", "INTEGER");
        TYPE_NAMES.put("CURRENCY", "MONEY");
        TYPE_NAMES.put("LONGCHAR", "LONGTEXT");
        TYPE_NAMES.put("LONGBINARY", "LONGBLOB");
        TYPE_NAMES.put("GUID", "UNIQUEIDENTIFIER");
        TYPE_NAMES.put("BYTE", "TINYINT");
        TYPE_NAMES.put("YESNO", "BIT");
    }

    public AccessAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (BasicTableInfo table : super.getAllTables(filter)) {
            // The prefix test is case-sensitive, so a table named msysX is kept.
            if (!table.getTableName().startsWith("MSys")) {
                tables.add(table);
            }
        }
        return tables;
    }

    @Override
    public List<ColumnInfo> getTableColumns(String tableName, String DatabaseName) throws TException {
        List<ColumnInfo> columns = super.getTableColumns(tableName, DatabaseName);
        for (ColumnInfo column : columns) {
            String type = column.getTypeName() == null ? "" : column.getTypeName().toUpperCase();
            // Identity is decided from the original Access name, because the column's type name is
            // changed to INTEGER just below.
            if ("COUNTER".equals(type)) {
                column.setIdentity(true);
            }
            if (TYPE_NAMES.containsKey(type)) {
                column.setTypeName(TYPE_NAMES.get(type));
                column.setDbBaseDatatype(DbBaseDatatype.parse(TYPE_NAMES.get(type)));
            }
        }
        return columns;
    }

    @Override
    public Integer getRecordCount(String tableName) {
        return jdbcTemplate.queryForInt("select count(*) from [" + tableName + "]");
    }
}
