/*
 * Serves squid panel requests: deleting links, squids and mixed selections, creating and updating
 * training DB, training file, sampling and pivot squids, generating pivot columns and saving
 * positions. Each handler parses the JSON text into a map, takes named entries, calls the matching
 * service, and returns JsonUtil.toJsonString of a result map, an object type and the code held in
 * a fresh ReturnValue. Service failures are caught and turned into message codes in every handler
 * except updateLocation, which has no try block.
 */
package com.alveza.datashire.server.api;

import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.annotation.SocketApi;
import com.alveza.datashire.server.annotation.SocketApiMethod;
import com.alveza.datashire.server.dao.SquidDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Base.DataSquidBaseModel;
import com.alveza.datashire.server.model.CommonLocationInfo;
import com.alveza.datashire.server.model.PivotSquid;
import com.alveza.datashire.server.model.SamplingSquid;
import com.alveza.datashire.server.model.TrainingDBSquid;
import com.alveza.datashire.server.model.TrainingFileSquid;
import com.alveza.datashire.server.service.PivotSquidService;
import com.alveza.datashire.server.service.SamplingSquidService;
import com.alveza.datashire.server.service.SquidLinkService;
import com.alveza.datashire.server.service.SquidService;
import com.alveza.datashire.server.service.TrainingSquidService;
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
 *	Panel Squid相关
 */
@Service
@SocketApi("2008")
public class SquidApi {

	private static final Logger LOGGER = LoggerFactory.getLogger(SquidApi.class);

	@Autowired
	private SquidLinkService squidLinkService;

	@Autowired
	private SquidService squidService;

	@Autowired
	private SquidDao squidDao;

	@Autowired
	private TrainingSquidService trainingSquidService;
	@Autowired
	private SamplingSquidService samplingSquidService;
	@Autowired
	private PivotSquidService pivotSquidService;


	/**
	 *  删除连接线
	 * @param info
	 * @return
	 */
	@SocketApiMethod(commandId="0001")
    public String deleteSquidLink(String info) {
        List<DataSquidBaseModel> squidModelBaseList = null;
		ReturnValue out = new ReturnValue();
		Map<String,Object> returnMap = new HashMap<String,Object>();


		// 待删除的Squid连接线ID
		List<Integer> squidLinkIds = JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListSquidLinkId")+"",Integer.class);

		// With no ids nothing is deleted and the reply is an empty map under the default message
		// code of the fresh ReturnValue.
		if(squidLinkIds != null && squidLinkIds.size() >  0 ) {

			try {
                List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();

				// 删除Squid连接线，返回删除的连接线影响的对象
				squidModelBaseList = squidLinkService.deleteSquidLinkIds(squidLinkIds);
                Map<String, Object> map = null;

                List<SquidJoin> squidJoins = null;

                // Each affected squid becomes one map in DownStreamSquidInfo, keyed by squidId and
                // holding its current columns, reference columns, transformations and their links.
                for(DataSquidBaseModel dataSquid:squidModelBaseList){
                    map = new HashMap<String, Object>();
                    // 查询squid上的squidJoin列表
                    squidJoins = squidDao.selectJoinBySquid(dataSquid.getId());
                    map.put("squidId",dataSquid.getId());
                    map.put("columnList",dataSquid.getColumns());
                    map.put("referenceColumnList", dataSquid.getSourceColumns());
					map.put("transformationList", dataSquid.getTransformations());
					map.put("transLinkList", dataSquid.getTransformationLinks());
					// Joins come from the separate DAO query above, not from the model returned by
					// the service.
					map.put("squidJoinList", squidJoins);
                    // design_status is added only for exception, data-view and coefficient squids;
                    // entries for other types lack the key entirely.
                    if(dataSquid.getSquid_type() == SquidTypeEnum.EXCEPTION.value()
                        ||dataSquid.getSquid_type() == SquidTypeEnum.DATAVIEW.value()
                        ||dataSquid.getSquid_type() == SquidTypeEnum.COEFFICIENT.value()){
                        map.put("design_status",dataSquid.getDesign_status());
                    }
                    returnList.add(map);
                }
				returnMap.put("DownStreamSquidInfo", returnList);
			} catch (ErrorMessageException e) {
				// Listed before the generic catch so the service's own error code survives, parsed
				// by MessageCode.parse, instead of being replaced with ERR_DELETE.
				out.setMessageCode(MessageCode.parse(e.getErrorCode()));
			} catch (Exception e) {
				e.printStackTrace();
				out.setMessageCode(MessageCode.ERR_DELETE);
				LOGGER.error("删除Transformation异常",e);
			}
		}
		return JsonUtil.toJsonString(returnMap, null, out.getMessageCode());
	}

