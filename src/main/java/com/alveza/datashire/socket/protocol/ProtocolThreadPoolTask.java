/*
 * A Thread whose run only calls endInvoke; beginInvoke is not called here. Calling start runs it
 * apart from the caller, while calling run runs it in place.
 */
package com.alveza.datashire.socket.protocol;

/**
 * Runs an accepted protocol call on its own thread and ends it through the protocol.
 */
public class ProtocolThreadPoolTask extends Thread {
	private AbstractProtocol protocol;
	private ProtocolCallback proCallback;

	public ProtocolThreadPoolTask(AbstractProtocol protocol, ProtocolCallback proCallback) {
		this.protocol = protocol;
		this.proCallback = proCallback;
	}

	@Override
	public void run() {
		protocol.endInvoke(proCallback);
	}
}
