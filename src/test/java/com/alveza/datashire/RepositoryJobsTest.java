/*
 * Drives the running server end to end through FrameClient connections. Each test logs in, builds
 * a repository, project, flow and squids over the framed protocol, then checks the replies, the
 * pushed frames and the rows in the system tables. All tests share one server and one database, so
 * every name carries the suffix u to keep name checks and text searches apart. The helpers ok and
 * info assert a success code before reading into a reply. awaitPush waits for one command pair and
 * throws the other pushes away. intOf reads database state straight from the default data manager.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.squidVersion.CreateSquidVersionService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Repositories, projects and squid flows through the framed protocol. */
public class RepositoryJobsTest extends ServerTestSupport {
    private static final int OK = MessageCode.SUCCESS.value();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own base-36 suffix
     * taken from the nanosecond clock.
     */
    private final String u = Long.toString(System.nanoTime(), 36);

    @Test
    public void createListRenameAndFind() throws Exception {
        try (FrameClient c = loggedIn()) {
            // Two names in one request give a dataList with one entry per name, and the id of the
            // first entry becomes the repository that is renamed and filled.
            JSONArray repos = c.call("0001", "0011", "[{\"Name\":\"ra" + u + "\"},{\"Name\":\"rb" + u + "\"}]").json().getJSONArray("dataList");
            assertEquals(2, repos.size());
            int rid = repos.getJSONObject(0).getIntValue("id");
            ok(c.call("0001", "0025", "[{\"Id\":" + rid + ",\"Name\":\"rx" + u + "\"}]"));
            // The quotes around the new name make the check match the whole JSON string value, not
            // just a prefix of a longer name.
            assertTrue(c.call("0001", "0031", "{}").body.contains("\"rx" + u + "\""));

            JSONObject p1 = project(c, rid, "pa" + u);
            project(c, rid, "pb" + u);
            // Renaming a project needs both the Id and the Key that came back when it was created.
            ok(c.call("0001", "0012", "[{\"Id\":" + p1.getIntValue("id") + ",\"Key\":\"" + p1.getString("key") + "\",\"Name\":\"px" + u + "\"}]"));
            // Exactly two projects are expected because rid is a fresh repository that holds only
            // the two made above.
            JSONArray projects = info(c.call("0001", "0030", "{\"RepositoryId\":" + rid + "}")).getJSONArray("Projects");
            assertEquals(2, projects.size());
            assertTrue(projects.toJSONString().contains("\"px" + u + "\""));

            JSONObject f1 = flow(c, p1.getIntValue("id"));
            flow(c, p1.getIntValue("id"));
            // The rename payload nests the flow under SquidFlow and repeats its Project_id next to
            // the new name.
            ok(c.call("1000", "0018", "{\"SquidFlow\":{\"Id\":" + f1.getIntValue("id") + ",\"Name\":\"fx" + u + "\",\"Project_id\":" + p1.getIntValue("id") + "}}"));
            JSONArray flows = info(c.call("1000", "0029", "{\"ProjectId\":" + p1.getIntValue("id") + "}")).getJSONArray("SquidFlows");
            assertEquals(2, flows.size());
            // The tree reply nests flows inside their projects, so the renamed flow's name shows
            // up inside the Projects array.
            JSONArray tree = info(c.call("1000", "0028", "{\"RepositoryId\":" + rid + "}")).getJSONArray("Projects");
            assertEquals(2, tree.size());
            assertTrue(tree.toJSONString().contains("\"fx" + u + "\""));

            // The condition is sent in upper case while the stored name is lower case, so the
            // single hit proves IgnoreCase is honoured within the repository given as SourceItem.
            JSONArray found = info(c.call("1000", "0027", "{\"Condition\":\"FX" + u + "\",\"IgnoreCase\":true,\"ObjectType\":1004,"
                    + "\"SourceItem\":{\"Id\":" + rid + ",\"Type\":1002}}")).getJSONArray("FindResults");
            assertEquals(1, found.size());
            // The first path item of the hit is expected to be the renamed flow itself.
            assertEquals(f1.getIntValue("id"), found.getJSONObject(0).getJSONArray("pathItems").getJSONObject(0).getIntValue("id"));
        }
    }

