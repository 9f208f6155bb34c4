package com.alveza.datashire;

import com.alibaba.fastjson.JSONObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.Test;

/** Temporary probe (w3i7). */
public class W3i7ProbeTest extends ServerTestSupport {
    static void sql(String url, String user, String... stmts) throws Exception {
        try (Connection c = DriverManager.getConnection(url, user, ""); Statement s = c.createStatement()) {
            for (String x : stmts) s.execute(x);
        }
    }
    FrameClient.Frame p(FrameClient c, String cmd, String child, String json) throws Exception {
        FrameClient.Frame f = c.call(cmd, child, json);
        System.out.println("PROBE " + cmd + child + " <- " + json + "\nPROBE -> " + f.body);
        return f;
    }
    @Test
    public void probe() throws Exception {
        String u = Long.toString(System.nanoTime(), 36);
        sql("jdbc:mariadb://127.0.0.1:3306/test", "root", "CREATE TABLE IF NOT EXISTS w3i7_t1(id INT PRIMARY KEY, name VARCHAR(20), amount DECIMAL(10,2), born DATE)",
            "DELETE FROM w3i7_t1", "INSERT INTO w3i7_t1 VALUES (1,'a',1.50,'2020-01-02'),(2,'b',2.00,NULL)");
        sql("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "CREATE TABLE IF NOT EXISTS w3i7_p1(id INT PRIMARY KEY, name VARCHAR(20))",
            "DELETE FROM w3i7_p1", "INSERT INTO w3i7_p1 VALUES (1,'x')");
        try (FrameClient c = loggedIn()) {
            JSONObject r = p(c, "0001", "0011", "[{\"name\":\"r" + u + "\"}]").json();
            int repo = r.getJSONArray("dataList").getJSONObject(0).getIntValue("id");
            r = p(c, "0001", "0001", "{\"RepositoryId\":" + repo + ",\"ProjectName\":\"p" + u + "\"}").json();
            int proj = r.getJSONObject("info").getJSONObject("Project").getIntValue("id");
            r = p(c, "0001", "0002", "{\"ProjectId\":" + proj + ",\"ProjectName\":\"p\",\"SquidFlowType\":0,\"DataShireFieldType\":0}").json();
            System.out.println(r);
            int flow = r.getJSONObject("info").getJSONObject("SquidFlow").getIntValue("id");
            String my = "{\"name\":\"my" + u + "\",\"squidflow_id\":" + flow + ",\"squid_type\":0,\"db_type\":2,\"host\":\"127.0.0.1:3306\",\"port\":3306,\"db_name\":\"test\",\"user_name\":\"root\",\"password\":\"\"}";
            r = p(c, "2020", "0001", "{\"DbSourceSquid\":" + my + "}").json();
            String pg = "{\"name\":\"pg" + u + "\",\"squidflow_id\":" + flow + ",\"squid_type\":0,\"db_type\":9,\"host\":\"127.0.0.1:5432\",\"port\":5432,\"db_name\":\"test\",\"user_name\":\"postgres\",\"password\":\"\"}";
            r = p(c, "0001", "0006", "{\"DbSourceSquid\":" + pg + "}").json();
            int pgId = r.getJSONObject("info").getIntValue("DbSourceSquidId");
            JSONObject pgj = JSONObject.parseObject(pg); pgj.put("id", pgId);
            p(c, "0001", "0021", "{\"DbSourceSquid\":" + pgj + "}");
            r = p(c, "0001", "0102", "{\"DbSourceSquid\":" + pgj + "}").json();
            r = p(c, "0001", "0102", "{\"DbSourceSquid\":" + my + "}").json();
        }
    }
}
