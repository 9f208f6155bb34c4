/*
 * Keeps a static registry of Netty channels grouped under string keys, with no other shared state.
 * When a connection opens, its remote IP is padded by StringUtils.supplyNumber to
 * CommonConsts.PACKET_TOKEN_LENGTH and used as the key, and replaceChannelInfo later moves that
 * group under a token. peek looks up whatever key it is given, so a group registered by address is
 * found by token only after that move. peek hands out an unlocked, usable channel by marking it
 * locked, and the remove methods drop a whole group or single entries.
 */
package com.alveza.datashire.socket;

import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.StringUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * 说明：连接管理者，该类负责creation、remove、和replace连接
 */
public class ChannelManager {
	private static Logger logger = Logger.getLogger(ChannelManager.class);
	/**
	 * Each Hashtable and Vector call synchronizes on its own object; the key is a padded remote IP
	 * or, after replacement, a token.
	 */
	private static Hashtable<String, Vector<ChannelExpand>> channelInfo = new Hashtable<String, Vector<ChannelExpand>>();

	public static void channelDisconnected(Channel channel) {
		logger.info("[失去连接] channel disconnected: " + channel);
		channel.close();
	}

	public static void exceptionCaught(Channel channel, Throwable e) {
		logger.info("[通道连接异常] " + channel + "\t" + e.getMessage());
		if (e.getMessage() == null) {
			logger.error("Unexpected exception from downstream.", e);
		}
	}

	public static void channelConnected(Channel channel) {
		logger.info("[建立连接] ChannelConnected: " + channel);
		// Several connections from one IP share this key, so one vector can hold many channels.
		String remoteAddress = StringUtils.supplyNumber(StringUtils.getIp(channel.getRemoteAddress()), CommonConsts.PACKET_TOKEN_LENGTH);
		if (channelInfo.containsKey(remoteAddress)) {
			channelInfo.get(remoteAddress).add(new ChannelExpand(channel));
		} else {
			// Initial capacity 1, growing by 3 when full.
			Vector<ChannelExpand> vector = new Vector<ChannelExpand>(1, 3);
			vector.add(new ChannelExpand(channel));
			channelInfo.put(remoteAddress, vector);
		}
	}

	/**
	 * 从index开始查找该token下空闲可用的连接并加锁，全忙或无连接时返回null
	 */
	public static synchronized ChannelExpand peek(String token, int index) {
		Vector<ChannelExpand> vector = channelInfo.get(token);
		// -1 marks a missing group so the log tells it apart from an index past the end.
		int channelSize = vector == null ? -1 : vector.size();
		if (vector == null || index >= channelSize) {
			logger.warn(index + "/" + channelSize + " [通道全忙/无连接] " + token);
			return null;
		}

		ChannelExpand channelExpand = vector.get(index);
		// A locked channel is passed over without checking its state.
		if (channelExpand.isLockFlag() == false) {
			if (isCheckChannel(token, channelExpand)) {// 可用
				// The lock stores the current thread name so the holder can be seen in logs.
				channelExpand.setLockFlag(true, Thread.currentThread().getName());
				logger.debug(index + "/" + vector.size() + " [通道可用] " + channelExpand.getChannle().getRemoteAddress());
				return channelExpand;
			}
		}
		for (int k = 0; k < channelSize; k++) {
			logger.debug(k + " [连接信息] token=" + token + "  " + vector.get(k));
		}
		logger.warn(index + "/" + channelSize + "	[该通道正忙] " + channelExpand.getChannle().getRemoteAddress());
		// Each recursive call tries the next index after a 10 ms pause held under the class lock,
		// so other peek callers wait; with 3 channels and index 0, indexes 0, 1 and 2 are tried
		// before null is returned.
		index++;
		if (index >= channelSize) {
			logger.warn(index + "/" + channelSize + " [通道全忙/无连接] " + token);
			return null;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			logger.error("等待空闲channel被打扰！", e);
		}
		return peek(token, index);
	}

	/**
	 * [建立连接/现有连接] 判断可用
	 */
	private static boolean isCheckChannel(String token, ChannelExpand channelExpand) {
		Channel channel = channelExpand.getChannle();// 如此防止channelExpand中的Channel引用改变。
		if (channel == null) {
			logger.error(String.format("token:(%s) channle Object is null!", token));
			return false;
		} else {
			// A channel counts as usable only if connected, open, readable and writable all hold.
			if (channel.isConnected() && channel.isOpen() && channel.isReadable() && channel.isWritable()) {
				return true;
			} else {// 此时也有可能是【该通道正忙】
				logger.warn("[通道正忙或连接已失效] " + token + "\t" + channelExpand);
				return false;
			}
		}
	}

	/**
	 * 将以远程地址登记的连接改为以token登记
	 * 
	 * @param token
	 * @param channel
	 */
	public static void replaceChannelInfo(String token, Channel channel) {
		logger.debug("begin replaceChannelInfo!");
		if (token == null || channel == null) {
			logger.warn("token or channel is null!");
			return;
		}
		String remoteAddress = StringUtils.supplyNumber(StringUtils.getIp(channel.getRemoteAddress()), CommonConsts.PACKET_TOKEN_LENGTH);
		if (channelInfo.containsKey(remoteAddress)) {
			// The whole vector moves and overwrites any group already under token; with no group
			// under the address nothing changes.
			channelInfo.put(token, channelInfo.remove(remoteAddress));
		}
		logger.debug("end replaceChannelInfo!");
	}

	public static Hashtable<String, Vector<ChannelExpand>> getChannelInfo() {
		return channelInfo;
	}

	public static Vector<ChannelExpand> getChannelInfo(String token) {
		return channelInfo.get(token);
	}

	/**
	 * 该方法为全部释放
	 * 
	 */
	public static void removeChannelInfo(String token) {
		logger.warn("[删除全部连接] RemoveChannelInfo, token=" + token + "\tchannel size=" + channelInfo.size());
		channelInfo.remove(token);
	}

	/**
	 * 该方法为一个释放
	 * 
	 * @param token
	 * @param channel
	 */
	public static void removeQueueChannel(String token, ChannelExpand channel) {
		logger.warn("[删除连接] RemoveChannelInfo, token=" + token + "\t" + channel);
		// The token must already have a group, because get returns null for a missing key.
		int index = channelInfo.get(token).indexOf(channel);
		if (index >= 0) {
			channelInfo.get(token).removeElementAt(index);
		}
	}

	/**
	 * 该方法为多个释放
	 * 
	 * @param token
	 * @param channel
	 */
	public static void removeQueueChannel(String token, List<ChannelExpand> channel) {
		if (channel != null) {
			for (int i = 0; i < channel.size(); i++) {
				logger.warn(i + " [删除连接] token=" + token + " " + channel.get(i));
				// Vector.remove drops the first equal element and ignores ones not present.
				channelInfo.get(token).remove(channel.get(i));
			}
		}
	}

}
