/*
 * Tests squid links and joins on the running server. Each test inserts its own repository,
 * project, flow, two extracts and a stage directly into the database. It then sends commands
 * through a logged-in FrameClient and checks the resulting rows with SQL. The helpers insert,
 * rows, count and one all use the default data manager, and insert finds each new row again by a
 * random key. Creating a link through 1000/0005 is what produces the join, reference columns and
 * transformations that the later checks count, so each test links its squids before it looks at
 * joins.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.utility.MessageCode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** Squid links, joins, and deleting links and squids through the real pipeline. */
public class LinkJoinJobsTest extends ServerTestSupport {

    /**
     * These are the values of ds_join.join_type as the tests read them: the first join of a stage
     * is BASE, and later joins are INNER unless set otherwise.
     */
    private static final int BASE = 0, INNER = 1, LEFT = 2;
    private static final String JOIN_TYPE = "select join_type from ds_join where id=?";
    /**
     * Selects the reference columns of a stage. Tests append "and host_squid_id=?" to narrow the
     * result to one source.
     */
    private static final String REFS = "select id from ds_reference_column where reference_squid_id=?";

    /** Two extracts (two columns each) and one stage, inserted in a new flow. */
    private static class Flow {
        int flow, ext1, ext2, stage;
    }

    private static Flow newFlow() throws Exception {
        Flow f = new Flow();
        // The rows come from direct SQL, so every test has its own flow and ids and does not
        // depend on rows from other tests.
        int repo = insert("insert into ds_sys_repository(key, name) values(?, ?)", "ds_sys_repository", "r");
        int project = insert("insert into ds_project(key, name, repository_id) values(?, ?, " + repo + ")", "ds_project", "p");
        f.flow = insert("insert into ds_squid_flow(key, name, project_id) values(?, ?, " + project + ")", "ds_squid_flow", "f");
        f.ext1 = squid(f.flow, 2, "e1");
        f.ext2 = squid(f.flow, 2, "e2");
        f.stage = squid(f.flow, 3, "s");
        // Each extract gets columns c1 and c2 with relative_order 1 and 2, so linking one extract
        // brings two reference columns to the stage.
        for (int squid : new int[] {f.ext1, f.ext2}) {
            for (int i = 1; i <= 2; i++) {
                insert("insert into ds_column(key, name, squid_id, relative_order, data_type) values(?, ?, "
                        + squid + ", " + i + ", 2)", "ds_column", "c" + i);
            }
        }
        return f;
    }

    private static int squid(int flow, int type, String name) throws Exception {
        // The extracts use squid type 2 and the stage uses 3. The table name is t_ plus the
        // squid's name.
        return insert("insert into ds_squid(key, name, squid_flow_id, squid_type_id, table_name) values(?, ?, "
                + flow + ", " + type + ", 't_" + name + "')", "ds_squid", name);
    }

    /** Inserts a row with a fresh key (and the name, unless null); returns its id. */
    private static int insert(String sql, String table, String name) throws Exception {
        // The random key is the only handle on the new row: after the insert, the id is read back
        // by selecting on that key.
        String key = UUID.randomUUID().toString();
        IRelationalDataManager db = DataAdapterFactory.getDefaultDataManager();
        db.openSession();
        try {
            // The SQL must hold one ? for the key and, when name is not null, a second ? for the
            // name.
            db.execute(sql, name == null ? Arrays.asList(key) : Arrays.asList(key, name));
        } finally {
            db.closeSession();
        }
        return one("select id from " + table + " where key=?", key);
    }

