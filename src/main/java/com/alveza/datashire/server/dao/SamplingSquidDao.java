/*
 * Spring repository interface that inserts, updates and reads SamplingSquid entities, reading one
 * at a time by Integer key.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.SamplingSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface SamplingSquidDao {
    public int insertSamplingSquid(SamplingSquid squid);

    public int updateSamplingSquid(SamplingSquid squid);

    public SamplingSquid selectByPrimaryKey(Integer samplingSquidId);
}
