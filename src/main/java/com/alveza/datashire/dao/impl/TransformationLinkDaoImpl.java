/*
 * Reads and deletes the links between transformations: every link touching one transformation, or
 * every link that ends in a transformation of a given squid.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITransformationLinkDao;
import com.alveza.datashire.entity.TransformationLink;

import java.sql.SQLException;
import java.util.List;

/**
 * Transformation link data access over DS_TRANSFORMATION_LINK.
 */
public class TransformationLinkDaoImpl extends BaseDaoImpl implements ITransformationLinkDao {

    public TransformationLinkDaoImpl() {
    }

    public TransformationLinkDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<TransformationLink> getTransLinkByTransId(int transId) {
        // transId is bound twice, once for each placeholder, so links both leaving it and entering
        // it match.
        return adapter.query2List(true,
                "select * from ds_transformation_link where from_transformation_id=? or to_transformation_id=? order by id",
                params(transId, transId), TransformationLink.class);
    }

    @Override
    public boolean delTransLinkByTranId(int transId) throws SQLException {
        int cnt = adapter.execute("delete from ds_transformation_link where from_transformation_id=? or to_transformation_id=?",
                params(transId, transId));
        // False when no link touched the transformation.
        return cnt > 0;
    }

    @Override
    public List<TransformationLink> getTransLinkListBySquidId(int squidId) {
        // Links are chosen by their to side. A link from another squid's transformation into this
        // squid counts, while one leaving this squid for another does not.
        String sql = "select dtl.* from ds_transformation_link dtl inner join ds_transformation dt "
                + "on dtl.to_transformation_id=dt.id where dt.squid_id=? order by dtl.id";
        return adapter.query2List(true, sql, params(squidId), TransformationLink.class);
    }
}
