/*
 * Tests database connection squids against local MariaDB and PostgreSQL servers through the test
 * client. Each test logs in, builds a fresh repository, project and flow with newFlow, then sends
 * squid JSON built by squid and wrap. It checks the returned codes, table lists and preview rows.
 * The sql helper seeds tables directly over JDBC before the client calls. The last two tests cover
 * refusal once a package squid quota or the global MaxSquidCount is reached; the global limit is
 * restored afterwards.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.server.dao.RepositoryDao;
import com.alveza.datashire.server.utils.Constants;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.MessageCode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/** Connection squids to MariaDB and PostgreSQL on loopback, connect, preview; the package squid quota and the squid count limit. */
public class DbSquidJobsTest extends ServerTestSupport {
    public static final String MY = "jdbc:mariadb://127.0.0.1:3306/test", PG = "jdbc:postgresql://127.0.0.1:5432/test";

    /**
     * Runs each statement in order on one connection with an empty password; try-with-resources
     * closes the statement and connection even when a statement throws.
     */
    public static void sql(String url, String user, String... stmts) throws Exception {
        try (Connection c = DriverManager.getConnection(url, user, ""); Statement s = c.createStatement()) {
            for (String x : stmts) {
                s.execute(x);
            }
        }
    }

    /** A new repository (with the package id, if any), project and flow; returns the flow id. */
    static int newFlow(FrameClient c, Integer packageId) throws Exception {
        // Base-36 nanoTime gives a short, practically unique suffix (nanoTime 36 gives "10"), so
        // repeated runs do not collide on repository or project names.
        String u = Long.toString(System.nanoTime(), 36);
        // The packageId key is left out entirely when null, so the repository is created without a
        // package quota.
        String repo = "[{\"name\":\"r" + u + "\"" + (packageId == null ? "" : ",\"packageId\":" + packageId) + "}]";
        int repoId = c.call("0001", "0011", repo).json().getJSONArray("dataList").getJSONObject(0).getIntValue("id");
        int proj = c.call("0001", "0001", "{\"RepositoryId\":" + repoId + ",\"ProjectName\":\"p" + u + "\"}").json()
                .getJSONObject("info").getJSONObject("Project").getIntValue("id");
        return c.call("0001", "0002", "{\"ProjectId\":" + proj + ",\"ProjectName\":\"p\",\"SquidFlowType\":0,\"DataShireFieldType\":0}")
                .json().getJSONObject("info").getJSONObject("SquidFlow").getIntValue("id");
    }

    /**
     * Builds the squid body with a fresh time-based name; the tests pass db_type 2 with the
     * MariaDB host and 9 with the PostgreSQL host, and the caller adds "id" later for updates.
     */
    static JSONObject squid(int flow, int dbType, String host, String db, String user, String password) {
        JSONObject s = new JSONObject();
        s.put("name", "db" + Long.toString(System.nanoTime(), 36));
        s.put("squidflow_id", flow);
        s.put("db_type", dbType);
        s.put("host", host);
        s.put("db_name", db);
        s.put("user_name", user);
        s.put("password", password);
        return s;
    }

    static JSONObject wrap(JSONObject squid) {
        JSONObject o = new JSONObject();
        o.put("DbSourceSquid", squid);
        return o;
    }

    /**
     * Matches on the exact table_name string; a return of 0 means no match, which is why callers
     * assert the id is positive.
     */
    static int tableId(JSONArray tables, String name) {
        for (Object o : tables) {
            if (name.equals(((JSONObject) o).getString("table_name"))) {
                return ((JSONObject) o).getIntValue("id");
            }
        }
        return 0;
    }

    @Test
    public void createUpdateConnectAndPreviewOnMariaDbAndPostgres() throws Exception {
        // DELETE after CREATE IF NOT EXISTS resets rows left by earlier runs, so the preview sees
        // exactly the two inserted rows.
        sql(MY, "root", "CREATE TABLE IF NOT EXISTS preview_orders(id INT PRIMARY KEY, name VARCHAR(20), amount DECIMAL(10,2))",
                "DELETE FROM preview_orders", "INSERT INTO preview_orders VALUES (1,'a',1.50),(2,'b',2.00)");
        sql(PG, "postgres", "CREATE TABLE IF NOT EXISTS preview_items(id INT PRIMARY KEY, label VARCHAR(20))",
                "DELETE FROM preview_items", "INSERT INTO preview_items VALUES (7,'x')");
        try (FrameClient c = loggedIn()) {
            int flow = newFlow(c, null);
            // a connection squid through the socket API (2020) and through DataShirService
            JSONObject my = squid(flow, 2, "127.0.0.1:3306", "test", "root", "");
            JSONObject r = c.call("2020", "0001", wrap(my).toJSONString()).json();
            assertEquals(r.toJSONString(), MessageCode.SUCCESS.value(), r.getIntValue("code"));
            // Storing the returned SquidId and changing the name turns the next call into an
            // update of the same squid rather than a second insert.
            my.put("id", r.getJSONObject("info").getIntValue("SquidId"));
            my.put("name", my.getString("name") + "b");
            assertEquals(MessageCode.SUCCESS.value(), c.call("2020", "0002", wrap(my).toJSONString()).json().getIntValue("code"));
            JSONObject pg = squid(flow, 9, "127.0.0.1:5432", "test", "postgres", "");
            r = c.call("0001", "0006", wrap(pg).toJSONString()).json();
            assertEquals(MessageCode.SUCCESS.value(), r.getIntValue("code"));
            // The older create call reports the id under DbSourceSquidId, not SquidId, before the
            // update with the same body.
            pg.put("id", r.getJSONObject("info").getIntValue("DbSourceSquidId"));
            assertEquals(MessageCode.SUCCESS.value(), c.call("0001", "0021", wrap(pg).toJSONString()).json().getIntValue("code"));
            // connecting lists and stores the tables
            JSONArray myTables = c.call("0001", "0102", wrap(my).toJSONString()).json().getJSONArray("dataList");
            JSONArray pgTables = c.call("0001", "0102", wrap(pg).toJSONString()).json().getJSONArray("dataList");
            int orders = tableId(myTables, "preview_orders");
            assertTrue(myTables.toJSONString(), orders > 0);
            // PostgreSQL tables are listed schema-qualified, so the lookup needs the "public."
            // prefix.
            assertTrue(pgTables.toJSONString(), tableId(pgTables, "public.preview_items") > 0);
            // preview the rows
            r = c.call("0001", "0039", "{\"SourceTableId\":" + orders + "}").json();
            JSONArray rows = r.getJSONObject("info").getJSONArray("DataList");
            assertEquals(2, rows.size());
            // Preview keys columns in upper case, so "name" is read as "NAME"; row 0 is expected
            // to be id 1.
            assertEquals("a", rows.getJSONObject(0).getString("NAME"));
            r = c.call("0001", "0039", "{\"SourceTableId\":" + tableId(pgTables, "public.preview_items") + "}").json();
            assertEquals("x", r.getJSONObject("info").getJSONArray("DataList").getJSONObject(0).getString("LABEL"));
        }
    }