    @Test
    public void openingLocksTheFlowAndMovesAndCompiles() throws Exception {
        // Two logged-in clients: a opens and holds the flow, and b receives the lock push and is
        // refused.
        try (FrameClient a = loggedIn(); FrameClient b = loggedIn()) {
            int rid = repo(a, "rl" + u);
            int pid = project(a, rid, "pl" + u).getIntValue("id");
            int fid = flow(a, pid).getIntValue("id");
            int sid = dbSquid(a, fid, "s" + u);
            // the new squid queues message-bubble checks that push 9001/9001
            assertNotNull(awaitPush(a, "90019001", 3000));

            String open = "{\"SquidFlowId\":" + fid + ",\"ProjectId\":" + pid + ",\"RepositoryId\":" + rid + "}";
            // The first open by the creating client succeeds, and its info reports a Count of 1
            // for this flow.
            assertEquals(1, ok(a.call("0001", "0048", open)).getJSONObject("info").getIntValue("Count"));
            // b learns of a's lock only through this push, which names the locked flow.
            JSONObject lock = awaitPush(b, "10179002", 3000);
            assertEquals(fid, lock.getJSONObject("info").getIntValue("SquidFlowId"));
            // While a holds the flow, the same open request from b answers with a warning code
            // instead of success.
            assertEquals(MessageCode.WARN_GETSQUIDFLOW.value(), b.call("0001", "0048", open).json().getIntValue("code"));
            // The holder can open again, so its own lock never blocks it.
            ok(a.call("0001", "0048", open));
            // Sent raw with its own id because the answer comes back as a push; the listed data
            // must hold the one squid made above.
            a.sendRaw(FrameClient.frame("0001", "0049", "p" + u, a.token, 0, open));
            assertEquals(sid, awaitPush(a, "00010049", 3000).getJSONArray("dataList").getJSONObject(0).getIntValue("id"));

            // Two position requests with different command pairs are each checked by reading one
            // coordinate back from DS_SQUID.
            ok(a.call("2008", "0013", "{\"SquidPositions\":[{\"Id\":" + sid + ",\"Location_x\":55,\"Location_y\":66}]}"));
            assertEquals(55, intOf("select location_x from DS_SQUID where id=?", sid));
            ok(a.call("0001", "0051", "{\"SquidPositions\":[{\"Id\":" + sid + ",\"Location_x\":77,\"Location_y\":88}]}"));
            assertEquals(88, intOf("select location_y from DS_SQUID where id=?", sid));

            // The build answer is pushed, and 5000 ms allows for a build that is slower than plain
            // replies.
            a.sendRaw(FrameClient.frame("1037", "0001", "c" + u, a.token, 0, "{\"RepositoryId\":" + rid + ",\"SquidflowId\":" + fid + "}"));
            JSONObject build = awaitPush(a, "10370001", 5000);
            assertEquals(sid, build.getJSONObject("info").getJSONArray("BuildInfo").getJSONObject(0).getIntValue("squidId"));
            assertTrue(a.call("0001", "0052", "{\"SquidFlowId\":" + fid + "}").json().getJSONObject("info").getBooleanValue("UpdateFlag"));

            // a run starts nothing and answers nothing; runtime data has none
            a.sendRaw(FrameClient.frame("0001", "0040", "r" + u, a.token, 0, "{\"SquidFlowId\":" + fid + ",\"RepositoryId\":" + rid + "}"));
            // The short 500 ms wait only confirms that no reply comes; null is the expected
            // result.
            assertNull(awaitPush(a, "00010040", 500));
            assertEquals(MessageCode.NODATA.value(), a.call("0001", "0038", "{\"SquidId\":" + sid + "}").json().getIntValue("code"));
        }
    }

