/* Stand-in for the cloud portal's sign-in service (setting cloud.url, called by CloudLoginService.callCloudLoginApi): a plain JDK HTTP server that checks one e-mail/password and issues a cloud token. */
package com.alveza.datashire.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers a form POST of username (the e-mail) and password on /login. A match gives
 * {"flag":"Y","Token":"id^^^email^^^millis","SpaceId":"S1","RepositoryId":4,"ProjectIds":[]}: the
 * fields the cloud login (1040/0002) reads; anything else gives {"flag":"N",...}.
 * <p>
 * Start: {@code java ... com.alveza.datashire.standin.CloudPortalStandIn [port] [path]} (8090, /login).
 * The account is set by the system properties standin.cloud.user, standin.cloud.password and
 * standin.cloud.userId (cloud@example.com, 111111, 1).
 */
public class CloudPortalStandIn {

    private final HttpServer server;

    public CloudPortalStandIn(int port, String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, this::login);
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

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        if (ex.getRequestURI().getRawQuery() != null) {
            form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
        }
        String user = System.getProperty("standin.cloud.user", "cloud@example.com");
        String password = System.getProperty("standin.cloud.password", "111111");
        String id = System.getProperty("standin.cloud.userId", "1");
        String body;
        if (user.equals(form.get("username")) && password.equals(form.get("password"))) {
            String token = id + "^^^" + user + "^^^" + System.currentTimeMillis();
            body = "{\"flag\":\"Y\",\"Token\":\"" + token + "\",\"SpaceId\":\"S1\",\"RepositoryId\":4,\"ProjectIds\":[]}";
        } else {
            body = "{\"flag\":\"N\",\"msg\":\"wrong e-mail or password\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String path = args.length > 1 ? args[1] : "/login";
        CloudPortalStandIn s = new CloudPortalStandIn(port, path);
        s.start();
        System.out.println("cloud portal stand-in on http://127.0.0.1:" + s.getPort() + path);
    }
}
