/*
 * Spring repository interface that reads Repository models: all of them, one by squid flow id, one
 * by repository id, and an int count for a squid id.
 */
package com.alveza.datashire.server.dao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface RepositoryDao {
    public List<com.alveza.datashire.server.model.Repository> getAllRepository();

    public com.alveza.datashire.server.model.Repository getRepositoryBySquidFlowId(Integer squidFlowId);

    public int getSquidCount(int squidId);

    public com.alveza.datashire.server.model.Repository getRepositoryById(int repositoryId);
}
