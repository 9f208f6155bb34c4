/*
 * Lists the squid links of a squid flow, choosing them by the flow of each link's from squid, in
 * link id order.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidLinkDao;
import com.alveza.datashire.entity.SquidLink;

import java.util.List;

/**
 * Squid link data access over DS_SQUID_LINK.
 */
public class SquidLinkDaoImpl extends BaseDaoImpl implements ISquidLinkDao {

    public SquidLinkDaoImpl() {
    }

    public SquidLinkDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<SquidLink> getSquidLinkListBySquidFlow(int squidFlowId) {
        // A link counts for the flow when its from squid is in the flow; the to squid is not
        // checked.
        String sql = "select dsl.* from ds_squid_link dsl inner join ds_squid ds on dsl.from_squid_id=ds.id "
                + "where ds.squid_flow_id=? order by dsl.id";
        return adapter.query2List(true, sql, params(squidFlowId), SquidLink.class);
    }
}
