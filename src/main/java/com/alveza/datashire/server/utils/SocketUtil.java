/*
 * Holds the static state the socket server shares across handlers: every open channel, the channel
 * and the user registered under each login token, and the attribute that ties a channel back to
 * its token. sendMessage routes an outgoing packet by looking up the packet's token in
 * TOKEN2CHANNEL, so a packet reaches a client only after its token has been registered there.
 * getServerVersion builds the greeting packet sent on connect.
 */
package com.alveza.datashire.server.utils;

import com.alveza.datashire.server.model.User;
import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.VersionUtils;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket state shared by the server: open channels, token to channel, logged-in users, and sending a packet.
 */
public class SocketUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SocketUtil.class);

    /** Command of the packet sent on connect with the server version. */
    public static final String VERSION_COMMAND_ID = "0000";
    public static final String VERSION_CHILD_COMMAND_ID = "0001";

    /** Every open client channel. */
    public static final ChannelGroup CHANNELS = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    /** Token to the channel that uses it. */
    public static final Map<String, Channel> TOKEN2CHANNEL = new ConcurrentHashMap<String, Channel>();

    /** The token a channel is bound to. */
    public static final AttributeKey<String> LOGIN_TOKEN = AttributeKey.valueOf("LOGIN_TOKEN");

    /** Token to the logged-in user. */
    public static final Map<String, User> SESSION = new ConcurrentHashMap<String, User>();

    /**
     * Sends the packet on the channel bound to its token; dropped (and logged) when no channel has that token.
     */
    public static void sendMessage(MessagePacket packet) {
        String token = packet.getToken() == null ? null : StringUtils.bytes2Str(packet.getToken());
        // The null check comes first because ConcurrentHashMap.get throws on a null key.
        Channel channel = token == null ? null : TOKEN2CHANNEL.get(token);
        if (channel == null) {
            LOGGER.warn("no channel for token [" + token + "], cmd " + packet.getCommandId() + packet.getChildCommandId() + " not sent");
            return;
        }
        // writeAndFlush is asynchronous and its future is not checked here, so a failed write is
        // not reported to the caller.
        channel.writeAndFlush(packet);
    }

    /**
     * The packet sent when a client connects: command 0000/0001, empty key and token, body {"code":1,"Version":...}.
     */
    public static Object getServerVersion() {
        MessagePacket packet = new MessagePacket();
        packet.setCommandId(VERSION_COMMAND_ID);
        packet.setChildCommandId(VERSION_CHILD_COMMAND_ID);
        packet.setGuid(CommonConsts.DEFAULT_EMPTY_KEY.getBytes());
        packet.setToken(CommonConsts.DEFAULT_EMPTY_TOKEN.getBytes());
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("code", 1);
        body.put("Version", VersionUtils.getServerVersion());
        packet.setData(StringUtils.str2Bytes(body.toJSONString()));
        return packet;
    }
}
