/*
 * Removes squid links and cleans up what each one contributed downstream. deleteSquidLinkIds reads
 * every link, clears its contribution to the target squid through deleteDownStream, deletes the
 * links in one batch, then reloads the distinct targets through getDownStreamSquids.
 * deleteDownStream handles destination squids by their column rows alone. For other squids it
 * removes the source's reference columns, their virtual transformations with links and inputs, the
 * reference column groups, and the join to the source squid. Any failure other than
 * ErrorMessageException is logged and rethrown as one with ERR_DELETE, which rolls the transaction
 * back.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.enumeration.JoinType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.server.dao.ColumnDao;
import com.alveza.datashire.server.dao.ReferenceColumnDao;
import com.alveza.datashire.server.dao.ReferenceColumnGroupDao;
import com.alveza.datashire.server.dao.SquidDao;
import com.alveza.datashire.server.dao.SquidLinkDao;
import com.alveza.datashire.server.dao.TransformationDao;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.dao.TransformationLinkDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Base.DataSquidBaseModel;
import com.alveza.datashire.server.model.ReferenceColumn;
import com.alveza.datashire.server.model.SquidLink;
import com.alveza.datashire.server.model.TransInputDefinition;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationLink;
import com.alveza.datashire.server.utils.utility.TransformationInputConfigUtils;
import com.alveza.datashire.utility.MessageCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Deletes squid links with what each link brought to its target squid (destination columns, or
 * reference columns with their groups, virtual transformations, their transformation links and
 * the inputs reading them, and the join of the two squids), and returns the target squids as they
 * are afterwards.
 */
@Service
@Transactional
public class SquidLinkService {
	private static final Logger LOGGER = LoggerFactory.getLogger(SquidLinkService.class);

	/**
	 * Input definitions of config/transformationInput.xml by transformation type code (as text):
	 * one map per input with "description", "inputDataType" and "inputOrder".
	 */
	public static Map<String, List<Map<String, Object>>> Inputscache = new HashMap<String, List<Map<String, Object>>>();

	static {
		// Filled once at class load from TransformationInputConfigUtils. The key is the type code
		// turned to text, so a code of 3 is stored under "3".
		for (Map.Entry<TransformationTypeEnum, List<TransInputDefinition>> entry
				: TransformationInputConfigUtils.transformationInputs.entrySet()) {
			List<Map<String, Object>> inputs = new ArrayList<Map<String, Object>>();
			for (TransInputDefinition definition : entry.getValue()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("description", definition.getDescription());
				map.put("inputDataType", definition.getInput_Data_Type());
				map.put("inputOrder", definition.getInput_Order());
				inputs.add(map);
			}
			Inputscache.put(entry.getKey().value() + "", inputs);
		}
	}

	@Autowired
	private SquidLinkDao squidLinkDao;

	@Autowired
	private SquidDao squidDao;

	@Autowired
	private ColumnDao columnDao;

	@Autowired
	private ReferenceColumnDao referenceColumnDao;

	@Autowired
	private ReferenceColumnGroupDao referenceColumnGroupDao;

	@Autowired
	private TransformationDao transformationDao;

	@Autowired
	private TransformationLinkDao transformationLinkDao;

	@Autowired
	private TransformationInputsDao transformationInputsDao;

	@Autowired
	private TransformationLinkService transformationLinkService;

	/**
	 * Deletes the links and their downstream rows; returns the target squids (with columns,
	 * reference columns, transformations and transformation links) as they are afterwards.
	 */
	@Transactional(rollbackFor = Exception.class)
	public List<DataSquidBaseModel> deleteSquidLinkIds(List<Integer> squidLinkIds) throws Exception {
		try {
			// A LinkedHashSet keeps targets in first-seen order and once each: links from squid 1
			// to 3 and from squid 2 to 3 leave toSquidIds as [3].
			Set<Integer> toSquidIds = new LinkedHashSet<Integer>();
			for (Integer squidLinkId : squidLinkIds) {
				SquidLink squidLink = squidLinkDao.selectByPrimaryKey(squidLinkId);
				// An id with no stored link is skipped here but is still passed to the batch
				// delete below.
				if (squidLink == null) {
					continue;
				}
				// Downstream rows are removed while the link still exists; the link ids are
				// deleted only after every link has been handled.
				deleteDownStream(squidLink.getFrom_squid_id(), squidLink.getTo_squid_id());
				toSquidIds.add(squidLink.getTo_squid_id());
			}
			squidLinkDao.deleteSquidLinkByIds(squidLinkIds);
			return getDownStreamSquids(new ArrayList<Integer>(toSquidIds));
		} catch (ErrorMessageException e) {
			// ErrorMessageException passes through unwrapped, so its own message code is kept.
			throw e;
		} catch (Exception e) {
			LOGGER.error("[deleteSquidLinkIds===================================exception]", e);
			throw new ErrorMessageException(MessageCode.ERR_DELETE.value(), e);
		}
	}

