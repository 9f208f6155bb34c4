/*
 * Creates and updates DbSquid records from JSON requests through DbSquidService, answering each
 * through JsonUtil.toJsonString tagged as a DB source. Both handlers unwrap the DbSourceSquid
 * entry, convert it with Gson, and map a null bean or any exception to a message code instead of
 * throwing.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.model.DbSquid;
import com.alveza.datashire.server.service.DbSquidService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Panel DbSqiud相关
 */
@Service
@SocketApi(value="2020")
public class DbSquidApi {
	private static final Logger logger = LoggerFactory.getLogger(DbSquidApi.class);
	@Autowired
	DbSquidService dbSquidService;

	/**
	 * 装载数据库Source ，Destination
	 * @return
	 */
	@SocketApiMethod(commandId="0001")
	public String createDbSquid(String info){
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<>();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			// A missing DbSourceSquid key makes toString throw, which the catch below turns into
			// INSERT_ERROR; a null bean from Gson instead gives DESERIALIZATION_FAILED.
			DbSquid dbSquid = JsonUtil.toGsonBean(data.get("DbSourceSquid").toString(),DbSquid.class);
			if(dbSquid != null) {
				int squidId = dbSquidService.insertDbSquid(dbSquid);
				map.put("SquidId",squidId);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.INSERT_ERROR);
			// The service signals the squid limit through the exception message: when the message
			// equals the over-limit code's number as text, that code replaces the generic
			// INSERT_ERROR.
			if((MessageCode.ERR_SQUID_OVER_LIMIT.value()+"").equals(e.getMessage()))
				out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
		}
		return JsonUtil.toJsonString(map, DSObjectType.DBSOURCE, out.getMessageCode());
	}


	/**
	 * update DB Source
	 * @return
	 */
	@SocketApiMethod(commandId="0002")
	public String updateDbSquid(String info){
		ReturnValue out = new ReturnValue();

		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			DbSquid dbSquid = JsonUtil.toGsonBean(data.get("DbSourceSquid").toString(),DbSquid.class);
			if(dbSquid != null) {
				dbSquidService.updateDbSquid(dbSquid);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}

		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		}
		// Updates send an empty payload, so the client learns the outcome only from the message
		// code.
		return JsonUtil.toJsonString(new HashMap(),DSObjectType.DBSOURCE, out.getMessageCode());
	}
}
