package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.ReferenceColumn;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Mapper of DS_REFERENCE_COLUMN.
 */
@Repository
public interface ReferenceColumnDao {

    List<ReferenceColumn> selectByReferenceSquidId(Integer referenceSquidId);

    /** map: hostSquidId, referenceSquidId. Row: group_id. */
    Map<String, Object> selectReferenceColumnById(Map<String, Object> map);
}
