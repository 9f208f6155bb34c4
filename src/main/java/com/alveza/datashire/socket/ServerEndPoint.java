/*
 * Starts and stops the whole server from static state. start runs in a fixed order: read the
 * version, create the system tables if missing, build the Spring context and publish it in
 * CommonConsts and Constants, fill the command table, then build the netty pipeline and bind. The
 * schema step comes before the context because the MyBatis and transaction beans use that
 * database. stop releases the socket, the threads and the context; both methods are synchronized
 * on the class, so they never overlap.
 */
package com.alveza.datashire.socket;

import com.alveza.datashire.adapter.HyperSQLManager;
import com.alveza.datashire.server.socket.DatashireServerDebugEncoder;
import com.alveza.datashire.server.socket.DatashireServerHandler;
import com.alveza.datashire.server.socket.MessagePacketDecoder;
import com.alveza.datashire.server.socket.MessagePacketEncoder;
import com.alveza.datashire.server.utils.Constants;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.SysConf;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The server's start: settings, system database schema, Spring context, command table, then the netty socket.
 */
public class ServerEndPoint {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerEndPoint.class);

    /** JDBC query timeout in seconds (setting QUERY_TIMEOUT; 0 means none). */
    public static int querytimeout = intSetting("QUERY_TIMEOUT", 0);

    /** Largest frame accepted (bytes after the length field). */
    private static final int MAX_FRAME_LENGTH = 100 * 1024 * 1024;

    /**
     * Set by start and cleared by stop; stop checks them for null, so it may run before start or
     * twice.
     */
    private static AnnotationConfigApplicationContext context;
    private static EventLoopGroup bossGroup;
    private static EventLoopGroup workerGroup;
    private static EventExecutorGroup handlerGroup;
    private static Channel serverChannel;

    public static void main(String[] args) throws Exception {
        // The hook closes everything when the JVM exits; sync then keeps main alive until the
        // server channel closes.
        Runtime.getRuntime().addShutdownHook(new Thread(ServerEndPoint::stop));
        start();
        serverChannel.closeFuture().sync();
    }

    /**
     * Starts everything and binds SERVER_HOST:SERVER_PORT (port 0 takes a free port, see getPort); returns
     * once the socket is bound.
     */
    public static synchronized Channel start() throws Exception {
        CommonConsts.VERSION = SysConf.getValue("SERVER_VERSION");
        ensureSystemDatabase();

        context = new AnnotationConfigApplicationContext(ServerConfig.class);
        CommonConsts.application_Context = context;
        Constants.context = context;
        // The static context fields are set before registration and binding, so beans and handlers
        // that read them never see null once frames arrive.
        CommandRegistrar.registerAll(context);

        // One boss thread accepts connections and worker threads (netty's default count) do the
        // socket I/O; handlerGroup, 16 threads by default, runs DatashireServerHandler so that
        // slow database calls do not stall I/O.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        handlerGroup = new DefaultEventExecutorGroup(intSetting("SERVER_HANDLER_THREADS", 16));
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Reads a 4-byte big-endian length at offset 0 with no adjustment and
                        // strips those 4 bytes: 00 00 00 0A followed by ten bytes reaches
                        // packetDecoder as one 10-byte frame. A frame longer than MAX_FRAME_LENGTH
                        // fails with TooLongFrameException.
                        ch.pipeline().addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4));
                        ch.pipeline().addLast("packetDecoder", new MessagePacketDecoder());
                        ch.pipeline().addLast("packetEncoder", new MessagePacketEncoder());
                        ch.pipeline().addLast("debugEncoder", new DatashireServerDebugEncoder());
                        ch.pipeline().addLast(handlerGroup, "handler", new DatashireServerHandler());
                    }
                });
        String host = SysConf.getValue("SERVER_HOST");
        int port = intSetting("SERVER_PORT", 9999);
        // A blank or missing SERVER_HOST binds every local address; otherwise the trimmed host is
        // used.
        InetSocketAddress address = host == null || host.trim().isEmpty()
                ? new InetSocketAddress(port) : new InetSocketAddress(host.trim(), port);
        // sync waits for the bind, so start either returns a bound channel or throws, for example
        // when the port is taken.
        serverChannel = bootstrap.bind(address).sync().channel();
        LOGGER.info("server " + CommonConsts.VERSION + " listening on " + serverChannel.localAddress());
        return serverChannel;
    }

    /** The bound port, or -1 before start. */
    public static int getPort() {
        // With SERVER_PORT 0 this reports the port the system chose.
        return serverChannel == null ? -1 : ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /** Closes the socket, the thread groups and the Spring context. */
    public static synchronized void stop() {
        if (serverChannel != null) {
            // The listening socket closes first so that no new connections arrive while threads
            // and beans shut down; the context closes last.
            serverChannel.close().syncUninterruptibly();
            serverChannel = null;
        }
        if (bossGroup != null) {
            // shutdownGracefully only starts the shutdown and returns; start creates the three
            // groups together, so the boss check stands for all of them.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            handlerGroup.shutdownGracefully();
            bossGroup = null;
        }
        if (context != null) {
            context.close();
            context = null;
        }
    }

    /** JDBC URL of the system database: "jdbc:hsqldb:" + Hsql_Host_Address + HsqlDB_SysName. */
    public static String systemDbUrl() {
        // The two settings are joined with nothing between them, so Hsql_Host_Address must end
        // with whatever separator the database name needs.
        return "jdbc:hsqldb:" + SysConf.getValue("Hsql_Host_Address") + SysConf.getValue("HsqlDB_SysName");
    }

    /** Creates the system tables from CommonConsts.Repository_SQL_PATH when DS_SYS_USER is missing. */
    public static void ensureSystemDatabase() throws SQLException, IOException {
        try (Connection conn = DriverManager.getConnection(systemDbUrl(),
                SysConf.getValue("HSQL_USER_NAME"), SysConf.getValue("HSQL_PASSWORD"))) {
            // HSQLDB keeps unquoted names in upper case, so the upper-case pattern matches; any
            // existing DS_SYS_USER table counts as a full schema and the script is skipped.
            try (ResultSet rs = conn.getMetaData().getTables(null, null, "DS_SYS_USER", null)) {
                if (rs.next()) {
                    return;
                }
            }
            LOGGER.info("system database has no tables, running " + CommonConsts.Repository_SQL_PATH);
            // The script runs on this same connection, which closes when the block ends.
            HyperSQLManager.runSqlFile(conn, CommonConsts.Repository_SQL_PATH);
        }
    }

    private static int intSetting(String key, int defaultValue) {
        String value = SysConf.getValue(key);
        // Missing or blank gives the default; otherwise the trimmed text must be an integer, or
        // NumberFormatException ends the caller, such as start or class loading for querytimeout.
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }
}
