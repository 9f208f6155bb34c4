/*
 * Finds, deletes and renumbers the joins of a stage squid. Deleting a join leaves a gap in its
 * stage's prior_join_id sequence, which getUpSquidJoinByJoin closes once the row is gone. The list
 * lookup returns joins in that position order.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidJoinDao;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.enumeration.JoinType;

import java.sql.SQLException;
import java.util.List;

/**
 * Squid join data access over DS_JOIN. A join belongs to the stage squid in joined_squid_id and
 * reads the upstream squid in target_squid_id; prior_join_id is its 1-based position.
 */
public class SquidJoinDaoImpl extends BaseDaoImpl implements ISquidJoinDao {

    public SquidJoinDaoImpl() {
    }

    public SquidJoinDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    /**
     * The join of the link from squid_id (the upstream squid) to right_squid_id (the stage).
     */
    @Override
    public SquidJoin getSquidJoinByParams(int squid_id, int right_squid_id) {
        // squid_id is bound to target_squid_id and right_squid_id to joined_squid_id.
        List<SquidJoin> list = adapter.query2List(true,
                "select * from ds_join where target_squid_id=? and joined_squid_id=?",
                params(squid_id, right_squid_id), SquidJoin.class);
        return first(list);
    }

    @Override
    public boolean delSquidJoinByParams(int squidId, int right_squid_id) throws SQLException {
        int cnt = adapter.execute("delete from ds_join where target_squid_id=? and joined_squid_id=?",
                params(squidId, right_squid_id));
        // False when no row matched.
        return cnt > 0;
    }

    /**
     * After sj was deleted, moves the later joins of its stage one position up and returns the
     * join now at sj's position (null when there is none). When sj was the base table, that join
     * becomes the base table.
     */
    @Override
    public SquidJoin getUpSquidJoinByJoin(SquidJoin sj) throws SQLException {
        int joinedSquidId = sj.getJoined_squid_id();
        int priorJoinId = sj.getPrior_join_id();
        // The shift runs first so that position 1 is refilled before the base-table step. Example:
        // joins at 1, 2 and 3 with 1 deleted become 1 and 2, and the old second join is then made
        // the base table and returned. Deleting 3 of 3 moves nothing and finds no row. sj must
        // already be deleted, or it would share its position with the join moved into it.
        adapter.execute("update ds_join set prior_join_id=prior_join_id-1 where joined_squid_id=? and prior_join_id>?",
                params(joinedSquidId, priorJoinId));
        if (priorJoinId == 1) {
            // Along with the type change, the new first join's condition is emptied.
            adapter.execute("update ds_join set join_type=?, join_condition='' where joined_squid_id=? and prior_join_id=1",
                    params(JoinType.BaseTable.value(), joinedSquidId));
        }
        List<SquidJoin> list = adapter.query2List(true,
                "select * from ds_join where joined_squid_id=? and prior_join_id=?",
                params(joinedSquidId, priorJoinId), SquidJoin.class);
        return first(list);
    }

    @Override
    public List<SquidJoin> getSquidJoinListByJoinedId(int rightId) {
        return adapter.query2List(true, "select * from ds_join where joined_squid_id=? order by prior_join_id",
                params(rightId), SquidJoin.class);
    }
}
