/*
 * Checks login, logout and refusals over FrameClient connections to the running server. It relies
 * on call matching replies by guid, and on poll to catch frames that should not arrive. A refused
 * command shows up as code -9999 in the reply body.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.utility.MessageCode;

import org.junit.Test;

/** Login and logout through the real pipeline, and the access rules of the handler. */
public class LoginTest extends ServerTestSupport {

    @Test
    public void loginGivesNewTokenAndTrialState() throws Exception {
        try (FrameClient c = connect()) {
            // The constructor has already read the greeting, so its command is available without
            // another read.
            assertEquals("0000", c.greeting.cmd);
            FrameClient.Frame reply = c.login("superuser", "111111");
            assertEquals(32, reply.token.length());
            assertNotEquals(FrameClient.ZERO_TOKEN, reply.token);
            JSONObject body = reply.json();
            assertEquals(MessageCode.WARN_LICENSE.value(), body.getIntValue("code"));
            assertTrue(body.toJSONString(), body.toJSONString().contains("TryDays"));
            // logout ends the session: the next command is refused
            c.call("2001", "0002", "");
            // This logout goes out with the same token as the one before it, so -9999 shows that
            // the session for that token has ended.
            assertEquals(-9999, c.call("2001", "0002", "").json().getIntValue("code"));
        }
    }

    @Test
    public void wrongPasswordAndEmptyNameAreRefused() throws Exception {
        try (FrameClient c = connect()) {
            JSONObject wrong = c.login("superuser", "nope").json();
            assertEquals(MessageCode.ERR_USERNAME_OR_PASSWORD.value(), wrong.getIntValue("code"));
            JSONObject empty = c.login("", "111111").json();
            assertEquals(MessageCode.ERR_LONGIN_USERNAME_ISNULL.value(), empty.getIntValue("code"));
            // no session was made: a command that needs one is refused
            assertEquals(-9999, c.call("2001", "0002", "").json().getIntValue("code"));
        }
    }

    @Test
    public void unknownCommandIsRefusedAndHeartbeatGetsNoReply() throws Exception {
        try (FrameClient c = loggedIn()) {
            assertEquals(-9999, c.call("7777", "0001", "{}").json().getIntValue("code"));
            // The heartbeat has an empty guid, which fixed pads with '0'. poll returning null
            // means no frame came within 500 ms.
            c.sendRaw(FrameClient.frame("9999", "9999", "", c.token, 0, ""));
            assertNull(c.poll(500));
        }
    }

    @Test
    public void guestsAreAnsweredOnTheirOwnChannel() throws Exception {
        try (FrameClient x = connect(); FrameClient y = connect()) {
            assertEquals(-9999, x.call("2001", "0002", "").json().getIntValue("code"));
            assertEquals(-9999, y.call("2001", "0002", "").json().getIntValue("code"));
            // Both guests got their answers through call. x receiving nothing more shows that y's
            // reply was not sent on x's socket.
            assertNull(x.poll(500));
        }
    }
}
