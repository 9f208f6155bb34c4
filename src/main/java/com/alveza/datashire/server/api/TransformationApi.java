/*
 * Serves socket command group 2004, which deletes transformations and the links between them. Each
 * method parses its JSON request through JsonUtil and calls TransformationService or
 * TransformationLinkService. Failures inside the try become message codes: an
 * ErrorMessageException's own code is mapped back by MessageCode.parse, and any other exception
 * becomes ERR_DELETE. Results go back as a JSON string tagged TRANSFORMATION or
 * TRANSFORMATIONLINK.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.service.TransformationLinkService;
import com.alveza.datashire.server.service.TransformationService;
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
@SocketApi("2004")
public class TransformationApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransformationApi.class);
    @Autowired private TransformationService transformationService;
    @Autowired private TransformationLinkService transformationLinkService;

    /**
     * 删除Transformation
     */
    @SocketApiMethod(commandId = "0001")
    public String deleteTransformation(String info) {

        ReturnValue out = new ReturnValue();
        Map<String, Object> map = new HashMap<>();
        List<Integer> list = new ArrayList<Integer>();
        // Parsing happens before the try, so a malformed request is not turned into ERR_DELETE;
        // concatenating with an empty string passes the text "null" when the key is absent.
        List<Transformation> transformationList =  JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListTransformation")+"",
                Transformation.class);
        // Only the ids are sent to the service; with no transformations the list stays empty and
        // is still passed on.
        if (transformationList != null && transformationList.size() > 0) {
            for (Transformation transformation : transformationList) {
                list.add(transformation.getId());
            }
        }

        try {
            int id =  transformationService.deleteTransformation(list);
            map.put("DeleteCount", id);
        } catch (ErrorMessageException e) {
            // Service errors that carry their own code are mapped back through MessageCode.parse
            // rather than reported as ERR_DELETE.
            out.setMessageCode(MessageCode.parse(e.getErrorCode()));
        } catch (Exception e) {
            e.printStackTrace();
            out.setMessageCode(MessageCode.ERR_DELETE);
            LOGGER.error("删除Transformation异常", e);
        }
        return JsonUtil.toJsonString(map,DSObjectType.TRANSFORMATION,out.getMessageCode());
    }

    /**
     * 删除线上的多个TransformationId
     * @param info
     * @return
     */
    @SocketApiMethod(commandId = "0002")
    public String deleteTransformationLinkIds(String info){
        List<Transformation> transList= null;
        ReturnValue out = new ReturnValue();
        Map<String ,Object> returnMap= new HashMap<String, Object>();
        List<Integer> transformationLinkIds=JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListTransformationLinkId")+"",
                Integer.class);
        // IsIgnoreInput is read as a boolean and handed to the service with the ids; the request
        // text is parsed a second time to get it.
        boolean isIgnoreInput=(Boolean)JsonUtil.toHashMap(info).get("IsIgnoreInput");
        // With an empty or absent id list the service is not called, and transList stays null.
        if(transformationLinkIds!=null&&transformationLinkIds.size()>0){
            try {
                transList = transformationLinkService.deleteTransformationLinkIds(transformationLinkIds,isIgnoreInput);
            } catch (ErrorMessageException e) {
                out.setMessageCode(MessageCode.parse(e.getErrorCode()));
            } catch (Exception e) {
                e.printStackTrace();
                out.setMessageCode(MessageCode.ERR_DELETE);
                LOGGER.error("删除Transformation异常", e);
            }
        }
        // The key is put even when transList is null, for example after a failure, so the reply
        // always carries ListTransformation.
        returnMap.put("ListTransformation",transList);
        return JsonUtil.toJsonString(returnMap,DSObjectType.TRANSFORMATIONLINK,out.getMessageCode());
    }

    /**
     * 批量删除线、Transformation、TransformationInput
     * @param info
     * @return
     */
    @SocketApiMethod(commandId = "0003")
    public String deleteTransformationPanelObj(String info){

        // Values in this map are strings, so each id list is parsed from its own JSON text with
        // JsonUtil.toList.
        HashMap<String,String> infoMap=JsonUtil.toHashMap(info);
        ReturnValue out = new ReturnValue();
        Map<String ,Object> resultMap= new HashMap<String,Object>();
        List<Integer>transIds=JsonUtil.toList(infoMap.get("ListTransformationId"),Integer.class);
        List<Integer>transLinkIds=JsonUtil.toList(infoMap.get("ListTransformationLinkId"),Integer.class);
        // Both lists must be non-empty; if either is missing, nothing is deleted and an empty
        // result goes back with out's initial code.
        if(transIds!=null&&transIds.size()>0&&transLinkIds!=null&&transLinkIds.size()>0){
            try {
                List<Transformation> transList = transformationService.deleteTransformationPanelObj(transLinkIds, transIds,0);
                // ListTransformation is added only when the service returns some transformations,
                // unlike deleteTransformationLinkIds, which always sets it.
                if(transList!=null&&transList.size()>0){
                    resultMap.put("ListTransformation",transList);
                }
            } catch (ErrorMessageException e) {
                out.setMessageCode(MessageCode.parse(e.getErrorCode()));
            } catch (Exception e) {
                e.printStackTrace();
                out.setMessageCode(MessageCode.ERR_DELETE);
            }
        }
        return JsonUtil.toJsonString(resultMap,DSObjectType.TRANSFORMATION,out.getMessageCode());
    }
}
