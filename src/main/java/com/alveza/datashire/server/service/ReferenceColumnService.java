/*
 * Thin transactional wrapper over the reference-column DAO. It fills in missing keys before a
 * batch insert and turns delete failures into ErrorMessageException. Null or empty input returns 0
 * without touching the DAO.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.ReferenceColumnDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.ReferenceColumn;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reference columns over the MyBatis mapper: batch insert, and delete by the upstream column ids
 * they reference.
 */
@Service
@Transactional
public class ReferenceColumnService {

	@Autowired
	private ReferenceColumnDao referenceColumnDao;

	@Transactional(rollbackFor = Exception.class)
	public int insertReferenceColumn(List<ReferenceColumn> referenceColumns) throws Exception {
		if (referenceColumns == null || referenceColumns.isEmpty()) {
			return 0;
		}
		for (ReferenceColumn ref : referenceColumns) {
			// Only blank keys are replaced, so a key the caller set is kept; the beans in the
			// caller's list are changed in place.
			if (StringUtils.isEmpty(ref.getKey())) {
				ref.setKey(StringUtils.generateGUID());
			}
		}
		return referenceColumnDao.insert(referenceColumns);
	}

	/** Deletes every reference to the given upstream columns. */
	@Transactional(rollbackFor = Exception.class)
	public int deleteReferenceColumn(List<Integer> columnIds) throws Exception {
		if (columnIds == null || columnIds.isEmpty()) {
			return 0;
		}
		try {
			return referenceColumnDao.deleteByColumnIds(columnIds);
		} catch (Exception e) {
			// Any DAO failure becomes ErrorMessageException with ERR_DELETE. Because rollbackFor
			// covers Exception, the transaction is rolled back.
			throw new ErrorMessageException(MessageCode.ERR_DELETE.value(), e);
		}
	}
}
