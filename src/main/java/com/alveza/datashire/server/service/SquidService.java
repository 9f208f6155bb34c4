/*
 * Removes squids and panel selections inside one transaction that rolls back on any exception.
 * Both public delete paths go through deleteSquids. It first asks SquidLinkService to drop every
 * link into or out of the squids and gathers the ids of the squids those links fed. It then clears
 * each dependent table before the squid rows. deleteSquidPanelObj uses one set of downstream ids
 * for both link and squid deletion, drops the deleted squids from it, and reloads what remains so
 * the caller can redraw those squids. Failures other than ErrorMessageException come out as
 * ErrorMessageException with ERR_DELETE.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.dao.ReferenceColumnDao;
import com.alveza.datashire.server.dao.ReferenceColumnGroupDao;
import com.alveza.datashire.server.dao.SquidDao;
import com.alveza.datashire.server.dao.SquidLinkDao;
import com.alveza.datashire.server.dao.TransformationDao;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.dao.TransformationLinkDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Base.DataSquidBaseModel;
import com.alveza.datashire.server.model.CommonLocationInfo;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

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
 * Deletes squids (with their links and what those links brought downstream) and the objects
 * selected on the squid flow panel, and saves squid positions.
 */
@Service
@Transactional
public class SquidService {
	private static final Logger LOGGER = LoggerFactory.getLogger(SquidService.class);

	@Autowired
	private SquidDao squidDao;

	@Autowired
	private SquidLinkDao squidLinkDao;

	@Autowired
	private SquidLinkService squidLinkService;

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

	/**
	 * Deletes the squids; returns the number of squid rows removed.
	 */
	@Transactional(rollbackFor = Exception.class)
	public int deleteSquidBySquidId(List<Integer> squidIds) throws Exception {
		if (squidIds == null || squidIds.isEmpty()) {
			return 0;
		}
		// The new set collects downstream squid ids that this caller never reads; only the deleted
		// row count matters here.
		return deleteSquids(squidIds, new LinkedHashSet<Integer>());
	}

	/**
	 * Deletes the selected links, then the selected squids; returns one map per remaining
	 * downstream squid: squidId, columnList, referenceColumnList, transformationList,
	 * transLinkList, squidJoinList, and design_status for exception, dataview and coefficient
	 * squids.
	 */
	@Transactional(rollbackFor = Exception.class)
	public List<Map<String, Object>> deleteSquidPanelObj(List<Integer> squidIds, List<Integer> linkIds) throws Exception {
		// Keeps insertion order and drops duplicates, so a squid fed by several deleted links is
		// reloaded once, in the order it was first seen.
		Set<Integer> downStream = new LinkedHashSet<Integer>();
		try {
			if (linkIds != null && !linkIds.isEmpty()) {
				// Selected links go first, so a link that also touches a selected squid is already
				// gone when deleteSquids looks up links.
				for (DataSquidBaseModel squid : squidLinkService.deleteSquidLinkIds(linkIds)) {
					downStream.add(squid.getId());
				}
			}
			if (squidIds != null && !squidIds.isEmpty()) {
				deleteSquids(squidIds, downStream);
				// A downstream squid that was itself selected for deletion no longer exists, so it
				// is taken out before reloading. For example, if the links fed squids 5 and 7 and
				// squid 7 is deleted, only 5 is returned.
				downStream.removeAll(squidIds);
			}
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// getDownStreamSquids supplies each squid's columns, reference columns,
			// transformations and links; joins are fetched separately, one query per squid.
			for (DataSquidBaseModel dataSquid : squidLinkService.getDownStreamSquids(new ArrayList<Integer>(downStream))) {
				Map<String, Object> map = new HashMap<String, Object>();
				List<SquidJoin> squidJoins = squidDao.selectJoinBySquid(dataSquid.getId());
				map.put("squidId", dataSquid.getId());
				map.put("columnList", dataSquid.getColumns());
				map.put("referenceColumnList", dataSquid.getSourceColumns());
				map.put("transformationList", dataSquid.getTransformations());
				map.put("transLinkList", dataSquid.getTransformationLinks());
				map.put("squidJoinList", squidJoins);
				// Squids of other types get no design_status key at all, so callers must not
				// expect it in every map.
				if (dataSquid.getSquid_type() == SquidTypeEnum.EXCEPTION.value()
						|| dataSquid.getSquid_type() == SquidTypeEnum.DATAVIEW.value()
						|| dataSquid.getSquid_type() == SquidTypeEnum.COEFFICIENT.value()) {
					map.put("design_status", dataSquid.getDesign_status());
				}
				result.add(map);
			}
			return result;
		} catch (ErrorMessageException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("[deleteSquidPanelObj===================================exception]", e);
			throw new ErrorMessageException(MessageCode.ERR_DELETE.value(), e);
		}
	}

