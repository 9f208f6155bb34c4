/*
 * Tests the default IRelationalDataManager against the system database that SystemDbSupport
 * prepares once for the class. A ReportSquid insert must write a row to ds_squid and one to
 * ds_report_squid under the same id and read back as one object, and the session rules are
 * checked: rollback discards, closeSession commits, and calls without an open session run on their
 * own committed connection. A DbSquid shows fields whose column names differ from the field names,
 * mapped both ways. Each test rolls back or deletes the rows it adds.
 */
package com.alveza.datashire.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alveza.datashire.SystemDbSupport;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.ReportSquid;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.SquidTypeEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The annotation mapper and sessions of the system database, on in-memory HSQLDB. */
public class HyperSQLManagerTest {

    @BeforeClass
    public static void systemDb() throws Exception {
        // Must run before DataAdapterFactory is first used, as SystemDbSupport's rule requires.
        SystemDbSupport.prepare();
    }

    /**
     * Gives each field a distinct value so a read-back shows which table each one came from:
     * report_name and folder_id belong to ds_report_squid, name and squid type to ds_squid.
     */
    private static ReportSquid report(String name) {
        ReportSquid s = new ReportSquid();
        s.setName(name);
        s.setSquid_type(SquidTypeEnum.REPORT.value());
        s.setReport_name(name + "-report");
        s.setIs_real_time(true);
        s.setFolder_id(5);
        return s;
    }

    private static int count(IRelationalDataManager dm, String sql, Object value) throws Exception {
        Map<String, Object> row = dm.query2Object(true, sql, Collections.singletonList(value));
        // The selects alias the count as CNT, and the row map is keyed by that upper-case label.
        return ((Number) row.get("CNT")).intValue();
    }

    @Test
    public void multitableSquidLandsInBothTablesAndReadsBack() throws Exception {
        IRelationalDataManager dm = DataAdapterFactory.getDefaultDataManager();
        dm.openSession();
        try {
            ReportSquid s = report("multi");
            // insert2 returns the new id and also sets it on the object, which the next assertion
            // checks.
            int id = dm.insert2(s);
            assertTrue(id > 0);
            assertEquals(id, s.getId());
            List<Object> byId = Collections.<Object>singletonList(id);
            Map<String, Object> base = dm.query2Object(true, "select name, squid_type_id from ds_squid where id=?", byId);
            // Map keys are upper-case because HSQLDB reports unquoted column names in upper case.
            assertEquals("multi", base.get("NAME"));
            assertEquals(SquidTypeEnum.REPORT.value(), ((Number) base.get("SQUID_TYPE_ID")).intValue());
            Map<String, Object> ext = dm.query2Object(true, "select report_name, folder_id from ds_report_squid where id=?", byId);
            assertEquals("multi-report", ext.get("REPORT_NAME"));
            assertEquals(5, ((Number) ext.get("FOLDER_ID")).intValue());

            Map<String, Object> where = new HashMap<String, Object>();
            where.put("id", id);
            // Lookup by a field map into the class; the object must come back with fields from
            // both tables filled.
            ReportSquid back = dm.query2Object(true, where, ReportSquid.class);
            assertNotNull(back);
            assertEquals("multi", back.getName());
            assertEquals(SquidTypeEnum.REPORT.value(), back.getSquid_type());
            assertEquals("multi-report", back.getReport_name());
            assertTrue(back.isIs_real_time());
            assertEquals(5, back.getFolder_id());
        } finally {
            // Rolled back in finally, so nothing from this test stays in the shared database even
            // when an assertion fails.
            dm.rollback();
            dm.closeSession();
        }
    }

    @Test
    public void sessionCommitsOnCloseUnlessRolledBack() throws Exception {
        IRelationalDataManager dm = DataAdapterFactory.getDefaultDataManager();
        ReportSquid dropped = report("rolled-back");
        dm.openSession();
        dm.insert2(dropped);
        dm.rollback();
        // Counted inside the still-open session after the rollback, so the insert must be gone
        // there already.
        assertEquals(0, count(dm, "select count(*) CNT from ds_squid where name=?", "rolled-back"));
        dm.closeSession();
        // dropped still holds the id insert2 set before the rollback, and no extension row may
        // exist for it after the session closes.
        assertEquals(0, count(dm, "select count(*) CNT from ds_report_squid where id=?", dropped.getId()));

        ReportSquid kept = report("committed");
        dm.openSession();
        dm.insert2(kept);
        // Closing without a rollback commits both rows.
        dm.closeSession();
        // no session open: read on a new connection, where only a committed row is there
        assertEquals(1, count(dm, "select count(*) CNT from ds_squid where name=?", "committed"));
        assertEquals(1, count(dm, "select count(*) CNT from ds_report_squid where id=?", kept.getId()));
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("id", kept.getId());
        // delete returns 1 for this one squid, and the extension row must be gone afterwards.
        assertEquals(1, dm.delete(where, ReportSquid.class));
        assertEquals(0, count(dm, "select count(*) CNT from ds_report_squid where id=?", kept.getId()));
    }

    @Test
    public void columnNamesThatDifferFromFieldNamesMapBothWays() throws Exception {
        IRelationalDataManager dm = DataAdapterFactory.getDefaultDataManager();
        DbSquid s = new DbSquid();
        s.setName("renamed");
        s.setSquidflow_id(41);
        s.setSquid_type(SquidTypeEnum.DBSOURCE.value());
        s.setDb_type(DataBaseType.MYSQL.value());
        s.setConnectionString("jdbc:mariadb://127.0.0.1/test");
        int id = dm.insert2(s); // no session: its own connection, committed
        List<Object> byId = Collections.<Object>singletonList(id);
        try {
            Map<String, Object> row = dm.query2Object(false,
                    "select squid_flow_id, squid_type_id, db_type_id, connection_string from ds_squid where id=?", byId);
            // squidflow_id is stored as squid_flow_id, squid_type as squid_type_id, db_type as
            // db_type_id and connectionString as connection_string.
            assertEquals(41, ((Number) row.get("SQUID_FLOW_ID")).intValue());
            assertEquals(SquidTypeEnum.DBSOURCE.value(), ((Number) row.get("SQUID_TYPE_ID")).intValue());
            assertEquals(DataBaseType.MYSQL.value(), ((Number) row.get("DB_TYPE_ID")).intValue());
            assertEquals("jdbc:mariadb://127.0.0.1/test", row.get("CONNECTION_STRING"));

            // select * must map those differently named columns back onto the same fields.
            DbSquid back = dm.query2Object(false, "select * from ds_squid where id=?", byId, DbSquid.class);
            assertEquals(41, back.getSquidflow_id());
            assertEquals(SquidTypeEnum.DBSOURCE.value(), back.getSquid_type());
            assertEquals(DataBaseType.MYSQL.value(), back.getDb_type());
            assertEquals("jdbc:mariadb://127.0.0.1/test", back.getConnectionString());
            // an alias binds by field name, ignoring case
            DbSquid aliased = dm.query2List("select db_type_id AS DB_TYPE from ds_squid where id=?", byId, DbSquid.class).get(0);
            assertEquals(DataBaseType.MYSQL.value(), aliased.getDb_type());
        } finally {
            // Runs in finally because the insert was already committed and would otherwise stay in
            // the database.
            dm.delete(Collections.<String, Object>singletonMap("id", id), DbSquid.class);
        }
    }
}
