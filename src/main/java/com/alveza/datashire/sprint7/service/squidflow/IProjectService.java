/*
 * Typed project contract: create and update take Project lists and return InfoPackets, and
 * queryProjects returns a Project array for a given Repository. All report status through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface IProjectService {

	public List<InfoPacket> createProject(List<Project> projects, ReturnValue out);
	public List<InfoPacket> updateProjects(List<Project> projects, ReturnValue out);
	public Project[] queryProjects(Repository repository, ReturnValue out);

}