    @Test
    public void deletesCascadeButKeepWhatAnotherClientHolds() throws Exception {
        try (FrameClient a = loggedIn(); FrameClient b = loggedIn()) {
            int rid = repo(a, "rd" + u);
            JSONObject p = project(a, rid, "pd" + u);
            int pid = p.getIntValue("id");
            int f1 = flow(a, pid).getIntValue("id");
            int f2 = flow(a, pid).getIntValue("id");
            dbSquid(a, f1, "s1" + u);
            dbSquid(a, f2, "s2" + u);

            // clearing a flow removes its squids and keeps the flow
            ok(a.call("0001", "0026", "{\"RepositoryId\":" + rid + ",\"SquidFlowId\":" + f2 + "}"));
            assertEquals(0, intOf("select count(*) from DS_SQUID where squid_flow_id=?", f2));
            assertEquals(1, intOf("select count(*) from DS_SQUID_FLOW where id=?", f2));

            // Deletes take an array of typed items, and a project item must carry its Key and
            // RepositoryId.
            String delProject = "[{\"Id\":" + pid + ",\"Key\":\"" + p.getString("key") + "\",\"Type\":\"PROJECT\",\"RepositoryId\":" + rid + "}]";
            // a opens f1 and its reply is not checked; this only makes a the holder of a flow
            // inside the project.
            a.call("0001", "0048", "{\"SquidFlowId\":" + f1 + ",\"ProjectId\":" + pid + ",\"RepositoryId\":" + rid + "}");
            // b's delete is refused with a warning, and the count that follows shows that f1's
            // squid survived it.
            assertEquals(MessageCode.WARN_DELETEPROJECT.value(), b.call("0001", "0027", delProject).json().getIntValue("code"));
            assertEquals(1, intOf("select count(*) from DS_SQUID where squid_flow_id=?", f1));

            // The holder itself may delete the project, and the delete cascades to its flows and
            // their squids.
            ok(a.call("0001", "0027", delProject));
            assertEquals(0, intOf("select count(*) from DS_PROJECT where id=?", pid));
            assertEquals(0, intOf("select count(*) from DS_SQUID_FLOW where project_id=?", pid));
            assertEquals(0, intOf("select count(*) from DS_SQUID where squid_flow_id=?", f1));

            // A fresh project with one flow shows that deleting the repository cascades through
            // projects down to flows.
            int p2 = project(a, rid, "pe" + u).getIntValue("id");
            flow(a, p2);
            ok(a.call("0001", "0027", "[{\"Id\":" + rid + ",\"Type\":\"REPOSITORY\"}]"));
            assertEquals(0, intOf("select count(*) from DS_SYS_REPOSITORY where id=?", rid));
            assertEquals(0, intOf("select count(*) from DS_SQUID_FLOW where project_id=?", p2));
        }
    }

    @Test
    public void incompleteRequestsAreAnsweredWithErrorCodes() throws Exception {
        try (FrameClient c = loggedIn()) {
            int rid = repo(c, "rn" + u);
            project(c, rid, "pn" + u);
            // An empty ProjectName counts as incomplete data.
            assertEquals(MessageCode.ERR_PROJECT_DATA_INCOMPLETE.value(), code(c, "0001", "0001", "{\"RepositoryId\":" + rid + ",\"ProjectName\":\"\"}"));
            // The duplicate name is the project made two lines earlier in the same repository.
            assertEquals(MessageCode.ERR_PROJECT_NAME_EXISTS.value(), code(c, "0001", "0001", "{\"RepositoryId\":" + rid + ",\"ProjectName\":\"pn" + u + "\"}"));
            // A name of a single space is answered the same as a missing repository name.
            assertEquals(MessageCode.ERR_RESITORY_DATA_ISNULL.value(), code(c, "0001", "0011", "[{\"Name\":\" \"}]"));
            // A delete item without Type is refused before any lookup.
            assertEquals(MessageCode.ERR_TYPE_NULL.value(), code(c, "0001", "0027", "[{\"Id\":" + rid + "}]"));
            // The id 999999 is expected not to exist in the test database.
            assertEquals(MessageCode.ERR.value(), code(c, "0001", "0028", "[{\"Id\":999999}]"));
            assertEquals(MessageCode.ERR_DS_PROJECT_NULL.value(), code(c, "1000", "0029", "{\"ProjectId\":999999}"));
        }
    }

    @Test
    public void versionSnapshotWritesHistoryOfTheFlow() throws Exception {
        // Declared outside the try so the snapshot runs after the client has closed its
        // connection.
        int rid, fid;
        try (FrameClient c = loggedIn()) {
            rid = repo(c, "rv" + u);
            fid = flow(c, project(c, rid, "pv" + u).getIntValue("id")).getIntValue("id");
            dbSquid(c, fid, "sv" + u);
        }
        snapshot(rid, fid, 7);
        // Rows with data_type 1 for version 7 of this flow must hold one record that includes the
        // squid's name.
        List<Map<String, Object>> rows = DataAdapterFactory.getDefaultDataManager().query2List(false,
                "select data from DS_HISTORY_DATA where squid_flow_id=? and squid_history_id=7 and data_type=1", Arrays.asList(fid));
        assertEquals(1, rows.size());
        assertTrue(String.valueOf(rows.get(0).values().iterator().next()).contains("sv" + u));
    }

