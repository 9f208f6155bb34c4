/*
 * Handles project requests from their JSON form. createProjects validates and inserts a single
 * project on its own adapter session, inventing a free default name when none is given.
 * updateProjects checks ids and keys and then delegates to ProjectService. queryAllProjects lists
 * a repository's projects through ProjectService, then attaches each project's scope-0 variables
 * in a second session. Status is reported through out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IProjectDao;
import com.alveza.datashire.dao.IVariableDao;
import com.alveza.datashire.dao.impl.ProjectDaoImpl;
import com.alveza.datashire.dao.impl.VariableDaoImpl;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Project requests: create a project in a repository, rename projects, list a repository's
 * projects.
 */
public class ProjectProcess implements IProjectProcess {

	static Logger logger = Logger.getLogger(ProjectProcess.class);

	/**
	 * Kept only to build projectService in the constructor.
	 */
	private String token;

	private ProjectService projectService;

	public ProjectProcess(String token) {
		this.token = token;
		projectService = new ProjectService(token);
	}

	/**
	 * Request: {"RepositoryId":1,"ProjectName":"..."}; without a name the project is called
	 * "Project", "Project1", ... whichever is free. Reply map: "Project".
	 */
	@Override
	public Map<String, Object> createProjects(String cmd, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> param = JsonUtil.toHashMap(cmd);
			// A missing RepositoryId becomes the text "null", which fails to parse; the catch
			// below then reports DESERIALIZATION_FAILED.
			int repositoryId = Integer.parseInt(param.get("RepositoryId") + "");
			Object nameValue = param.get("ProjectName");
			String name = nameValue == null ? null : nameValue.toString();
			// The session opens before validation, so every early return below still passes
			// through the finally that closes it.
			adapter.openSession();
			// A non-positive repository gives NODATA and a map whose "Project" entry is present
			// but null.
			if (repositoryId <= 0) {
				out.setMessageCode(MessageCode.NODATA);
				outputMap.put("Project", null);
				return outputMap;
			}
			// An absent ProjectName gets a generated name, a blank one is rejected, and a taken
			// one gives ERR_PROJECT_NAME_EXISTS; the rejections return a map without a "Project"
			// entry.
			if (name == null) {
				name = getProjectNameForCreate(adapter, "Project", repositoryId);
			} else if (StringUtils.isBlank(name)) {
				out.setMessageCode(MessageCode.ERR_PROJECT_DATA_INCOMPLETE);
				return outputMap;
			} else if (ProjectService.nameExists(adapter, repositoryId, name, 0)) {
				out.setMessageCode(MessageCode.ERR_PROJECT_NAME_EXISTS);
				return outputMap;
			}
			Project project = new Project();
			project.setKey(StringUtils.generateGUID());
			project.setName(name);
			project.setRepository_id(repositoryId);
			// Creation and modification dates share one timestamp string.
			String date = ProjectService.now();
			project.setCreation_date(date);
			project.setModification_date(date);
			IProjectDao projectDao = new ProjectDaoImpl(adapter);
			// insert2 supplies the new row's id, which goes into the reply.
			project.setId(projectDao.insert2(project));
			project.setType(DSObjectType.PROJECT.value());
			outputMap.put("Project", project);
		} catch (Exception e) {
			logger.error("createProjects error", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return null;
		} finally {
			adapter.closeSession();
		}
		// On success the message code in out is left as the caller set it.
		return outputMap;
	}

	/** The base name if free in the repository, else base + 1, base + 2, ... */
	private String getProjectNameForCreate(IRelationalDataManager adapter, String base, int repositoryId) {
		String name = base;
		int cnt = 1;
		while (ProjectService.nameExists(adapter, repositoryId, name, 0)) {
			name = base + cnt;
			cnt++;
		}
		return name;
	}

	@Override
	public List<InfoPacket> updateProjects(String cmd, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		List<Project> projects = JsonUtil.toGsonList(cmd, Project.class);
		if (projects == null || projects.isEmpty()) {
			out.setMessageCode(MessageCode.ERR_PROJECT_LIST_NULL);
			return infoPackets;
		}
		for (Project project : projects) {
			// One entry with id 0 or no key rejects the whole batch before any database work
			// starts.
			if (project.getId() == 0 || project.getKey() == null) {
				out.setMessageCode(MessageCode.ERR_PROJECT_DATA_INCOMPLETE);
				return infoPackets;
			}
		}
		return projectService.updateProjects(projects, out);
	}

	/**
	 * Request: {"RepositoryId":1}. Reply map: "Projects" (each with its variables of scope 0).
	 */
	@Override
	public Map<String, Object> queryAllProjects(String cmd, ReturnValue out) {
		// A request without a parsable RepositoryId makes the parse throw, and the catch below
		// reports DESERIALIZATION_FAILED.
		Map<String, Object> outputMap = new HashMap<String, Object>();
		Map<String, Object> param = JsonUtil.toHashMap(cmd);
		int repositoryId;
		try {
			repositoryId = Integer.parseInt(param.get("RepositoryId") + "");
		} catch (Exception e) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		Repository repository = new Repository();
		repository.setId(repositoryId);
		// A separate ReturnValue keeps NODATA and SUCCESS from queryProjects out of out; only
		// ERR_GETALLPROJECT is copied across.
		ReturnValue queryOut = new ReturnValue();
		Project[] projects = projectService.queryProjects(repository, queryOut);
		if (queryOut.getMessageCode() == MessageCode.ERR_GETALLPROJECT) {
			out.setMessageCode(MessageCode.ERR_GETALLPROJECT);
			return outputMap;
		}
		// An empty repository gives an empty array, so the loop below does nothing and "Projects"
		// is an empty list.
		List<Project> list = StringUtils.asList(projects);
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			IVariableDao variableDao = new VariableDaoImpl(adapter);
			for (Project project : list) {
				// Loads variables of scope 0 owned by this project id, and a null result is stored
				// as an empty list.
				List<DSVariable> variables = variableDao.getDSVariableByScope(0, project.getId());
				project.setVariables(variables == null ? new ArrayList<DSVariable>() : variables);
			}
		} catch (Exception e) {
			logger.error("queryAllProjects error", e);
			out.setMessageCode(MessageCode.ERR_GETALLPROJECT);
		} finally {
			adapter.closeSession();
		}
		outputMap.put("Projects", list);
		return outputMap;
	}
}
