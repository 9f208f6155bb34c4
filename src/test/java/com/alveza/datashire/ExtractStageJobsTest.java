/*
 * Checks extract and stage squids built on a MariaDB connection squid, reusing the DbSquidJobsTest
 * helpers for tables, flows and squid JSON. connected sets up a flow whose connection squid has
 * been created and connected, and returns the ids every test needs in a fixed array order.
 * Extracts are made several ways: a batch request answered by a pushed frame, drag requests built
 * by drag, a plain list create, and an HBase extract; a stage squid is then linked to an extract
 * and renamed. Two tests seed a package row with limit 2 and check that a batch that would pass
 * the limit is refused as a whole.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.utility.MessageCode;

import org.junit.Test;

/** Extracts from a MariaDB connection squid, HBase extract, extract-to-stage link, stage squids. */
public class ExtractStageJobsTest extends ServerTestSupport {

    /** A flow with a connected MySQL squid on loopback; returns {flow, squid id, id of extract_a, id of extract_b}. */
    static int[] connected(FrameClient c, Integer packageId) throws Exception {
        // The tables are created if absent and never filled: the extract tests need their column
        // definitions, not rows.
        DbSquidJobsTest.sql(DbSquidJobsTest.MY, "root",
                "CREATE TABLE IF NOT EXISTS extract_a(id INT PRIMARY KEY, name VARCHAR(20), amount DECIMAL(10,2), born DATE)",
                "CREATE TABLE IF NOT EXISTS extract_b(code VARCHAR(10), qty BIGINT, at DATETIME)");
        int flow = DbSquidJobsTest.newFlow(c, packageId);
        JSONObject my = DbSquidJobsTest.squid(flow, 2, "127.0.0.1:3306", "test", "root", "");
        // The DbSourceSquidId from the create is stored in the squid so that the connect call
        // lists and stores tables for this squid.
        my.put("id", c.call("0001", "0006", DbSquidJobsTest.wrap(my).toJSONString()).json().getJSONObject("info").getIntValue("DbSourceSquidId"));
        JSONArray tables = c.call("0001", "0102", DbSquidJobsTest.wrap(my).toJSONString()).json().getJSONArray("dataList");
        // Array order: [0] flow, [1] connection squid id, [2] extract_a table id, [3] extract_b
        // table id; a table not listed gives 0.
        return new int[] {flow, my.getIntValue("id"), DbSquidJobsTest.tableId(tables, "extract_a"), DbSquidJobsTest.tableId(tables, "extract_b")};
    }

    /**
     * Body for one drag: an ExtractSquid on a source table plus a SquidLink from the connection
     * squid; the list commands take several of these inside a JSON array.
     */
    static String drag(int flow, int tableId, int from) {
        return "{\"ExtractSquid\":{\"squidflow_id\":" + flow + ",\"source_table_id\":" + tableId + "},\"SquidLink\":{\"from_squid_id\":" + from + "}}";
    }

