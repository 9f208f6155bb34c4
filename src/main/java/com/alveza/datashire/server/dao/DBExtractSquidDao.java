/*
 * Spring repository interface with a single update operation for a TableExtractSquid, whose int
 * result reports the outcome to the caller.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.TableExtractSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface DBExtractSquidDao {
	
	/**
	 * 更新TableExtractSquid实体类
	 * @param squid
	 * @return
	 */
    public int updateSquid(TableExtractSquid squid);
    
}
