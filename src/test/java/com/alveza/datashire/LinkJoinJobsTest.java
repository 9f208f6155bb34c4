package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.enumeration.JoinType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.utility.MessageCode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** J45–J48: squid links, joins, and deleting links and squids through the real pipeline. */
public class LinkJoinJobsTest extends ServerTestSupport {

    private static final int OK = MessageCode.SUCCESS.value();

    /** Two extracts (two columns each) and one stage in a new flow. */
    private static class Flow {
        int flow, ext1, ext2, stage;
    }

    private static Flow newFlow() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        Flow f = new Flow();
        int repo = insert("insert into ds_sys_repository(key, name) values(?, ?)", "ds_sys_repository", "r" + tag);
        int project = insert("insert into ds_project(key, name, repository_id) values(?, ?, " + repo + ")", "ds_project", "p" + tag);
        f.flow = insert("insert into ds_squid_flow(key, name, project_id) values(?, ?, " + project + ")", "ds_squid_flow", "f" + tag);
        f.ext1 = squid(f.flow, SquidTypeEnum.EXTRACT.value(), "e1" + tag);
        f.ext2 = squid(f.flow, SquidTypeEnum.EXTRACT.value(), "e2" + tag);
        f.stage = squid(f.flow, SquidTypeEnum.STAGE.value(), "s" + tag);
        for (int squid : new int[] {f.ext1, f.ext2}) {
            for (int i = 1; i <= 2; i++) {
                insert("insert into ds_column(key, name, squid_id, relative_order, data_type) values(?, ?, "
                        + squid + ", " + i + ", 2)", "ds_column", "c" + i);
            }
        }
        return f;
    }

    private static int squid(int flow, int type, String name) throws Exception {
        return insert("insert into ds_squid(key, name, squid_flow_id, squid_type_id, table_name) values(?, ?, "
                + flow + ", " + type + ", 't_" + name + "')", "ds_squid", name);
    }

    /** Inserts a row with a fresh key and the given name; returns its id. */
    private static int insert(String sql, String table, String name) throws Exception {
        String key = UUID.randomUUID().toString();
        IRelationalDataManager db = DataAdapterFactory.getDefaultDataManager();
        db.openSession();
        try {
            db.execute(sql, Arrays.asList(key, name));
            return ((Number) db.query2Object(true, "select id from " + table + " where key=?",
                    Arrays.asList(key)).get("ID")).intValue();
        } finally {
            db.closeSession();
        }
    }

    private static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        return DataAdapterFactory.getDefaultDataManager().query2List(false, sql, Arrays.asList(params));
    }

    private static int count(String sql, Object... params) throws Exception {
        return rows(sql, params).size();
    }

    private static String link(Flow f, int from) {
        return "{\"key\":\"" + UUID.randomUUID() + "\",\"squid_flow_id\":" + f.flow + ",\"from_squid_id\":" + from
                + ",\"to_squid_id\":" + f.stage + ",\"line_type\":1}";
    }

    /** Links an extract to the stage as the client does: link, then its join and reference columns. */
    private static int linkToStage(FrameClient c, Flow f, int from) throws Exception {
        JSONObject reply = c.call("1000", "0005", link(f, from)).json();
        assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
        return reply.getJSONObject("info").getIntValue("newSquidLinkId");
    }

    @Test
    public void createAndUpdateLinks() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            JSONObject reply = c.call("0001", "0043", "[" + link(f, f.ext1) + "]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            int id = reply.getJSONArray("info").getJSONObject(0).getIntValue("id");
            assertTrue(reply.toJSONString(), id > 0);
            // updateSquidLinks answers nothing; the next reply comes after it ran
            c.sendRaw(FrameClient.frame("0001", "0013", UUID.randomUUID().toString(), c.token, 0,
                    "[{\"id\":" + id + ",\"squid_flow_id\":" + f.flow + ",\"from_squid_id\":" + f.ext1
                            + ",\"to_squid_id\":" + f.stage + ",\"line_type\":2}]"));
            c.call("7777", "0001", "{}");
            assertEquals(2, ((Number) rows("select line_type from ds_squid_link where id=?", id).get(0)
                    .get("LINE_TYPE")).intValue());
        }
    }

    @Test
    public void joinsThroughEveryEntry() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            linkToStage(c, f, f.ext1);
            linkToStage(c, f, f.ext2);
            List<Map<String, Object>> joins = rows(
                    "select id, target_squid_id, join_type, prior_join_id from ds_join where joined_squid_id=? order by prior_join_id", f.stage);
            assertEquals(2, joins.size());
            int base = ((Number) joins.get(0).get("ID")).intValue();
            int inner = ((Number) joins.get(1).get("ID")).intValue();
            assertEquals(JoinType.InnerJoin.value(), ((Number) joins.get(1).get("JOIN_TYPE")).intValue());

            // inner, then left: the type and condition of the second join
            String cond = "t1.c1 = t2.c1";
            JSONObject reply = c.call("1000", "0012", "[{\"id\":" + inner + ",\"joinType\":"
                    + JoinType.LeftOuterJoin.value() + ",\"join_Condition\":\"" + cond + "\"}]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            assertEquals(JoinType.LeftOuterJoin.value(), ((Number) rows("select join_type from ds_join where id=?", inner)
                    .get(0).get("JOIN_TYPE")).intValue());

            // the order changes: the left join becomes the base table, the former base an inner join
            reply = c.call("1000", "0008", "[{\"id\":" + inner + "},{\"id\":" + base + "}]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            Map<String, Object> moved = rows("select join_type, prior_join_id from ds_join where id=?", base).get(0);
            assertEquals(2, ((Number) moved.get("PRIOR_JOIN_ID")).intValue());
            assertEquals(JoinType.InnerJoin.value(), ((Number) moved.get("JOIN_TYPE")).intValue());
            assertEquals(JoinType.BaseTable.value(), ((Number) rows("select join_type from ds_join where id=?", inner)
                    .get(0).get("JOIN_TYPE")).intValue());

            // the conditions are validated by push 1000/0700, one per join
            c.sendRaw(FrameClient.frame("1000", "0700", UUID.randomUUID().toString(), c.token, 0,
                    "{\"Joins\":[{\"id\":" + base + ",\"join_Condition\":\"" + cond + "\"},{\"id\":" + inner
                            + ",\"join_Condition\":\"t1.c1 = = \"}]}"));
            JSONObject first = pushOf(c, "0700");
            JSONObject second = pushOf(c, "0700");
            assertEquals(first.toJSONString(), base, first.getJSONObject("info").getIntValue("Id"));
            assertTrue(first.toJSONString(), first.getJSONObject("info").getBooleanValue("Status"));
            assertFalse(second.toJSONString(), second.getJSONObject("info").getBooleanValue("Status"));

            // a join made and saved through the older entries, then one deleted
            reply = c.call("1000", "0007", "[{\"id\":" + base + ",\"key\":\"k\",\"target_squid_id\":" + f.ext1
                    + ",\"joined_squid_id\":" + f.stage + ",\"prior_join_id\":2,\"joinType\":"
                    + JoinType.InnerJoin.value() + ",\"join_Condition\":\"t2.c2 = t1.c2\"}]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            reply = c.call("1000", "0006", "{\"id\":" + inner + "}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            joins = rows("select id, join_type, prior_join_id from ds_join where joined_squid_id=?", f.stage);
            assertEquals(1, joins.size());
            assertEquals(base, ((Number) joins.get(0).get("ID")).intValue());
            assertEquals(JoinType.BaseTable.value(), ((Number) joins.get(0).get("JOIN_TYPE")).intValue());
            assertEquals(1, ((Number) joins.get(0).get("PRIOR_JOIN_ID")).intValue());
        }
    }

    @Test
    public void joinsOfTheOlderEntries() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            String key = UUID.randomUUID().toString();
            JSONObject reply = c.call("0001", "0041", "[{\"key\":\"" + key + "\",\"target_squid_id\":" + f.ext1
                    + ",\"joined_squid_id\":" + f.stage + ",\"prior_join_id\":1,\"joinType\":0}]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            int id = ((Number) rows("select id from ds_join where key=?", key).get(0).get("ID")).intValue();
            reply = c.call("1000", "0002", "{\"target_squid_id\":" + f.ext2 + ",\"joined_squid_id\":" + f.stage
                    + ",\"joinType\":" + JoinType.LeftOuterJoin.value() + "}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            assertEquals(JoinType.LeftOuterJoin.value(), reply.getJSONObject("info").getJSONObject("newSquidJoin")
                    .getIntValue("joinType"));
            reply = c.call("0001", "0042", "[{\"id\":" + id + ",\"key\":\"" + key + "\",\"target_squid_id\":" + f.ext1
                    + ",\"joined_squid_id\":" + f.stage + ",\"prior_join_id\":1,\"joinType\":0,\"join_Condition\":\"\"}]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            reply = c.call("1000", "0011", "[{\"id\":" + id + "}]").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            List<Map<String, Object>> joins = rows("select join_type, prior_join_id from ds_join where joined_squid_id=?", f.stage);
            assertEquals(1, joins.size());
            // the join left alone moves up and becomes the base table
            assertEquals(JoinType.BaseTable.value(), ((Number) joins.get(0).get("JOIN_TYPE")).intValue());
        }
    }

    @Test
    public void deletingALinkTakesItsReferenceColumnsAndJoin() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            int link1 = linkToStage(c, f, f.ext1);
            linkToStage(c, f, f.ext2);
            assertEquals(4, count("select id from ds_reference_column where reference_squid_id=?", f.stage));

            JSONObject reply = c.call("2008", "0001", "{\"ListSquidLinkId\":[" + link1 + "]}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            JSONArray down = reply.getJSONObject("info").getJSONArray("DownStreamSquidInfo");
            assertEquals(1, down.size());
            JSONObject stage = down.getJSONObject(0);
            assertEquals(f.stage, stage.getIntValue("squidId"));
            JSONArray refs = stage.getJSONArray("referenceColumnList");
            assertEquals(refs.toJSONString(), 2, refs.size());
            for (int i = 0; i < refs.size(); i++) {
                assertEquals(f.ext2, refs.getJSONObject(i).getIntValue("host_squid_id"));
            }
            assertEquals(0, count("select id from ds_reference_column where reference_squid_id=? and host_squid_id=?",
                    f.stage, f.ext1));
            assertEquals(0, count("select id from ds_squid_link where id=?", link1));
            // the join of the deleted source is gone and the other one is the base table now
            List<Map<String, Object>> joins = rows("select target_squid_id, join_type from ds_join where joined_squid_id=?", f.stage);
            assertEquals(1, joins.size());
            assertEquals(f.ext2, ((Number) joins.get(0).get("TARGET_SQUID_ID")).intValue());
            assertEquals(JoinType.BaseTable.value(), ((Number) joins.get(0).get("JOIN_TYPE")).intValue());

            // a link id that does not exist is answered
            reply = c.call("2008", "0001", "{\"ListSquidLinkId\":[987654321]}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
        }
    }

    @Test
    public void deletingALinkThroughTheOlderEntry() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            int link1 = linkToStage(c, f, f.ext1);
            JSONObject reply = c.call("1000", "0001", "{\"id\":" + link1 + ",\"from_squid_id\":" + f.ext1
                    + ",\"to_squid_id\":" + f.stage + "}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            assertEquals(2, reply.getJSONObject("info").getJSONArray("delSourceColumnIds").size());
            assertEquals(0, count("select id from ds_reference_column where reference_squid_id=?", f.stage));
            assertEquals(0, count("select id from ds_join where joined_squid_id=?", f.stage));
            assertEquals(0, count("select id from ds_squid_link where id=?", link1));
        }
    }

    @Test
    public void deletingSquidsAndAPanelSelection() throws Exception {
        Flow f = newFlow();
        try (FrameClient c = loggedIn()) {
            int link1 = linkToStage(c, f, f.ext1);
            linkToStage(c, f, f.ext2);
            JSONObject reply = c.call("2008", "0002", "{\"ListSquidId\":[" + f.ext2 + "]}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            assertEquals(1, reply.getJSONObject("info").getIntValue("DeleteCount"));
            assertEquals(0, count("select id from ds_squid where id=?", f.ext2));
            assertEquals(0, count("select id from ds_column where squid_id=?", f.ext2));
            assertEquals(0, count("select id from ds_squid_link where from_squid_id=?", f.ext2));
            assertEquals(2, count("select id from ds_reference_column where reference_squid_id=?", f.stage));

            reply = c.call("2008", "0003", "{\"ListSquidId\":[" + f.ext1 + "],\"ListSquidLinkId\":[" + link1 + "]}").json();
            assertEquals(reply.toJSONString(), OK, reply.getIntValue("code"));
            JSONArray down = reply.getJSONObject("info").getJSONArray("DownStreamSquidInfo");
            assertEquals(down.toJSONString(), 1, down.size());
            assertEquals(f.stage, down.getJSONObject(0).getIntValue("squidId"));
            assertNotNull(rows("select id from ds_squid where id=?", f.stage).get(0));
            assertEquals(0, count("select id from ds_squid where id=?", f.ext1));
            assertEquals(0, count("select id from ds_reference_column where reference_squid_id=?", f.stage));
            assertEquals(0, count("select id from ds_join where joined_squid_id=?", f.stage));
        }
    }

    /** The next push of the given child command. */
    private static JSONObject pushOf(FrameClient c, String child) throws Exception {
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
