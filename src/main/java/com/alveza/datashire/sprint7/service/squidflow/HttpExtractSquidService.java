/*
 * Handles HttpExtractSquid requests: it turns JSON request text into an insert, an update or a
 * source-data lookup, and wraps each result in a JSON reply packet. Each public method creates its
 * own ReturnValue and passes it, with the raw info string, to a processor built with the token
 * from TokenUtil. It then reads the message code back from that ReturnValue. The code, plus a
 * result map, goes into an InfoNewMessagePacket, which JsonUtil turns into the returned string. No
 * state passes between calls, because the methods work only on locals; the token, key and out
 * fields are touched only through their accessors.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.HttpExtractSquid;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.enumeration.DMLType;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoNewMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractServicesub;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class HttpExtractSquidService {
       public static final Logger logger = Logger.getLogger(HttpExtractSquidService.class);
	private String token;
	private String key;
	/**
	 * Each method declares a local out that hides this field, so the field holds only its initial
	 * instance or whatever setOut stores.
	 */
	ReturnValue out = new ReturnValue();

	/**
	 * 创建HttpExtractSquid数据
	 */
	public String createHttpExtractSquid(String info) {
		ReturnValue out = new ReturnValue();
		Map<String, Class<?>> paramsMap = new HashMap<String, Class<?>>();
		// Both the SquidLink class and the HttpExtractSquid class go to the processor for this
		// insert; the update method passes only HttpExtractSquid.
		paramsMap.put("SquidLink", SquidLink.class);
		paramsMap.put("HttpExtractSquid", HttpExtractSquid.class);
		// A new processor is built on every call, with the token TokenUtil returns at that moment.
		ExtractServicesub hesp = new ExtractServicesub(TokenUtil.getToken());
		// The code read next comes only from this call, because out is a local created just above.
		Map<String, Object> resultMap = hesp.execute(info, paramsMap, DMLType.INSERT.value(), out);
		InfoNewMessagePacket<Map<String, Object>> infoMessage = new InfoNewMessagePacket<Map<String, Object>>();
		// The code is copied whatever the outcome, so the client receives failure codes as well as
		// success.
		infoMessage.setCode(out.getMessageCode().value());

		// Only a SUCCESS code exposes resultMap; any other code sends an empty map, so the reply
		// holds an empty object instead of whatever execute returned.
		if (out.getMessageCode() == MessageCode.SUCCESS) {
			infoMessage.setInfo(resultMap);
		} else {
			infoMessage.setInfo(new HashMap<String, Object>());
		}
		infoMessage.setDesc("创建HttpExtractSquid");
		return JsonUtil.object2Json(infoMessage);
	}

	/**
	 * Follows the same flow as createHttpExtractSquid, except that the processor is given
	 * DMLType.UPDATE and only the HttpExtractSquid class.
	 */
	public String updateHttpExtractSquid(String info) {
		ReturnValue out = new ReturnValue();
		Map<String, Class<?>> paramsMap = new HashMap<String, Class<?>>();
		paramsMap.put("HttpExtractSquid", HttpExtractSquid.class);
		ExtractServicesub hesp = new ExtractServicesub(TokenUtil.getToken());
		Map<String, Object> resultMap = hesp.execute(info, paramsMap,
			DMLType.UPDATE.value(), out);
		InfoNewMessagePacket<Map<String, Object>> infoMessage = new InfoNewMessagePacket<Map<String, Object>>();
		infoMessage.setCode(out.getMessageCode().value());

        if (out.getMessageCode() == MessageCode.SUCCESS) {
			infoMessage.setInfo(resultMap);
		} else {
			infoMessage.setInfo(new HashMap<String, Object>());
		}
		infoMessage.setDesc("更新HttpExtractSquid信息");
		return JsonUtil.object2Json(infoMessage);
	}

	/**
	 * Unlike the two methods above, this one uses a WebserviceExtractSquidProcess and puts
	 * resultMap in the packet whatever the message code is.
	 */
	public String getSourceDataByHttpExtractSquid(String info) {
		Map<String, Class<?>> paramsMap = new HashMap<>();
		paramsMap.put("HttpExtractSquid", HttpExtractSquid.class);
		WebserviceExtractSquidProcess wesp = new WebserviceExtractSquidProcess(TokenUtil.getToken());
		// Made after the process object is built but before its call.
		ReturnValue out  = new ReturnValue();
		Map<String, Object> resultMap = wesp.getSourceDataByHttpExtractSquid(
			info, out);
		InfoNewMessagePacket<Map<String, Object>> info_packet = new InfoNewMessagePacket<Map<String, Object>>();
		info_packet.setCode(out.getMessageCode().value());
		info_packet.setInfo(resultMap);
		info_packet.setDesc("更新HttpExtractSquid信息");
		return JsonUtil.object2Json(info_packet);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ReturnValue getOut() {
		return out;
	}

	public void setOut(ReturnValue out) {
		this.out = out;
	}
}
