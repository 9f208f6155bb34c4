/*
 * Turns one socket request context into a response packet.
 */
package com.alveza.datashire.sprint7.socket;

import com.alveza.datashire.socket.MessagePacket;

/**
 * ISocketMessageProcessor
 */
public interface ISocketMessageProcessor {
    MessagePacket process(SocketRequestContext sc);
}
