/*
 * Mapper calls for reference columns, the columns a host squid takes from an upstream squid
 * through a link. They read reference columns by upstream squid, read the group of one host and
 * upstream pair, insert a batch, and delete by link, by squid or by upstream column.
 */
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

    /**
     * Selects by the upstream squid, not by the host.
     */
    List<ReferenceColumn> selectByReferenceSquidId(Integer referenceSquidId);

    /** map: hostSquidId, referenceSquidId. Row: group_id. */
    Map<String, Object> selectReferenceColumnById(Map<String, Object> map);

    /** map: referenceSquidId, hostSquidId. The reference columns one link brought to a squid. */
    int deleteByReferenceAndHostSquid(Map<String, Object> map);

    /** The reference columns on the squids. */
    int deleteByReferenceSquidIds(List<Integer> list);

    /** Inserts the reference columns; each row gets its own generated id. */
    int insert(List<ReferenceColumn> list);

    /** Deletes every reference to the given upstream column ids. */
    int deleteByColumnIds(List<Integer> columnIds);
}
