/*
 * Links a protocol call to where it came from: the protocol reads the request packet and hands
 * back the reply through operationComplete.
 */
package com.alveza.datashire.socket.protocol;

import com.alveza.datashire.socket.MessagePacket;

/**
 * Callback of one protocol call: the request packet, and completion with the reply packet.
 */
public interface ProtocolCallback {

	MessagePacket getChannelPacket();

	void operationComplete(MessagePacket packet, AbstractProtocol protocol);
}
