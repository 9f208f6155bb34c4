/*
 * Starts the server once for every test class in the JVM over an in-memory database, and hands out
 * client connections to it.
 */
package com.alveza.datashire;

import com.alveza.datashire.socket.ServerEndPoint;

import org.junit.BeforeClass;

/** Starts the real server once per test JVM, on a free loopback port, over an in-memory system database. */
public abstract class ServerTestSupport {
    /**
     * Static and shared by all subclasses; 0 means the server has not started yet.
     */
    private static int port;

    @BeforeClass
    public static synchronized void startServer() throws Exception {
        // Together with synchronized, this guard makes only the first class to run start the
        // server.
        if (port == 0) {
            System.setProperty("Hsql_Host_Address", "mem:");
            System.setProperty("SERVER_HOST", "127.0.0.1");
            // Port 0 lets the system choose a free port, which is read back once the server has
            // started.
            System.setProperty("SERVER_PORT", "0");
            ServerEndPoint.start();
            port = ServerEndPoint.getPort();
        }
    }

    /** A new connection, not logged in. */
    protected static FrameClient connect() throws Exception {
        return new FrameClient(port);
    }

    /** A new connection, logged in as the shipped superuser. */
    protected static FrameClient loggedIn() throws Exception {
        FrameClient client = connect();
        client.login("superuser", "111111");
        return client;
    }
}
