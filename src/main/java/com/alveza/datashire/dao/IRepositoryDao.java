/*
 * Declares repository and project lookups by squid, repository-wide squid listings, search by
 * FindModel, and storage of a licence key string.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.FindModel;
import com.alveza.datashire.entity.FindResult;
import com.alveza.datashire.entity.Repository;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Data access for repositories, repository-wide searches and the stored licence key.
 */
public interface IRepositoryDao extends IBaseDao {

    int getRepositoryIdBySquid(int squidId) throws SQLException;

    int getProjectIdBySquid(int squidId) throws SQLException;

    /**
     * filterIds is passed as a string; the boolean limits the listing to the current project.
     */
    List<Map<String, Object>> getAllDataMiningSquidInRepository(boolean isFromCurrentProject, int repositoryId, String filterIds) throws SQLException;

    List<Map<String, Object>> getAllQuantifySquidInRepository(boolean isFromCurrentProject, int repositoryId, String filterIds) throws SQLException;

    List<Repository> getAllRepository() throws SQLException;

    List<FindResult> getFindResultByParams(FindModel fm) throws Exception;

    /**
     * saveLicenseKey and getLicenseKey store and read the same key string.
     */
    void saveLicenseKey(String info) throws Exception;

    String getLicenseKey() throws Exception;
}
