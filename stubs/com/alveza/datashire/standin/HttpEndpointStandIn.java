/* Stand-in for the HTTP / REST and SOAP web-service endpoints that HTTP and web-service squids reach (HtmlToXmlUtil, HttpUtil): a plain JDK HTTP server with fixed XML, HTML and SOAP replies. */
package com.alveza.datashire.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * /orders answers an XML list of orders (id, name, amount), /page an HTML page, /ws a SOAP envelope
 * whose return elements carry id, name and amount; any method. The request body is read and ignored.
 * <p>
 * Start: {@code java ... com.alveza.datashire.standin.HttpEndpointStandIn [port]} (8092).
 */
public class HttpEndpointStandIn {

    private static final String ORDERS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<orders><order><id>1</id><name>first</name><amount>10.5</amount></order>"
            + "<order><id>2</id><name>second</name><amount>20</amount></order></orders>";

    private static final String PAGE = "<html><head><title>orders</title></head>"
            + "<body><table><tr><td>1</td><td>first</td></tr></table></body></html>";

    private static final String SOAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<ns:getOrdersResponse xmlns:ns=\"http://standin.example/\">"
            + "<return><id>1</id><name>first</name><amount>10.5</amount></return>"
            + "<return><id>2</id><name>second</name><amount>20</amount></return>"
            + "</ns:getOrdersResponse></soap:Body></soap:Envelope>";

    private final HttpServer server;

    public HttpEndpointStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/orders", ex -> send(ex, "application/xml", ORDERS));
        server.createContext("/page", ex -> send(ex, "text/html", PAGE));
        server.createContext("/ws", ex -> send(ex, "text/xml", SOAP));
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

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        CloudPortalStandIn.readAll(ex.getRequestBody());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        HttpEndpointStandIn s = new HttpEndpointStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        s.start();
        System.out.println("HTTP endpoint stand-in on http://127.0.0.1:" + s.getPort() + "/ (orders, page, ws)");
    }
}
