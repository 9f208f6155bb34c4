/*
 * Template for socket message processors: subclasses put their work in doProcess, and process
 * wraps it so the per-thread request context is cleared in a finally block even when doProcess
 * throws, and the thread does not carry it into the next request it serves.
 */
package com.alveza.datashire.sprint7.socket;

import com.alveza.datashire.socket.MessagePacket;

/**
 * Base of the netty 3 message processors: process runs doProcess and then clears the thread's request context.
 */
public abstract class AbsMessageProcessor implements ISocketMessageProcessor {

	public abstract MessagePacket doProcess(SocketRequestContext sc);

	@Override
	public MessagePacket process(SocketRequestContext sc) {
		try {
			return doProcess(sc);
		} finally {
			SocketRequestContext.removeCurrentRequestContext();
		}
	}
}
