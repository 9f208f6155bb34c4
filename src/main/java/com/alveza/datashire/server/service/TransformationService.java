/*
 * Inserts transformations, filling in a GUID key when none is set, and deletes them together with
 * their links and inputs. Deletion hands every link touching the transformations to
 * TransformationLinkService, then removes the inputs, then the transformation rows, so no link or
 * input is left pointing at a removed transformation. deleteTransformationPanelObj runs link
 * deletion and then transformation deletion, and returns only the transformations that remain.
 * Failures other than ErrorMessageException become ERR_DELETE, and any exception rolls back the
 * transaction.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.TransformationDao;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.dao.TransformationLinkDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationLink;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transformations over the MyBatis mappers: insert, and delete with their inputs and links (the
 * targets of the deleted links keep their inputs and output types in step through
 * TransformationLinkService).
 */
@Service
@Transactional
public class TransformationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransformationService.class);

	@Autowired
	private TransformationDao transformationDao;

	@Autowired
	private TransformationLinkDao transformationLinkDao;

	@Autowired
	private TransformationInputsDao transformationInputsDao;

	@Autowired
	private TransformationLinkService transformationLinkService;

	/** Inserts one transformation; its generated id is set on it. */
	@Transactional(rollbackFor = Exception.class)
	public int addTransformation(Transformation transformation) throws Exception {
		if (transformation == null) {
			throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
		}
		// A key the caller supplied is kept; only an empty one is replaced by a new GUID.
		if (StringUtils.isEmpty(transformation.getKey())) {
			transformation.setKey(StringUtils.generateGUID());
		}
		// Returns the insert's row count, not the id.
		return transformationDao.insertSelective(transformation);
	}

	/** Inserts the transformations one by one, so each gets its id. */
	@Transactional(rollbackFor = Exception.class)
	public int insertTransformation(List<Transformation> transformations) throws Exception {
		int count = 0;
		if (transformations != null) {
			for (Transformation transformation : transformations) {
				// Called on this, so it runs inside this method's transaction: one failure rolls
				// back every insert, and a null element throws DESERIALIZATION_FAILED.
				count += addTransformation(transformation);
			}
		}
		return count;
	}

	/**
	 * Deletes the transformations, the links into and out of them (the other ends' inputs follow)
	 * and their inputs. Returns the number of transformations deleted.
	 */
	@Transactional(rollbackFor = Exception.class)
	public int deleteTransformation(List<Integer> transformationIds) throws Exception {
		if (transformationIds == null || transformationIds.isEmpty()) {
			return 0;
		}
		try {
			List<TransformationLink> links = transformationLinkDao.findTransformationLink(transformationIds);
			if (links != null && !links.isEmpty()) {
				List<Integer> linkIds = new ArrayList<>();
				for (TransformationLink link : links) {
					linkIds.add(link.getId());
				}
				// Links are removed first, through the service, so the transformations at their
				// other ends can update their inputs and output types before these transformations
				// are gone.
				transformationLinkService.deleteTransformationLinkIds(linkIds, transformationIds, 1, false);
			}
			// Inputs are removed after the links and before the transformation rows they belong
			// to.
			transformationInputsDao.deleteByTransId(transformationIds);
			int count = 0;
			for (Integer id : transformationIds) {
				// Counts one id at a time; an id with no row adds 0, so the result can be below
				// the list size.
				count += transformationDao.deleteByPrimaryKey(id);
			}
			return count;
		} catch (ErrorMessageException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error("deleteTransformation", e);
			throw new ErrorMessageException(MessageCode.ERR_DELETE.value(), e);
		}
	}

	/**
	 * Deletes the links, then the transformations, of the transformation panel. Returns the
	 * transformations that stay and had links removed (with their new output types).
	 */
	@Transactional(rollbackFor = Exception.class)
	public List<Transformation> deleteTransformationPanelObj(List<Integer> transLinkIds, List<Integer> transIds, int flag) throws Exception {
		// Runs before deleteTransformation, which then finds and removes any links of transIds
		// that are still left.
		List<Transformation> transList = transformationLinkService.deleteTransformationLinkIds(transLinkIds, transIds, flag, false);
		deleteTransformation(transIds);
		List<Transformation> result = new ArrayList<>();
		if (transList != null) {
			for (Transformation trans : transList) {
				// transIds must not be null when links were removed. Transformations deleted in
				// the previous step are dropped here, so the caller only redraws the ones that
				// remain.
				if (!transIds.contains(trans.getId())) {
					result.add(trans);
				}
			}
		}
		return result;
	}
}
