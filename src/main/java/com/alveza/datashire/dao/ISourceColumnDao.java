/*
 * Declares source-column lookups either across a whole squid or for a single source table.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.SourceColumn;

import java.util.List;

/**
 * Data access for the columns of source tables (DS_SOURCE_COLUMN).
 */
public interface ISourceColumnDao extends IBaseDao {

    /**
     * The source columns of every source table of the squid.
     */
    List<SourceColumn> getSourceColumnBySquidId(int squidId);

    List<SourceColumn> getSourceColumnByTableId(int sourceTableId);
}
