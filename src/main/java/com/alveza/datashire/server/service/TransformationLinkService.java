/*
 * Deletes and creates links between transformations while keeping the target transformations'
 * input rows and output data type consistent. Deletion first finds the source and target
 * transformation ids of the given links. With flag 1 it first removes, by a recursive call, the
 * links leaving CHOICE or NVL targets. It then skips targets listed for deletion, deletes or
 * repoints the inputs that came through the links, and resets the output type of targets left
 * without real inputs. Only after that are the link rows deleted. Insertion stores the links and
 * adds one input row per link to the target of the first link, and every public method runs in a
 * Spring transaction that rolls back on any exception.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.server.dao.TransformationDao;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.dao.TransformationLinkDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationInputs;
import com.alveza.datashire.server.model.TransformationLink;
import com.alveza.datashire.utility.MessageCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TransformationLinkService {
	private static final Logger LOGGER = LoggerFactory.getLogger(TransformationLinkService.class);
	
	@Autowired
	private TransformationLinkDao transformationLinkDao;
  
  @Autowired
	private TransformationInputsDao transformationInputsDao;
  
  @Autowired
  private TransformationDao transformationDao;
  
  @Autowired
  private TransformationInputsService transformationInputsService;
  
  /**
   * 根据ID删除多条数据
   * List<Transformation>
   */
  @Transactional(rollbackFor = Exception.class)
  public List<Transformation> deleteTransformationLinkIds(List<Integer> transformationLinkIds,List<Integer> transformationIds,Integer flagTransLink,boolean isIgnoreInput)throws Exception {
  	// Row counts from the DAO calls, checked only for being non-negative at the end; updateTrans
  	// keeps the later of the two output-type updates when both run.
  	int updateInput=0,deleteInput=0,updateTrans=0,deleteLink=0;
  	List<TransformationInputs> deleteInputs=null;
  	List<Transformation> transList = new ArrayList<>();
    try {
    		LOGGER.debug(String.format("selectFromTransIdsByLinkIds============================", transformationLinkIds));
	    	List<Integer> fromTranIds=transformationDao.selectFromTransIdsByLinkIds(transformationLinkIds);
	    	LOGGER.debug(String.format("selectToTransIdsByLinkIds============================", transformationLinkIds));
	    	List<Integer> toTransIds=transformationDao.selectToTransIdsByLinkIds(transformationLinkIds);
    		
	    	// With flag 1, any target that is a CHOICE or NVL has its own links, found by
	    	// findLinkByFromTrans for its id, deleted first by a recursive call with flag 1 and
	    	// input handling on.
	    	if(flagTransLink==1){//flagTransLink=1,表示删除转换连接线，参数transformationIds 表示被删除转换id，如果被删除的是转换，会判断
	    		List<Transformation> transformations=transformationDao.selectTransByIds(toTransIds);
	    		List<Integer> trans=new ArrayList<>();
	    		if(transformations!=null&&transformations.size()>0){
	    			for(Transformation transformation:transformations){
	    				if(transformation.getTranstype()==TransformationTypeEnum.CHOICE.value()||transformation.getTranstype()==TransformationTypeEnum.NVL.value()){
	    					trans.add(transformation.getId());
	    				}
	    			}
	    		}
	    		if(trans!=null&&trans.size()>0){//删除转换时，先删除该转换为下级转换的转换链接
	    			List<Integer> transLinkIds1=transformationLinkDao.findLinkByFromTrans(trans);
	    			if(transLinkIds1!=null&&transLinkIds1.size()>0){
	    				deleteTransformationLinkIds(transLinkIds1,null,1,false);
	    			}
	    		}
	    	}
	    	// Targets that also appear in transformationIds are dropped from toTransIds, so they
	    	// get no input cleanup or output-type reset; e.g. targets [5, 7] with
	    	// transformationIds [7] leave [5].
	    	if(transformationIds!=null&&transformationIds.size()>0){
	    		List<Integer> containTranId=new ArrayList<>();
	    		for(Integer toTranId : transformationIds){
	    			if(toTransIds.contains(toTranId)){
	    				containTranId.add(toTranId);
	    			}
	    		}
	    		toTransIds.removeAll(containTranId);
	    	}
	    	// With no targets left, only the link rows are deleted and an empty list is returned.
	    	if(toTransIds!=null && toTransIds.size()>0){
		    	Map<String,Object> transMap=new HashMap<>();
		    	transMap.put("linkIds", transformationLinkIds);
		    	transMap.put("fromTranIds", fromTranIds);
		    	transMap.put("toTransIds", toTransIds);
		    	LOGGER.debug(String.format("selectTransInputByLinkIds============================", transformationLinkIds));
		    	List<Integer> transInputIds=transformationInputsDao.selectInputByLinkIdsAndTransIds(transMap);
		    	//转换输入更新为空和删除转换输入
		    	if(isIgnoreInput==false){//是否不需要考虑输入
			    	if(transInputIds!=null&&transInputIds.size()>0){
				    	//可删除转换输入
				    	LOGGER.debug(String.format("selectTransInputByTransTypeAndInputIds_delete============================", transInputIds));
				    	// Inputs the DAO selects as deletable are removed through the inputs
				    	// service; the ids that remain get their source transformation updated
				    	// instead.
				    	deleteInputs=transformationInputsDao.selectTransInputByTransTypeAndInputIds_delete(transInputIds);
				    	if(deleteInputs!=null&&deleteInputs.size()>0){
				    		LOGGER.debug(String.format("deleteByInputIds============================", deleteInputs));
				    		deleteInput=transformationInputsService.deleteInputsReturnCount(deleteInputs);
				    	}
				    	// Taking the deleted ids out of transInputIds leaves only the inputs that
				    	// are to be updated rather than deleted.
				    	for(TransformationInputs input:deleteInputs){
				    		transInputIds.remove(input.getId());
				    	}
				    	//转换输入id存在，更新改输入源转换id
				    	if(transInputIds!=null&&transInputIds.size()>0){
				    		LOGGER.debug(String.format("updateTransformationInput============================", transInputIds));
				    		updateInput=transformationInputsDao.updateTransInputSourceTransId(transInputIds);
				    	}
			    	}
		    	}
		    	
		    	//更新转换输出类型
				LOGGER.debug(String.format("selectTransformationByLinkIds============================", transformationLinkIds));
				// Targets are reloaded after the input changes so that getInputs reflects what is
				// left.
				transList=transformationDao.selectTransByIds(toTransIds);
		    	List<Integer> updateTransIds=new ArrayList<>();
		    	List<Integer> updateTransDataType=new ArrayList<>();
		    	
		    	if(transList!=null&&transList.size()>0){
			    	for(Transformation tran:transList){
			    		// A CHOICE whose input list is null, empty, or whose first input has no id
			    		// is queued for an output-type reset.
			    		if((tran.getTranstype() == TransformationTypeEnum.CHOICE.value()) && 
						       	(tran.getInputs()==null || tran.getInputs().size()==0 || tran.getInputs().get(0).getId()==null)){
			    			updateTransIds.add(tran.getId());
			    		}
			    		// An NVL is reset only if it has at least one input and none has a
			    		// non-zero source transformation or a non-zero source type; an NVL with no
			    		// inputs is left alone.
			    		if((tran.getTranstype() == TransformationTypeEnum.NVL.value())){
			    			boolean flag=true;
			    			if(tran.getInputs() != null && tran.getInputs().size()> 0){
			    				for(int i = 0;i<tran.getInputs().size();i++){
			    					if((tran.getInputs().get(i).getSource_transform_id() != null && tran.getInputs().get(i).getSource_transform_id() != 0) ||
						    			tran.getInputs().get(i).getSource_type() != 0){
			    						flag=false;
		    							break;
						    		}
			    				}
			    				if(flag==true){
			    					updateTransDataType.add(tran.getId());
			    					updateTransIds.add(tran.getId());
			    				}
			    			}
			    		}
			    	}
		    	}
		    	// NVL targets also get type 21 written to their inputs, the same code that is
		    	// written below to the output type of every queued target.
		    	if((updateTransDataType!=null)&&(updateTransDataType.size()>0)){
		    		Map<String,Object> map = new HashMap<>();
			        map.put("type", 21);
			        map.put("idsList", updateTransDataType);
			        LOGGER.debug(String.format("updateTransOutDataType============================", map));
			        updateTrans=transformationInputsDao.updateInpusDataType(map);
				}
		    	if((updateTransIds!=null)&&(updateTransIds.size()>0)){
		    		Map<String,Object> map = new HashMap<>();
			        map.put("type", 21);
			        map.put("idsList", updateTransIds);
			        LOGGER.debug(String.format("updateTransOutDataType============================", map));
			        updateTrans=transformationDao.updateTransOutDataType(map);
				}
		    	
		    	LOGGER.debug(String.format("selectTransformationByLinkIds============================", transformationLinkIds));
				// Reloaded a second time so the returned transformations carry the reset output
				// types.
				transList = transformationDao.selectTransByIds(toTransIds);
		    	
	    	}
	    	LOGGER.debug(String.format("deleteTransformationLinkIds============================", transformationLinkIds));
	    	// Link rows are deleted last, after inputs were read through them by link id.
	    	deleteLink=transformationLinkDao.deleteTransformationLinkIds(transformationLinkIds);
	    	// A negative count from any step is treated as failure and raised as ERR_DELETE.
	    	if(deleteLink>=0&&deleteInput>=0&&updateInput>=0&&updateTrans>=0){
	    		return transList;
	    		
	    	}else{
	    		throw new ErrorMessageException(MessageCode.ERR_DELETE.value());
	    	}
    }catch(Exception e){
    		// Every exception, including the ERR_DELETE above, is rewrapped as ERR_DELETE, and
    		// rollbackFor undoes all changes.
    		LOGGER.error("[deleteTransformationLinkIds===================================exception]", e);
    		e.printStackTrace();
    		throw new ErrorMessageException(MessageCode.ERR_DELETE.value(),e);
    }
  }
  
  /**
   * 根据转换链接ID
   * @param transformationLinkIds
   * @param isIgnoreInput
   * @return
   * @throws Exception
   * List<Transformation>
   */
  @Transactional(rollbackFor = Exception.class)
  public List<Transformation> deleteTransformationLinkIds(List<Integer> transformationLinkIds,boolean isIgnoreInput)throws Exception{
	  // Flag 0 and no transformation ids means no recursive cascade and no target exclusion.
	  return deleteTransformationLinkIds(transformationLinkIds,null,0,isIgnoreInput);  
  }

  /**
   * 插入多条转换链接
   * @param transformationLinks
   * @return
   * @throws Exception
   * Map<String,Object>
   */
  @Transactional(rollbackFor = Exception.class)
  public Map<String,Object> insertTransformationLink(List<TransformationLink> transformationLinks) throws Exception {
		// Stays empty when the list is null or empty, in which case nothing is written.
		Map<String,Object> returnMap=new HashMap<>();
		try{
			if(null != transformationLinks && transformationLinks.size() > 0){
				transformationLinkDao.insert(transformationLinks);
				List<TransformationInputs> insertTransInputsList=new ArrayList<>();
				List<Transformation> updateTransList = new ArrayList<>();
				Transformation fromTrans;
				// The target is read from the first link only, so every link in the list is
				// handled as pointing to that transformation.
				Transformation toTrans=transformationDao.selectByPrimaryKey(transformationLinks.get(0).getTo_transformation_id());
				String description="";
				String inputDataType="";
				// Defaults come from a cache keyed by the type number as a string; when several
				// entries exist, the last one's description and data type win.
				List<Map<String, Object>> inputsMap = SquidLinkService.Inputscache.get(toTrans.getTranstype()+"");
				if(inputsMap != null && inputsMap.size()>0){
					for(Map<String, Object> map : inputsMap){
						description=map.get("description").toString();
						inputDataType=map.get("inputDataType").toString();
					}
				}
				// The number of existing inputs offsets the order of the new inputs so they follow
				// the old ones.
				List<TransformationInputs> toTransInputList = transformationInputsDao.selectByTransId(toTrans.getId());
				// Makes sure only one link, the first, gets the special handling for a CHOICE that
				// has no inputs yet.
				int choice = 1;
				for(int i=0;i<transformationLinks.size();i++){
					fromTrans=transformationDao.selectByPrimaryKey(transformationLinks.get(i).getFrom_transformation_id());
					// CHOICE and NULLPERCENTAGE targets take each input's data type from its
					// source's output type instead of the cached default.
					if(toTrans.getTranstype() == TransformationTypeEnum.CHOICE.value() || toTrans.getTranstype() == TransformationTypeEnum.NULLPERCENTAGE.value()){
						inputDataType=fromTrans.getOutput_data_type().toString();
					}
					TransformationInputs transformationInputs=new TransformationInputs();
					transformationInputs.setSource_transform_id(fromTrans.getId());
					transformationInputs.setTransformationId(toTrans.getId());
					transformationInputs.setSourceTransformationName(fromTrans.getName());
					transformationInputs.setDescription(description);
					transformationInputs.setSource_tran_output_index(transformationLinks.get(i).getSource_input_index());
					// For a CHOICE with no existing inputs, the first link sets both the input
					// type and the CHOICE's own output type from its source; e.g. links from A and
					// B give A order 0 and B order 0 + 1 = 1.
					if(toTransInputList.size() == 0 && toTrans.getTranstype() == TransformationTypeEnum.CHOICE.value() && choice == 1){
						transformationInputs.setInput_Data_Type(fromTrans.getOutput_data_type()+"");
						transformationInputs.setRelative_order(i);
						toTrans.setOutput_data_type(fromTrans.getOutput_data_type());
						updateTransList.add(toTrans);
						choice = 2 ;
					}else{
						transformationInputs.setInput_Data_Type(inputDataType+"");
						// Later inputs follow the existing ones; with two existing inputs, link i
						// = 0 gets order 2.
						transformationInputs.setRelative_order(toTransInputList.size() + i);
					}
					insertTransInputsList.add(transformationInputs);
				}
				if(updateTransList != null && updateTransList.size() > 0){
					// The CHOICE's new output type is saved before the new inputs are inserted.
					transformationDao.updateBySelectiveList(updateTransList);
				}
				if(insertTransInputsList!=null && insertTransInputsList.size()>0){
					transformationInputsDao.insert(insertTransInputsList);
				}
				returnMap.put("ListLink", transformationLinks);
				returnMap.put("updTransInputs", insertTransInputsList);
			}
		}catch(Exception e){
			// Any failure is rewrapped as INSERT_ERROR, so the links inserted above roll back too.
			LOGGER.error("[deleteTransformationLinkIds===================================exception]", e);
    		e.printStackTrace();
    		throw new ErrorMessageException(MessageCode.INSERT_ERROR.value(),e);
		}
		return returnMap;
  }
  
  /**
   * Inserts one link with a selective insert and returns the affected row count, creating no input
   * rows. A null link raises DESERIALIZATION_FAILED, and exceptions are rethrown unchanged.
   */
  @Transactional(rollbackFor = Exception.class)
  public int addTransformationLink(TransformationLink transformationLink) throws Exception{
    	int count = 0;
		try {
  	 		if(transformationLink == null){
  	 			throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
  	 		}
  	    	count = transformationLinkDao.insertSelective(transformationLink);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
    	return count;
    }

  }
