/*
 * Builds socket MessagePackets that carry JSON payloads and hands them to SocketUtil.sendMessage
 * for delivery to the client named by a token. The static push overloads wrap a list in a
 * ListMessagePacket, and the pushMap overloads wrap a map in an InfoNewMessagePacket. In each case
 * the wrapper is serialized with fastjson, turned into bytes and set as the packet data, with the
 * command ID, child command ID, key as GUID and token attached. The message-bubble overloads feed
 * into the general list push with fixed bubble command IDs and the default empty key. A null or
 * empty payload, or a token that CommonConsts.isValidToken rejects, ends a static push before
 * anything is built or sent.
 */
package com.alveza.datashire.sprint7.packet;

import com.alibaba.fastjson.JSON;
import com.alveza.datashire.entity.MessageBubble;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PushMessagePacket {
	static Logger logger = Logger.getLogger(PushMessagePacket.class);

	/**
	 * Sends without checking the token or the payload, unlike the static pushes.
	 */
	public void pushInformation(String token, String key, String dataList, DSObjectType dsObjectType, String commandId,
			String childCommandId) {
		MessagePacket packet = new MessagePacket();
		packet.setCommandId(commandId);
		packet.setChildCommandId(childCommandId);
		// fastjson encodes a String as a quoted, escaped JSON string literal, so the receiver gets
		// that literal and not the raw text.
		packet.setData(StringUtils.str2Bytes(JSON.toJSONString(dataList)));
		packet.setGuid(StringUtils.str2Bytes(key));
		packet.setToken(StringUtils.str2Bytes(token));
		SocketUtil.sendMessage(packet);
	}

	/**
	 * 消息推送
	 * 
	 * @param list
	 * @param token
	 */
	public static final void push(List<MessageBubble> list, String token) {
		logger.debug("[消息气泡推送]\ttoken=" + token + "\t" + list);
		// The bubble command ID is passed as both the command and the child command.
		push(list, DSObjectType.UNKNOWN, CommonConsts.CMD_ID_MESSAGE_BUBBLE, CommonConsts.CMD_ID_MESSAGE_BUBBLE,
				CommonConsts.DEFAULT_EMPTY_KEY, token);
	}

	public static final void push(MessageBubble msg, String token) {
		logger.debug("[消息气泡推送]\ttoken=" + token + "\t" + msg);
		// A null bubble is only logged and never sent. A non-null bubble becomes a one-element
		// list so that it takes the same path as list pushes.
		if (msg != null) {
			List<MessageBubble> list = new ArrayList<MessageBubble>(1);
			list.add(msg);
			push(list, DSObjectType.UNKNOWN, CommonConsts.CMD_ID_MESSAGE_BUBBLE, CommonConsts.CMD_ID_MESSAGE_BUBBLE,
					CommonConsts.DEFAULT_EMPTY_KEY, token);
		}
	}

	public static final void push(List<?> list, DSObjectType t, String cmdId, String cmdId2, String key, String token) {
		logger.debug("[业务推送-begin]\t" + "cmd=" + cmdId + cmdId2 + "\ttype=" + t + "\tkey=" + key + "\ttoken=" + token);
		// This guard is the only validation here, so a list of null elements still gets through.
		if (list == null || list.isEmpty() || !CommonConsts.isValidToken(token))
			return;

		ListMessagePacket listMessagePacket = new ListMessagePacket();
		// The status code is fixed at 1 here, while the seven-argument pushMap lets the caller
		// choose it.
		listMessagePacket.setCode(1);

		listMessagePacket.setDataList(list);
		listMessagePacket.setType(t);

		// logged size includes the 162-byte packet header
		if(StringUtils.isNotNull(JSON.toJSONString(listMessagePacket))){
			logger.info("消息泡 包大小："+(JSON.toJSONString(listMessagePacket).length()+ 162));
		}else{
			logger.info("消息泡 包大小：-1");
		}

		// Unlike in pushMap, the outer packet's object type is not set here, so the type travels
		// only inside the JSON body.
		MessagePacket packet = new MessagePacket();
		packet.setCommandId(cmdId);
		packet.setChildCommandId(cmdId2);

		packet.setData(StringUtils.str2Bytes(JSON.toJSONString(listMessagePacket)));

		packet.setGuid(StringUtils.str2Bytes(key));
		packet.setToken(StringUtils.str2Bytes(token));

		SocketUtil.sendMessage(packet);

	}
	public static final void pushMap(Map<String,Object> map, DSObjectType t, String cmdId, String cmdId2, String key, String token) {
		logger.debug("[业务推送-begin]\t" + "cmd=" + cmdId + cmdId2 + "\ttype=" + t + "\tkey=" + key + "\ttoken=" + token);
		if (map == null || map.isEmpty() || !CommonConsts.isValidToken(token))
			return;

		InfoNewMessagePacket listMessagePacket = new InfoNewMessagePacket();
		listMessagePacket.setCode(1);

		listMessagePacket.setInfo(map);
		listMessagePacket.setType(t);

		MessagePacket packet = new MessagePacket();
		// t must not be null, because t.value() is called on it.
		packet.setDsObjectType(t.value());
		packet.setCommandId(cmdId);
		packet.setChildCommandId(cmdId2);
		String result = JSON.toJSONString(listMessagePacket);
		packet.setData(StringUtils.str2Bytes(result));

		packet.setGuid(StringUtils.str2Bytes(key));
		packet.setToken(StringUtils.str2Bytes(token));

		SocketUtil.sendMessage(packet);

	}

	public static final void pushMap(Map<String,Object> map, DSObjectType t, String cmdId, String cmdId2, String key, String token,int messageCode) {
		logger.debug("[业务推送-begin]\t" + "cmd=" + cmdId + cmdId2 + "\ttype=" + t + "\tkey=" + key + "\ttoken=" + token);
		if (map == null || map.isEmpty() || !CommonConsts.isValidToken(token))
			return;

		InfoNewMessagePacket listMessagePacket = new InfoNewMessagePacket();
		// The caller's messageCode replaces the fixed code 1 used by the six-argument overload.
		listMessagePacket.setCode(messageCode);

		listMessagePacket.setInfo(map);
		listMessagePacket.setType(t);

		MessagePacket packet = new MessagePacket();
		packet.setDsObjectType(t.value());
		packet.setCommandId(cmdId);
		packet.setChildCommandId(cmdId2);
		packet.setData(StringUtils.str2Bytes(JSON.toJSONString(listMessagePacket)));

		packet.setGuid(StringUtils.str2Bytes(key));
		packet.setToken(StringUtils.str2Bytes(token));

		SocketUtil.sendMessage(packet);

	}
}
