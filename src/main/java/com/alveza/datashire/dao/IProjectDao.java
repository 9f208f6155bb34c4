/*
 * Project lookups on top of IBaseDao: one returns raw column-to-value rows for a project id given
 * as a string, the other a user's Project entities.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.Project;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IProjectDao extends IBaseDao {

    /**
     * 获取 某个项目信息
     *
     * @return
     */
    List<Map<String, Object>> getSomeProject(String id) throws SQLException;

    /**
     * 获取所有项目
     * @param userId
     * @return
     * @throws SQLException
     */
    List<Project> getAllProject(int userId) throws SQLException;


}
