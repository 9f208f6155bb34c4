/*
 * Carries one socket request's packet, channel and token, plus an optional repository adapter and
 * a shared system data manager. Each construction registers the new context under the current
 * thread, so later code on that thread can fetch it statically until it is removed.
 */
package com.alveza.datashire.sprint7.socket;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.utility.CommonConsts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

/**
 * 套接字请求上下文
 */
public class SocketRequestContext {
	private MessagePacket messagePacket;
	private Channel channel;
	private String token;

	private IDBAdapter repositoryAdapter;
	protected final static IRelationalDataManager systemDbAdapter = DataAdapterFactory
			.getDefaultDataManager();

    /**
     * A thread holds at most one context; a newer one replaces the older, and the entry stays
     * until removeCurrentRequestContext runs on that thread.
     */
    private static Map<Thread,SocketRequestContext> contexts = new ConcurrentHashMap<Thread,SocketRequestContext>();

	public SocketRequestContext(MessagePacket objectMsg) {
		this.messagePacket = objectMsg;
		this.channel = objectMsg.getChannel();
		// Decodes the first PACKET_TOKEN_LENGTH bytes with the platform default charset; a shorter
		// token array makes this throw.
		this.token = new String(objectMsg.getToken(), 0, CommonConsts.PACKET_TOKEN_LENGTH);
        Thread cur = Thread.currentThread();
        contexts.put(cur,this);
	}

	public MessagePacket getMessagePacket() {
		return messagePacket;
	}

	public void setMessagePacket(MessagePacket messagePacket) {
		this.messagePacket = messagePacket;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public IDBAdapter getRepositoryAdapter() {
		return repositoryAdapter;
	}

	public void setRepositoryAdapter(IDBAdapter repositoryAdapter) {
		this.repositoryAdapter = repositoryAdapter;
	}

	public IRelationalDataManager getSystemDbAdapter() {
		return systemDbAdapter;
	}

    public static SocketRequestContext getCurrentRequestContext() {
        Thread cur = Thread.currentThread();
        return contexts.get(cur);
    }

    public static void removeCurrentRequestContext() {
        Thread cur = Thread.currentThread();
        contexts.remove(cur);
    }
}
