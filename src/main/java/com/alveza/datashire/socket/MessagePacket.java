/*
 * Mutable carrier of one decoded frame's header fields and body. The byte arrays are stored and
 * returned as the same references, not copied, so a change made through one holder shows in every
 * other.
 */
package com.alveza.datashire.socket;

import org.jboss.netty.channel.Channel;

/**
 * One socket frame: command id, child command id, guid (key), token, object type and the JSON body.
 */
public class MessagePacket {
    private String commandId;
    private String childCommandId;
    private byte[] guid;
    private byte[] token;
    private int dsObjectType;
    private byte[] data;
    /** Netty 3 channel of the older request path; the netty 4 path leaves it null. */
    private Channel channel;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getChildCommandId() {
        return childCommandId;
    }

    public void setChildCommandId(String childCommandId) {
        this.childCommandId = childCommandId;
    }

    public byte[] getGuid() {
        return guid;
    }

    public void setGuid(byte[] guid) {
        this.guid = guid;
    }

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public int getDsObjectType() {
        return dsObjectType;
    }

    public void setDsObjectType(int dsObjectType) {
        this.dsObjectType = dsObjectType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /** Header fields and body length; no quote characters (the handler embeds it in JSON). */
    @Override
    public String toString() {
        // Command and child ids are joined without a separator: commandId "0001" with
        // childCommandId "0002" reads cmd=00010002, and a missing part prints as null. Guid and
        // token are decoded as US-ASCII, and data shows only its length, -1 when the body is null,
        // so large bodies stay out of the logs.
        return "MessagePacket[cmd=" + commandId + childCommandId
                + ", guid=" + (guid == null ? null : new String(guid, java.nio.charset.StandardCharsets.US_ASCII))
                + ", token=" + (token == null ? null : new String(token, java.nio.charset.StandardCharsets.US_ASCII))
                + ", dsObjectType=" + dsObjectType
                + ", data=" + (data == null ? -1 : data.length) + "]";
    }
}
