/*
 * Wraps one netty 3 Channel together with a lock flag and the name of its holder.
 */
package com.alveza.datashire.socket;

import org.jboss.netty.channel.Channel;

/**
 * A pooled netty 3 connection with a lock flag and the name of the thread that holds the lock.
 */
public class ChannelExpand {
	private Channel channle;
	private boolean lockFlag = false;
	private String lockName;

	public ChannelExpand(Channel channel) {
		this.channle = channel;
	}

	public Channel getChannle() {
		return channle;
	}

	public boolean isLockFlag() {
		return lockFlag;
	}

	/**
	 * Flag and name are set in one call, so the stored holder always matches the current flag.
	 */
	public void setLockFlag(boolean lockFlag, String lockName) {
		this.lockFlag = lockFlag;
		this.lockName = lockName;
	}

	@Override
	public String toString() {
		return "ChannelExpand [lockFlag=" + lockFlag + ", lockName=" + lockName + ", channel=" + channle + "]";
	}
}