    @Test
    public void versionSnapshotSplitsManyColumnsIntoSeveralRecords() throws Exception {
        int rid, fid;
        IRelationalDataManager db = DataAdapterFactory.getDefaultDataManager();
        try (FrameClient c = loggedIn()) {
            rid = repo(c, "rc" + u);
            fid = flow(c, project(c, rid, "pc" + u).getIntValue("id")).getIntValue("id");
            for (int s = 0; s < 3; s++) {
                int sid = dbSquid(c, fid, "sc" + s + u);
                for (int i = 0; i < 30; i++) {
                    // Columns are written straight through the adapter and bypass the server, so
                    // only the snapshot sees them.
                    db.execute("insert into DS_COLUMN(name, squid_id) values (?, ?)", Arrays.asList("c" + i, sid));
                }
            }
        }
        // Each squid has 30 columns, for 90 in all across the flow.
        snapshot(rid, fid, 8);
        // 90 columns: a record of 60 written before the third squid, then the last 30
        assertEquals(2, db.query2List(false, "select data from DS_HISTORY_DATA where squid_flow_id=? and squid_history_id=8 and data_type=4", Arrays.asList(fid)).size());
    }

    @Test
    public void repositoryValidationFindsOrphansAndCanBeCancelled() throws Exception {
        try (FrameClient c = loggedIn()) {
            // Starting a validation task returns a TaskId that later requests refer to.
            String task = info(c.call("1070", "0001", "{}")).getString("TaskId");
            // Cancelling is checked by the next result request for the task, which reports
            // Cancelled.
            ok(c.call("1071", "0001", "{}"));
            assertTrue(info(c.call("1070", "0002", "{\"TaskId\":\"" + task + "\"}")).getBooleanValue("Cancelled"));

            task = info(c.call("1070", "0001", "{}")).getString("TaskId");
            // On a consistent database the result for a new task answers with success.
            assertEquals(OK, code(c, "1070", "0002", "{\"TaskId\":\"" + task + "\"}"));
            IRelationalDataManager db = DataAdapterFactory.getDefaultDataManager();
            // The flow points at project 987654, which is expected not to exist, so validation
            // finds it orphaned.
            db.execute("insert into DS_SQUID_FLOW(name, project_id) values (?, ?)", Arrays.asList("orphan" + u, 987654));
            try {
                task = info(c.call("1070", "0001", "{}")).getString("TaskId");
                assertEquals(MessageCode.ERR_REPOSITORY_CHECK.value(), code(c, "1070", "0002", "{\"TaskId\":\"" + task + "\"}"));
            } finally {
                // Removed in finally so that later validation runs against the shared database
                // still see no orphan.
                db.execute("delete from DS_SQUID_FLOW where name=?", Arrays.asList("orphan" + u));
            }
        }
    }

    @Test
    public void lockIsReleasedWithItsHolder() throws Exception {
        // b outlives a, so it can watch the lock pushes both when a takes the lock and when a's
        // connection closes.
        try (FrameClient b = loggedIn()) {
            String open;
            int fid;
            try (FrameClient a = loggedIn()) {
                int rid = repo(a, "rh" + u);
                int pid = project(a, rid, "ph" + u).getIntValue("id");
                fid = flow(a, pid).getIntValue("id");
                open = "{\"SquidFlowId\":" + fid + ",\"ProjectId\":" + pid + ",\"RepositoryId\":" + rid + "}";
                ok(a.call("0001", "0048", open));
                // lockedStatus skips pushes for other flows, so the 1 here belongs to this flow
                // opened by a.
                assertEquals(1, lockedStatus(b, fid));
            }
            // Closing a's connection alone makes b receive a push with status 0 for the flow.
            assertEquals(0, lockedStatus(b, fid));
            // With a gone, b can now take the flow.
            ok(b.call("0001", "0048", open));
            // a holder with no connection, as after a restart, holds nothing
            DataAdapterFactory.getDefaultDataManager().execute("update DS_SQUID_FLOW_STATUS set owner_client_token='gone' where owner_client_token=?", Arrays.asList(b.token));
            try (FrameClient a = loggedIn()) {
                // The lock row still names a holder, but no live connection has that token, so a
                // new client opens the flow.
                ok(a.call("0001", "0048", open));
            }
        }
    }

    // ---- helpers ----