    /**
     * Finds a column by name and returns null when absent, so a missing column fails the test with
     * a NullPointerException at the call site.
     */
    static JSONObject column(JSONArray columns, String name) {
        for (Object o : columns) {
            if (name.equals(((JSONObject) o).getString("name"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void extractsStageLinkAndHbaseExtract() throws Exception {
        try (FrameClient c = loggedIn()) {
            int[] f = connected(c, null);
            int flow = f[0];
            // two tables at once (answered by push 1001/0039)
            c.sendRaw(FrameClient.frame("0001", "0009", "g-extracts", c.token, 0, "{\"SourceTableIds\":[" + f[2] + "," + f[3]
                    + "],\"SquidFlowId\":" + flow + ",\"ConnectionSquidId\":" + f[1] + ",\"X\":10,\"Y\":20}"));
            // Command 0001/0009 is sent raw because its answer arrives as a pushed frame 1001/0039
            // rather than as a reply; poll waits up to 10 seconds for it.
            FrameClient.Frame push = c.poll(10000);
            assertEquals("10010039", push.cmd + push.child);
            JSONArray made = push.json().getJSONObject("info").getJSONArray("ExtractSquids");
            assertEquals(2, made.size());
            // Column counts follow the table definitions: extract_a has 4 (id, name, amount, born)
            // and extract_b 3 (code, qty, at), with the extracts in the order the table ids were
            // sent.
            assertEquals(4, made.getJSONObject(0).getJSONObject("Squid").getJSONArray("columns").size());
            assertEquals(3, made.getJSONObject(1).getJSONObject("Squid").getJSONArray("columns").size());
            // one by dragging onto an empty extract, then updated
            JSONObject r = c.call("0001", "0044", drag(flow, f[3], f[1])).json();
            assertEquals(r.toJSONString(), MessageCode.SUCCESS.value(), r.getIntValue("code"));
            JSONObject extract = r.getJSONArray("dataList").getJSONObject(0).getJSONObject("extractSquid");
            // Only the name is changed; the update sends back the extract object as the server
            // returned it.
            extract.put("name", "renamed" + System.nanoTime());
            assertEquals(MessageCode.SUCCESS.value(), c.call("0001", "0022", "{\"ExtractSquid\":" + extract + "}").json().getIntValue("code"));
            // a stage, the extract linked to it, then updated and renamed
            int stage = c.call("2021", "0001", "{\"StageSquid\":{\"name\":\"st" + System.nanoTime() + "\",\"squidflow_id\":" + flow
                    + ",\"squid_type\":3}}").json().getJSONObject("info").getIntValue("SquidId");
            assertTrue(stage > 0);
            // Linking the 3-column extract to the stage yields one new source column and one
            // virtual transform per column, so both counts are 3.
            r = c.call("1000", "0005", "{\"from_squid_id\":" + extract.getIntValue("id") + ",\"to_squid_id\":" + stage
                    + ",\"squid_flow_id\":" + flow + "}").json();
            assertEquals(3, r.getJSONObject("info").getJSONArray("newSourceColumns").size());
            assertEquals(3, r.getJSONObject("info").getJSONArray("newVTransforms").size());
            String renamed = "{\"StageSquid\":{\"id\":" + stage + ",\"name\":\"stR" + System.nanoTime() + "\",\"squidflow_id\":" + flow + ",\"squid_type\":3}}";
            // The same renamed body goes through 2021/0002 and then 0001/0023, and both must
            // succeed.
            assertEquals(MessageCode.SUCCESS.value(), c.call("2021", "0002", renamed).json().getIntValue("code"));
            assertEquals(MessageCode.SUCCESS.value(), c.call("0001", "0023", renamed).json().getIntValue("code"));
            // an HBase extract is created and updated in the system database
            r = c.call("1030", "0001", "{\"SquidFlowId\":" + flow + ",\"ConnectionSquidId\":" + f[1] + ",\"SourceTableId\":" + f[2]
                    + ",\"PositionX\":5,\"PositionY\":6}").json();
            // The HBase extract is created from extract_a's table on the same connection squid;
            // the returned newSquid is renamed and sent back as the update.
            JSONObject hb = r.getJSONObject("info").getJSONObject("newSquid");
            hb.put("name", "hb" + System.nanoTime());
            assertEquals(MessageCode.SUCCESS.value(), c.call("1030", "0002", "{\"HbaseExtractSquid\":" + hb + "}").json().getIntValue("code"));
            // an unknown source table is answered with an error code
            r = c.call("0001", "0045", "[" + drag(flow, 987654321, f[1]) + "]").json();
            assertEquals(MessageCode.Extract_IS_Connection_break.value(), r.getIntValue("code"));
        }
    }

    @Test
    public void extractColumnsTakeTheirSystemTypesFromTheSourceColumns() throws Exception {
        try (FrameClient c = loggedIn()) {
            int[] f = connected(c, null);
            // A single drag of extract_a through the list command; the created extract's columns
            // carry the mapped system types.
            JSONArray cols = c.call("0001", "0045", "[" + drag(f[0], f[2], f[1]) + "]").json().getJSONArray("dataList")
                    .getJSONObject(0).getJSONObject("extractSquid").getJSONArray("columns");
            assertEquals(SystemDatatype.INT.value(), column(cols, "id").getIntValue("data_type"));
            // VARCHAR(20) maps to NVARCHAR and keeps length 20; DECIMAL(10,2) below keeps
            // precision 10 and scale 2.
            assertEquals(SystemDatatype.NVARCHAR.value(), column(cols, "name").getIntValue("data_type"));
            assertEquals(20, column(cols, "name").getIntValue("length"));
            JSONObject amount = column(cols, "amount");
            assertEquals(SystemDatatype.DECIMAL.value(), amount.getIntValue("data_type"));
            assertEquals(10, amount.getIntValue("precision"));
            assertEquals(2, amount.getIntValue("scale"));
            assertEquals(SystemDatatype.DATE.value(), column(cols, "born").getIntValue("data_type"));
        }
    }

    @Test
    public void pluralCreatesCountEverySquidAgainstThePackageQuota() throws Exception {
        // Package id from nanoTime offset by 90000, row reset by DELETE before INSERT, with
        // squid_num_limit 2.
        int pkg = 90000 + (int) (System.nanoTime() % 9000);
        DbSquidJobsTest.sql(DbSquidJobsTest.MY, "root", "CREATE TABLE IF NOT EXISTS packages(id INT PRIMARY KEY, squid_num_limit INT)",
                "DELETE FROM packages WHERE id=" + pkg, "INSERT INTO packages VALUES (" + pkg + ",2)");
        try (FrameClient c = loggedIn()) {
            int[] f = connected(c, pkg); // the connection squid is the first of 2
            // two tables need two more squids: the whole request is refused
            JSONObject r = c.call("0001", "0032", "[" + drag(f[0], f[2], f[1]) + "," + drag(f[0], f[3], f[1]) + "]").json();
            assertEquals(MessageCode.ERR_SQUID_OVER_LIMIT.value(), r.getIntValue("code"));
            // one more fits
            r = c.call("0001", "0032", "[" + drag(f[0], f[2], f[1]) + "]").json();
            assertEquals(MessageCode.SUCCESS.value(), r.getIntValue("code"));
        }
    }

    @Test
    public void extractSquidListIsCreatedWithinThePackageQuota() throws Exception {
        // Same quota setup in another id range; this flow has no connection squid, so both slots
        // are free.
        int pkg = 50000 + (int) (System.nanoTime() % 9000);
        DbSquidJobsTest.sql(DbSquidJobsTest.MY, "root", "CREATE TABLE IF NOT EXISTS packages(id INT PRIMARY KEY, squid_num_limit INT)",
                "DELETE FROM packages WHERE id=" + pkg, "INSERT INTO packages VALUES (" + pkg + ",2)");
        try (FrameClient c = loggedIn()) {
            int flow = DbSquidJobsTest.newFlow(c, pkg);
            String two = "[{\"name\":\"e1\",\"squidflow_id\":" + flow + "},{\"name\":\"e2\",\"squidflow_id\":" + flow + "}]";
            // Two extract squids by list create fill the limit of 2.
            assertEquals(2, c.call("0001", "0008", two).json().getJSONArray("dataList").size());
            // the package is full now: the list is refused and nothing is added
            assertEquals(MessageCode.ERR_SQUID_OVER_LIMIT.value(), c.call("0001", "0008", two).json().getIntValue("code"));
            // Command 0001/0049 is sent raw and answered by two frames read in order, the first
            // listing squids in dataList and the second a Count in info; both show 2, so the
            // refused list added nothing.
            c.sendRaw(FrameClient.frame("0001", "0049", "g-0049", c.token, 0, "{\"SquidFlowId\":" + flow + ",\"RepositoryId\":0}"));
            assertEquals(2, c.poll(10000).json().getJSONArray("dataList").size());
            assertEquals(2, c.poll(10000).json().getJSONObject("info").getIntValue("Count"));
        }
    }
}
