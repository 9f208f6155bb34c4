package com.alveza.datashire;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

/** Throwaway probe (w3i6). */
public class W3i6ProbeTest extends ServerTestSupport {
    static String p(String label, FrameClient.Frame f) {
        System.out.println("PROBE " + label + " => " + (f == null ? null : f.body));
        return f == null ? null : f.body;
    }

    @Test
    public void probe() throws Exception {
        String u = Long.toString(System.nanoTime(), 36);
        try (FrameClient c = loggedIn(); FrameClient d = loggedIn()) {
            String r = p("createRepo", c.call("0001", "0011", "[{\"name\":\"rA" + u + "\"},{\"name\":\"rB" + u + "\"}]"));
            int rid = JSONObject.parseObject(r).getJSONArray("Info").getJSONObject(0).getIntValue("Id");
            int rid2 = JSONObject.parseObject(r).getJSONArray("Info").getJSONObject(1).getIntValue("Id");
            p("listRepo", c.call("0001", "0031", "{}"));
            String k = JSONObject.parseObject(r).getJSONArray("Info").getJSONObject(0).getString("Key");
            p("updRepo", c.call("0001", "0025", "[{\"Id\":" + rid + ",\"Name\":\"rA2" + u + "\"}]"));
            p("registerRepo", c.call("0001", "0014", "[{\"name\":\"rC" + u + "\"}]"));
            p("registerPush", c.poll(2000));
            String pr = p("createProj", c.call("0001", "0001", "{\"RepositoryId\":" + rid + ",\"ProjectName\":\"p1" + u + "\"}"));
            p("createProj2", c.call("0001", "0001", "{\"RepositoryId\":" + rid + ",\"ProjectName\":\"p2" + u + "\"}"));
            p("createProjEmpty", c.call("0001", "0001", "{\"RepositoryId\":" + rid + ",\"ProjectName\":\"\"}"));
            JSONObject pj = JSONObject.parseObject(pr);
            System.out.println("PROBE pj " + pj);
            int pid = pj.getJSONObject("Info").getJSONObject("Project").getIntValue("Id");
            String pkey = pj.getJSONObject("Info").getJSONObject("Project").getString("Key");
            p("listProj", c.call("0001", "0030", "{\"RepositoryId\":" + rid + "}"));
            p("updProjects", c.call("0001", "0012", "[{\"Id\":" + pid + ",\"Key\":\"" + pkey + "\",\"Name\":\"p1x" + u + "\",\"Repository_id\":" + rid + "}]"));
            p("updProject", c.call("1000", "0019", "{\"Project\":{\"Id\":" + pid + ",\"Name\":\"p1y" + u + "\",\"Repository_id\":" + rid + "}}"));
            String fr = p("createFlow", c.call("0001", "0002", "{\"ProjectId\":" + pid + ",\"SquidFlowType\":0,\"DataShireFieldType\":0}"));
            p("createFlow2", c.call("0001", "0002", "{\"ProjectId\":" + pid + ",\"SquidFlowType\":0,\"DataShireFieldType\":0}"));
            JSONObject fj = JSONObject.parseObject(fr).getJSONObject("Info").getJSONObject("SquidFlow");
            int fid = fj.getIntValue("Id");
            String fkey = fj.getString("Key");
            p("listFlows", c.call("0001", "0029", "{\"ProjectId\":" + pid + "}"));
            p("updFlows", c.call("0001", "0015", "[{\"Id\":" + fid + ",\"Key\":\"" + fkey + "\",\"Name\":\"f1x" + u + "\",\"Project_id\":" + pid + "}]"));
            p("updSquidFlow", c.call("1000", "0018", "{\"SquidFlow\":{\"Id\":" + fid + ",\"Name\":\"f1y" + u + "\",\"Project_id\":" + pid + "}}"));
            p("openRepo", c.call("1000", "0028", "{\"RepositoryId\":" + rid + "}"));
            p("openProj", c.call("1000", "0029", "{\"ProjectId\":" + pid + "}"));
            p("find", c.call("1000", "0027", "{\"Condition\":\"f1y" + u + "\",\"IgnoreCase\":true,\"WholeWord\":false,\"ObjectType\":0,\"SourceItem\":{\"Id\":" + rid + ",\"Type\":" + 1 + "}}"));
            String sq = p("createDbSquid", c.call("2020", "0001", "{\"DbSourceSquid\":{\"Name\":\"db" + u + "\",\"Squidflow_id\":" + fid + ",\"Squid_type\":0,\"Location_x\":10,\"Location_y\":10,\"Key\":\"k" + u + "\"}}"));
            p("getAllSquidKey", c.call("0001", "0048", "{\"SquidFlowId\":" + fid + ",\"ProjectId\":" + pid + ",\"RepositoryId\":" + rid + "}"));
            p("lockPushOnD", d.poll(2000));
            p("getAllSquidKeyD", d.call("0001", "0048", "{\"SquidFlowId\":" + fid + ",\"ProjectId\":" + pid + ",\"RepositoryId\":" + rid + "}"));
            c.sendRaw(FrameClient.frame("0001", "0049", "g", c.token, 0, "{\"SquidFlowId\":" + fid + ",\"RepositoryId\":" + rid + "}"));
            p("pushAll1", c.poll(2000));
            p("pushAll2", c.poll(1000));
            p("querySquidAndLink", c.call("0001", "0037", "{\"Id\":" + fid + ",\"Key\":\"" + fkey + "\"}"));
            Integer sid = sq == null ? null : JSONObject.parseObject(sq).getJSONObject("Info") == null ? null : JSONObject.parseObject(sq).getJSONObject("Info").getInteger("SquidId");
            p("moveSquid2008", c.call("2008", "0013", "{\"SquidPositions\":[{\"Id\":" + sid + ",\"Location_x\":50,\"Location_y\":60}]}"));
            p("moveSquid0051", c.call("0001", "0051", "{\"SquidPositions\":[{\"Id\":" + sid + ",\"Location_x\":70,\"Location_y\":80}]}"));
            p("transLoc", c.call("0001", "0016", "{\"TransformationPositions\":[]}"));
            c.sendRaw(FrameClient.frame("1037", "0001", "g2", c.token, 0, "{\"RepositoryId\":" + rid + ",\"SquidflowId\":" + fid + "}"));
            p("compile1", c.poll(3000));
            p("compile2", c.poll(1000));
            c.sendRaw(FrameClient.frame("1037", "0002", "g3", c.token, 0, "{\"RepositoryId\":" + rid + ",\"SquidflowId\":" + fid + "}"));
            p("sched1", c.poll(3000));
            p("sched2", c.poll(1000));
            p("compStatus", c.call("0001", "0052", "{\"SquidFlowId\":" + fid + "}"));
            p("runtime", c.call("0001", "0038", "{\"SquidFlowId\":" + fid + "}"));
            p("valTables", c.call("1070", "0001", "{\"RepositoryId\":" + rid + "}"));
            p("valCheck", c.call("1070", "0002", "{\"RepositoryId\":" + rid + "}"));
            p("valCancel", c.call("1071", "0001", "{}"));
            p("clearFlow", c.call("0001", "0026", "{\"RepositoryId\":" + rid + ",\"SquidFlowId\":" + fid + "}"));
            p("delProj", c.call("0001", "0027", "[{\"Id\":" + pid + ",\"Key\":\"" + pkey + "\",\"Type\":\"PROJECT\",\"RepositoryId\":" + rid + "}]"));
            p("delRepo", c.call("0001", "0027", "[{\"Id\":" + rid + ",\"Key\":\"" + k + "\",\"Type\":\"REPOSITORY\",\"RepositoryId\":" + rid + "}]"));
            p("listRepoAfter", c.call("0001", "0031", "{}"));
        }
    }
}
