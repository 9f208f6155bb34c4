/*
 * Handles command 0001 of socket group 2017, creating a batch of transformation links from the
 * ListTransLink JSON array. The service builds the reply map itself, and this method only adds the
 * message code.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.TransformationLink;
import com.alveza.datashire.server.service.TransformationLinkService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@SocketApi("2017")
public class TransformationLinkApi {
	@Autowired private TransformationLinkService  transformationLinkService;
	@Autowired private TransformationInputsDao transformationInputsDao;
	
	@SocketApiMethod(commandId = "0001")
	public String BatchCreateTransformationLink(String info) {
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<String,Object>();
		try{
			List<TransformationLink> transformationLinkList = JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListTransLink") + "", TransformationLink.class);
			if(null!=transformationLinkList&&transformationLinkList.size()>0){
				// The service's map replaces the empty one, so an empty or absent list returns an
				// empty map with out's initial code.
				map = transformationLinkService.insertTransformationLink(transformationLinkList);
			}
		} catch (ErrorMessageException e) {
			e.printStackTrace();
			// Service-raised codes pass through MessageCode.parse; other failures fall back to
			// INSERT_ERROR.
			out.setMessageCode(MessageCode.parse(e.getErrorCode()));
		} catch (Exception e) { 
			e.printStackTrace();
			out.setMessageCode(MessageCode.INSERT_ERROR);
		}
		// No object type is given for this reply, unlike the other socket APIs here.
		return JsonUtil.toJsonString(map,null, out.getMessageCode());
	}
}
