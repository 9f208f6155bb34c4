/*
 * Spring repository interface for SquidLink records. Single-record methods by Integer id are
 * joined by reads from either end of a link, by one squid id or by lists. Methods returning
 * Integer id lists can feed the list-taking deletes here.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.SquidLink;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SquidLinkDao {
    int deleteByPrimaryKey(Integer id);

    int insert(SquidLink record);

    int insertSelective(SquidLink record);

    SquidLink selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(SquidLink record);

    int updateByPrimaryKey(SquidLink record);

    int deleteSquidLinkByIds(List<Integer> list);

    /**
     * Returns link ids rather than SquidLink objects, which deleteSquidLinkByIds can take
     * directly.
     */
    List<Integer> selectSquLinkByFromSquId(Integer squidId);

    /**
     * Returns one SquidLink, so the squid id must match at most one link row.
     */
    SquidLink selectBySquidId(int squidId);

    int deleteSquidLinkBysquidId(List<Integer> list);

    List<SquidLink> selectSquidLinkByIds(List<Integer> list);

    /**
     * The list form of the from-squid lookups: one call gathers link ids for many source squids.
     */
    List<Integer> selectSquidLinkByFromSquIds(List<Integer> list);

    List<Integer> selectSquLinkByToSquid(List<Integer> toSquIds);

    /**
     * Returns full SquidLink objects, where the similar selectSquLinkByFromSquId returns only ids.
     */
    List<SquidLink> getSquidLinkListByFromSquid(int squidId);

    List<Integer> selectSquidByFromSquId(Integer fromSquId);

    /**
     * Returns a single link for the target squid, so more than one matching row would make MyBatis
     * throw.
     */
    SquidLink getSquidLinkListByToSquidId(Integer toSquidId);
}
