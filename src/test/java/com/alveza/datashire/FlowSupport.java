/*
 * Creates a project with a random name in repository 1 through command 0001/0001, then a flow
 * under that project through 0001/0002. It asserts code 1 on each reply and returns the flow id
 * read from info.SquidFlow.id.
 */
package com.alveza.datashire;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/** Makes a project and an empty squid flow of its own in the shipped repository 1, for tests that need a flow. */
final class FlowSupport {
    private FlowSupport() {
    }

    /** The id of a new squid flow. */
    static int newFlow(FrameClient c) throws Exception {
        // The random UUID gives every call a different project name.
        JSONObject project = c.call("0001", "0001",
                "{\"RepositoryId\":1,\"ProjectName\":\"p-" + UUID.randomUUID() + "\"}").json();
        assertEquals(project.toJSONString(), 1, project.getIntValue("code"));
        int projectId = project.getJSONObject("info").getJSONObject("Project").getIntValue("id");
        JSONObject flow = c.call("0001", "0002", "{\"ProjectId\":" + projectId
                + ",\"ProjectName\":\"p\",\"SquidFlowType\":0,\"DataShireFieldType\":0}").json();
        assertEquals(flow.toJSONString(), 1, flow.getIntValue("code"));
        return flow.getJSONObject("info").getJSONObject("SquidFlow").getIntValue("id");
    }
}
