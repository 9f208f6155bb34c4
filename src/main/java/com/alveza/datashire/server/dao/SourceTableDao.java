/*
 * Reads the source table row with the given id as a DBSourceTable.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.entity.DBSourceTable;

import org.springframework.stereotype.Repository;

/**
 * Mapper of DS_SOURCE_TABLE.
 */
@Repository
public interface SourceTableDao {

    DBSourceTable getDbSourceBySourceTableId(Integer id);
}
