/*
 * Exercises the cloud login commands and the team, group, role, user and privilege commands over
 * FrameClient connections from ServerTestSupport. A local HTTP portal is started once for the
 * class, and its login address is published through the cloud.url system property so that the
 * server's cloud login reaches it. The property is cleared after the class. Each reply's code
 * field is checked, with ok() failing on anything but success and showing the raw body. Random
 * project ids and UUID tags keep rows from different runs apart in the same database.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.standin.CloudPortalStandIn;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.SysConf;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cloud login and cloud projects, teams, groups, roles, users and privileges, through the framed protocol. */
public class CloudPermissionJobsTest extends ServerTestSupport {
    /**
     * Shared by every test; it lives from startPortal to stopPortal.
     */
    private static CloudPortalStandIn portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = new CloudPortalStandIn(0, "/login");
        portal.start();
        // The port is only known after start, so the URL can be set no earlier than here.
        System.setProperty("cloud.url", "http://127.0.0.1:" + portal.getPort() + "/login");
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
        System.clearProperty("cloud.url");
    }

    @Test
    public void cloudLoginWithPortalTokenGetsSessionRepositoryAndProject() throws Exception {
        String portalToken;
        try (FrameClient c = connect()) {
            // First step: the portal login through 1041/0001 answers with a flag and a Token,
            // which the cloud login below passes on.
            JSONObject reply = c.call("1041", "0001", "{\"email_address\":\"cloud@example.com\",\"password\":\"111111\"}").json();
            assertEquals(reply.toJSONString(), "Y", reply.getString("flag"));
            portalToken = reply.getString("Token");
        }
        // A project id from 900000 to 989999, because the cast truncates Math.random() * 90000 to
        // at most 89999.
        int projectId = 900000 + (int) (Math.random() * 90000);
        try (FrameClient c = connect()) {
            // The project is registered through 1040/0001 before the login that names it. The
            // login then reports it as the only project of the Cloud repository.
            JSONObject added = ok(c.call("1040", "0001", "[{\"projectId\":" + projectId + "}]"));
            assertEquals("success", added.getJSONObject("info").getString("Result"));
            FrameClient.Frame login = c.call("1040", "0002", cloudLogin(portalToken, projectId));
            JSONObject info = ok(login).getJSONObject("info");
            // A successful login replies with a frame token other than FrameClient.ZERO_TOKEN.
            assertNotEquals(FrameClient.ZERO_TOKEN, login.token);
            assertEquals("Y", info.getString("flag"));
            assertEquals("cloud@example.com", info.getJSONObject("User").getString("user_name"));
            JSONObject repo = info.getJSONObject("repository");
            assertEquals("Cloud", repo.getString("name"));
            JSONArray projects = repo.getJSONArray("projectList");
            assertEquals(1, projects.size());
            assertEquals(projectId, projects.getJSONObject(0).getIntValue("id"));
            // the new token holds a session
            ok(c.call("1060", "0001", ""));
        }
    }

    @Test
    public void cloudLoginRefusesStaleTokenAndFullServer() throws Exception {
        // A timestamp in milliseconds, one minute older than SERVER_TIMEOUT allows. With a timeout
        // of 1800000 it is now minus 1860000.
        long stale = System.currentTimeMillis() - Long.parseLong(SysConf.getValue("SERVER_TIMEOUT")) - 60000;
        try (FrameClient c = connect()) {
            // Project id 0 sends an empty ProjectIds list.
            JSONObject reply = c.call("1040", "0002", cloudLogin("1^^^cloud@example.com^^^" + stale, 0)).json();
            assertEquals(MessageCode.LOGIN_TIMEOUT.value(), reply.getIntValue("code"));
            // The team list call returns -9999 instead of success, so the refused login left this
            // connection without a session.
            assertEquals(-9999, c.call("1060", "0001", "").json().getIntValue("code"));
        }
        // other keeps a session open while the user cap is set to 0 below, so the server counts as
        // full.
        try (FrameClient other = loggedIn(); FrameClient c = connect()) {
            // Set only after both connections are open, so loggedIn() itself is not refused. It is
            // cleared in finally so the cap cannot reach later tests.
            System.setProperty("SERVER_MAX_USER", "0");
            JSONObject reply = c.call("1040", "0002", cloudLogin("1^^^cloud@example.com^^^" + System.currentTimeMillis(), 0)).json();
            assertEquals(MessageCode.QUEUE_ISMAX.value(), reply.getIntValue("code"));
            assertEquals(-9999, c.call("1060", "0001", "").json().getIntValue("code"));
        } finally {
            System.clearProperty("SERVER_MAX_USER");
        }
    }

    @Test
    public void teamsGroupsRolesUsersAndRolePrivilegeReadBackForUser() throws Exception {
        // An eight-character tag keeps team, group, role and user names unique across runs.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        try (FrameClient c = loggedIn()) {
            int team = ok(c.call("1060", "0002", "{\"name\":\"a" + tag + "\"}")).getJSONObject("info").getIntValue("id");
            ok(c.call("1060", "0002", "{\"name\":\"b" + tag + "\"}"));
            String teams = ok(c.call("1060", "0001", "")).getJSONArray("info").toJSONString();
            assertTrue(teams, teams.contains("a" + tag) && teams.contains("b" + tag));
            // Renaming the team through 1060/0003 returns the new name in the reply.
            assertEquals("c" + tag, ok(c.call("1060", "0003", "{\"id\":" + team + ",\"name\":\"c" + tag + "\"}"))
                    .getJSONObject("info").getString("name"));
            // The group is created under the team, the role under the group and the user with that
            // role, so each step needs the id from the one before.
            int group = ok(c.call("1060", "0004", "{\"name\":\"g" + tag + "\",\"team_id\":" + team + "}")).getJSONObject("info").getIntValue("id");
            ok(c.call("1060", "0005", "{\"id\":" + group + ",\"description\":\"d\"}"));
            int role = ok(c.call("1060", "0006", "{\"name\":\"r" + tag + "\",\"group_id\":" + group + "}")).getJSONObject("info").getIntValue("id");
            ok(c.call("1060", "0007", "{\"id\":" + role + ",\"description\":\"d\"}"));
            int user = ok(c.call("1060", "0008", "{\"user_name\":\"u" + tag + "\",\"password\":\"pw\",\"role_id\":" + role + "}"))
                    .getJSONObject("info").getIntValue("id");
            ok(c.call("1060", "0009", "{\"id\":" + user + ",\"full_name\":\"F" + tag + "\"}"));
            // The full name set through 1060/0009 shows up in the 1060/0011 list.
            assertTrue(ok(c.call("1060", "0011", "")).getJSONArray("info").toJSONString().contains("F" + tag));
            // view and execute on repository 2, granted to the role
            ok(c.call("1060", "0015", "{\"party_type\":\"R\",\"party_id\":" + role + ",\"privilege\":["
                    + "{\"resource_id\":2,\"resource_type\":" + DSObjectType.REPOSITORY.value() + ",\"action_id\":1},"
                    + "{\"resource_id\":2,\"resource_type\":" + DSObjectType.REPOSITORY.value() + ",\"action_id\":3}]}"));
            // 1060/0012 with the user id returns a privilege tree with one node per resource, each
            // node holding its actions as children.
            JSONArray tree = ok(c.call("1060", "0012", String.valueOf(user))).getJSONObject("info").getJSONArray("privileges");
            boolean seen = false;
            for (int i = 0; i < tree.size(); i++) {
                JSONArray actions = tree.getJSONObject(i).getJSONArray("children");
                boolean repo2 = tree.getJSONObject(i).getIntValue("id") == 2;
                seen |= repo2;
                // For every node, the first and third children are allowed exactly when the node
                // is repository 2, matching actions 1 and 3 granted to the role. The second child
                // is never allowed.
                assertEquals(tree.toJSONString(), repo2, actions.getJSONObject(0).getBooleanValue("allow"));
                assertEquals(false, actions.getJSONObject(1).getBooleanValue("allow"));
                assertEquals(repo2, actions.getJSONObject(2).getBooleanValue("allow"));
            }
            // Without this check, a tree lacking repository 2 would pass the loop without testing
            // the grant.
            assertTrue(tree.toJSONString(), seen);
        }
    }

    private static String cloudLogin(String token, int projectId) {
        // SpaceId and RepositoryId are fixed. ProjectIds is empty when projectId is 0 or less.
        return "{\"SpaceId\":\"S1\",\"Token\":\"" + token + "\",\"RepositoryId\":4,\"ProjectIds\":["
                + (projectId > 0 ? String.valueOf(projectId) : "") + "]}";
    }

    private static JSONObject ok(FrameClient.Frame reply) {
        JSONObject body = reply.json();
        // The raw body becomes the failure message, so a failed call shows the server's whole
        // reply.
        assertEquals(reply.body, MessageCode.SUCCESS.value(), body.getIntValue("code"));
        return body;
    }

    @Test
    public void userWithoutRoleIsListedWithTeam() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        try (FrameClient c = loggedIn()) {
            // A user created with no role_id.
            ok(c.call("1060", "0008", "{\"user_name\":\"n" + tag + "\",\"password\":\"pw\"}"));
            // 1060/0010 with argument 1 still lists the roleless user.
            assertTrue(ok(c.call("1060", "0010", "1")).getJSONArray("info").toJSONString().contains("n" + tag));
        }
    }
}
