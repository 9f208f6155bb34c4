/*
 * Base of a call split into two steps, beginInvoke then endInvoke, both handed the same callback;
 * beginInvokeFilter is a guard that a subclass can check first.
 */
package com.alveza.datashire.socket.protocol;

/**
 * Base of the asynchronous call protocols: begin a call, end it through its callback.
 */
public abstract class AbstractProtocol {

	public abstract void beginInvoke(ProtocolCallback proCallback);

	public abstract void endInvoke(ProtocolCallback proCallback);

	/**
	 * A call is accepted only when it carries a packet with its identify (guid).
	 */
	public boolean beginInvokeFilter(ProtocolCallback proCallback) {
		return proCallback != null && proCallback.getChannelPacket() != null
				&& proCallback.getChannelPacket().getGuid() != null;
	}
}
