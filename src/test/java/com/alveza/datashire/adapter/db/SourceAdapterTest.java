package com.alveza.datashire.adapter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.operation.BasicTableInfo;
import com.alveza.datashire.entity.operation.ColumnInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.objectsql.SQLOrder;
import com.alveza.datashire.utility.objectsql.SelectSQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Source adapters from AdapterDataSourceManager against MariaDB and PostgreSQL on loopback. */
public class SourceAdapterTest {

    private static DBConnectionInfo info(DataBaseType type, int port, String user) {
        DBConnectionInfo info = new DBConnectionInfo();
        info.setDbType(type);
        info.setHost("127.0.0.1");
        info.setPort(port);
        info.setDbName("test");
        info.setUserName(user);
        info.setPassword("");
        return info;
    }

    @Test
    public void mysqlAdapterBrowsesAndPagesATable() throws Exception {
        browseAndPage(info(DataBaseType.MYSQL, 3306, "root"), MysqlAdapter.class);
    }

    @Test
    public void postgresqlAdapterBrowsesAndPagesATable() throws Exception {
        browseAndPage(info(DataBaseType.POSTGRESQL, 5432, "postgres"), PGsqlAdapter.class);
    }

    private static void browseAndPage(DBConnectionInfo info, Class<?> adapterClass) throws Exception {
        String table = "t_adapter_" + Long.toHexString(System.nanoTime());
        INewDBAdapter adapter = AdapterDataSourceManager.getAdapter(info);
        assertSame(adapterClass, adapter.getClass());
        adapter.executeUpdate("create table " + table + " (id int primary key, name varchar(40))");
        adapter.executeUpdate("create table " + table + "_b (id int)");
        try {
            adapter.executeUpdate("insert into " + table + " values (1, 'a'), (2, 'b'), (3, 'c')");

            List<String> all = new ArrayList<String>();
            for (BasicTableInfo t : adapter.getAllTables(null)) {
                all.add(t.getTableName());
            }
            assertTrue(all.toString(), all.contains(table) && all.contains(table + "_b"));
            List<BasicTableInfo> filtered = adapter.getAllTables(table);
            assertEquals(1, filtered.size());
            assertEquals(table, filtered.get(0).getTableName());

            List<ColumnInfo> columns = adapter.getTableColumns(table, info.getDbName());
            assertEquals(2, columns.size());
            assertEquals("id", columns.get(0).getName());
            assertTrue(columns.get(0).isPrimary());
            assertEquals("name", columns.get(1).getName());
            assertFalse(columns.get(1).isPrimary());
            assertEquals(40, columns.get(1).getLength().intValue());

            // the preview reads rows with a "type&length&dbType" map per column, as DataShirProcess does
            Map<String, String> types = new HashMap<String, String>();
            for (ColumnInfo c : columns) {
                types.put(c.getName(), c.getDbBaseDatatype().value() + "&" + c.getLength() + "&" + info.getDbType().value());
            }
            SelectSQL sql = new SelectSQL(table);
            sql.addOrder(SQLOrder.desc("id"));
            sql.setMaxCount(2);
            List<Map<String, Object>> rows = adapter.queryForList(sql, types);
            assertEquals(2, rows.size());
            assertEquals("3", rows.get(0).get("ID").toString());
            assertEquals("c", rows.get(0).get("NAME"));
            assertEquals("b", rows.get(1).get("NAME"));
        } finally {
            adapter.executeUpdate("drop table " + table);
            adapter.executeUpdate("drop table " + table + "_b");
            adapter.close();
        }
    }

    @Test
    public void connectionWithoutHostOrKnownTypeIsRefused() throws Exception {
        DBConnectionInfo noType = info(DataBaseType.parse(99), 3306, "root");
        try {
            AdapterDataSourceManager.getAdapter(noType);
            fail("unknown database type");
        } catch (SystemErrorException e) {
            assertEquals(MessageCode.ERR_DS_DB_TYPE_Enum, e.getCode());
        }
        DBConnectionInfo noHost = info(DataBaseType.MYSQL, 3306, "root");
        noHost.setHost(null);
        try {
            AdapterDataSourceManager.getAdapter(noHost);
            fail("no host");
        } catch (SystemErrorException e) {
            assertEquals(MessageCode.ERR_CONNECTION_NULL, e.getCode());
        }
    }
}
