/*
 * Tests AdapterDataSourceManager.getAdapter directly, without the server client. It checks
 * refusals with a specific error code, and it checks that query rows from a local MariaDB come
 * back keyed by the upper-cased column label.
 */
package com.alveza.datashire.adapter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alveza.datashire.DbSquidJobsTest;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.utility.MessageCode;

import java.util.Map;

import org.junit.Test;

/**
 * AdapterDataSourceManager refuses a connection without a host or a known database type; rows
 * are keyed by column label.
 */
public class SourceAdapterTest {

    /**
     * Every field except type, port and user is fixed: loopback host, database "test" and an empty
     * password, matching the local servers used by DbSquidJobsTest.
     */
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
    public void connectionWithoutHostOrKnownTypeIsRefused() throws Exception {
        // A type code the test expects getAdapter to reject with ERR_DS_DB_TYPE_Enum before any
        // connection is tried.
        DBConnectionInfo noType = info(DataBaseType.parse(99), 3306, "root");
        try {
            AdapterDataSourceManager.getAdapter(noType);
            fail("unknown database type");
        } catch (SystemErrorException e) {
            assertEquals(MessageCode.ERR_DS_DB_TYPE_Enum, e.getCode());
        }
        DBConnectionInfo noHost = info(DataBaseType.MYSQL, 3306, "root");
        // With a known type but a null host, the expected refusal changes to ERR_CONNECTION_NULL.
        noHost.setHost(null);
        try {
            AdapterDataSourceManager.getAdapter(noHost);
            fail("no host");
        } catch (SystemErrorException e) {
            assertEquals(MessageCode.ERR_CONNECTION_NULL, e.getCode());
        }
    }

    @Test
    public void rowsAreKeyedByColumnAlias() throws Exception {
        // Reuses the JDBC seeding helper so the table holds exactly one row with value 5.
        DbSquidJobsTest.sql(DbSquidJobsTest.MY, "root", "CREATE TABLE IF NOT EXISTS alias_orders(id INT)",
                "DELETE FROM alias_orders", "INSERT INTO alias_orders VALUES (5)");
        INewDBAdapter adapter = AdapterDataSourceManager.getAdapter(info(DataBaseType.MYSQL, 3306, "root"));
        Map<String, Object> row = adapter.queryForList("select id as order_id from alias_orders").get(0);
        // The aliased column comes back under "ORDER_ID", the upper-cased label, not "id"; the
        // value is read through Number since the driver's boxed type may vary.
        assertEquals(5, ((Number) row.get("ORDER_ID")).intValue());
    }
}
