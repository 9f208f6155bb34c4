/*
 * Spring service that creates an HBase extract squid, saves edits to it, and builds its column
 * metadata from cells read from HBase. createHbaseExtractSquid inserts the squid and a squid link
 * from its connection squid. getHbaseExtractSquidMetadata clears stored column data for the source
 * table, then hands the sampled cells to createExtractSquidMetadata. That method chains each
 * column through createRefColumn, createColumnMetadata, two createVTransMetadataByColumn calls and
 * createTranslinkMetadataByTrans. Each public method opens a session on the default data manager,
 * rolls back on exception, closes the session in finally, and answers with an InfoNewMessagePacket
 * JSON string carrying a message code.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.HBaseConnectionSquid;
import com.alveza.datashire.entity.HBaseExtractSquid;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.enumeration.DMLType;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoNewMessagePacket;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ReferenceGroupService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.util.Bytes;
import org.springframework.stereotype.Service;

@Service
public class HbaseExtractSquidService {
	private static Log log = LogFactory.getLog(HbaseExtractSquidService.class);
	/**
	 * Written only by getHbaseExtractSquidMetadata and read by no method here, so values persist
	 * across calls on the same instance.
	 */
	private String token;
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * 创建HbaseExtractSquid及其SquidLink，保存该squid的基本信息
	 * @param info
	 * @return
	 */
	public String createHbaseExtractSquid(String info) {
		ReturnValue out = new ReturnValue();
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			
			//2.收集参数
			Map<String,Object> paramsMap = JsonUtil.toHashMap(info);  
			// Each cast unboxes an Object, so JsonUtil must yield Integer values; a missing key or
			// another numeric type throws, which the catch reports as INSERT_ERROR.
			int squidFlowId = (int) paramsMap.get("SquidFlowId");
			int connectionSquidId = (int) paramsMap.get("ConnectionSquidId");
			int sourceTableId = (int) paramsMap.get("SourceTableId");
			int positionX = (int) paramsMap.get("PositionX");
			int positionY = (int) paramsMap.get("PositionY");	

			//3.获取参考数据
			Map<String,String> sourceTableParam = new HashMap<String, String>();
			sourceTableParam.put("id",sourceTableId+"");
			DBSourceTable sourceTable = adapter.query2Object2(true,sourceTableParam,DBSourceTable.class);
			String tableName = "";
			if (sourceTable.getTable_name().length() > 25) {
				tableName = sourceTable.getTable_name().substring(0,25);
			} else {
				tableName = sourceTable.getTable_name();
			}
			
			//4.生成对象
			HBaseExtractSquid hbaseExtractSquid = new HBaseExtractSquid();
			hbaseExtractSquid.setTable_name(sourceTable.getTable_name());
			hbaseExtractSquid.setSquidflow_id(squidFlowId);
			hbaseExtractSquid.setSource_table_id(sourceTableId);
			hbaseExtractSquid.setName(StringUtils.getSquidName(adapter, tableName,squidFlowId));
			hbaseExtractSquid.setSquid_type(SquidTypeEnum.HBASEEXTRACT.value());
			hbaseExtractSquid.setKey(StringUtils.generateGUID());
			hbaseExtractSquid.setLocation_x(positionX);
			hbaseExtractSquid.setLocation_y(positionY);
			hbaseExtractSquid.setId(adapter.insert2(hbaseExtractSquid));
			
			SquidLink newSquidLink = new SquidLink();
			newSquidLink.setFrom_squid_id(connectionSquidId);
			newSquidLink.setSquid_flow_id(squidFlowId);
			newSquidLink.setTo_squid_id(hbaseExtractSquid.getId());
			newSquidLink.setKey(StringUtils.generateGUID());
			// The link runs from the connection squid given in the request to the new extract
			// squid, in the same squid flow.
			newSquidLink.setId(adapter.insert2(newSquidLink));
			
			//5.如果source table的is_extracted是false，修改成true
			if (!sourceTable.isIs_extracted()) {
				sourceTable.setIs_extracted(true);
				adapter.update2(sourceTable);
			}
			
			// Both entries are added only after every insert and update succeeded, so on failure
			// the packet carries an empty map and just the error code.
			outputMap.put("newSquid", hbaseExtractSquid);
			outputMap.put("SquidLink", newSquidLink);
		} catch(Exception e){
			log.error("Create HbaseExtractSquid error", e);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			try {
				adapter.rollback();
			} catch (SQLException sqlE) {
				log.fatal("rollback error",sqlE);
			}
		} finally {
			adapter.closeSession();
		}
		InfoNewMessagePacket infoPacket = new InfoNewMessagePacket(outputMap, out.getMessageCode().value());
		return infoPacket.toJsonString();
	}
	
	/**
	 * 更新HbaseExtractSquid的信息
	 * @param info
	 * @return
	 */
	public String updateHbaseExtractSquid(String info) {
		ReturnValue out = new ReturnValue();
		DataAdapterFactory adapterFactory = null;
		IRelationalDataManager adapter = null;
		try {
			adapterFactory = DataAdapterFactory.newInstance();
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			
			//2.收集参数
			Map<String,Object> paramsMap = JsonUtil.toHashMap(info);  
			// The squid arrives as a nested JSON value that is turned back into text and then
			// deserialized with Gson.
			HBaseExtractSquid currentSquid = JsonUtil.toGsonBean(String.valueOf(paramsMap.get("HbaseExtractSquid")),HBaseExtractSquid.class); 
			
			if (currentSquid != null) {
				adapter.update2(currentSquid);
			} else {
				// A null squid is reported as NODATA without touching the database.
				out.setMessageCode(MessageCode.NODATA);
			}

		} catch (Exception e) {
			log.error("Updated Hbase Extract SquidModelBase error.", e);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				log.fatal("rollback err!", e1);
			}
		} finally {
			adapter.closeSession();
		}
		
		//4.返回结果
		InfoNewMessagePacket infoNewMessagePacket = new InfoNewMessagePacket(new HashMap(), out.getMessageCode().value());
		return infoNewMessagePacket.toJsonString();
	}
	
	/**
	 * 获取hbase extract squid 元数据信息
	 * @param info
	 * @return
	 */
	public String getHbaseExtractSquidMetadata(String info){
		ReturnValue out = new ReturnValue();
		DataAdapterFactory adapterFactory = null;
		IRelationalDataManager adapter = null;
		Map<String, Object> outputMap = new HashMap<String, Object>();
		// The timer starts before any slow work, so the client is pushed a BATCH_CODE message
		// every 25 seconds, the first after 25 seconds, while HBase is read and metadata is
		// written.
		Timer timer = new Timer();
		try {
			// Local copies are kept for the timer task, which reads them from another thread.
			final String requestKey = TokenUtil.getKey();
			final String requestToken = TokenUtil.getToken();
			key = requestKey;
			token = requestToken;
			final Map<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("1", 1);
			// 处理期间定时推送消息
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The push carries the key and token captured from TokenUtil for this request,
					// not the shared fields, so each task addresses its own caller.
					PushMessagePacket
							.pushMap(returnMap, DSObjectType.SQUID_FLOW,
									"1030", "0003",requestKey,requestToken,MessageCode.BATCH_CODE.value());
				}
			}, 25000L, 25000L);
			
			Map<String, Object> paramsMap = JsonUtil.toHashMap(info);
			adapterFactory = DataAdapterFactory.newInstance();
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			
			//2.收集参数
			HBaseExtractSquid currentSquid = JsonUtil.toGsonBean(String.valueOf(paramsMap.get("HbaseExtractSquid")),HBaseExtractSquid.class);  
			HBaseConnectionSquid currentConnectionSquid = JsonUtil.toGsonBean(String.valueOf(paramsMap.get("HbaseConnectionSquid")), HBaseConnectionSquid.class);  
			SquidLink currentSquidLink = JsonUtil.toGsonBean(String.valueOf(paramsMap.get("SquidLink")), SquidLink.class);  
			
			//3.逻辑代码	
			// 3.1 获取hbase 中table中的 rowkey家族名称和列名称		
			HbaseService hbaseService = new HbaseService();
			// Every cell returned here becomes one column in createExtractSquidMetadata, so this
			// list sets how many columns are built.
			List<Cell> htableCells = hbaseService.getHbaseColumnAndColumnFamilyNames(50, currentConnectionSquid, currentSquid.getTable_name());
			
			TransformationService transformationService = new TransformationService(TokenUtil.getToken());
			
			Map<String,String> checkSouceTableDataParam = new HashMap<String,String>();
			// The id is turned into its base-10 string because the query parameters are a string
			// map.
			checkSouceTableDataParam.put("source_table_id",Integer.toString(currentSquid.getSource_table_id(), 10));
			// 3.2删除所有的 column,referencecolumn ,transformation 数据
			List<SourceColumn> sourcColumnTempList = adapter.query2List(true,checkSouceTableDataParam, SourceColumn.class);
			// The stored columns are fetched before the delete, and this same list is what
			// createExtractSquidMetadata later matches by name.
			if(StringUtils.isNotNull(sourcColumnTempList)&&!sourcColumnTempList.isEmpty()){
				DataShirServiceplug dataShirServiceplug = new DataShirServiceplug(TokenUtil.getToken());
				dataShirServiceplug.hBasedeleteSourceColumnList(adapter, currentSquidLink.getFrom_squid_id(), currentSquid.getId(), currentSquid.getSource_table_id(), out);
			}
			// When nothing was stored, the empty list makes the rowkey and every cell column be
			// created from scratch.
			outputMap = createExtractSquidMetadata(sourcColumnTempList,htableCells, currentSquid, adapter, transformationService,currentSquidLink);			
			
		} catch (Exception ex) {
			// Cancelling in the catch and again in finally is harmless, since Timer.cancel may be
			// called more than once; without it the timer thread would keep pushing after the
			// request ends.
			timer.purge();
			timer.cancel();
			log.error("\u83b7\u53d6 hbase extract squid\u5143\u6570\u636e\u5f02\u5e38" , ex);
			log.error(ex);
			ex.printStackTrace();
			// Any failure, including a failed HBase read, is reported to the client with the same
			// code.
			out.setMessageCode(MessageCode.ERR_DATABASE_NULL);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				log.fatal("rollback err!", e1);
			}
		} finally {
			timer.purge();
			timer.cancel();
			adapter.closeSession();
			// The packet is built in finally, so a reply is produced whether or not an exception
			// occurred.
			InfoNewMessagePacket infoPacket = new InfoNewMessagePacket(outputMap, out.getMessageCode().value());
			return infoPacket.toJsonString();
		}
	}
	/**
	 * 根据SourceColumns创建ReferenceColumn Column
	 * @param htableResults 		htable结果集
	 * @param currentSquid			当前squid
	 * @param adapter				适配器
	 * @param transformationService	转换服务
	 * @param currentSquidLink		当前squid link
	 * @return						附加数据（column集合，referenceColumn集合，transformation集合，transformationLink集合）
	 * @throws SQLException 
	 */
	private Map<String,Object> createExtractSquidMetadata(List<SourceColumn> sourcColumnTempList,List<Cell> htableResults,  DataSquid currentSquid,
			IRelationalDataManager adapter, TransformationService transformationService,SquidLink currentSquidLink) throws SQLException, Exception {
		RepositoryServiceHelper helper = new RepositoryServiceHelper(TokenUtil.getToken(),adapter);
		// 1.runtime数据集合
		List<ReferenceColumn> refColumnList = new ArrayList<ReferenceColumn>();
		List<Column> columnList = new ArrayList<Column>();		
		List<Transformation> transList = new ArrayList<Transformation>();		
		List<TransformationLink> transLinkList = new ArrayList<TransformationLink>();
		try {
			//3.给column/referencecolumn对象赋值，col从2开始（1为row key）
			ReferenceColumnGroup columnGroup =new ReferenceGroupService(TokenUtil.getToken()).mergeReferenceColumnGroup(adapter, currentSquidLink.getFrom_squid_id(), currentSquid.getId());	
			//3.1 首先创建RowKey 字段对应的ReferenceColumn

			ReferenceColumn refRowKeyColumn = null;
			// Stored columns exist: the rowkey reuses the entry named "rowkey". If no entry has
			// that name, a new rowkey column is created.
			if(sourcColumnTempList!=null && sourcColumnTempList.size()>0){
				// The loop has no break: every stored entry named "rowkey" is inserted as a
				// reference column, and the last one becomes the rowkey.
				for(SourceColumn sColumn : sourcColumnTempList){
					if(sColumn.getName().equals("rowkey")){
						refRowKeyColumn = TransformationService.initReference(adapter, sColumn, sColumn.getId(), 1, currentSquid, currentSquid.getId(),columnGroup);
						helper.synchronousInsertRefColumn(adapter, refRowKeyColumn, DMLType.INSERT.value());
					}
				}
				if(refRowKeyColumn == null){
					// columnList is still empty here, so a newly created rowkey source column gets
					// relative order 0.
					refRowKeyColumn = createRefColumn("rowkey", SystemDatatype.BINARY.value(), currentSquid, adapter, transformationService, columnList.size(),helper,columnGroup);
				}
			}else{
			
			refRowKeyColumn = createRefColumn("rowkey", SystemDatatype.BINARY.value(), currentSquid, adapter, transformationService, columnList.size(),helper,columnGroup);
			// 3.2 将配置好的ReferenceColmn 放入集合中
			}
			refColumnList.add(refRowKeyColumn);
			// 3.2.1  根据ReferenceColumn 生成对应的Column 对象
			Column rowkeyColumn = createColumnMetadata(refRowKeyColumn, currentSquid,
					transformationService, adapter, refColumnList.size(),helper);
			columnList.add(rowkeyColumn);
			// 3.3 开始连接reference到column的transformation,即（vtrans->vtrans）
			// 3.3.1 reference 对应的vtransformation 转换
			Transformation rowkeyFromTrans = createVTransMetadataByColumn(refRowKeyColumn, adapter,
					currentSquid, transformationService);
			// 3.3.2 对应的的column字段 对应的vtransformation 转换
			Transformation rowkeyToTrans = createVTransMetadataByColumn(rowkeyColumn, adapter,
					currentSquid, transformationService);
			transList.add(rowkeyFromTrans);
			transList.add(rowkeyToTrans);
			// 3.3.3 把竖着一行的三个元素串联起来
			TransformationLink rowkeyLink = createTranslinkMetadataByTrans(rowkeyFromTrans, rowkeyToTrans, adapter,
					transformationService, transLinkList.size());
			transLinkList.add(rowkeyLink);
			// 4.循环创建column集合
			for (int i = 0; i < htableResults.size(); i++) {		
				Cell currentCell = htableResults.get(i);
				
				// The column name is family and qualifier joined by a dot, so family "cf" and
				// qualifier "age" give "cf.age".
				String columnName = Bytes.toString(currentCell.getFamilyArray(),
				currentCell.getFamilyOffset(), currentCell.getFamilyLength())+ "."+
				Bytes.toString(currentCell.getQualifierArray(),
						currentCell.getQualifierOffset(), currentCell.getQualifierLength());
				// Names longer than 100 characters keep only their first 100.
				if (columnName.length() > 100) {
					columnName = columnName.substring(0, 100);
				}
				// 4.1 创建一个referenceColumn 对象 并放入集合中
				ReferenceColumn refColumn = null;
				SourceColumn storedColumn = sourcColumnTempList == null ? null : findSourceColumnByName(sourcColumnTempList, columnName);
				if(storedColumn != null){
					// The cell is paired with the stored source column of the same name. A cell
					// with no stored column gets a new one below.
					if(!storedColumn.getName().equals("rowkey")){
						refColumn = TransformationService.initReference(adapter, 
								storedColumn, storedColumn.getId(), 1, currentSquid, currentSquid.getId(),columnGroup);
						
						helper.synchronousInsertRefColumn(adapter, refColumn, DMLType.INSERT.value());
					}
				}else{		
					// Cells without a stored match are checked against the database by name and
					// source table, which also sees source columns inserted earlier in this same
					// loop.
					Map<String,String> sameNameParam = new HashMap<String,String>();
					sameNameParam.put("name", columnName);
					sameNameParam.put("source_table_id", Integer.toString(currentSquid.getSource_table_id(), 10));
					
					List<SourceColumn> sameNameColumns = adapter.query2List(true, sameNameParam, SourceColumn.class);
					if(sameNameColumns != null && !sameNameColumns.isEmpty()){
						String name = sameNameColumns.get(0).getName();
						if(columnName.equals(name)){
							// Two cells named "cf.age" illustrate the rename: the first inserts a
							// source column "cf.age" via createRefColumn, and if the second is at
							// i=3 it finds that row and becomes "cf.age_3".
							columnName = columnName+"_"+i;
						}
					}	
					// The data type comes from getDataTypeByHtableCellValue, which always answers
					// BINARY, so every new cell column is binary.
					refColumn = createRefColumn(columnName, getDataTypeByHtableCellValue(currentCell)
							.value(), currentSquid, adapter, transformationService, i+2,helper,columnGroup);
				}			
				refColumnList.add(refColumn);
				// 4.2 根据referenceColumn创建对应的Column,并放入集合中
				Column currentColumn = createColumnMetadata(refColumn, currentSquid,
						transformationService, adapter, i+2, helper);
				columnList.add(currentColumn);
				// 4.3 创建reference对应的vtransformation对象
				Transformation fromTrans = createVTransMetadataByColumn(refColumn, adapter, currentSquid, transformationService);
				// 4.4 创建column 对应的vtransformation对象
				Transformation toTrans = createVTransMetadataByColumn(currentColumn, adapter, currentSquid, transformationService);
				transList.add(fromTrans);
				transList.add(toTrans);
				// 4.5 创建 transformatiolink 对象 
				TransformationLink currentTransLink = createTranslinkMetadataByTrans(fromTrans, toTrans, adapter, transformationService, i+2);
				transLinkList.add(currentTransLink);
			}
		} catch (Exception ex) {
			// The exception is printed and rethrown, so the caller's catch still rolls back.
			ex.printStackTrace();
			throw ex;
		}
		{
			// 5.组装返回数据
			Map<String, Object> outputMap = new HashMap<String, Object>();
			outputMap.put("Columns", columnList);			
			outputMap.put("ReferenceColumns", refColumnList);
			outputMap.put("Transformations", transList);
			outputMap.put("TransformationLinks", transLinkList);
			// This is reached only when no exception was thrown, so a failure reaches the caller.
			return outputMap;		
		}
	}
	
	/**
	 * 根据字段名称创建SourceColumn及对应的ReferenceColumn
	 * @param columnName 字段名称
	 * @param dataType 	字段类型
	 * @param currentSquid 当前squid
	 * @param adapter 适配器
	 * @param transformationService 转换服务
	 * @param relativeOrder 
	 * @return						创建完成的ReferenceColumn
	 * @throws Exception
	 */
	private ReferenceColumn createRefColumn(String columnName,
			int dataType,  DataSquid currentSquid,
			IRelationalDataManager adapter, TransformationService transformationService, int relativeOrder,RepositoryServiceHelper helper,
			ReferenceColumnGroup columnGroup) throws Exception{
		// 4.1 首先每个字段各自扩展出一个新的SourceColumn对象
		SourceColumn tempSourceColumn = new SourceColumn();
		// Each column gets a new SourceColumn row on the extract squid's source table; its insert
		// id then keys the reference column.
		tempSourceColumn.setName(columnName);
		tempSourceColumn.setData_type(dataType);
		// Length -1 and precision 0 are fixed for every column created here, whatever the data
		// type.
		tempSourceColumn.setLength(-1);
		tempSourceColumn.setPrecision(0);
		tempSourceColumn.setSource_table_id(currentSquid.getSource_table_id());
		tempSourceColumn.setRelative_order(relativeOrder);
		// Columns are nullable because sampled HBase cells give no sign of whether a value is
		// required.
		tempSourceColumn.setNullable(true);
		tempSourceColumn.setId(adapter.insert2(tempSourceColumn));
		// 4.2 生成参考字段对象，并赋值一些属性
		ReferenceColumn refColumn = TransformationService.initReference(adapter, tempSourceColumn, tempSourceColumn.getId(), 1, currentSquid, currentSquid.getId(),columnGroup);
		// The reference column is inserted immediately, so its id exists before
		// createColumnMetadata and the transformations use it.
		helper.synchronousInsertRefColumn(adapter, refColumn, DMLType.INSERT.value());
		return refColumn;
	}
	
	/**
	 * 根据ReferenceColumn信息创建对应的Column
	 * @param refColumn			
	 * @param currentSquid
	 * @param transformationService
	 * @param adapter
	 * @param orderColumn
	 * @return
	 * @throws Exception
	 */
	private Column createColumnMetadata(ReferenceColumn refColumn,
			DataSquid currentSquid,TransformationService transformationService,
			IRelationalDataManager adapter, int orderColumn,RepositoryServiceHelper helper) throws Exception{
		// 生成column
		Column column = transformationService.initColumn3(adapter, refColumn,
				orderColumn, currentSquid.getId(),null);
		helper.synchronousInsertColumn(adapter, column.getSquid_id(), column, DMLType.INSERT.value(),false);
		return column;
	}
	
	/**
	 * 根据Column创建所对应的VTransformation对象
	 * @param column			column的注释信息
	 * @param adapter 适配器
	 * @param currentSquid 当前squid
	 * @param transformationService 转换服务对象
	 * @return						新创建的VTransformation对象
	 * @throws Exception
	 */
	private Transformation createVTransMetadataByColumn(Column column,
			IRelationalDataManager adapter, DataSquid currentSquid,
			TransformationService transformationService) throws Exception{
		// 4.3 生成该字段对应的transformation
		Transformation startVTrans = transformationService.initTransformation(adapter, currentSquid.getId(),
					column.getId(), TransformationTypeEnum.VIRTUAL.value(), column.getData_type(),
					1);
		return startVTrans;
		}
	
	/**
	 * 创建传入Transformation 的链接
	 * @param fromTrans			源trans
	 * @param toTrans			目标trans
	 * @param adapter 适配器
	 * @param transformationService 转换服务
	 * @param number				连接次序
	 * @return						新添加的TransformationLink
	 * @throws Exception
	 */
	private TransformationLink createTranslinkMetadataByTrans(Transformation fromTrans, Transformation toTrans, IRelationalDataManager adapter,  TransformationService transformationService,  int number) throws Exception{
		// Both transformations must already have ids, which is why each chain creates its two
		// transformations before the link.
		return transformationService.initTransformationLink(adapter,
						fromTrans.getId(), toTrans.getId(), number);
	}
	
	/**
	 * Returns the first entry whose name matches exactly, or null when none does; calling equals
	 * on the searched name keeps a stored column with a null name from throwing.
	 */
	private SourceColumn findSourceColumnByName(List<SourceColumn> sourceColumns, String name) {
		for (SourceColumn sColumn : sourceColumns) {
			if (name.equals(sColumn.getName())) {
				return sColumn;
			}
		}
		return null;
	}
	
	/**
	 * 获取此字段的数据类型
	 * @param htableCell	字段信息
	 * @return				字段数据类型
	 */
	private SystemDatatype getDataTypeByHtableCellValue(Cell htableCell) {
		// The cell is not inspected; every HBase column is typed as binary.
		return SystemDatatype.BINARY;		
	}
}