    @Test
    public void wrongPasswordAndEmptyHostAreAnsweredWithErrorCodes() throws Exception {
        try (FrameClient c = loggedIn()) {
            int flow = newFlow(c, null);
            // A wrong password and an empty host must both come back as non-success codes and not
            // break the session.
            JSONObject bad = c.call("0001", "0102", wrap(squid(flow, 2, "127.0.0.1:3306", "test", "root", "nope")).toJSONString()).json();
            assertNotEquals(MessageCode.SUCCESS.value(), bad.getIntValue("code"));
            JSONObject empty = c.call("0001", "0102", wrap(squid(flow, 2, "", "test", "root", "")).toJSONString()).json();
            assertNotEquals(MessageCode.SUCCESS.value(), empty.getIntValue("code"));
            // the connection still serves
            assertEquals(MessageCode.SUCCESS.value(), c.call("0001", "0031", "{}").json().getIntValue("code"));
        }
    }

    @Test
    public void packageQuotaRefusesTheSquidPastItsLimit() throws Exception {
        // Picks a package id unlikely to clash with other runs; for nanoTime 123456789 the
        // remainder is 16789, giving 86789, and for any non-negative nanoTime the id stays within
        // 70000..89999.
        int pkg = 70000 + (int) (System.nanoTime() % 20000);
        // The quota row allows one squid, so the first create succeeds and every later one must be
        // refused.
        sql(MY, "root", "CREATE TABLE IF NOT EXISTS packages(id INT PRIMARY KEY, squid_num_limit INT)",
                "DELETE FROM packages WHERE id=" + pkg, "INSERT INTO packages VALUES (" + pkg + ",1)");
        try (FrameClient c = loggedIn()) {
            int flow = newFlow(c, pkg);
            JSONObject first = c.call("2020", "0001", wrap(squid(flow, 2, "127.0.0.1:3306", "test", "root", "")).toJSONString()).json();
            assertEquals(MessageCode.SUCCESS.value(), first.getIntValue("code"));
            // the socket API and the older service both answer 80221, and nothing is inserted
            JSONObject second = c.call("2020", "0001", wrap(squid(flow, 2, "127.0.0.1:3306", "test", "root", "")).toJSONString()).json();
            assertEquals(MessageCode.ERR_SQUID_OVER_LIMIT.value(), second.getIntValue("code"));
            JSONObject third = c.call("0001", "0006", wrap(squid(flow, 2, "127.0.0.1:3306", "test", "root", "")).toJSONString()).json();
            assertEquals(MessageCode.ERR_SQUID_OVER_LIMIT.value(), third.getIntValue("code"));
            // A stage squid counts against the same quota as connection squids and is refused too.
            JSONObject stage = c.call("2021", "0001", "{\"StageSquid\":{\"name\":\"s\",\"squidflow_id\":" + flow + ",\"squid_type\":3}}").json();
            assertEquals(MessageCode.ERR_SQUID_OVER_LIMIT.value(), stage.getIntValue("code"));
            RepositoryDao dao = Constants.context.getBean(RepositoryDao.class);
            // Counting through the flow's repository proves the three refused calls inserted
            // nothing.
            assertEquals(1, dao.getSquidCount(dao.getRepositoryBySquidFlowId(flow).getId()));
        }
    }

    @Test
    public void squidCountPastMaxSquidCountIsErrSquidCountMax() throws Exception {
        try (FrameClient c = loggedIn()) {
            int flow = newFlow(c, null);
            int old = CommonConsts.MaxSquidCount;
            // MaxSquidCount is a shared static; zero makes even the first squid exceed it, and the
            // finally block restores it so later tests keep the normal limit.
            CommonConsts.MaxSquidCount = 0;
            try {
                JSONObject r = c.call("0001", "0006", wrap(squid(flow, 2, "127.0.0.1:3306", "test", "root", "")).toJSONString()).json();
                assertEquals(MessageCode.ERR_SQUID_COUNT_MAX.value(), r.getIntValue("code"));
            } finally {
                CommonConsts.MaxSquidCount = old;
            }
        }
    }
}