	/**
	 * 删除单个Squid
	 * @param info
	 * @return
	 */
	@SocketApiMethod(commandId="0002")
	public String deleteSquid(String info){
		
		// 将返回信息转换为map
		Map<String,Object> resultMap = new HashMap<String,Object>();
		ReturnValue out = new ReturnValue();
		// 获取待删除squid的ID
		List<Integer> squidList = JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("ListSquidId")+"",Integer.class);
		try{
			// DeleteCount is whatever count the service returns for the list, and is left out of
			// the reply when the service throws.
			resultMap.put("DeleteCount", squidService.deleteSquidBySquidId(squidList) );
		}catch(ErrorMessageException e) {
			out.setMessageCode(MessageCode.parse(e.getErrorCode()));
		} catch (Exception e) {
			e.printStackTrace();
			out.setMessageCode(MessageCode.ERR_DELETE);
			LOGGER.error("删除squid异常");
		}
		return JsonUtil.toJsonString(resultMap, DSObjectType.SQUID, out.getMessageCode());
	}

	/**
	 * 删除pannel 面板上选中的squid 和 link
	 * @param info
	 * @return
	 */
	@SocketApiMethod(commandId="0003")
	public String deleteSquidPanelObject(String info){
		
		HashMap<String, String> infoMap = JsonUtil.toHashMap(info);
		ReturnValue out = new ReturnValue();
		String squid_col = "ListSquidId";
		String link_col = "ListSquidLinkId";
		Map<String,Object> resultMap = new HashMap<String,Object>();
		// Both id lists are read straight from the raw map values with toList, unlike the string
		// round trip used by the other delete handlers.
		List<Integer> squidIds = JsonUtil.toList(infoMap.get(squid_col), Integer.class);
		List<Integer> linkIds = JsonUtil.toList(infoMap.get(link_col), Integer.class);
		try {
			// DownStreamSquidInfo
			List<Map<String,Object>> result = squidService.deleteSquidPanelObj(squidIds,linkIds);
			resultMap.put("DownStreamSquidInfo", result);
		} catch (ErrorMessageException e) {
			out.setMessageCode(MessageCode.parse(e.getErrorCode()));
			LOGGER.error(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.setMessageCode(MessageCode.ERR_DELETE);
			LOGGER.error("删除Squid面板对象异常");
		} 
		return JsonUtil.toJsonString(resultMap, DSObjectType.SQUID, out.getMessageCode());
	}
	
	/**
	 * 
	 * @参数 Squid {SquidId	是否			训练的squidId ;DataFlowId	是			 , SquidType	是			1001;Name	是			 ; Description 否 }
	 * @返回 SquidId {SquidId	是			新插入的ID }
	 */
	@SocketApiMethod(commandId="0004")
	public String createTrainingDBSquid(String info){
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<>();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			// The entry is named Squid here, not after its class; toString throws on a missing
			// entry and that lands in the catch as INSERT_ERROR.
			TrainingDBSquid dbSquid = JsonUtil.toGsonBean(data.get("Squid").toString(),TrainingDBSquid.class);
			if(null!=dbSquid){
				int id = trainingSquidService.insertTrainDBSquid(dbSquid);
				map.put("SquidId", id);
			}else{
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			// No stack trace is printed in this catch; the failure shows only as the message code,
			// which becomes ERR_SQUID_OVER_LIMIT when the exception message equals that code's
			// number as text.
			out.setMessageCode(MessageCode.INSERT_ERROR);
			if((MessageCode.ERR_SQUID_OVER_LIMIT.value()+"").equals(e.getMessage()))
				out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
 		}
		return JsonUtil.toJsonString(map, DSObjectType.TRAININGDBSQUID, out.getMessageCode());
	}

	/**
	 * Updates a training DB squid from the same Squid entry; the reply is an empty map, so success
	 * or failure shows only in the message code.
	 */
	@SocketApiMethod(commandId="0005")
	public String updateTrainingDBSquid(String info){
		ReturnValue out = new ReturnValue();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			TrainingDBSquid dbSquid = JsonUtil.toGsonBean(data.get("Squid").toString(),TrainingDBSquid.class);
			if(null!=dbSquid){
				trainingSquidService.updateTrainDBSquid(dbSquid);
			}else{
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			out.setMessageCode(MessageCode.UPDATE_ERROR);
 		}
		return JsonUtil.toJsonString(new HashMap(), DSObjectType.TRAININGDBSQUID, out.getMessageCode());
	}

	/**
	 * Same flow as the training DB create, but the Squid entry is read as a TrainingFileSquid and
	 * inserted through insertTrainFileSquid; the new id is returned as SquidId.
	 */
	@SocketApiMethod(commandId="0006")
	public String createTrainingFileSquid(String info){
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<>();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			TrainingFileSquid fileSquid = JsonUtil.toGsonBean(data.get("Squid").toString(),TrainingFileSquid.class);
			if(null!=fileSquid){
				int id = trainingSquidService.insertTrainFileSquid(fileSquid);
				map.put("SquidId", id);
			}else{
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			out.setMessageCode(MessageCode.INSERT_ERROR);
			if((MessageCode.ERR_SQUID_OVER_LIMIT.value()+"").equals(e.getMessage()))
				out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
		}
		return JsonUtil.toJsonString(map, DSObjectType.TRAINNINGFILESQUID, out.getMessageCode());
	}

	/**
	 * Updates a training file squid; like the other update handlers it returns an empty payload
	 * and maps any exception to UPDATE_ERROR.
	 */
	@SocketApiMethod(commandId="0007")
	public String updateTrainingFileSquid(String info){
		ReturnValue out = new ReturnValue();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			TrainingFileSquid fileSquid = JsonUtil.toGsonBean(data.get("Squid").toString(),TrainingFileSquid.class);
			if(null!=fileSquid){
				trainingSquidService.updateTrainFileSquid(fileSquid);
			}else{
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			out.setMessageCode(MessageCode.UPDATE_ERROR);
 		}
		return JsonUtil.toJsonString(new HashMap(), DSObjectType.TRAINNINGFILESQUID, out.getMessageCode());
	}

	/**
	 * Inserts a sampling squid from the SamplingSquid entry and returns its new id as SquidId,
	 * with the same over-limit check on the exception message as the other create handlers.
	 */
	@SocketApiMethod(commandId="0008")
	public String createSamplingSquid(String info){
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<>();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			SamplingSquid samplingSquid = JsonUtil.toGsonBean(data.get("SamplingSquid").toString(),SamplingSquid.class);
			if(samplingSquid != null) {
				int squidId = samplingSquidService.insertSamplingSquid(samplingSquid);
				map.put("SquidId",squidId);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.INSERT_ERROR);
			if((MessageCode.ERR_SQUID_OVER_LIMIT.value()+"").equals(e.getMessage()))
				out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
		}
		return JsonUtil.toJsonString(map, DSObjectType.SAMPLINGSQUID, out.getMessageCode());
	}

	@SocketApiMethod(commandId="0009")
	public String updateSamplingSquid(String info){
		ReturnValue out = new ReturnValue();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			SamplingSquid samplingSquid = JsonUtil.toGsonBean(data.get("SamplingSquid").toString(),SamplingSquid.class);
			if(samplingSquid != null) {
				samplingSquidService.updateSamplingSquid(samplingSquid);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}

		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		}
		return JsonUtil.toJsonString(new HashMap(),DSObjectType.SAMPLINGSQUID, out.getMessageCode());
	}

	/**
	 * Inserts a pivot squid from the PivotSquid entry and returns its id as SquidId; the payload
	 * stays empty whenever insertion does not complete.
	 */
	@SocketApiMethod(commandId="0010")
	public String createPivotSquid(String info){
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<>();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			PivotSquid pivotSquid = JsonUtil.toGsonBean(data.get("PivotSquid").toString(),PivotSquid.class);
			if(pivotSquid != null) {
				int squidId = pivotSquidService.insertPivotSquid(pivotSquid);
				map.put("SquidId",squidId);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}
		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.INSERT_ERROR);
			if((MessageCode.ERR_SQUID_OVER_LIMIT.value()+"").equals(e.getMessage()))
				out.setMessageCode(MessageCode.ERR_SQUID_OVER_LIMIT);
		}
		return JsonUtil.toJsonString(map, DSObjectType.PIVOTSQUID, out.getMessageCode());
	}

	@SocketApiMethod(commandId="0011")
	public String updatePivotSquid(String info){
		ReturnValue out = new ReturnValue();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			PivotSquid pivotSquid = JsonUtil.toGsonBean(data.get("PivotSquid").toString(),PivotSquid.class);
			if(pivotSquid != null) {
				pivotSquidService.updatePivotSquid(pivotSquid);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			}

		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		}
		return JsonUtil.toJsonString(new HashMap(),DSObjectType.PIVOTSQUID, out.getMessageCode());
	}


	/**
	 * Asks the pivot service to generate columns for the given PivotSquid and returns the
	 * service's map itself as the payload, with a message code chosen from its flag and errorType
	 * entries.
	 */
	@SocketApiMethod(commandId="0012")
	public String generatePivotColumns(String info){
		ReturnValue out = new ReturnValue();
		Map<String,Object> map = new HashMap<>();
		try{
			Map<String,Object> data = JsonUtil.toHashMap(info);
			PivotSquid pivotSquid = JsonUtil.toGsonBean(data.get("PivotSquid").toString(),PivotSquid.class);
			if(pivotSquid == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			} else {
				// The local map is replaced by the service result, so every later return sends
				// what the service produced, including the flag entry.
				map = pivotSquidService.generatePivotColumns(pivotSquid);
				// Unboxing needs a Boolean under flag; if it is missing the NullPointerException
				// is caught below and reported as ERR_DATA_CONVERSION.
				if(!(Boolean)map.get("flag")){	//生成失败
					// Concatenating with an empty string lets errorType be a number or text: 1 or
					// "1" both match here and give the pivot-column code, 2 gives the value-column
					// code, and any other value keeps the default code.
					if("1".equals(map.get("errorType")+"")){
						out.setMessageCode(MessageCode.ERR_PIVOTSQUID_PIVOTCOLUMN_INCOMPATIBLE);
					}else if("2".equals(map.get("errorType")+"")){
						out.setMessageCode(MessageCode.ERR_PIVOTSQUID_VALUECOLUMN_INCOMPATIBLE);
					}
					return JsonUtil.toJsonString(map, DSObjectType.PIVOTSQUID, out.getMessageCode());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			out.setMessageCode(MessageCode.ERR_DATA_CONVERSION);
		}
		// On success the reply carries the service map, still holding flag set to true.
		return JsonUtil.toJsonString(map, DSObjectType.PIVOTSQUID, out.getMessageCode());
	}


	/**
	 * update location
	 *
	 */
	@SocketApiMethod(commandId="0013")
	public String updateLocation(String info){
		ReturnValue out = new ReturnValue();
		HashMap<String,Object> data = JsonUtil.toHashMap(info);
		// The SquidPositions entry is parsed into position records; with no try block here, a
		// missing key or bad JSON throws out of the method instead of becoming a message code.
		List<CommonLocationInfo> list = JsonUtil.toGsonList(data.get("SquidPositions").toString(), CommonLocationInfo.class);
		// The ReturnValue is handed to the service, so any code it sets there is what the reply
		// carries.
		squidService.updateLocation(list,out);
		return JsonUtil.toJsonString(new HashMap(), DSObjectType.SQUID_FLOW, out.getMessageCode());
	}
}
