package com.alveza.datashire.dao;

import com.alveza.datashire.entity.SquidLink;

import java.util.List;

/**
 * Data access for the links between squids (DS_SQUID_LINK).
 */
public interface ISquidLinkDao extends IBaseDao {

    /**
     * The links whose from-squid belongs to the squid flow.
     */
    List<SquidLink> getSquidLinkListBySquidFlow(int squidFlowId);
}
