/*
 * Project lookups over DS_PROJECT, where only the by-id query is implemented.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IProjectDao;
import com.alveza.datashire.entity.Project;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Project data access over DS_PROJECT.
 */
public class ProjectDaoImpl extends BaseDaoImpl implements IProjectDao {

    public ProjectDaoImpl() {
    }

    public ProjectDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public List<Map<String, Object>> getSomeProject(String id) throws SQLException {
        // The id is trimmed and parsed, so " 12 " gives 12; null or non-numeric text throws before
        // any query runs.
        return adapter.query2List(true, "select * from ds_project where id=?", params(Integer.parseInt(id.trim())));
    }

    /**
     * Not supported: no caller, and projects carry no user column.
     */
    @Override
    public List<Project> getAllProject(int userId) throws SQLException {
        throw new UnsupportedOperationException("getAllProject");
    }
}
