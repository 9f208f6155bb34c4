/*
 * Spring repository interface with one insert and one update, both taking a DataCatchSquid and
 * returning an int.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.DataCatchSquid;

import org.springframework.stereotype.Repository;

@Repository
public interface DataCatchSquidDao {
    int insertDataViewSquid(DataCatchSquid squid);

    int updateDataViewSquid(DataCatchSquid squid);
}