    private static JSONObject ok(FrameClient.Frame f) {
        // Passing the raw body as the assertion message makes a failure show the whole reply.
        JSONObject json = f.json();
        assertEquals(f.body, OK, json.getIntValue("code"));
        return json;
    }

    private static JSONObject info(FrameClient.Frame f) {
        // Asserts success and then returns the info object; the result is null if the reply has no
        // info.
        return ok(f).getJSONObject("info");
    }

    private static int code(FrameClient c, String cmd, String child, String json) throws Exception {
        // Reads the code without asserting, for calls that are expected to fail.
        return c.call(cmd, child, json).json().getIntValue("code");
    }

    private static int repo(FrameClient c, String name) throws Exception {
        // Creates one repository and returns the id from the single entry of dataList.
        return ok(c.call("0001", "0011", "[{\"Name\":\"" + name + "\"}]")).getJSONArray("dataList").getJSONObject(0).getIntValue("id");
    }

    private static JSONObject project(FrameClient c, int rid, String name) throws Exception {
        // Returns the whole Project object because the rename and delete requests need both its id
        // and its key.
        return info(c.call("0001", "0001", "{\"RepositoryId\":" + rid + ",\"ProjectName\":\"" + name + "\"}")).getJSONObject("Project");
    }

    private static JSONObject flow(FrameClient c, int pid) throws Exception {
        // Creates a flow in the project with both type fields set to 0.
        return info(c.call("0001", "0002", "{\"ProjectId\":" + pid + ",\"SquidFlowType\":0,\"DataShireFieldType\":0}")).getJSONObject("SquidFlow");
    }

    private static int dbSquid(FrameClient c, int fid, String name) throws Exception {
        // The squid's key is the same as its name, and its position is fixed at 10,10; the new id
        // is read from DbSourceSquidId.
        return info(c.call("0001", "0006", "{\"DbSourceSquid\":{\"Name\":\"" + name + "\",\"Key\":\"" + name + "\",\"Squidflow_id\":" + fid
                + ",\"Squid_type\":0,\"Location_x\":10,\"Location_y\":10}}")).getIntValue("DbSourceSquidId");
    }

    /** The next push with the command, skipping others; null when none comes in time. */
    private static JSONObject awaitPush(FrameClient c, String cmdChild, int millis) throws Exception {
        // A single deadline bounds the whole wait, however many unrelated frames are skipped on
        // the way.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Math.max keeps the poll timeout at least 1 ms when the deadline has just passed. A
            // null from poll or a frame with another command just loops again, and a skipped frame
            // is lost to later waits.
            FrameClient.Frame f = c.poll((int) Math.max(1, end - System.currentTimeMillis()));
            if (f != null && cmdChild.equals(f.cmd + f.child)) {
                return f.json();
            }
        }
        return null;
    }

    /** The LockedStatus of the next lock push for the flow; pushes for other flows, such as those
     *  released when an earlier test's clients close, are skipped. */
    private static int lockedStatus(FrameClient c, int flowId) throws Exception {
        JSONObject info;
        do {
            // If no push comes, awaitPush returns null and this line throws, which fails the test.
            info = awaitPush(c, "10179002", 3000).getJSONObject("info");
        } while (info.getIntValue("SquidFlowId") != flowId);
        return info.getIntValue("LockedStatus");
    }

    /** Writes version historyId of the flow's connection squids, as a version snapshot does. */
    private static void snapshot(int rid, int fid, int historyId) throws Exception {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        // The service call runs inside its own session, and finally closes it even when the call
        // throws.
        adapter.openSession();
        try {
            Map<String, Object> type = new HashMap<String, Object>();
            // Selects squid type 0, the same Squid_type value that dbSquid sends. Only squids of
            // that type go into the snapshot.
            type.put("SQUID_TYPE_ID", 0);
            new CreateSquidVersionService(adapter).createSquidVersionProcess(Collections.singletonList(type), rid, fid, 0, "2020-01-01 00:00:00", historyId, new ReturnValue());
        } finally {
            adapter.closeSession();
        }
    }

    private static int intOf(String sql, int id) throws Exception {
        // Every caller selects one column, so the row's single value is the answer. Number covers
        // whichever integer type the driver returns for ids and counts.
        Map<String, Object> row = DataAdapterFactory.getDefaultDataManager().query2Object(false, sql, Arrays.asList(id));
        return ((Number) row.values().iterator().next()).intValue();
    }
}
