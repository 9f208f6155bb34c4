/*
 * Creates and removes links between squids, together with the rows that depend on each link:
 * joins, reference columns and their groups, virtual transformations, transformation inputs and
 * links, target columns, and destination column rows. Each public entry point that takes a
 * ReturnValue opens its own session from the default data manager and builds every DAO on that one
 * adapter. On an exception it rolls back, sets SQL_ERROR on the ReturnValue and closes the session
 * in finally. deleteSquidLink chooses a cleanup path from the target squid's type and hands its
 * open adapter to delColumnsAndTransByLink or delColumnsAndTransByTagLink. link2ExtractStage and
 * createTaggingSquidLink insert the link when it has no id yet, then build the reference side of
 * the target; results go back as maps of named object or id lists.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.IReferenceColumnDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.ISquidJoinDao;
import com.alveza.datashire.dao.ISquidLinkDao;
import com.alveza.datashire.dao.ITransformationDao;
import com.alveza.datashire.dao.ITransformationInputsDao;
import com.alveza.datashire.dao.ITransformationLinkDao;
import com.alveza.datashire.dao.dest.IEsColumnDao;
import com.alveza.datashire.dao.dest.IHdfsColumnDao;
import com.alveza.datashire.dao.dest.ImpalaColumnDao;
import com.alveza.datashire.dao.dest.impl.EsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.HdfsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.ImpalaColumnDaoImpl;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.ReferenceColumnDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.dao.impl.SquidJoinDaoImpl;
import com.alveza.datashire.dao.impl.SquidLinkDaoImpl;
import com.alveza.datashire.dao.impl.TransformationDaoImpl;
import com.alveza.datashire.dao.impl.TransformationInputsDaoImpl;
import com.alveza.datashire.dao.impl.TransformationLinkDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.enumeration.DMLType;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.JoinType;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.service.squidflow.subservice.MessageBubbleService;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.validator.SquidValidationTask;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LinkProcess {
	static Logger logger = Logger.getLogger(LinkProcess.class);

	private String token;

	public LinkProcess(String token) {
		this.token = token;
	}

	/**
	 * 删除Link
	 * @param info
	 * @param out
	 * @return
	 */
	public Map<String, Object> deleteSquidLink(String info, ReturnValue out) {
		logger.debug(String.format("deleteSquidLink=%s", info));
		// Collects what was removed under fixed keys so the caller can update its view; it is
		// returned even after a failure, so it may still hold entries put before the exception,
		// and the ReturnValue code is what tells success apart.
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = null;
		SquidLink squidLink = null;

		try {
			// The link is parsed before the session opens, so the finally block can queue
			// validation for both ends even when a later step throws.
			squidLink = JsonUtil.object2HashMap(info, SquidLink.class);
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			ISquidJoinDao squidJoinDao = new SquidJoinDaoImpl(adapter);
			ISquidLinkDao squidLinkDao = new SquidLinkDaoImpl(adapter);
			
			/** 获取链接两端的Squid */
			Squid formSquid = squidDao.getObjectById(squidLink.getFrom_squid_id(), Squid.class);
			Squid toSquid = squidDao.getObjectById(squidLink.getTo_squid_id(), Squid.class);
			// Only a missing source squid leads to NODATA; the target squid's type then picks the
			// cleanup branch.
			if (formSquid != null) {
				// Elasticsearch, HDFS or cloud-file, and Impala destinations only lose their
				// per-destination column rows for the target squid; no joins, reference columns or
				// transformations are touched on these branches.
				if(toSquid.getSquid_type()==SquidTypeEnum.DESTES.value()){
					IEsColumnDao esColumnDao=new EsColumnDaoImpl(adapter);
					esColumnDao.deleteEsColumnBySquidId(toSquid.getId());
				}else if(toSquid.getSquid_type() == SquidTypeEnum.DEST_HDFS.value()
						||toSquid.getSquid_type()==SquidTypeEnum.DESTCLOUDFILE.value()){
					IHdfsColumnDao hdfsColumnDao = new HdfsColumnDaoImpl(adapter);
					hdfsColumnDao.deleteHdfsColumnBySquidId(toSquid.getId());
				}else if(toSquid.getSquid_type() == SquidTypeEnum.DEST_IMPALA.value()){
					ImpalaColumnDao impalaColumnDao = new ImpalaColumnDaoImpl(adapter);
					impalaColumnDao.deleteImpalaColumnBySquidId(toSquid.getId());
				}else{
					// A GroupTagging target also has its own columns and every one of its
					// transformations removed, not only those tied to this link.
					if(toSquid.getSquid_type() == SquidTypeEnum.GROUPTAGGING.value()){//GroupTagging 删除接口
						outputMap.putAll(delColumnsAndTransByTagLink(adapter, squidLink));
					}else{
						// Looks up the join for this squid pair; link2ExtractStage creates such a
						// join with the source as target_squid_id and the destination as
						// joined_squid_id, and the delete below uses that same pair.
						SquidJoin squidJoin = squidJoinDao.getSquidJoinByParams(
								formSquid.getId(), toSquid.getId());
						if (squidJoin!=null){
							boolean delJoined=squidJoinDao.delSquidJoinByParams(squidJoin.getTarget_squid_id(), squidJoin.getJoined_squid_id());
							// DelSquidJoinId is reported only when the delete succeeded, and
							// updSquidJoin carries whatever join getUpSquidJoinByJoin returns for
							// the removed one, so the client can refresh it.
							if(delJoined){
								outputMap.put("DelSquidJoinId", squidJoin.getId());
								SquidJoin upSquidJoin=squidJoinDao.getUpSquidJoinByJoin(squidJoin);
								outputMap.put("updSquidJoin", upSquidJoin);
							}
						}
						outputMap.putAll(delColumnsAndTransByLink(adapter, squidLink));
					}
				}
				// The link row itself is removed last, after its dependents, on every branch
				// except NODATA.
				squidLinkDao.delete(squidLink.getId(), SquidLink.class);
			} else {
				out.setMessageCode(MessageCode.NODATA);
				// Returns null rather than an empty map; the finally block still closes the
				// session and queues validation.
				return null;
			}	
		} catch (Exception e) {
			logger.error("[删除deleteSquidLink=========================================exception]",e);
			try {
				if (adapter != null) {
					// Undoes everything deleted earlier in this session, including dependents
					// removed by the helper methods, since they share this adapter.
					adapter.rollback();
				}
			} catch (SQLException e1) {
				logger.error("rollback err!", e1);
			}
			logger.error(MessageFormat.format("deleteSquidLink异常  id={0}",
					squidLink == null ? null : squidLink.getId()), e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			if (adapter != null) {
				adapter.closeSession();
			}
			// Validation tasks for both ends are queued in finally, after the session is closed.
			// This happens on every path where the link was read, including the NODATA return and the failure path.
			if (squidLink != null) {
			// Each end gets a task carrying the WARN_SQUID_NO_LINK bubble, with the squid id
			// passed in both id positions.
			com.alveza.datashire.utility.CommonConsts
					.addValidationTask(new SquidValidationTask(TokenUtil
							.getToken(), adapter, MessageBubbleService
							.setMessageBubble(squidLink.getFrom_squid_id(),
									squidLink.getFrom_squid_id(), null,
									MessageBubbleCode.WARN_SQUID_NO_LINK
											.value())));
			com.alveza.datashire.utility.CommonConsts
					.addValidationTask(new SquidValidationTask(TokenUtil
							.getToken(), adapter, MessageBubbleService
							.setMessageBubble(squidLink.getTo_squid_id(),
									squidLink.getTo_squid_id(), null,
									MessageBubbleCode.WARN_SQUID_NO_LINK
											.value())));
			}
		}
		return outputMap;
	}

	/**
	 * 根据Link删除Link对应的ReferenceColumn，对应的Transformation和对应的TransformationInputs
	 * @param adapter
	 * @param squidLink   两个Squid之间的链接
	 * @throws Exception
	 */
	public Map<String,Object> delColumnsAndTransByLink(IRelationalDataManager adapter,SquidLink squidLink)
			throws Exception {
		// The three lists are returned as delSourceColumnIds, delVTransformIds and
		// delTransLinkIds; each stays empty when the link has no reference columns.
		Map<String,Object> outputMap=new HashMap<String,Object>();
		List<Integer> sourceColumns=new ArrayList<Integer>();
		List<Integer> transformations=new ArrayList<Integer>();
		List<Integer> transformationLinks=new ArrayList<Integer>();
		/**  获取 连接的两个Squid之间的ReferenceColumn*/
		IReferenceColumnDao refColumnDao = new ReferenceColumnDaoImpl(adapter);
		/**  引用列的转换DAO*/
		ITransformationDao transDao = new TransformationDaoImpl(adapter);
		/** 转换输入*/
		ITransformationInputsDao transInputsDao = new TransformationInputsDaoImpl(adapter);
		/** 转换Link*/
		ITransformationLinkDao transLinkDao = new TransformationLinkDaoImpl(adapter);
		ColumnDaoImpl columnDao = new ColumnDaoImpl(adapter);
		SquidDaoImpl squidDaoImpl = new SquidDaoImpl(adapter);

		List<Integer> groupIdList = new ArrayList<Integer>();
		// Reference columns that the target squid holds for this source squid; the loop below
		// needs them all, so the bulk delete waits until after it.
		List<ReferenceColumn> refColumns = refColumnDao.getRefColumnListBySquid(squidLink.getFrom_squid_id(), squidLink.getTo_squid_id());
		if (refColumns != null && refColumns.size() > 0) {
			for (ReferenceColumn referenceColumn : refColumns) {
				sourceColumns.add(referenceColumn.getColumn_id());
				// Many reference columns share one group, so group ids are kept unique; for
				// example three columns in groups 7, 7 and 9 give [7, 9] and two group deletes
				// below.
				if (!groupIdList.contains(referenceColumn.getGroup_id())) {
					groupIdList.add(referenceColumn.getGroup_id());
				}

				/** 获取Column关联的transformation*/
				Transformation transformation = transDao.getTransformationById(squidLink.getTo_squid_id(),referenceColumn.getColumn_id());
				if (transformation != null) {
					/** 获取transformation关联的transInputs，删除transformation和transInputs的关系*/
					List<TransformationInputs> transInputs = transInputsDao.getTransInputListByTransId(transformation.getId());
					if (null != transInputs && transInputs.size() > 0) {
						transInputsDao.delTransInputsByTransId(transformation.getId());
					}
					
					/** 获取trans关联的link*/
					List<TransformationLink> links = transLinkDao.getTransLinkByTransId(transformation.getId());
					if (links != null&&links.size()>0) {
						for (TransformationLink transformationLink : links) {
							/** 记录transLink并重置目标的输入*/
							transformationLinks.add(transformationLink.getId());
							transInputsDao.resetTransformationInput(transformationLink.getFrom_transformation_id(),transformationLink.getTo_transformation_id(), null);
						}
						transLinkDao.delTransLinkByTranId(transformation.getId());
					}
					/** 删除transformation*/
					transDao.delete(transformation.getId(), Transformation.class);
					transformations.add(transformation.getId());
				}
			}
			// One call removes all reference columns between the two squids once the loop no
			// longer needs them.
			refColumnDao.deleReferenceColumnBySquidId(squidLink.getFrom_squid_id(), squidLink.getTo_squid_id());
		}
		/** 删除reference_column_group*/
		for (Integer groupId : groupIdList) {
			// Groups go after their reference columns.
			refColumnDao.delete(groupId, ReferenceColumnGroup.class);
		}
		outputMap.put("delSourceColumnIds", sourceColumns);
		outputMap.put("delVTransformIds", transformations);
		outputMap.put("delTransLinkIds", transformationLinks);
		return outputMap;
	}

	public Map<String,Object> delColumnsAndTransByTagLink(IRelationalDataManager adapter,SquidLink squidLink)
			throws Exception {
		Map<String,Object> outputMap=new HashMap<String,Object>();
		List<Integer> sourceColumns=new ArrayList<Integer>();
		List<Integer> transformations=new ArrayList<Integer>();
		List<Integer> transformationLinks=new ArrayList<Integer>();
		/**  获取 连接的两个Squid之间的ReferenceColumn*/
		IReferenceColumnDao refColumnDao = new ReferenceColumnDaoImpl(adapter);
		/**  引用列的转换DAO*/
		ITransformationDao transDao = new TransformationDaoImpl(adapter);
		/** 转换输入*/
		ITransformationInputsDao transInputsDao = new TransformationInputsDaoImpl(adapter);
		/** 转换Link*/
		ITransformationLinkDao transLinkDao = new TransformationLinkDaoImpl(adapter);
		IColumnDao columnDao = new ColumnDaoImpl(adapter);
		SquidDaoImpl squidDaoImpl = new SquidDaoImpl(adapter);

		List<Integer> groupIdList = new ArrayList<Integer>();
		// Reference columns are read up front, before any deletes run, so the ids reported below
		// reflect what existed.
		List<ReferenceColumn> refColumns = refColumnDao.getRefColumnListBySquid(squidLink.getFrom_squid_id(), squidLink.getTo_squid_id());

		// Unlike delColumnsAndTransByLink, every transformation of the target squid is cleared,
		// whatever column it belongs to.
		List<Transformation> transformationLists = transDao.getTransListBySquidId(squidLink.getTo_squid_id());
		if (transformationLists != null) {
			for (Transformation transformation : transformationLists) {
				//	  求出transformation 与transformation_inputs相关联
				List<TransformationInputs> transInputs = transInputsDao.getTransInputListByTransId(transformation.getId());
				if (null != transInputs && transInputs.size() > 0) {
					//	           删除transformation与transformation inputs 关联关系
					transInputsDao.delTransInputsByTransId(transformation.getId());
				}

				// 求出transformationLink相关联列表
				List<TransformationLink> links = transLinkDao.getTransLinkByTransId(transformation.getId());
				if (links != null&&links.size()>0) {
					for (TransformationLink transformationLink : links) {
						//  删除transformationLink 与transformation关系
						transformationLinks.add(transformationLink.getId());
						// Clears the input on the transformation this link feeds before the link
						// rows for this transformation are deleted.
						transInputsDao.resetTransformationInput(transformationLink.getFrom_transformation_id(),
								transformationLink.getTo_transformation_id(),
								null);
					}
					//删除transformationLink表
					transLinkDao.delTransLinkByTranId(transformation.getId());
				}
				//  删除 transformation表
				transDao.delete(transformation.getId(), Transformation.class);
				transformations.add(transformation.getId());
			}
		}

		/** 删除ReferenceColumn*/
		if (refColumns != null && refColumns.size() > 0) {
			for (ReferenceColumn referenceColumn : refColumns) {
				sourceColumns.add(referenceColumn.getColumn_id());
				if (!groupIdList.contains(referenceColumn.getGroup_id())) {
					groupIdList.add(referenceColumn.getGroup_id());
				}
			}
			// Reference columns and then their distinct groups are removed after their ids are
			// gathered, in the same order as the non-tagging cleanup.
			refColumnDao.deleReferenceColumnBySquidId(squidLink.getFrom_squid_id(), squidLink.getTo_squid_id());
		}

		/** 删除reference_column_group
		 * */
		for (Integer groupId : groupIdList) {
			refColumnDao.delete(groupId, ReferenceColumnGroup.class);
		}

		// Target columns are listed before the raw delete so their ids can be reported; the column
		// named exactly "tag" is skipped, matching the condition of the delete below.
		List<Column> columnList = columnDao.getColumnListBySquidId(squidLink.getTo_squid_id());
		List<Integer> columns = new ArrayList<Integer>();
		for(Column column:columnList){
			if("tag".equals(column.getName())){
				continue;
			}
			columns.add(column.getId());
		}
		outputMap.put("delColumnIds", columns);

		// Removes every target column except the one named "tag", so delColumnIds lists the same
		// set the statement deletes.
		String sql = new StringBuilder().append("delete from ds_column where squid_id=")
				.append(squidLink.getTo_squid_id())
				.append(" and name != '")
				.append("tag")
				.append("'").toString();
		// Runs on the caller's session, so a later rollback in deleteSquidLink also restores these
		// columns.
		adapter.execute(sql);
		outputMap.put("delSourceColumnIds", sourceColumns);
		outputMap.put("delVTransformIds", transformations);
		outputMap.put("delTransLinkIds", transformationLinks);
		return outputMap;
	}

	/**
	 * 有Link进入ExtractStage时，创建相关对象：SquidJoin,ReferenceColumnGroup,ReferenceColumn,Transformation等
	 * @param squidLink 连接
	 * @param out
	 */
	public Map<String,Object> link2ExtractStage(SquidLink squidLink,ReturnValue out) {
		Map<String,Object> squidLinkMap = new HashMap<String,Object>();
		// The type is set before any insert so the stored link carries the SQUIDLINK object type.
		squidLink.setType(DSObjectType.SQUIDLINK.value());
		
		/** 连接的源Squid*/
		int sourceSquidId = squidLink.getFrom_squid_id();
		int toSquidId = squidLink.getTo_squid_id();
		
		/** 目标Squid类型*/
		int squidTypeId;
		
		/** Stage和相应的Join*/
		SquidJoin newSquidJoin;

		/** Stage和相应的源Column*/
		List<Column> toColumns = new ArrayList<Column>();
		Column newColumn;

		/** 需要创建的ReferenceColumn*/
		List<ReferenceColumn> newReferenceColumnList = null;
		
		/** 需要创建的Transformation*/
		List<Transformation> newTransformationList = new ArrayList<Transformation>();
		Transformation newTrans;
		
		IRelationalDataManager adapter = null;
		
		try {
			
			squidTypeId = 0;
			adapter = DataAdapterFactory
					.getDefaultDataManager();
			adapter.openSession();
			/** ISquidDao*/
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			/** ISquidLinkDao*/
			ISquidLinkDao squidLinkDao = new SquidLinkDaoImpl(adapter);
			/** ISquidJoinDao*/
			ISquidJoinDao squidJoinDao = new SquidJoinDaoImpl(adapter);
			/** IColumnDao*/
			IColumnDao columnDao = new ColumnDaoImpl(adapter);
			IReferenceColumnDao refColumnDao = new ReferenceColumnDaoImpl(
					adapter);
			/** 获取目标Stage类型*/
			squidTypeId = squidDao.getSquidTypeById(toSquidId);
			/** 增加一条Link到SquidLink表中*/
			if(squidLink.getId() <= 0) {
				if(StringUtils.isNull(squidLink.getKey())) squidLink.setKey(StringUtils.generateGUID());
				squidLink.setId(squidLinkDao.insert2(squidLink));
			}
			squidLinkMap.put("newSquidLinkId", squidLink.getId());
			// Stage, stream stage and GroupTagging targets each get a join that records this
			// source among the target's inputs.
			if (squidTypeId == DSObjectType.STAGE.value()
					|| squidTypeId == DSObjectType.STREAM_STAGE.value()
					|| squidTypeId == DSObjectType.GROUPTAGGING.value()) {
				/** 增加一条Join到SquidJoin表中*/
				newSquidJoin = new SquidJoin();
				newSquidJoin.setJoined_squid_id(toSquidId);
				newSquidJoin.setTarget_squid_id(sourceSquidId);
				/** 获取toSquidId的所有SquidJoin*/
				List<SquidJoin> joinList = squidJoinDao
						.getSquidJoinListByJoinedId(toSquidId);
				// The first join gets prior_join_id 1 and BaseTable; later ones get count plus one
				// and InnerJoin with an empty condition, so with two existing joins the new one
				// gets 3.
				if (joinList == null || joinList.isEmpty()) {
					/** 第一条*/
					newSquidJoin.setPrior_join_id(1);
					newSquidJoin.setJoinType(JoinType.BaseTable.value());
				} else {
					newSquidJoin.setPrior_join_id(joinList.size() + 1);
					newSquidJoin.setJoinType(JoinType.InnerJoin.value());
					newSquidJoin.setJoin_Condition("");
				}
				newSquidJoin.setKey(StringUtils.generateGUID());
				newSquidJoin.setId(squidJoinDao.insert2(newSquidJoin));
				squidLinkMap.put("newSquidJoin", newSquidJoin);
			}else if(squidTypeId == DSObjectType.DATAMINING.value()){
				// For a data-mining target the key is present with a null value; other target
				// types leave it absent.
				squidLinkMap.put("newSquidJoin", null);
			}

			/** 获取源Squid的Column列表*/
			List<Column> sourceColumns = columnDao.getColumnListBySquidId(sourceSquidId);

			// Source names containing Chinese characters are renamed in memory in order, so names
			// "id", then two Chinese names, become id, col_1, col_2 before reference columns are
			// built from them.
			int no=1;
			for (int x = 0; x < sourceColumns.size(); x++) {
				if (StringUtils.isHavaChinese(sourceColumns.get(x).getName())) {
					sourceColumns.get(x).setName("col_" + no);
					no++;
				}
			}
			
			/** 需要添加的ReferenceColumnGroup*/
			ReferenceColumnGroup columnGroup;
			List<Column> columns = columnDao.getColumnListBySquidId(toSquidId);
			int columnSize=0;
			if(columns != null && !columns.isEmpty()){
				columnSize=columns.size();
			}
			TransformationService transformationService = new TransformationService(
					TokenUtil.getToken());
			Column column;
			ReferenceColumn ref;
			
			// With no source columns, no group, reference columns or transformations are created.
			if (!StringUtils.isNotNull(sourceColumns) || sourceColumns.isEmpty()) {
				if(squidTypeId == DSObjectType.DATAMINING.value())
				squidLinkMap.put("newColumns", null);
			}else{
				List<ReferenceColumnGroup> rg=refColumnDao.getRefColumnGroupListBySquidId(toSquidId);
				columnGroup = new ReferenceColumnGroup();
				columnGroup.setKey(StringUtils.generateGUID());
				columnGroup.setReference_squid_id(toSquidId);
				// The new group is ordered after the target's existing groups: with two existing
				// groups it gets 3, with none it gets 1.
				columnGroup.setRelative_order(rg!=null && !rg.isEmpty()?rg.size()+1:1);
				// The group is inserted first because every reference column built below is
				// attached to it.
				columnGroup.setId(refColumnDao.insert2(columnGroup));

				/** 获取源Squid*/
				Squid extSquid = squidDao.getObjectById(sourceSquidId, Squid.class);
				/** 构建ReferenceColumn并插入数据库*/
				newReferenceColumnList = new ArrayList<ReferenceColumn>();

				for (int i = 0; i < sourceColumns.size(); i++) {
					column = sourceColumns.get(i);
					/**
					 * 创建Reference对象
					 * 1：column、2.column.getId、3：column.getRelative_order、4：extSquid、5：toSquidId、6：columnGroup
					 */
					ref = TransformationService.initReference(adapter, column, column.getId(), column.getRelative_order(), extSquid, toSquidId, columnGroup);
					newReferenceColumnList.add(ref);

					/** 构建Transformation对象并保存到数据库中，该对象是用于ReferenceColumn*/
					newTrans = transformationService.initTransformation(adapter,toSquidId, column.getId(), TransformationTypeEnum.VIRTUAL.value(), column.getData_type(), 1);
					newTransformationList.add(newTrans);
				}
			}
			// newSourceColumns stays null when the source has no columns, while newVTransforms is
			// then an empty list.
			squidLinkMap.put("newSourceColumns", newReferenceColumnList);
			squidLinkMap.put("newVTransforms", newTransformationList);
			squidLinkMap.put("newColumns", toColumns);
			// Validation is queued inside the try, with the session still open, and only when the
			// whole build succeeded.
			CommonConsts.addValidationTask(new SquidValidationTask(
					TokenUtil.getToken(), adapter, MessageBubbleService
							.setMessageBubble(sourceSquidId, sourceSquidId,
									null,
									MessageBubbleCode.WARN_SQUID_NO_LINK.value()
											)));
			CommonConsts.addValidationTask(new SquidValidationTask(
					TokenUtil.getToken(), adapter, MessageBubbleService
							.setMessageBubble(toSquidId, toSquidId, null,
									MessageBubbleCode.WARN_SQUID_NO_LINK
											.value())));
			
			return squidLinkMap;
			
		} catch(Exception e) {
			logger.error("创建stage squid异常", e);
			try {
				// Rolls back the link, join, group and reference rows inserted before the failure;
				// the method then returns a new empty map.
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return new HashMap<String,Object>();
	}

	/**
	 * Builds a link into a GroupTagging squid: besides reference columns it creates a real target
	 * column per source column and joins each pair of virtual transformations with a
	 * transformation link; no join row or validation task is created here.
	 */
	public Map<String,Object> createTaggingSquidLink(SquidLink squidLink,ReturnValue out) {

		Map<String,Object> squidLinkMap = new HashMap<String,Object>();
		squidLink.setType(DSObjectType.SQUIDLINK.value());

		/** 连接的源Squid*/
		int sourceSquidId = squidLink.getFrom_squid_id();
		int toSquidId = squidLink.getTo_squid_id();
		IRelationalDataManager adapter = null;
		/** 需要创建的Transformation*/
		List<Transformation> newTransformationList = new ArrayList<Transformation>();
		List<Column> toColumns = new ArrayList<Column>();
		// Holds the target squid's existing column names, used to detect tag names that would
		// collide.
		Map<String,String> nowMap = new HashMap<String,String>();
		try {
			adapter = DataAdapterFactory
					.getDefaultDataManager();
			adapter.openSession();
			/** ISquidDao*/
			ISquidDao squidDao = new SquidDaoImpl(adapter);

			/** ISquidLinkDao*/
			ISquidLinkDao squidLinkDao = new SquidLinkDaoImpl(adapter);

			/** IColumnDao*/
			IColumnDao columnDao = new ColumnDaoImpl(adapter);
			IReferenceColumnDao refColumnDao = new ReferenceColumnDaoImpl(adapter);
			ITransformationInputsDao transformationInputsDao = new TransformationInputsDaoImpl(adapter);
			/** 增加一条Link到SquidLink表中*/
			if(squidLink.getId() <= 0) {
				if(StringUtils.isNull(squidLink.getKey())) squidLink.setKey(StringUtils.generateGUID());
				squidLink.setId(squidLinkDao.insert2(squidLink));
			}

			squidLinkMap.put("newSquidLinkId", squidLink.getId());

			/** *************获取源Squid的Column列表****************** */
			List<Column> sourceColumns = columnDao.getColumnListBySquidId(sourceSquidId);


			/******************目标squid已有的列名******************/

			List<Column> nextColumns = columnDao.getColumnListBySquidId(toSquidId);
			for(int i = 0; i < nextColumns.size(); i++){
				nowMap.put(nextColumns.get(i).getName(),nextColumns.get(i).getName());
			}

			int no=1;
			Map<String,String> refMaps = new HashMap<String,String>();
			// String.matches needs a whole-string match, so regexName accepts "tag" followed by
			// zero or more digits, such as tag or tag12, and rejects mytag.
			String regexName = "(tag){1}[0-9]*";
			String regex="[0-9]+";
			for (int x = 0; x < sourceColumns.size(); x++) {
				if (StringUtils.isHavaChinese(sourceColumns.get(x).getName())) {
					sourceColumns.get(x).setName("col_" + no);
					no++;
				}
				if(sourceColumns.get(x).getName().matches(regexName)){
					// Maps each source tag column's id, as a string, to the name it will get on
					// the target.
					refMaps.put(sourceColumns.get(x).getId()+"", sourceColumns.get(x).getName());
				}
			}

			// 与目标squid重名的tag列改名为下一个未被占用的tagN
			for(Map.Entry<String, String> refMap:refMaps.entrySet()){
				if(nowMap.containsValue(refMap.getValue())){
					// The digits after "tag" are taken as the number, an empty suffix counting as
					// 0, and the next candidate is that number plus one.
					String numStr = refMap.getValue().substring(refMap.getValue().indexOf("tag")+3);
					String value = "tag"+(Integer.parseInt(numStr.matches(regex)?numStr:"0")+1);
					// A candidate is skipped while any planned or existing name uses it: with
					// source "tag" and target columns tag and tag1, the candidates go tag1, then
					// tag2, and tag2 is kept; because refMaps already holds earlier renames, two
					// source columns never get the same new name.
					while (refMaps.containsValue(value) || nowMap.containsValue(value)){
						numStr = value.substring(value.indexOf("tag")+3);
						value = "tag"+(Integer.parseInt(numStr.matches(regex)?numStr:"0")+1);
					}
					refMap.setValue(value);
				}
			}

			TransformationService transformationService = new TransformationService(
					TokenUtil.getToken());
			Transformation newTransRight;
			Column column;
			ReferenceColumn ref;
			Transformation newTransLeft;
			List<ReferenceColumn> newReferenceColumnList = null;
			List<TransformationLink> transformationLinks = null;
			// With no source columns nothing below runs and newSourceColumns and newTransLinks are
			// returned as null.
			if (StringUtils.isNotNull(sourceColumns) && !sourceColumns.isEmpty()) {
				List<ReferenceColumnGroup> rg = refColumnDao.getRefColumnGroupListBySquidId(toSquidId);
				ReferenceColumnGroup columnGroup = new ReferenceColumnGroup();
				columnGroup.setKey(StringUtils.generateGUID());
				columnGroup.setReference_squid_id(toSquidId);
				// The new group is ordered after the target's existing groups, or gets 1 when
				// there are none.
				columnGroup.setRelative_order(rg != null && !rg.isEmpty() ? rg.size() + 1 : 1);
				columnGroup.setId(refColumnDao.insert2(columnGroup));

				/** 获取源Squid*/
				Squid extSquid = squidDao.getObjectById(sourceSquidId, Squid.class);
				/** 构建ReferenceColumn并插入数据库*/
				newReferenceColumnList = new ArrayList<ReferenceColumn>();
				transformationLinks = new ArrayList<TransformationLink>();
				for (int i = 0; i < sourceColumns.size(); i++) {

					column = sourceColumns.get(i);
					/**
					 * 创建Reference对象
					 * 1：column、2.column.getId、3：column.getRelative_order、4：extSquid、5：toSquidId、6：columnGroup
					 */
					ref = TransformationService.initReference(adapter, column, column.getId(), column.getRelative_order(), extSquid, toSquidId, columnGroup);
					newReferenceColumnList.add(ref);

					/** 构建Transformation对象并保存到数据库中，该对象是用于ReferenceColumn*/
					/**
					 * 初始化右侧transformation
					 * */
					newTransRight = transformationService.initTransformation(adapter, toSquidId, ref.getId(), TransformationTypeEnum.VIRTUAL.value(), ref.getData_type(), 1);
					newTransformationList.add(newTransRight);

					//重名的tag列使用新名称
					if(refMaps.containsKey(column.getId()+"")){
						column.setName(refMaps.get(column.getId()+""));
					}
					//初始化column
					Map<String,Object> paramMap =new HashMap<>();
					paramMap.put("squid_id",toSquidId);
					// The target's columns are counted again on each pass, so each new column
					// takes the next order: with only a tag column present, the first new column
					// gets 2 and the next 3.
					List<Column> existColumn=adapter.query2List2(true, paramMap, Column.class);
					int columnSize=0;
					if(existColumn != null){
						columnSize=existColumn.size();
					}
					Column newColumn = transformationService.initColumn(adapter,column,columnSize + 1,toSquidId,null);
					//将新建的column同步到目标表
					RepositoryServiceHelper helper = new RepositoryServiceHelper(com.alveza.datashire.server.utils.TokenUtil.getToken());
					// Propagates the newly inserted column to the target's data table as an
					// INSERT.
					helper.synchronousInsertColumn( adapter, toSquidId, newColumn, DMLType.INSERT.value(), false);

					//构造根据column构造左侧transformation
					newTransLeft = transformationService.initTransformation(adapter, toSquidId, newColumn.getId(), TransformationTypeEnum.VIRTUAL.value(), column.getData_type(), 1);
					newTransformationList.add(newTransLeft);
					//构造TransformationLink

					int transformationToId = newTransLeft.getId();
					int transformationFromId = newTransRight.getId();
					// The link runs from the reference-side transformation to the new column's
					// transformation, numbered i+1 in source column order.
					TransformationLink transformationLink=transformationService.initTransformationLink(adapter, transformationFromId, transformationToId, i+1);
					transformationLinks.add(transformationLink);
					// Fills the left transformation's input from the new link, so the new target
					// column is fed by its reference column.
					transformationInputsDao.updTransInputs(transformationLink,newTransLeft);
					toColumns.add(newColumn);
				}
			}

			squidLinkMap.put("newSourceColumns", newReferenceColumnList);
			squidLinkMap.put("newVTransforms", newTransformationList);
			squidLinkMap.put("newColumns", toColumns);
			squidLinkMap.put("newTransLinks",transformationLinks);
			return squidLinkMap;
		} catch (Exception e) {
			logger.error("创建GroupTagging Link异常", e);
			try {
				// Rolls back every row inserted in this session, including the link itself when it
				// was new.
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return new HashMap<String,Object>();
	}

}
