/* Stand-in for the Weibo API (setting weibo.baseURL, called through the weibo4j replacement in stubs/weibo4j): a plain JDK HTTP server with two sample accounts and their statuses. */
package com.alveza.datashire.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves users/show.json (uid), users/domain_show.json (domain) and statuses/home_timeline.json in the
 * JSON form of the Weibo API. A request without access_token gets error 21301; an unknown user 20003.
 * <p>
 * Start: {@code java ... com.alveza.datashire.standin.WeiboStandIn [port]} (8091).
 */
public class WeiboStandIn {

    private static final String[][] USERS = {
            // id, screen name, domain, location, followers
            {"1000000001", "sample_user", "sample", "Beijing", "120"},
            {"1000000002", "second_user", "second", "Shanghai", "35"},
    };

    private final HttpServer server;

    public WeiboStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/users/show.json", ex -> user(ex, 0, "uid"));
        server.createContext("/users/domain_show.json", ex -> user(ex, 2, "domain"));
        server.createContext("/statuses/home_timeline.json", this::timeline);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String userJson(String[] u) {
        return "{\"id\":" + u[0] + ",\"idstr\":\"" + u[0] + "\",\"screen_name\":\"" + u[1] + "\",\"name\":\"" + u[1]
                + "\",\"location\":\"" + u[3] + "\",\"description\":\"\",\"url\":\"\",\"profile_image_url\":\"\""
                + ",\"domain\":\"" + u[2] + "\",\"gender\":\"n\",\"followers_count\":" + u[4]
                + ",\"friends_count\":10,\"statuses_count\":2,\"favourites_count\":0"
                + ",\"created_at\":\"Mon Jan 02 10:00:00 +0800 2012\",\"verified\":false}";
    }

    private void user(HttpExchange ex, int field, String param) throws IOException {
        Map<String, String> q = CloudPortalStandIn.parseForm(ex.getRequestURI().getRawQuery());
        if (!authorized(ex, q)) {
            return;
        }
        String wanted = q.get(param);
        for (String[] u : USERS) {
            if (u[field].equals(wanted)) {
                send(ex, 200, userJson(u));
                return;
            }
        }
        send(ex, 400, "{\"error\":\"User does not exists!\",\"error_code\":20003,\"request\":\"" + ex.getRequestURI().getPath() + "\"}");
    }

    /**
     * Every token gets the same fixed page: one status per sample account, with zero cursors, and
     * no paging parameter is read; the Weibo API serves the token user's own home feed in pages.
     */
    private void timeline(HttpExchange ex) throws IOException {
        Map<String, String> q = CloudPortalStandIn.parseForm(ex.getRequestURI().getRawQuery());
        if (!authorized(ex, q)) {
            return;
        }
        StringBuilder sb = new StringBuilder("{\"statuses\":[");
        for (int i = 0; i < USERS.length; i++) {
            String id = "400000000" + (i + 1);
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(id).append(",\"idstr\":\"").append(id)
                    .append("\",\"mid\":\"").append(id).append("\",\"text\":\"status ").append(i + 1)
                    .append(" of ").append(USERS[i][1]).append("\",\"source\":\"stand-in\"")
                    .append(",\"created_at\":\"Tue Jan 03 10:00:00 +0800 2012\",\"reposts_count\":0,\"comments_count\":")
                    .append(i).append(",\"user\":").append(userJson(USERS[i])).append('}');
        }
        sb.append("],\"previous_cursor\":0,\"next_cursor\":0,\"total_number\":").append(USERS.length).append('}');
        send(ex, 200, sb.toString());
    }

    /**
     * Any non-empty access_token passes, and only the query string is checked; the Weibo API also
     * takes the token from an OAuth2 Authorization header and rejects tokens it did not issue.
     */
    private static boolean authorized(HttpExchange ex, Map<String, String> q) throws IOException {
        String token = q.get("access_token");
        if (token == null || token.isEmpty()) {
            send(ex, 403, "{\"error\":\"auth faild!\",\"error_code\":21301,\"request\":\"" + ex.getRequestURI().getPath() + "\"}");
            return false;
        }
        return true;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        WeiboStandIn s = new WeiboStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        s.start();
        System.out.println("Weibo API stand-in on http://127.0.0.1:" + s.getPort() + "/");
    }
}
