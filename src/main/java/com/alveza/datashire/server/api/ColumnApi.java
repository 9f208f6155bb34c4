/*
 * Handles a JSON request to delete columns: the id list is read, passed to ColumnService, and a
 * count plus message code is written back through JsonUtil.toJsonString as a column object.
 * Service failures become an error code and a zero count rather than an exception.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.service.ColumnService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 列相关的api
 */
@Service
@SocketApi("2002")
public class ColumnApi {
	
	private static final Logger logger = LoggerFactory.getLogger(ColumnApi.class);
	
	@Autowired
	private ColumnService service;
	/**
	 * 删除column
	 */
	@SocketApiMethod(commandId="0001")
	public String deleteColumn(String info) {
		// 拼装参数
		Map<String, Object> paramMap = JsonUtil.toHashMap(info);
		List<Integer> idsList = JsonUtil.toList(paramMap.get("ListColumnId"), Integer.class);
		ReturnValue out = new ReturnValue();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// The count is set to the number of requested ids before deletion runs, so a success
		// reports the request size (4 ids give DeleteCount 4); the catch below overwrites it with
		// 0.
		returnMap.put("DeleteCount", idsList.size());
		try {
			service.deleteColumn(idsList, 0);
		} catch (Exception e) {
			e.printStackTrace();
			out.setMessageCode(MessageCode.ERR_DELETE_COLUM);
			returnMap.put("DeleteCount", 0);
		}
		return JsonUtil.toJsonString(returnMap, DSObjectType.COLUMN, out.getMessageCode());
	}
	/**
	 * ColumnApi测试方法
	 */
	public static void main(String[] args){
		List<Integer> ids = new ArrayList<Integer>();
		
		ids.add(1856371);
		ids.add(1856372);
		ids.add(1856373);
		ids.add(1856374);
		
		ColumnApi api = new ColumnApi();
		api.deleteColumn(JsonUtil.toJSONString(ids));
	}

}
