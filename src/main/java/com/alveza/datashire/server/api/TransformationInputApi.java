/*
 * Serves socket command group 2022, which adds, logically deletes and restores inputs of existing
 * transformations through TransformationInputsService. Insert and delete send back the inputs the
 * service reports as changed under UpdatedInputs, while restore sends only a message code. Each
 * failure is printed, logged and mapped to a single generic code for that command.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.model.TransformationInputs;
import com.alveza.datashire.server.service.TransformationInputsService;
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

@Service
@SocketApi("2022")
public class TransformationInputApi {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransformationInputApi.class);
	@Autowired
	private TransformationInputsService transformationInputsService;
	
	/**
	 * 对已有的算子新增Input
	 * @param info
	 * @return
	 */
	@SocketApiMethod(commandId = "0001")
	public String insertInput(String info) {
		// The Input bean is parsed before the try, so a request without it throws out of this
		// method instead of yielding INSERT_ERROR.
		TransformationInputs input = JsonUtil.toGsonBean(JsonUtil.toHashMap(info).get("Input").toString(),
				 TransformationInputs.class);
		ReturnValue out = new ReturnValue();
		// Starts empty so that a failed insert still returns an empty UpdatedInputs list rather
		// than null.
		List<TransformationInputs> returnList = new ArrayList<>();
		try {
			returnList = transformationInputsService.insertInput(input);
            // SUCCESS is set only after insertInput returns, so a thrown exception leaves
            // INSERT_ERROR in its place.
            out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			out.setMessageCode(MessageCode.INSERT_ERROR);
			LOGGER.error("增加Input异常", e);
		}
		Map<String,Object> resultMap = new HashMap<>();
		resultMap.put("UpdatedInputs",returnList);
		return JsonUtil.toJsonString(resultMap, DSObjectType.TRANSFORMATIONINPUTS, out.getMessageCode());
	}
	
	/**
	 * 逻辑删除Input
	 * @param info
	 * @return
	 */
	@SocketApiMethod(commandId = "0002")
	public String deleteInput(String info) {
		List<TransformationInputs> inputList = JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListInputs")+"", TransformationInputs.class);
		ReturnValue out = new ReturnValue();
		// The same empty-list default applies here: if deleteInputs throws, UpdatedInputs is an
		// empty list.
		List<TransformationInputs> returnList = new ArrayList<>();
		try {
			returnList = transformationInputsService.deleteInputs(inputList);
            out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			out.setMessageCode(MessageCode.ERR_DELETE);
			LOGGER.error("删除Input异常", e);
		}
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("UpdatedInputs",returnList);
		return JsonUtil.toJsonString(resultMap, DSObjectType.TRANSFORMATIONINPUTS,out.getMessageCode());
	}

	/**
	 * 还原逻辑删除的Input
	 * @param info
	 * @return
	 */
	@SocketApiMethod(commandId = "0003")
	public  String restoreInput(String info){
		List<TransformationInputs> inputList = JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListInputs")+"", TransformationInputs.class);
		ReturnValue out = new ReturnValue();
		int returnValue = -1;
		try {
			returnValue = transformationInputsService.restoreInput(inputList);
            // Success needs every input restored: for three inputs and a returned count of 2, the
            // reply is UPDATE_ERROR.
            if(returnValue==inputList.size()){
                out.setMessageCode(MessageCode.SUCCESS);
            }else{
                out.setMessageCode(MessageCode.UPDATE_ERROR);
            }
		} catch (Exception e) {
			e.printStackTrace();
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			LOGGER.error("还原Input异常", e);
		}
		// No payload is sent, so the client learns the outcome only from the message code.
		return JsonUtil.toJsonString(null, DSObjectType.TRANSFORMATIONINPUTS,out.getMessageCode());
	}
}
