package com.alveza.datashire.dao;

import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.BeyondSquidException;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for squids (DS_SQUID and the extension tables of their classes).
 */
public interface ISquidDao extends IBaseDao {

    /**
     * Inserts a squid. Throws BeyondSquidException when the system database already holds
     * CommonConsts.MaxSquidCount squids.
     */
    @Override
    int insert2(Object squid) throws SQLException, BeyondSquidException;

    /**
     * Loads the squid with the given id as the given squid class, or null.
     */
    <T> T getSquidForCond(int squidId, Class<T> c);

    /**
     * The squids that link into the given squid.
     */
    List<Squid> getUpSquidIdsById(int squidId) throws SQLException;

    /**
     * The squid type id of a squid, or 0 when there is no such squid.
     */
    int getSquidTypeById(int squidId) throws SQLException;

    /**
     * The squids of one type in one squid flow, loaded as the given class. A non-empty ids string
     * ("3,7") keeps only those squids.
     */
    <T> List<T> getSquidListForParams(int squidTypeId, int squidFlowId, String ids, Class<T> c);
}
