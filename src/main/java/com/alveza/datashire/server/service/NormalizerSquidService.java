/*
 * Creates Normalizer squids and links data into them, using DAOs and sibling services inside
 * Spring transactions. insertNormalizerSquid stores the squid, then six fixed columns, each with a
 * VIRTUAL transformation. It also adds a Train transformation and a link from Train to the model
 * column's transformation, and points that transformation's inputs at Train.
 * createNormalizerSquidLink stores a squid link and copies each column of the source squid onto
 * the target squid as a reference column with its own VIRTUAL transformation, under a new
 * reference column group. getNormalizerSquidIds collects the squid and every squid downstream of
 * it by recursing over squid links, then passes those ids to a query.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.server.dao.ColumnDao;
import com.alveza.datashire.server.dao.NormalizerSquidDao;
import com.alveza.datashire.server.dao.ReferenceColumnGroupDao;
import com.alveza.datashire.server.dao.SquidDao;
import com.alveza.datashire.server.dao.SquidLinkDao;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Column;
import com.alveza.datashire.server.model.NormalizerSquid;
import com.alveza.datashire.server.model.ReferenceColumn;
import com.alveza.datashire.server.model.ReferenceColumnGroup;
import com.alveza.datashire.server.model.SquidLink;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationInputs;
import com.alveza.datashire.server.model.TransformationLink;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class NormalizerSquidService {

	private static final Logger LOGGER = LoggerFactory.getLogger(NormalizerSquidService.class);

	@Autowired
	private ColumnDao columnDao;
	@Autowired
	private ColumnService columnService;
	@Autowired
	private TransformationService transformationService;
	@Autowired
	private TransformationLinkService transformationLinkService;
	@Autowired 
	private SquidLinkDao squidLinkDao;
	@Autowired 
	private ReferenceColumnGroupDao referenceColumnGroupDao;
	@Autowired 
	private ReferenceColumnService referenceColumnService;
	@Autowired 
	private NormalizerSquidDao normalizerSquidDao;
	@Autowired 
	private TransformationInputsService transformationInputsService;
	@Autowired
	private TransformationInputsDao transformationInputsDao;
	@Autowired 
	private SquidDao squidDao;
	
	/**
	 * 1.创建squid对象(normalizerSquidDao.insertNormalizerSquid)
	 * 2.创建该squid内部预定义好的column对象（6个column对象：id，data_type：int；total_dataset，data_type：int；model，data_type：varbinary,length:9999;creation_date，data_type：datetime；version,data_type:smallint;key,data_type:nvarchar）
	 * 3.创建与column一一对应的transformation对象（TRANSTYPE：VIRTUAL）
	 * 4.创建一个Train的transformation对象（TRANSTYPE：TRAIN，Output_number:1）
	 * 5.创建一条transformationlink（in_order:1，from_transformation_id是第4步所创建的Train类型的transformation对象，
	 * to_transformation_id,是MODEL这个column的trasformation对象）
	 *
	 * @param normalizerSquid
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	public Map<String,Object> insertNormalizerSquid(NormalizerSquid normalizerSquid) throws Exception{
		Map<String,Object> resultMap = new HashMap<String,Object>();
		try{
			// A null squid is rejected before anything is written, so the rollback has nothing to
			// undo.
			if(normalizerSquid == null){
				throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
			}
			//1.创建squid（Normalizer）
			normalizerSquidDao.insertNormalizerSquid(normalizerSquid);
			//获取当前存储的Normalizer的squid的值
			int squidId=normalizerSquid.getId();
			
			List<Column> columnList=new ArrayList<>();
	    	
	    	//2.创建该squid内部预定义好的column对象（6个column对象：id，data_type：int；total_dataset，data_type：int；model，data_type：varbinary;creation_date，data_type：datetime；version,data_type:smallint;key,data_type:nvarchar）
	    	//对column属性类型定义Map
	    	Map<String,Integer> columnsMap = new LinkedHashMap<String,Integer>();
	    	columnsMap.put("id", SystemDatatype.INT.value());
	    	columnsMap.put("total_dataset", SystemDatatype.INT.value());
	    	columnsMap.put("model", SystemDatatype.VARBINARY.value());
	    	columnsMap.put("creation_date",  SystemDatatype.DATETIME.value());
	    	columnsMap.put("version", SystemDatatype.SMALLINT.value());
	    	columnsMap.put("key", SystemDatatype.NVARCHAR.value());

	    	//model列变量
	    	Column column = null;
	    	//model 对应的transfromation
	    	Transformation trans = null;
	    	
	    	
	    	//列序号
	    	int index=0;
	    	//model_squid id
	    	int columnId=0;
	    	//model transfromation_id
	    	int modelTransId=0;
	    	//model Transformation
	    	Transformation transformationModel = null;
	    	List<Transformation> transformationList=new ArrayList<Transformation>();
	    	
	    	//根据squid内部预定义好的column属性，设置column属性值
	    	for(Map.Entry<String, Integer> entry : columnsMap.entrySet()){
	    		Transformation transformation = new Transformation();
	    		index++;
	    		//column class
	    		Column newColumn = new Column();
	    		//column 属性设置
	    		newColumn.setCollation(0);
	    		newColumn.setData_type(entry.getValue());
	    		if(entry.getKey().toLowerCase().equals("model")
	    				|| entry.getKey().toLowerCase().equals("trees")){
	    			// Only the model column gets length 9999 and only key gets 256 below; the
	    			// other four keep the Column default.
	    			newColumn.setLength(9999);//maxlength
	    		}
	    		if(entry.getKey().toLowerCase().equals("uid")){
	    			newColumn.setLength(64);//varchar
	    		}
	    		newColumn.setName(entry.getKey());
	    		newColumn.setNullable(false);
	    		newColumn.setUnique(false);
	    		newColumn.setCdc(0);
	    		newColumn.setRelative_order(index);
	    		newColumn.setSquid_id(squidId);
	    		newColumn.setAggregation_type(0);
				if (entry.getKey().toLowerCase().equals("key")) {
					newColumn.setLength(256);
				}
	    		//transformation 属性设置
	    		transformation.setSquid_id(squidId);
	    		transformation.setOutput_data_type(newColumn.getData_type());
	    		transformation.setTranstype(TransformationTypeEnum.VIRTUAL.value());
	    		// The output number mirrors the column's relative order, so the version
	    		// transformation gets output 5.
	    		transformation.setOutput_number(newColumn.getRelative_order());
	    			    		
	    		//3.创建与column一一对应的transformation对象（TRANSTYPE：VIRTUAL）
	    		if(entry.getKey().toLowerCase().equals("model")){
	    			columnDao.insertSelective(newColumn);
		    		transformation.setColumn_id(newColumn.getId());
		    		//添加column对应的transformation
	    			transformationService.addTransformation(transformation);
	    			//获取model transformation id
	    			modelTransId=transformation.getId();
	    			transformationModel=transformation;
	    			//初始化transformationinputs for 'model' 
	    			List<TransformationInputs> inputList = transformationInputsService.initTransInputs(transformation,transformation.getOutput_data_type()+"",-1,"",-1,0);
	    			// The inputs are kept on transformationModel so that they can be completed
	    			// once the Train transformation exists.
	    			transformationModel.setInputs(inputList);
	    			trans=transformation;
	    			column=newColumn;
	    		}else{
	    			// The other five columns and their transformations are queued in matching
	    			// order for the batch inserts below.
	    			columnList.add(newColumn);
	    			transformationList.add(transformation);
	    		}
	    	}
        	
	    	//批量保存column
	        columnService.insertColumn(columnList);
	        // Index i pairs each batched column with the transformation added in the same loop
	        // pass. This depends on both lists keeping the same order and on insertColumn filling
	        // in each column's id.
	        int i=0;
			for (Column t : columnList) {
				transformationList.get(i).setColumn_id(t.getId());
				i++;
			}
	        //批量保存transformation
	        transformationService.insertTransformation(transformationList);
	        
	    	
	    	//4.创建一个Train的transformation对象
	    	Map<String, Object> transDefinition = normalizerSquidDao.findTransformationType(TransformationTypeEnum.TRAIN.value());
        	// The Train output type comes from the stored definition row for TRAIN; if
        	// OUTPUT_DATA_TYPE is absent, the string "null" reaches Integer.valueOf and throws
        	// NumberFormatException.
        	int transTypeId=Integer.valueOf(transDefinition.get("OUTPUT_DATA_TYPE")+"");
	    	Transformation transformationTrain = new Transformation();
	    	transformationTrain.setName("Train");
	    	transformationTrain.setLocation_x(85);
	    	transformationTrain.setLocation_y(85);
	    	transformationTrain.setSquid_id(squidId);
	    	transformationTrain.setTranstype(TransformationTypeEnum.TRAIN.value());
	    	transformationTrain.setOutput_data_type(transTypeId);
	    	transformationTrain.setOutput_number(1);
	    	
	    	// The Train transformation is inserted before the link is built so that its generated
	    	// id can serve as the link's source.
	    	transformationService.addTransformation(transformationTrain);
	    	
	    	
	    	//5.创建一条transformationlink
	    	TransformationLink transformationTrainLink = new TransformationLink();
	    	transformationTrainLink.setIn_order(1);
	    	transformationTrainLink.setFrom_transformation_id(transformationTrain.getId());
	    	transformationTrainLink.setTo_transformation_id(modelTransId);
	    	//UUID
	    	transformationTrainLink.setKey(StringUtils.generateGUID());

	    	transformationLinkService.addTransformationLink(transformationTrainLink);
	    	//给normalize添加transinputs
	    	transformationInputsService.updTransInputs(transformationTrainLink,transformationModel);
	    	for(TransformationInputs transformationInputs : transformationModel.getInputs()){
				if(transformationInputs.getSource_transform_id() == 0){
					transformationInputs.setSource_transform_id(transformationTrainLink.getFrom_transformation_id());
					transformationInputsDao.updateByPrimaryKeySelective(transformationInputs);
				}
			}
	    	// The model column and its transformation are appended last, so the returned lists
	    	// hold all six entries with model at the end rather than in relative-order position 3.
	    	columnList.add(column);
	    	transformationList.add(trans);
			resultMap.put("SquidId", normalizerSquid.getId());
	    	resultMap.put("ColumnList",columnList);
	    	resultMap.put("TransformationList",transformationList);
	    	
	    	resultMap.put("TransformationTrain", transformationTrain);
	    	resultMap.put("TransformationTrainLink", transformationTrainLink);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return resultMap;
	}
	
	/**修改squid
	 * 
	 * @param normalizerSquid
	 */
	@Transactional(rollbackFor = Exception.class)
	public void updateNormalizerSquid(NormalizerSquid normalizerSquid) throws Exception{
		try{
			if(normalizerSquid == null){
				// Only null is rejected; the DAO update receives every other value as given.
				throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
			}
			normalizerSquidDao.updateNormalizerSquid(normalizerSquid);
        } catch (Exception e) {
        	throw e;
        }
       
	}
	
	/**创建squidlink
	 * 1.先创建一条squidlink，from_squid id是原squid 的id value，to_squid_id是Normalizer的id value；
	 * 2.通过第一步创建的squidlink的from_squid id value值，获取到该原squid所包含的所有column对象
	 * 3.创建一条referencecolumnGroup对象，Reference_squid_id是Normalizer的id value
	 * 4.循环第二步获取到的所有column对象，创建referencecolumn对象（group_id是第三步的id value），以及trasformation对象
	 * 
	 * @param info
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	public Map<String,Object> createNormalizerSquidLink(String info) throws Exception{
		ReturnValue returnMsg =new ReturnValue();	
		Map<String,Object> returnMap = new HashMap<String, Object>();
		try{
			//1.先创建一条squidlink，from_squid id是原squid 的id value，to_squid_id是Normalizer的id value；
			Map<String,Object> paramMap = JsonUtil.toHashMap(info);
			// The SquidLink entry of the JSON payload is turned back into a string and
			// deserialized on its own.
			SquidLink squidLink = JsonUtil.toGsonBean(paramMap.get("SquidLink") + "", SquidLink.class);
			if(squidLink == null){
				throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
			}
			// The link is stored before the source columns are checked, so a source squid with no
			// columns still gets a link, and empty lists are returned.
			squidLinkDao.insertSelective(squidLink);
			returnMap.put("SquidLinkId", squidLink.getId());
			
			//2.通过第一步创建的squidlink的from_squid id value值，获取到该原squid所包含的所有column对象
			List<Column> columnList = columnDao.findByFromSquidId(squidLink.getFrom_squid_id());
			
			List<ReferenceColumn> refColumnList = new ArrayList<ReferenceColumn>();
			List<Transformation> transList = new ArrayList<Transformation>();
			if(columnList != null && columnList.size() > 0){
				//3.创建一条referencecolumnGroup对象
				List<ReferenceColumnGroup> rg = referenceColumnGroupDao.findReferenceColumnGroup(squidLink.getTo_squid_id());
				ReferenceColumnGroup columnGroup = new ReferenceColumnGroup();
				columnGroup.setReference_squid_id(squidLink.getTo_squid_id());
				// The new group goes after the existing groups of the target squid: with two
				// groups already it gets order 3, and with none (null or empty) it gets 1.
				columnGroup.setRelative_order(rg!=null&&rg.isEmpty()!=true?rg.size()+1:1);
				referenceColumnGroupDao.insertReferenceColumnGroup(columnGroup);
				//获取原squid信息
				Map<String,Object> fromSquidMap = normalizerSquidDao.findSquidBySquidId(squidLink.getFrom_squid_id());
				
				//4.循环第二步获取到的所有column对象，创建referencecolumn对象，以及trasformation对象
				for(Column column : columnList){
					ReferenceColumn ref = new ReferenceColumn();
					Transformation transformation = new Transformation();
					ref.setColumn_id(column.getId());
					// Each reference column takes the id of the source column it copies.
					ref.setId(ref.getColumn_id());
					ref.setCollation(0);
					ref.setData_type(column.getData_type());
					ref.setName(column.getName());
					ref.setNullable(column.isNullable());
					ref.setLength(column.getLength());
					ref.setPrecision(column.getPrecision());
					ref.setSquid_id((Integer)fromSquidMap.get("id"));
					ref.setScale(column.getScale());
					ref.setRelative_order(column.getRelative_order());
					ref.setReference_squid_id(squidLink.getTo_squid_id());
					ref.setHost_squid_id((Integer)fromSquidMap.get("id"));
					ref.setIsPK(column.isPK());
					ref.setIsUnique(column.isUnique());
					ref.setIs_referenced(true);
					ref.setGroup_id(columnGroup.getId());
					refColumnList.add(ref);
					
					// The transformations belong to the target squid, while their output numbers
					// repeat the source column's relative order.
					transformation.setSquid_id(squidLink.getTo_squid_id());
					transformation.setOutput_data_type(column.getData_type());
					transformation.setTranstype(TransformationTypeEnum.VIRTUAL.value());
					transformation.setOutput_number(column.getRelative_order());
					transList.add(transformation);
				}
				//批量保存
				referenceColumnService.insertReferenceColumn(refColumnList);
				// Index i pairs each reference column with the transformation built in the same
				// loop pass, and gives that transformation the source column's id.
				int i = 0;
				for(ReferenceColumn t : refColumnList){
					transList.get(i).setColumn_id(t.getColumn_id());
					i++;
				}
				transformationService.insertTransformation(transList);
			}
			returnMap.put("ReferenceColumnList", refColumnList);
	    	returnMap.put("TransformationList", transList);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("[创建NormalizerSquidLink=================exception]", e);
			throw e;
	    } 
		return returnMap;
	}

	/**
	 * 获取一个资源库下的Normalizer squid信息
	 * @param repositoryId
	 * @param squidId
	 * @param isFilter
	 * @param projectId
	 * @return
	 */
	public Map<String, Object>  getNormalizerSquidIds(int repositoryId, int squidId,boolean isFilter, int projectId) throws Exception{
		
		ReturnValue returnMsg =new ReturnValue();	
		Map<String,Object> returnMap = new HashMap<String, Object>();
		try{
			// Non-positive repository or squid ids are rejected with NODATA before any query is
			// run.
			if(repositoryId <= 0 || squidId <= 0){
				throw new ErrorMessageException(MessageCode.NODATA.value());
			}
			// The id list always includes squidId itself as well as every squid reachable from it
			// downstream.
			List<Integer> ids= getFilterSquidIds(squidId);
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("RepositoryId", repositoryId);
			map.put("ids", ids);
			map.put("isFilter", isFilter);
			map.put("projectId", projectId);
			List<Map<String, Object>> vals = normalizerSquidDao.getNormalizer(map);
			returnMap.put("DataList", vals);
			
		} catch (Exception e) {
			LOGGER.error("[获取getAllDataMiningSquidInRepository=================exception]", e);
			throw e;
	    } 
		return returnMap;
	}

	//递归收集该squid下游所有squid的id（含自身）
	public List<Integer> getFilterSquidIds(int squidId){
		List<SquidLink> link=squidLinkDao.getSquidLinkListByFromSquid(squidId);
		List<Integer> ids = new ArrayList<Integer>();
		if(link!=null&&link.size()>0){
			for(SquidLink s:link){
				// Despite its name, this variable holds the link's target squid, which is where
				// the recursion continues.
				int fromSquidId=s.getTo_squid_id();
				List<Integer> filterSquidIds = getFilterSquidIds(fromSquidId);
				if(filterSquidIds.size()>0){
					ids.addAll(filterSquidIds);
				}
				
			}
			// Both branches add squidId after its descendants, so a leaf squid returns just
			// itself.
			ids.add(squidId);
		}else{
			ids.add(squidId);
		}
		return ids;
	}

	public Map<String, Object> getProjectBySquidId(int squidId) {
		// The project row for the squid comes straight from the DAO, and this method adds no
		// checks.
		return squidDao.selectProjectBySquidId(squidId);
	}
}
