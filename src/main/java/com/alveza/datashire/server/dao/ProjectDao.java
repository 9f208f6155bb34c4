/*
 * Spring repository interface with one read that loads a Project by its int id.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.Project;

import org.springframework.stereotype.Repository;

@Repository
public interface ProjectDao {
    public Project getProjectById(int projectId);
}
