/*
 * Starts an Apache FtpServer on loopback at a free port, serving one folder to a single user, and
 * stops it on close. The server is started in the constructor, so tests can connect through port
 * as soon as the object exists.
 */
package com.alveza.datashire;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/** Stand-in FTP server for tests: Apache FtpServer on a free loopback port over one folder, user "tester"/"secret". */
public class FtpStandIn implements AutoCloseable {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    private final FtpServer server;
    public final int port;

    public FtpStandIn(File home) throws Exception {
        // Binding port 0 lets the operating system pick a free port. The probe socket is closed so
        // that the FTP listener can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections are also offered on loopback, so directory listings and
        // downloads reach the client on the test side.
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // No authorities are granted, so the user gets no write permission.
        user.setAuthorities(Collections.emptyList());
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    @Override
    public void close() {
        server.stop();
    }
}