    private static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        return DataAdapterFactory.getDefaultDataManager().query2List(false, sql, Arrays.asList(params));
    }

    private static int count(String sql, Object... params) throws Exception {
        return rows(sql, params).size();
    }

    /** The first column of the first row, as an int. */
    private static int one(String sql, Object... params) throws Exception {
        // Takes the first value of the first row's map, so the query should select a single
        // column. A query that returns no rows makes get(0) throw and the test fail.
        return ((Number) rows(sql, params).get(0).values().iterator().next()).intValue();
    }

    /** Calls and asserts the reply's code is SUCCESS. */
    private static JSONObject ok(FrameClient c, String cmd, String child, String json) throws Exception {
        JSONObject reply = c.call(cmd, child, json).json();
        assertEquals(reply.toJSONString(), MessageCode.SUCCESS.value(), reply.getIntValue("code"));
        return reply;
    }

    private static String link(Flow f, int from) {
        return "{\"key\":\"" + UUID.randomUUID() + "\",\"squid_flow_id\":" + f.flow + ",\"from_squid_id\":" + from
                + ",\"to_squid_id\":" + f.stage + ",\"line_type\":1}";
    }

    private static String join(int id, int target, Flow f, int order, int type, String cond) {
        // The key is k plus the id, and prior_join_id carries the join's position, 1 for the
        // first.
        return "{\"id\":" + id + ",\"key\":\"k" + id + "\",\"target_squid_id\":" + target + ",\"joined_squid_id\":"
                + f.stage + ",\"prior_join_id\":" + order + ",\"joinType\":" + type + ",\"join_Condition\":\"" + cond + "\"}";
    }

    /** Links an extract to the stage: the link, its join and the stage's reference columns. */
    private static int linkToStage(FrameClient c, Flow f, int from) throws Exception {
        return ok(c, "1000", "0005", link(f, from)).getJSONObject("info").getIntValue("newSquidLinkId");
    }

    @Test
    public void linksAndJoinsOfTheDataShirEntries() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            // 0001/0043 takes a list of links and answers with the created links in dataList.
            int link = ok(c, "0001", "0043", "[" + link(f, f.ext1) + "]").getJSONArray("dataList").getJSONObject(0).getIntValue("id");
            // updateSquidLinks answers nothing
            c.sendRaw(FrameClient.frame("0001", "0013", UUID.randomUUID().toString(), c.token, 0, "[{\"id\":" + link
                    + ",\"squid_flow_id\":" + f.flow + ",\"from_squid_id\":" + f.ext1 + ",\"to_squid_id\":" + f.stage + ",\"line_type\":2}]"));
            String lineType = "select line_type from ds_squid_link where id=?";
            // updateSquidLinks is sent raw because there is no reply to wait for. The test checks
            // the row every 50 ms for up to 5 seconds, then asserts that line_type is 2.
            for (long end = System.currentTimeMillis() + 5000; one(lineType, link) != 2 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals(2, one(lineType, link));

            String key = UUID.randomUUID().toString();
            ok(c, "0001", "0041", "[{\"key\":\"" + key + "\",\"target_squid_id\":" + f.ext1 + ",\"joined_squid_id\":"
                    + f.stage + ",\"prior_join_id\":1,\"joinType\":0}]");
            int id = one("select id from ds_join where key=?", key);
            // the join now reads the other extract: its link moves and the stage gets that source's columns
            ok(c, "0001", "0042", "[" + join(id, f.ext2, f, 1, BASE, "").replace("\"k" + id, "\"" + key) + "]");
            assertEquals(f.ext2, one("select from_squid_id from ds_squid_link where id=?", link));
            assertEquals(f.ext2, one("select target_squid_id from ds_join where id=?", id));
            // ext2 has two columns, so the stage gets two reference columns hosted by ext2.
            assertEquals(2, count(REFS + " and host_squid_id=?", f.stage, f.ext2));

            // two joins in one request: each entry of the reply is its own join
            String k1 = UUID.randomUUID().toString(), k2 = UUID.randomUUID().toString();
            JSONArray made = ok(c, "0001", "0041", "[{\"key\":\"" + k1 + "\",\"target_squid_id\":" + f.ext1 + ",\"joined_squid_id\":"
                    + f.stage + "},{\"key\":\"" + k2 + "\",\"target_squid_id\":" + f.ext2 + ",\"joined_squid_id\":" + f.stage + "}]")
                    .getJSONArray("dataList");
            // dataList keeps the order of the request, so entry 0 is k1 and entry 1 is k2.
            assertEquals(k1, made.getJSONObject(0).getJSONObject("squidJoin").getString("key"));
            assertEquals(k2, made.getJSONObject(1).getJSONObject("squidJoin").getString("key"));
        }
    }

    @Test
    public void joinTypesOrderValidationAndDeletes() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            linkToStage(c, f, f.ext1);
            linkToStage(c, f, f.ext2);
            // Linking ext1 and then ext2 gives the stage joins at positions 1 and 2. The first is
            // BASE and the second INNER.
            int base = one("select id from ds_join where joined_squid_id=? and prior_join_id=1", f.stage);
            int second = one("select id from ds_join where joined_squid_id=? and prior_join_id=2", f.stage);
            assertEquals(BASE, one(JOIN_TYPE, base));
            assertEquals(INNER, one(JOIN_TYPE, second));

            // inner, then left
            String cond = "t1.c1 = t2.c1";
            ok(c, "1000", "0012", "[{\"id\":" + second + ",\"joinType\":" + LEFT + ",\"join_Condition\":\"" + cond + "\"}]");
            assertEquals(LEFT, one(JOIN_TYPE, second));

            // reordered: the join now first is the base table, the former base an inner join
            ok(c, "1000", "0008", "[{\"id\":" + second + "},{\"id\":" + base + "}]");
            assertEquals(BASE, one(JOIN_TYPE, second));
            assertEquals(INNER, one(JOIN_TYPE, base));
            // The order follows the list sent to 1000/0008. second was sent first, so base now
            // sits at position 2.
            assertEquals(2, one("select prior_join_id from ds_join where id=?", base));

            // each condition is answered by a push 1000/0700
            c.sendRaw(FrameClient.frame("1000", "0700", UUID.randomUUID().toString(), c.token, 0, "{\"Joins\":[{\"id\":"
                    + base + ",\"join_Condition\":\"" + cond + "\"},{\"id\":" + second + ",\"join_Condition\":\"t1.c1 = = \"}]}"));
            // 1000/0700 is sent raw because its answers come as pushes with child 0700, one per
            // join in request order, which pushOf reads.
            JSONObject valid = pushOf(c, "0700").getJSONObject("info");
            assertEquals(base, valid.getIntValue("Id"));
            assertTrue(valid.getBooleanValue("Status"));
            // The condition "t1.c1 = = " does not parse as a comparison, so the second push
            // reports Status false.
            assertFalse(pushOf(c, "0700").getJSONObject("info").getBooleanValue("Status"));
            // an invalid condition leaves the next one valid
            c.sendRaw(FrameClient.frame("1000", "0700", UUID.randomUUID().toString(), c.token, 0, "{\"Joins\":[{\"id\":"
                    + second + ",\"join_Condition\":\"t1.c1 = = \"},{\"id\":" + base + ",\"join_Condition\":\"" + cond + "\"}]}"));
            assertFalse(pushOf(c, "0700").getJSONObject("info").getBooleanValue("Status"));
            assertTrue(pushOf(c, "0700").getJSONObject("info").getBooleanValue("Status"));

            // A full update through 1000/0007 writes the new condition. The row map is then read
            // by the upper-case column key JOIN_CONDITION.
            ok(c, "1000", "0007", "[" + join(base, f.ext1, f, 2, INNER, "t2.c2 = t1.c2") + "]");
            assertEquals("t2.c2 = t1.c2", rows("select join_condition from ds_join where id=?", base).get(0).get("JOIN_CONDITION"));
            // deleting the first join moves the other up as the base table
            ok(c, "1000", "0006", "{\"id\":" + second + "}");
            assertEquals(1, count("select id from ds_join where joined_squid_id=?", f.stage));
            assertEquals(BASE, one(JOIN_TYPE, base));
            // base moved from position 2 to position 1 after the join ahead of it was deleted.
            assertEquals(1, one("select prior_join_id from ds_join where id=?", base));

            // a new join goes last with the type asked; deleteJoins renumbers what is left
            JSONObject created = ok(c, "1000", "0002", "{\"target_squid_id\":" + f.ext2 + ",\"joined_squid_id\":" + f.stage
                    + ",\"joinType\":" + LEFT + "}").getJSONObject("info").getJSONObject("newSquidJoin");
            assertEquals(LEFT, created.getIntValue("joinType"));
            // With only base left at position 1, the new join takes position 2 and keeps the LEFT
            // type it was created with.
            assertEquals(2, created.getIntValue("prior_join_id"));
            ok(c, "1000", "0011", "[{\"id\":" + base + "}]");
            // Once base is deleted through 1000/0011, created is renumbered to position 1, and its
            // type becomes BASE instead of LEFT.
            assertEquals(BASE, one(JOIN_TYPE, created.getIntValue("id")));
            assertEquals(1, one("select prior_join_id from ds_join where id=?", created.getIntValue("id")));
        }
    }

    @Test
    public void deletingALinkTakesWhatItBroughtDownstream() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            int link1 = linkToStage(c, f, f.ext1);
            linkToStage(c, f, f.ext2);
            // Two extracts with two columns each give 4 reference columns, and the stage holds 4
            // transformations before any are added.
            assertEquals(4, count(REFS, f.stage));
            assertEquals(4, count("select id from ds_transformation where squid_id=?", f.stage));
            // a stage column fed by the virtual transformation of a column of the first extract
            int vt = one("select t.id from ds_transformation t join ds_column c on t.column_id=c.id"
                    + " where t.squid_id=? and c.squid_id=?", f.stage, f.ext1);
            // ext1 has two columns, so the query above can match two transformations, and one
            // keeps the first of them. A new output column and transformation are then added to
            // the stage and fed from vt by a transformation link. Deleting link1 must remove that
            // link as well as vt.
            int col = insert("insert into ds_column(key, name, squid_id) values(?, ?, " + f.stage + ")", "ds_column", "out");
            int ct = insert("insert into ds_transformation(key, name, squid_id, column_id) values(?, ?, " + f.stage
                    + ", " + col + ")", "ds_transformation", "out");
            int tl = insert("insert into ds_transformation_link(key, from_transformation_id, to_transformation_id)"
                    + " values(?, " + vt + ", " + ct + ")", "ds_transformation_link", null);

            // 2008/0001 deletes the listed links and reports each affected downstream squid, which
            // here is only the stage.
            JSONArray down = ok(c, "2008", "0001", "{\"ListSquidLinkId\":[" + link1 + "]}")
                    .getJSONObject("info").getJSONArray("DownStreamSquidInfo");
            assertEquals(1, down.size());
            JSONObject stage = down.getJSONObject(0);
            assertEquals(f.stage, stage.getIntValue("squidId"));
            JSONArray refs = stage.getJSONArray("referenceColumnList");
            assertEquals(refs.toJSONString(), 2, refs.size());
            assertEquals(f.ext2, refs.getJSONObject(0).getIntValue("host_squid_id"));
            assertEquals(f.ext2, refs.getJSONObject(1).getIntValue("host_squid_id"));
            // The 4 transformations, minus the 2 tied to ext1's columns, plus the one added above,
            // leave 3.
            assertEquals(3, stage.getJSONArray("transformationList").size());
            assertEquals(1, stage.getJSONArray("squidJoinList").size());
            assertEquals(0, count(REFS + " and host_squid_id=?", f.stage, f.ext1));
            assertEquals(0, count("select id from ds_squid_link where id=?", link1));
            assertEquals(0, count("select id from ds_transformation where id=?", vt));
            assertEquals(0, count("select id from ds_transformation_link where id=?", tl));
            // the other source's join is the base table now
            assertEquals(BASE, one("select join_type from ds_join where joined_squid_id=? and target_squid_id=?", f.stage, f.ext2));

            // a link id that does not exist is answered
            ok(c, "2008", "0001", "{\"ListSquidLinkId\":[987654321]}");

            // the older entry (LinkProcess) takes the other link the same way
            int link2 = one("select id from ds_squid_link where from_squid_id=?", f.ext2);
            // The link is sent with both of its ends. The reply lists the 2 source columns it
            // removed, one per ext2 column, and the stage is left with no reference columns or
            // joins.
            JSONObject info = ok(c, "1000", "0001", "{\"id\":" + link2 + ",\"from_squid_id\":" + f.ext2
                    + ",\"to_squid_id\":" + f.stage + "}").getJSONObject("info");
            assertEquals(2, info.getJSONArray("delSourceColumnIds").size());
            assertEquals(0, count(REFS, f.stage));
            assertEquals(0, count("select id from ds_join where joined_squid_id=?", f.stage));
            assertEquals(0, count("select id from ds_squid_link where id=?", link2));
        }
    }

    @Test
    public void deletingSquidsAndAPanelSelection() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            int link1 = linkToStage(c, f, f.ext1);
            linkToStage(c, f, f.ext2);
            // Deleting ext2 through 2008/0002 also removes its columns and its link. The stage is
            // left with ext1's 2 reference columns and one join.
            assertEquals(1, ok(c, "2008", "0002", "{\"ListSquidId\":[" + f.ext2 + "]}").getJSONObject("info").getIntValue("DeleteCount"));
            assertEquals(0, count("select id from ds_squid where id=?", f.ext2));
            assertEquals(0, count("select id from ds_column where squid_id=?", f.ext2));
            assertEquals(0, count("select id from ds_squid_link where from_squid_id=?", f.ext2));
            assertEquals(2, count(REFS, f.stage));
            assertEquals(1, count("select id from ds_join where joined_squid_id=?", f.stage));

            // the panel selection: the stage and the link into it; the stage goes with all it holds
            JSONObject info = ok(c, "2008", "0003", "{\"ListSquidId\":[" + f.stage + "],\"ListSquidLinkId\":[" + link1 + "]}")
                    .getJSONObject("info");
            // DownStreamSquidInfo is empty because the squid below link1 is part of the same
            // selection and is deleted with it.
            assertEquals(0, info.getJSONArray("DownStreamSquidInfo").size());
            assertEquals(0, count("select id from ds_squid where id=?", f.stage));
            assertEquals(0, count("select id from ds_squid_link where id=?", link1));
            assertEquals(0, count(REFS, f.stage));
            assertEquals(0, count("select id from ds_reference_column_group where reference_squid_id=?", f.stage));
            assertEquals(0, count("select id from ds_transformation where squid_id=?", f.stage));
            assertEquals(0, count("select id from ds_join where joined_squid_id=?", f.stage));
            // ext1 is not in the selection, so its two columns stay.
            assertEquals(2, count("select id from ds_column where squid_id=?", f.ext1));
        }
    }

    /** The next push of the given child command. */
    private static JSONObject pushOf(FrameClient c, String child) throws Exception {
        // Reads up to 20 frames, waiting up to 5 seconds for each one. Frames of other children
        // are thrown away, and a wait that ends with no frame fails the test at once.
        for (int i = 0; i < 20; i++) {
            FrameClient.Frame p = c.poll(5000);
            assertNotNull("no push " + child, p);
            if (p.child.equals(child)) {
                return p.json();
            }
        }
        throw new AssertionError("no push " + child);
    }
}
