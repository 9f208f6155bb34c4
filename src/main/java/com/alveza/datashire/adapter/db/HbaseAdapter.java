/*
 * Lists HBase tables and views through Phoenix's SYSTEM.CATALOG table and generates Phoenix column
 * DDL, inheriting column reading and the other operations. Each update is followed at once by
 * commit(), so a caller never has to commit a single statement itself.
 */
package com.alveza.datashire.adapter.db;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * HBase source adapter over Phoenix JDBC: user tables and views from SYSTEM.CATALOG, columns
 * through Phoenix's metadata (its type names: VARCHAR, UNSIGNED_INT, ...), "quoted" names.
 * Phoenix connections do not auto-commit, so updates commit at once.
 */
public class HbaseAdapter extends AbsDBAdapter implements INewDBAdapter {

    public HbaseAdapter(DBConnectionInfo info) {
        super(info);
    }

    @Override
    public List<BasicTableInfo> getAllTables(String filter) {
        // TABLE_TYPE: u = user table, v = view
        String sql = "select distinct TABLE_SCHEM, TABLE_NAME from SYSTEM.CATALOG where TABLE_TYPE in ('u', 'v')";
        List<Map<String, Object>> rows;
        if (StringUtils.isBlank(filter)) {
            rows = jdbcTemplate.queryForList(sql, null);
        } else {
            rows = jdbcTemplate.queryForList(sql + " and TABLE_NAME like ?", null, filter);
        }
        List<BasicTableInfo> tables = new ArrayList<BasicTableInfo>();
        for (Map<String, Object> row : rows) {
            tables.add(CatalogRow.table(CatalogRow.str(row, "TABLE_SCHEM"), CatalogRow.str(row, "TABLE_NAME")));
        }
        return tables;
    }

    @Override
    protected String buildColumnSql(ColumnInfo col) {
        return buildColumnSql(DataBaseType.HBASE_PHOENIX.value(), col);
    }

    @Override
    public int executeUpdate(String sql) {
        int n = super.executeUpdate(sql);
        // Each statement is committed on its own, so this adapter does not group several updates
        // into one transaction.
        commit();
        return n;
    }

    @Override
    public int executeUpdate(String sql, Object... sqlArgs) {
        int n = super.executeUpdate(sql, sqlArgs);
        commit();
        return n;
    }
}
