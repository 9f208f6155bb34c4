package com.alveza.datashire.dao;

import com.alveza.datashire.entity.TransformationLink;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for the links between transformations (DS_TRANSFORMATION_LINK).
 */
public interface ITransformationLinkDao extends IBaseDao {

    /**
     * The links that start or end at the transformation.
     */
    List<TransformationLink> getTransLinkByTransId(int transId);

    /**
     * Deletes the links that start or end at the transformation.
     */
    boolean delTransLinkByTranId(int transId) throws SQLException;

    /**
     * The links that end at a transformation of the squid.
     */
    List<TransformationLink> getTransLinkListBySquidId(int squidId);
}
