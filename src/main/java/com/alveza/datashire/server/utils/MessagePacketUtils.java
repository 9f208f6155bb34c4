package com.alveza.datashire.server.utils;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.ReturnValue;

/**
 * 消息包工具类
 */
public class MessagePacketUtils {

	/**
	 * 消息包
	 * 
	 * @param object
	 *            数据
	 * @param dsObjectType
	 *            数据类型
	 * @param vo
	 *            消息类型
	 * @return 消息包json
	 */
	public static String infoNewMessagePacket(Object object,
			DSObjectType dsObjectType, ReturnValue vo) {
		// Only the message code of vo goes into the packet; vo must be non-null or this throws
		// NullPointerException.
		return JsonUtil.toJsonString(object, dsObjectType, vo.getMessageCode());
	}

}