	/**
	 * The squids with their columns, reference columns, transformations and the transformation
	 * links among them.
	 */
	public List<DataSquidBaseModel> getDownStreamSquids(List<Integer> squidIds) {
		// Null or empty input returns a new empty list without a query.
		if (squidIds == null || squidIds.isEmpty()) {
			return new ArrayList<DataSquidBaseModel>();
		}
		List<DataSquidBaseModel> squids = squidDao.selectSquBySquIds(squidIds);
		for (DataSquidBaseModel squid : squids) {
			squid.setColumns(columnDao.findByFromSquidId(squid.getId()));
			squid.setSourceColumns(referenceColumnDao.selectByReferenceSquidId(squid.getId()));
			List<Transformation> transformations = transformationDao.selectTransformationBySquidId(squid.getId());
			squid.setTransformations(transformations);
			// Each squid costs four DAO reads. Transformation links are looked up only when the
			// squid has transformations, so the DAO never gets an empty id list.
			List<Integer> transIds = new ArrayList<Integer>();
			for (Transformation transformation : transformations) {
				transIds.add(transformation.getId());
			}
			squid.setTransformationLinks(transIds.isEmpty() ? new ArrayList<TransformationLink>()
					: transformationLinkDao.findTransformationLink(transIds));
		}
		return squids;
	}

	/**
	 * Removes what the link from fromSquidId brought to toSquidId.
	 */
	private void deleteDownStream(int fromSquidId, int toSquidId) throws Exception {
		Integer toType = squidDao.selectSquidTypeById(toSquidId);
		// An unknown squid's null type is read as 0, so the comparisons below never unbox null.
		int type = toType == null ? 0 : toType;
		// Destination squids only have their column rows deleted or updated and then return at
		// once; their reference columns and joins are left untouched.
		if (type == SquidTypeEnum.DESTES.value()) {
			squidDao.deleteEsColumnBySquId(toSquidId);
			return;
		} else if (type == SquidTypeEnum.DEST_HDFS.value() || type == SquidTypeEnum.DESTCLOUDFILE.value()) {
			squidDao.deleteHDFSColumnBySquId(toSquidId);
			return;
		} else if (type == SquidTypeEnum.DEST_IMPALA.value()) {
			squidDao.deleteImpalaColumnBySquId(toSquidId);
			return;
		} else if (type == SquidTypeEnum.DEST_HIVE.value()) {
			squidDao.updateHiveColumnBySquIds(toSquidId);
			return;
		} else if (type == SquidTypeEnum.DEST_CASSANDRA.value()) {
			squidDao.updateCASSSColumnBySquIds(toSquidId);
			return;
		}

		// reference columns of the source on the target, and their groups
		List<Integer> columnIds = new ArrayList<Integer>();
		List<Integer> groupIds = new ArrayList<Integer>();
		List<ReferenceColumn> refColumns = referenceColumnDao.selectByReferenceSquidId(toSquidId);
		if (refColumns != null) {
			for (ReferenceColumn ref : refColumns) {
				// Only reference columns hosted by the link's source squid are collected; other
				// sources feeding the same target keep theirs.
				if (ref.getHost_squid_id() != fromSquidId) {
					continue;
				}
				columnIds.add(ref.getColumn_id());
				// Group ids are collected once each: references in groups 7, 7 and 8 give [7, 8].
				if (!groupIds.contains(ref.getGroup_id())) {
					groupIds.add(ref.getGroup_id());
				}
			}
		}
		if (!columnIds.isEmpty()) {
			// the virtual transformations of those columns, their links (inputs reading them are
			// reset) and their own inputs
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SquidId", toSquidId);
			map.put("ColumnIds", columnIds);
			List<Integer> transIds = columnDao.findTransByColumnId(map);
			if (transIds != null && !transIds.isEmpty()) {
				// Order matters: links out of the transformations are removed first, then the
				// inputs of those transformations, then the transformations one by one.
				List<Integer> transLinkIds = transformationLinkDao.findLinkByFromTrans(transIds);
				if (transLinkIds != null && !transLinkIds.isEmpty()) {
					transformationLinkService.deleteTransformationLinkIds(transLinkIds, transIds, 1, false);
				}
				transformationInputsDao.deleteByTransId(transIds);
				for (Integer transId : transIds) {
					transformationDao.deleteByPrimaryKey(transId);
				}
			}
			Map<String, Object> refMap = new HashMap<String, Object>();
			refMap.put("referenceSquidId", toSquidId);
			refMap.put("hostSquidId", fromSquidId);
			// The reference rows are deleted by the squid pair in one call, not by the collected
			// column ids.
			referenceColumnDao.deleteByReferenceAndHostSquid(refMap);
		}
		// Groups are deleted only when at least one reference column of this source was found,
		// since groupIds fills together with columnIds.
		if (!groupIds.isEmpty()) {
			referenceColumnGroupDao.deleteGroupByIds(groupIds);
		}

		// the join of the two squids; later joins move one position up
		List<SquidJoin> joins = squidDao.selectJoinBySquid(toSquidId);
		if (joins != null) {
			for (SquidJoin join : joins) {
				// Only joins whose target is the source squid are removed; a null target is
				// skipped before the int comparison.
				if (join.getTarget_squid_id() == null || join.getTarget_squid_id() != fromSquidId) {
					continue;
				}
				squidDao.deleteJoinById(join.getId());
				Map<String, Object> joinMap = new HashMap<String, Object>();
				joinMap.put("joinedSquidId", toSquidId);
				// A missing prior join is sent as 0. moveJoinsUp and updateBaseTableJoin get the
				// same map, with the BaseTable join type code included.
				joinMap.put("priorJoinId", join.getPrior_join_id() == null ? 0 : join.getPrior_join_id());
				joinMap.put("baseTable", JoinType.BaseTable.value());
				squidDao.moveJoinsUp(joinMap);
				squidDao.updateBaseTableJoin(joinMap);
			}
		}
	}
}
