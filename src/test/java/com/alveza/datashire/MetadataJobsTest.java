/*
 * Tests the catalogue commands of group 1051 and the browsing commands of group 1050 on the
 * running server. The things catalogued are a MariaDB database named test on loopback port 3306, a
 * temporary folder and an FtpStandIn. Node JSON is built with string helpers. list sends a 1051
 * command, accepts code 0 or 1 and returns dataList, and squidsOf reads back the squids that a
 * drop created in a flow made by FlowSupport. Tests that need tables create them through JDBC with
 * "if not exists", so repeated runs reuse them.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.utility.MessageCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The catalogue tree, drops of its nodes onto a flow and browsing of catalogue nodes, through the real pipeline. */
public class MetadataJobsTest extends ServerTestSupport {
    /**
     * One temporary folder serves the whole class and is removed after its last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** Attributes of a node on the MariaDB database test. */
    private static String mysql(String more) {
        // more is inserted just before the closing brace, so it must start with a comma. A field
        // it repeats, such as Type, then appears twice in the text.
        return "{\"Type\":\"1\",\"DbType\":\"2\",\"Host\":\"127.0.0.1\",\"Port\":\"3306\",\"DbName\":\"test\","
                + "\"UserName\":\"root\",\"Password\":\"\"" + more + "}";
    }

    private static String node(int id, int parentId, String name, String attrs) {
        // attrs is inserted as raw JSON, without quotes.
        return "{\"id\":" + id + ",\"parentId\":" + parentId + ",\"name\":\"" + name + "\",\"attributeMap\":" + attrs + "}";
    }

    private static JSONArray list(FrameClient c, String child, String json) throws Exception {
        JSONObject body = c.call("1051", child, json).json();
        // Either code 0 or code 1 passes. Any other code fails the test with the whole body as the
        // message.
        assertTrue(body.toJSONString(), body.getIntValue("code") == 0 || body.getIntValue("code") == 1);
        return body.getJSONArray("dataList");
    }