	/**
	 * Saves the positions of the squids.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void updateLocation(List<CommonLocationInfo> locations, ReturnValue out) {
		// A null or empty list writes nothing and leaves out untouched.
		if (locations == null || locations.isEmpty()) {
			return;
		}
		try {
			squidDao.updateLocation(locations);
		} catch (Exception e) {
			LOGGER.error("updateLocation", e);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		}
	}

	/**
	 * Deletes the squids' links (and what they brought downstream; the downstream squid ids go
	 * to downStream), then the squids with every row that hangs on them.
	 */
	private int deleteSquids(List<Integer> squidIds, Set<Integer> downStream) throws Exception {
		try {
			// Union of outgoing and incoming link ids; the set keeps a link between two selected
			// squids from being deleted twice. Either query may return null, which adds nothing.
			Set<Integer> linkIds = new LinkedHashSet<Integer>();
			List<Integer> fromLinks = squidLinkDao.selectSquidLinkByFromSquIds(squidIds);
			if (fromLinks != null) {
				linkIds.addAll(fromLinks);
			}
			List<Integer> toLinks = squidLinkDao.selectSquLinkByToSquid(squidIds);
			if (toLinks != null) {
				linkIds.addAll(toLinks);
			}
			// Deleting the links while the squids still exist lets SquidLinkService report the
			// squids downstream of them.
			if (!linkIds.isEmpty()) {
				for (DataSquidBaseModel squid : squidLinkService.deleteSquidLinkIds(new ArrayList<Integer>(linkIds))) {
					downStream.add(squid.getId());
				}
			}
			// transformations, their links and inputs
			transformationInputsDao.deleteTransInputBySquidId(squidIds);
			transformationLinkDao.deleteTransformationLinkBySquidId(squidIds);
			transformationDao.deleteTransformationBySquidId(squidIds);
			// columns, reference columns and groups, joins, source tables
			referenceColumnDao.deleteByReferenceSquidIds(squidIds);
			referenceColumnGroupDao.deleteGroupBySquidId(squidIds);
			squidDao.deleteColumnBySquidId(squidIds);
			squidDao.deleteJoin(squidIds);
			squidDao.deleteSourceTableColumnBySquidId(squidIds);
			squidDao.deleteSourceTableBySquidId(squidIds);
			// destination and user-defined columns
			squidDao.deleteEsColumn(squidIds);
			squidDao.deleteHDFSColumn(squidIds);
			squidDao.deleteImpalaColumn(squidIds);
			squidDao.deleteDestHiveColumn(squidIds);
			squidDao.deleteDestCassandraColumn(squidIds);
			squidDao.deleteUserdefinedDatamapColumn(squidIds);
			squidDao.deleteUserdefinedParametersColumn(squidIds);
			squidDao.deleteStatisticsDatamapColumn(squidIds);
			squidDao.deleteStatisticsParametersColumn(squidIds);
			// Squid rows go last, after every table keyed by these squid ids. The return value is
			// only this final delete's count, not the dependent rows.
			return squidDao.deleteSquid(squidIds);
		} catch (ErrorMessageException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("[deleteSquidBySquidId===================================exception]", e);
			throw new ErrorMessageException(MessageCode.ERR_DELETE.value(), e);
		}
	}
}
