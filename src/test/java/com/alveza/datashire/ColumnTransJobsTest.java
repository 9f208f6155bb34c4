package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;

/** J49–J56: columns, transformations, their inputs and links, templates, through the framed protocol. */
public class ColumnTransJobsTest extends ServerTestSupport {
    private static final int NVARCHAR = 10;
    private IRelationalDataManager db;
    private int extract, stage, other;
    /** virtual transformations of the stage's reference columns "name" and "city" */
    private int refName, refCity;

    @Before
    public void flow() throws Exception {
        db = DataAdapterFactory.getDefaultDataManager();
        String tag = UUID.randomUUID().toString();
        int project = insert("insert into DS_PROJECT (key, name, repository_id) values (?, ?, 1)", "DS_PROJECT", tag, tag);
        int flow = insert("insert into DS_SQUID_FLOW (key, name, project_id) values (?, ?, ?)", "DS_SQUID_FLOW", tag, tag, project);
        extract = squid(flow, 2, "ex");
        stage = squid(flow, 3, "st");
        other = squid(flow, 3, "other");
        sql("insert into DS_SQUID_LINK (key, squid_flow_id, from_squid_id, to_squid_id) values (?, ?, ?, ?)", tag, flow, extract, stage);
        int i = 0;
        for (String name : new String[] {"name", "city"}) {
            int col = insert("insert into DS_COLUMN (key, name, squid_id, relative_order, data_type, length) values (?, ?, ?, ?, ?, 50)",
                    "DS_COLUMN", key(), name, extract, ++i, NVARCHAR);
            trans(extract, col);
            sql("insert into DS_REFERENCE_COLUMN (key, column_id, host_squid_id, reference_squid_id, name, relative_order, data_type, length)"
                    + " values (?, ?, ?, ?, ?, ?, ?, 50)", key(), col, extract, stage, name, i, NVARCHAR);
            int vt = trans(stage, col);
            if (i == 1) refName = vt; else refCity = vt;
        }
    }

    @Test
    public void columnsAutoMatchCopyAndGeneratedColumns() throws Exception {
        try (FrameClient c = loggedIn()) {
            JSONObject created = ok(c.call("0001", "0005", "[{\"key\":\"" + key() + "\",\"name\":\"name\",\"squid_id\":" + stage
                    + ",\"data_type\":" + NVARCHAR + ",\"length\":50,\"nullable\":true,\"relative_order\":1}]"));
            assertEquals(created.toJSONString(), 1, created.getJSONArray("DataList").size());
            JSONObject matched = ok(c.call("0001", "0056", "{\"SquidId\":" + stage + "}"));
            JSONArray links = matched.getJSONObject("Info").getJSONArray("NewLinkList");
            assertEquals(matched.toJSONString(), 1, links.size());
            assertEquals(refName, links.getJSONObject(0).getIntValue("from_transformation_id"));
            ok(c.call("0001", "0057", "{\"FromSquidId\":" + stage + ",\"ToSquidId\":" + other + "}"));
            assertEquals(1, count("select count(*) from DS_COLUMN where squid_id=? and name='name'", other));
            ok(c.call("0001", "0054", "{\"SquidId\":" + stage + "}"));
            ok(c.call("0001", "0055", "{\"SquidId\":" + stage + "}"));
            assertEquals(3, count("select count(*) from DS_COLUMN where squid_id=?", stage));
        }
    }

    private JSONObject ok(FrameClient.Frame reply) {
        JSONObject body = reply.json();
        System.out.println("REPLY " + reply.cmd + reply.child + " " + reply.body);
        assertEquals(reply.body, MessageCode.SUCCESS.value(), body.getIntValue("code"));
        return body;
    }

    private int trans(int squid, int column) throws Exception {
        return insert("insert into DS_TRANSFORMATION (key, squid_id, column_id, transformation_type_id, output_data_type, output_number)"
                + " values (?, ?, ?, 0, ?, 1)", "DS_TRANSFORMATION", key(), squid, column, NVARCHAR);
    }

    private int squid(int flow, int type, String name) throws Exception {
        return insert("insert into DS_SQUID (key, name, squid_flow_id, squid_type_id) values (?, ?, ?, ?)", "DS_SQUID", key(), name, flow, type);
    }

    private static String key() {
        return UUID.randomUUID().toString();
    }

    private void sql(String sql, Object... params) throws Exception {
        db.execute(sql, Arrays.asList(params));
    }

    /** Runs an insert whose first parameter is a unique key and returns the new row's id. */
    private int insert(String sql, String table, Object... params) throws Exception {
        sql(sql, params);
        return count("select id from " + table + " where key=?", params[0]);
    }

    private int count(String sql, Object... params) throws Exception {
        Map<String, Object> row = db.query2Object(sql, Arrays.asList(params));
        return ((Number) row.values().iterator().next()).intValue();
    }
}