    private static List<Map<String, Object>> squidsOf(int flowId) throws Exception {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            adapter.openSession();
            return adapter.query2List(true, "select id, name from DS_SQUID where squid_flow_id = ?",
                    Collections.<Object>singletonList(flowId));
        } finally {
            adapter.closeSession();
        }
    }

    @Test
    public void nodeIsAddedRenamedListedDroppedAndDeleted() throws Exception {
        // Eight characters of a UUID make the node names unique to this run.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        try (FrameClient c = loggedIn()) {
            int parent = list(c, "0001", "[" + node(0, 0, "folder_" + tag, "{\"Type\":\"0\"}") + "]").getJSONObject(0).getIntValue("id");
            int child = list(c, "0001", "[" + node(0, parent, "db_" + tag, mysql("")) + "]").getJSONObject(0).getIntValue("id");
            // The rename sends an empty attributeMap, and the listing below shows that the Port
            // set at creation is still there.
            list(c, "0005", "[" + node(child, parent, "renamed_" + tag, "{}") + "]");
            JSONArray under = list(c, "0004", "{\"id\":" + parent + "}");
            assertEquals(1, under.size());
            assertEquals("renamed_" + tag, under.getJSONObject(0).getString("name"));
            assertEquals("3306", under.getJSONObject(0).getJSONObject("attributeMap").getString("Port"));

            int flowId = FlowSupport.newFlow(c);
            JSONObject dropped = under.getJSONObject(0);
            // The listed node is reused as the drop request, with the target flow's id added to
            // its attributes as a string.
            dropped.getJSONObject("attributeMap").put("SquidFlowId", String.valueOf(flowId));
            int squidId = list(c, "0003", "[" + dropped.toJSONString() + "]").getJSONObject(0).getIntValue("id");
            assertTrue(squidId > 0);
            // One drop yields exactly one squid in the new flow.
            assertEquals(String.valueOf(squidsOf(flowId)), 1, squidsOf(flowId).size());

            // Deleting the folder also empties its listing, so the child node was removed with it.
            assertEquals(1, c.call("1051", "0002", "[{\"id\":" + parent + "}]").json().getIntValue("code"));
            assertEquals(0, list(c, "0004", "{\"id\":" + parent + "}").size());
        }
    }

    @Test
    public void deletingNodeZeroKeepsTheTopNodes() throws Exception {
        try (FrameClient c = loggedIn()) {
            int top = list(c, "0001", "[" + node(0, 0, "top_" + UUID.randomUUID(), "{\"Type\":\"0\"}") + "]").getJSONObject(0).getIntValue("id");
            // Node 0 cannot be deleted: the reply is ERR_DELETE, and the top-level listing still
            // contains the node just made.
            assertEquals(MessageCode.ERR_DELETE.value(), c.call("1051", "0002", "[{\"id\":0}]").json().getIntValue("code"));
            JSONArray tops = list(c, "0004", "{\"id\":0}");
            boolean kept = false;
            for (int i = 0; i < tops.size(); i++) {
                kept |= tops.getJSONObject(i).getIntValue("id") == top;
            }
            assertTrue(tops.toJSONString(), kept);
        }
    }

    @Test
    public void tableNodeDropsAsSourceAndExtractAndCoversThem() throws Exception {
        String table = "catalog_items";
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
                Statement st = db.createStatement()) {
            st.execute("create table if not exists " + table + " (id int primary key, label varchar(20))");
            // The second table, catalog_items_b, is the one the cover commands below point the
            // existing squids at.
            st.execute("create table if not exists " + table + "_b (code int primary key)");
        }
        try (FrameClient c = loggedIn()) {
            int flowId = FlowSupport.newFlow(c);
            String tableNode = node(0, 0, table, mysql(",\"Type\":\"2\",\"TableName\":\"" + table + "\",\"SquidFlowId\":\"" + flowId + "\""));
            // Type 2 with a TableName and a SquidFlowId yields both a source squid and an extract
            // squid, so the flow holds 2 squids.
            JSONObject special = list(c, "0006", "[" + tableNode + "]").getJSONObject(0);
            int sourceId = special.getJSONObject("dbSourceSquid").getIntValue("id");
            int extractId = special.getJSONObject("extractSquid").getIntValue("id");
            assertEquals(2, squidsOf(flowId).size());

            String cover = node(0, 0, table + "_b", mysql(",\"Type\":\"2\",\"SquidId\":\"" + sourceId + "\""));
            // Covering keeps the squid's id: the reply's first entry is the same squid that
            // SquidId named.
            assertEquals(sourceId, list(c, "0007", "[" + cover + "]").getJSONObject(0).getIntValue("id"));
            String coverExtract = node(0, 0, table + "_b", mysql(",\"Type\":\"2\",\"SquidId\":\"" + extractId + "\""));
            JSONObject extract = list(c, "0008", "[" + coverExtract + "]").getJSONObject(0);
            assertEquals(extractId, extract.getIntValue("id"));
        }
    }

    @Test
    public void nodesAreBrowsedAndPreviewed() throws Exception {
        File dir = tmp.newFolder("cat");
        Files.write(new File(dir, "rows.csv").toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        // Type 6 with an empty Host and the temporary folder as FilePath names a local file node
        // for rows.csv.
        String fileNode = node(0, 0, "rows.csv", "{\"Type\":\"6\",\"Host\":\"\",\"FilePath\":\"" + dir.getAbsolutePath() + "\"}");
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
                Statement st = db.createStatement()) {
            st.execute("create table if not exists catalog_browsed (id int primary key)");
        }
        try (FtpStandIn ftp = new FtpStandIn(dir); FrameClient c = loggedIn()) {
            JSONObject tables = c.call("1050", "0007", node(0, 0, "db", mysql(""))).json();
            assertEquals("BROWSE", tables.getString("type"));
            // The table name is matched as quoted JSON text, so a name that only contains
            // catalog_browsed would not count.
            assertTrue(tables.toJSONString(), tables.getJSONArray("dataList").toJSONString().contains("\"catalog_browsed\""));
            assertTrue(c.call("1050", "0008", fileNode).body.contains("\"rows.csv\""));
            assertTrue(c.call("1050", "0005", fileNode).json().getString("info").contains("1,2"));
            // FilePath / is the root the FTP user sees, which is the same temporary folder, so the
            // preview reads the same 1,2 row.
            String ftpNode = node(0, 0, "rows.csv", "{\"Type\":\"7\",\"Host\":\"127.0.0.1\",\"Port\":\"" + ftp.port
                    + "\",\"UserName\":\"" + FtpStandIn.USER + "\",\"Password\":\"" + FtpStandIn.PASSWORD + "\",\"FilePath\":\"/\"}");
            assertTrue(c.call("1050", "0009", ftpNode).body.contains("\"rows.csv\""));
            assertTrue(c.call("1050", "0005", ftpNode).json().getString("info").contains("1,2"));
        }
    }

    @Test
    public void nullReplyKeepsTheConnection() throws Exception {
        try (FrameClient c = loggedIn()) {
            String missing = node(0, 0, "missing", mysql(",\"Type\":\"2\",\"TableName\":\"no_such_table\""));
            // For a missing table the reply body is empty, and the listing call that follows still
            // works over the same connection.
            assertEquals("", c.call("1050", "0005", missing).body);
            list(c, "0004", "{\"id\":0}");
        }
    }
}
