/*
 * Looks up the DSVariable records that belong to one project, given its int id.
 */
package com.alveza.datashire.server.dao;

import com.alveza.datashire.server.model.DSVariable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface VariableDao {

	public List<DSVariable> getVariablesByProjectId(int projectId);
	
}
