package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.standin.HttpEndpointStandIn;
import com.alveza.datashire.standin.WeiboStandIn;
import com.alveza.datashire.utility.MessageCode;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Web, Weibo, HTTP, web-service and MongoDB sources against loopback stand-ins. */
public class WebSourceJobsTest extends ServerTestSupport {
    /**
     * Shared by all tests of the class, started in startStandIns and stopped in stopStandIns.
     */
    private static WeiboStandIn weibo;
    private static HttpEndpointStandIn http;
    private static MongoServer mongo;
    private static int mongoPort;
    private int flow;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The test never assumes the port passed here; it always reads the real one back through
        // getPort.
        weibo = new WeiboStandIn(0);
        weibo.start();
        // Set after start so the port is known, and cleared in stopStandIns so later test classes
        // in the same JVM do not inherit it.
        System.setProperty("weibo.baseURL", "http://127.0.0.1:" + weibo.getPort() + "/");
        http = new HttpEndpointStandIn(0);
        http.start();
        mongo = new MongoServer(new MemoryBackend());
        // bind() with no arguments binds the in-memory server to a local port, which is read from
        // the returned address and used by the Mongo test.
        mongoPort = mongo.bind().getPort();
    }

    @AfterClass
    public static void stopStandIns() {
        weibo.stop();
        System.clearProperty("weibo.baseURL");
        http.stop();
        mongo.shutdownNow();
    }

    @Before
    public void flow() throws Exception {
        IRelationalDataManager db = DataAdapterFactory.getDefaultDataManager();
        String tag = UUID.randomUUID().toString();
        // A random UUID key keeps the project and flow rows of each test apart, even across
        // repeated runs on the same database; repository_id is fixed at 1.
        db.execute("insert into DS_PROJECT (key, name, repository_id) values (?, ?, 1)", Arrays.<Object>asList(tag, tag));
        // execute returns no generated id, so the id is looked up again by the unique key.
        int project = id(db, "select id from DS_PROJECT where key=?", tag);
        db.execute("insert into DS_SQUID_FLOW (key, name, project_id) values (?, ?, ?)", Arrays.<Object>asList(tag, tag, project));
        flow = id(db, "select id from DS_SQUID_FLOW where key=?", tag);
    }

    @Test
    public void webSquidWithTwoUrlsConnects() throws Exception {
        try (FrameClient c = loggedIn()) {
            // Creates a WebSquid in this test's flow and keeps the WebSquidId from the reply's
            // info.
            int web = info(c.call("1000", "0041", "{\"WebSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"web\"}}")).getIntValue("WebSquidId");
            String base = "http://127.0.0.1:" + http.getPort();
            info(c.call("1000", "0055", "{\"Urls\":[{\"squid_id\":" + web + ",\"url\":\"" + base + "/page\"},{\"squid_id\":" + web
                    + ",\"url\":\"" + base + "/orders\"}]}"));
            // Connecting the WebSquid yields one source table per URL, named by the URL and in the
            // order the URLs were added: page, then orders.
            JSONArray tables = info(c.call("1000", "0051", "{\"WebSquid\":{\"id\":" + web + "}}")).getJSONArray("SourceTables");
            assertEquals(Arrays.asList(base + "/page", base + "/orders"), names(tables, "table_name"));
        }
    }

    @Test
    public void weiboSquidReadsUserAndHomeTimeline() throws Exception {
        try (FrameClient c = loggedIn()) {
            assertTrue(info(c.call("1000", "0040", "{\"WeiboSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"wb\"}}")).getIntValue("WeiboSquidId") > 0);
            JSONObject user = info(c.call("0001", "0050", "{\"key\":\"k1\",\"map\":{\"QUERYUSER_BY_UID\":\"1000000001\"}}"));
            assertEquals("sample_user", user.getString("screenName"));
            // ok rather than info, because dataList sits at the top level of this reply, not under
            // info.
            JSONObject home = ok(c.call("0001", "0050", "{\"key\":\"k1\",\"map\":{\"GET_HOMEWEIBO\":\"1\"}}"));
            assertEquals(2, home.getJSONArray("dataList").size());
            assertEquals("status 1 of sample_user", home.getJSONArray("dataList").getJSONObject(0).getString("text"));
        }
    }

    @Test
    public void httpExtractDerivesColumnsAndWebServiceConnects() throws Exception {
        try (FrameClient c = loggedIn()) {
            assertEquals(Arrays.asList("orders"), columnsOf(c, http.getPort(), "/orders"));
            String ws = "{\"WebserviceSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"ws\",\"address\":\"http://127.0.0.1:" + http.getPort() + "/ws\"}}";
            int wsId = info(c.call("1000", "0059", ws)).getIntValue("WebserviceSquidId");
            // info only checks that the web service connect call succeeds; nothing in the reply is
            // asserted.
            info(c.call("1000", "0062", "{\"WebserviceSquid\":{\"id\":" + wsId + "}}"));
        }
    }

    @Test
    public void replyParsingHtmlAndDeadPort() throws Exception {
        try (FrameClient c = loggedIn()) {
            // The /page reply gives the columns head and body, in that order.
            assertEquals(Arrays.asList("head", "body"), columnsOf(c, http.getPort(), "/page"));
            int dead;
            // The socket is bound to a free port and closed at once, which leaves a port number
            // with no listener, so connecting to it fails.
            try (ServerSocket s = new ServerSocket(0)) {
                dead = s.getLocalPort();
            }
            int st = sourceTable(c, dead, "/orders");
            int hx = info(c.call("1031", "0001", "{\"HttpExtractSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"hx\",\"source_table_id\":" + st + "}}")).getIntValue("SquidId");
            // json() instead of info, since this reply is expected to fail and info would assert
            // SUCCESS.
            JSONObject reply = c.call("1031", "0003", "{\"id\":" + hx + ",\"source_table_id\":" + st + "}").json();
            assertEquals(MessageCode.ERR_WEBSERVICE_CONNECTION.value(), reply.getIntValue("code"));
            String ws = "{\"WebserviceSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"ws\",\"address\":\"http://127.0.0.1:" + dead + "/ws\"}}";
            int wsId = info(c.call("1000", "0059", ws)).getIntValue("WebserviceSquidId");
            // The web service connect on the same dead port must fail with the same connection
            // error code as the HTTP extract.
            reply = c.call("1000", "0062", "{\"WebserviceSquid\":{\"id\":" + wsId + "}}").json();
            assertEquals(MessageCode.ERR_WEBSERVICE_CONNECTION.value(), reply.getIntValue("code"));
        }
    }

    @Test
    public void mongoSquidListsPreviewsAndExtractsTwoCollections() throws Exception {
        // A random database name keeps this test's collections apart from any other data on the
        // shared in-memory server.
        String dbName = "d" + UUID.randomUUID().toString().substring(0, 8);
        // Documents are written directly through the Mongo driver, and the client is closed before
        // the server is asked to list them.
        try (MongoClient mc = new MongoClient("127.0.0.1", mongoPort)) {
            mc.getDB(dbName).getCollection("people").insert(new BasicDBObject("name", "ann").append("age", 31).append("city", "Oslo"));
            mc.getDB(dbName).getCollection("orders").insert(new BasicDBObject("item", "pen"));
        }
        try (FrameClient c = loggedIn()) {
            // Host with port, database name and db_type 1, reused unchanged in the create and
            // connect bodies.
            String squid = "\"host\":\"127.0.0.1:" + mongoPort + "\",\"db_name\":\"" + dbName + "\",\"db_type\":1";
            int ns = info(c.call("1000", "0069", "{\"NOSQLConnectionSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"mongo\"," + squid + "}}"))
                    .getIntValue("NOSQLConnectionSquidId");
            // Connect lists one source table per collection; their order is not fixed, which is
            // why only the size and membership are asserted.
            JSONArray tables = info(c.call("1000", "0071", "{\"NOSQLConnectionSquid\":{\"id\":" + ns + "," + squid + "}}")).getJSONArray("SourceTables");
            List<String> names = names(tables, "table_name");
            assertEquals(2, names.size());
            assertTrue(names.toString(), names.contains("people") && names.contains("orders"));
            // names was built in the same order as tables, so its index also picks the matching
            // JSON object.
            int people = tables.getJSONObject(names.indexOf("people")).getIntValue("id");
            JSONArray rows = info(c.call("1000", "0072", "{\"SourceTableId\":" + people + "}")).getJSONArray("DataList");
            assertEquals("ann", rows.getJSONObject(0).getString("name"));
            // sendRaw instead of call, because the answer comes back as pushed frames, one per id
            // in SourceTableIds, which poll reads one by one.
            c.sendRaw(FrameClient.frame("1000", "0073", UUID.randomUUID().toString(), c.token, 0, "{\"SquidFlowId\":" + flow
                    + ",\"ConnectionSquidId\":" + ns + ",\"SourceTableIds\":[" + tables.getJSONObject(0).getIntValue("id") + ","
                    + tables.getJSONObject(1).getIntValue("id") + "],\"X\":10,\"Y\":10}"));
            List<String> made = new ArrayList<String>();
            List<List<String>> columns = new ArrayList<List<String>>();
            int extract = 0;
            // After the loop, extract holds the id of the second extract squid pushed.
            for (int i = 0; i < 2; i++) {
                FrameClient.Frame push = c.poll(10000);
                assertEquals("10010039", push.cmd + push.child);
                made.add(info(push).getJSONObject("MongodbExtractSquid").getString("table_name"));
                extract = info(push).getJSONObject("MongodbExtractSquid").getIntValue("id");
                columns.add(names(info(push).getJSONObject("MongodbExtractSquid").getJSONArray("columns"), "name"));
            }
            // The pushes must arrive in the order the source table ids were sent, which is the
            // order of tables and names.
            assertEquals(names, made);
            // Columns are _id first, then the document's fields in insertion order.
            assertEquals(Arrays.asList("_id", "name", "age", "city"), columns.get(made.indexOf("people")));
            assertEquals(Arrays.asList("_id", "item"), columns.get(made.indexOf("orders")));
            // Reading back the last extract: its columns and reference columns match the pushed
            // ones, and there are two transformations per column, so if it is orders (_id, item)
            // that is 4, and if it is people that is 8.
            JSONObject read = info(c.call("1000", "0074", "{\"SquidId\":" + extract + "}"));
            assertEquals(made.get(1), read.getJSONObject("MongodbExtractSquid").getString("table_name"));
            assertEquals(columns.get(1), names(read.getJSONArray("ColumnList"), "name"));
            assertEquals(columns.get(1), names(read.getJSONArray("ReferenceColumnList"), "name"));
            assertEquals(2 * columns.get(1).size(), read.getJSONArray("TransformationList").size());
            // A body with an empty SourceTableIds and no ConnectionSquidId gives
            // DESERIALIZATION_FAILED as the next polled frame.
            c.sendRaw(FrameClient.frame("1000", "0073", UUID.randomUUID().toString(), c.token, 0, "{\"SquidFlowId\":" + flow + ",\"SourceTableIds\":[]}"));
            assertEquals(MessageCode.DESERIALIZATION_FAILED.value(), c.poll(10000).json().getIntValue("code"));
        }
    }

    /** An HTTP squid on the port, a source table for the path, an HTTP extract: the column names read from the reply. */
    private List<String> columnsOf(FrameClient c, int port, String path) throws Exception {
        // The source table, the HTTP squid and the extract are all created in this test's flow;
        // the extract's ColumnList is what the server derived from the reply at the path.
        int st = sourceTable(c, port, path);
        int hx = info(c.call("1031", "0001", "{\"HttpExtractSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"hx\",\"source_table_id\":" + st + "}}")).getIntValue("SquidId");
        JSONArray cols = info(c.call("1031", "0003", "{\"id\":" + hx + ",\"source_table_id\":" + st + "}")).getJSONArray("ColumnList");
        return names(cols, "name");
    }

    private int sourceTable(FrameClient c, int port, String path) throws Exception {
        int hs = info(c.call("1000", "0057", "{\"HttpSquid\":{\"squidflow_id\":" + flow + ",\"name\":\"http\",\"host\":\"127.0.0.1\",\"port\":" + port + "}}"))
                .getIntValue("HttpSquidId");
        return info(c.call("1000", "0063", "{\"SourceTable\":{\"source_squid_id\":" + hs + ",\"table_name\":\"t\",\"url\":\"" + path + "\"}}"))
                .getIntValue("SourceTableId");
    }

    /**
     * Keeps the order of the array; an object without the field adds the value fastjson's
     * getString gives for a missing key.
     */
    private static List<String> names(JSONArray list, String field) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.getJSONObject(i).getString(field));
        }
        return names;
    }

    private static JSONObject ok(FrameClient.Frame reply) {
        JSONObject body = reply.json();
        // The raw reply body is the assertion message, so a failure shows what the server sent
        // back.
        assertEquals(reply.body, MessageCode.SUCCESS.value(), body.getIntValue("code"));
        return body;
    }

    private static JSONObject info(FrameClient.Frame reply) {
        // Runs only after ok has passed, so a failed reply is reported by its code, not as a
        // missing info.
        return ok(reply).getJSONObject("info");
    }

    /**
     * Takes the first value of the returned row, which for these one-column selects is the id; the
     * Number cast accepts any numeric type the driver returns.
     */
    private static int id(IRelationalDataManager db, String sql, Object key) throws Exception {
        Map<String, Object> row = db.query2Object(sql, Arrays.<Object>asList(key));
        return ((Number) row.values().iterator().next()).intValue();
    }
}
