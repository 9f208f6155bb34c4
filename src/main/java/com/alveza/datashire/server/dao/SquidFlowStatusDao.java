/*
 * Spring repository interface that lists SquidFlowStatus records, with criteria passed as a
 * String-to-String map.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.SquidFlowStatus;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface SquidFlowStatusDao {
    List<SquidFlowStatus> getSquidFlowStatus(Map<String,String> crawlerHeader);

}
