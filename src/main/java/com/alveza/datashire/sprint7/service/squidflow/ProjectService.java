/*
 * Reads and writes DS_PROJECT rows, each method on its own session from the default data manager.
 * createProject and updateProjects are all-or-nothing: the first invalid or clashing project rolls
 * back the session and gives an empty packet list. Creation and renaming share nameExists to keep
 * names unique per repository, and renaming goes through updateOne. Results are InfoPackets, an
 * array, or a map, with the status in out.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IProjectDao;
import com.alveza.datashire.dao.impl.ProjectDaoImpl;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates, renames and lists projects (DS_PROJECT) in the system database.
 */
public class ProjectService implements IProjectService {

	private static Logger logger = Logger.getLogger(ProjectService.class);

	/**
	 * Only stored by the constructor; no method here reads it.
	 */
	private String token;

	public ProjectService(String token) {
		this.token = token;
	}

	static String now() {
		// Builds a new formatter on each call rather than sharing one between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** True when another project of the repository already has this name. */
	static boolean nameExists(IRelationalDataManager adapter, int repositoryId, String name, int exceptId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("repository_id", repositoryId);
		params.put("name", name);
		List<Project> list = adapter.query2List(true, params, Project.class);
		if (list != null) {
			for (Project p : list) {
				if (p.getId() != exceptId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<InfoPacket> createProject(List<Project> projects, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			IProjectDao projectDao = new ProjectDaoImpl(adapter);
			for (Project project : projects) {
				// A blank name or a non-positive repository id stops the whole batch, and the
				// projects inserted before it are rolled back.
				if (StringUtils.isBlank(project.getName()) || project.getRepository_id() <= 0) {
					out.setMessageCode(MessageCode.ERR_PROJECT_DATA_INCOMPLETE);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				if (nameExists(adapter, project.getRepository_id(), project.getName(), 0)) {
					out.setMessageCode(MessageCode.ERR_PROJECT_NAME_EXISTS);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				// A key sent by the client is kept; only a missing or empty one gets a new GUID.
				if (StringUtils.isEmpty(project.getKey())) {
					project.setKey(StringUtils.generateGUID());
				}
				String date = now();
				project.setCreation_date(date);
				project.setModification_date(date);
				// Id and type are set on the caller's own Project objects, which are then turned
				// into packets.
				project.setId(projectDao.insert2(project));
				project.setType(DSObjectType.PROJECT.value());
				infoPackets.add(packet(project));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createProject error", e);
			rollback(adapter);
			// Exceptions roll back and give INSERT_ERROR with an empty packet list, even if some
			// inserts had succeeded.
			out.setMessageCode(MessageCode.INSERT_ERROR);
			infoPackets = new ArrayList<InfoPacket>();
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	@Override
	public List<InfoPacket> updateProjects(List<Project> projects, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (Project project : projects) {
				// updateOne returns null after writing its own code to out, so here only the
				// rollback and an empty reply are needed.
				Project stored = updateOne(adapter, project, out);
				if (stored == null) {
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				infoPackets.add(packet(stored));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateProjects error", e);
			rollback(adapter);
			// A thrown error gives UPDATE_ERROR; a validation failure keeps the more specific code
			// set by updateOne.
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			infoPackets = new ArrayList<InfoPacket>();
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/**
	 * Writes name and description of one project over the stored row; null (with a code in out)
	 * when the name is empty, taken, or the project is unknown.
	 */
	private Project updateOne(IRelationalDataManager adapter, Project project, ReturnValue out) throws SQLException {
		if (StringUtils.isBlank(project.getName())) {
			out.setMessageCode(MessageCode.ERR_PROJECT_DATA_INCOMPLETE);
			return null;
		}
		IProjectDao projectDao = new ProjectDaoImpl(adapter);
		Project stored = projectDao.getObjectById(project.getId(), Project.class);
		if (stored == null) {
			out.setMessageCode(MessageCode.UPDATE_NOTEXISTS);
			return null;
		}
		// Uniqueness is checked in the stored row's repository, whatever repository id the request
		// carries, and the project itself is left out of the check.
		if (nameExists(adapter, stored.getRepository_id(), project.getName(), stored.getId())) {
			out.setMessageCode(MessageCode.ERR_PROJECT_NAME_EXISTS);
			return null;
		}
		stored.setName(project.getName());
		stored.setDescription(project.getDescription());
		stored.setModification_date(now());
		projectDao.update(stored);
		// The type is set on the returned object only after the row is written.
		stored.setType(DSObjectType.PROJECT.value());
		return stored;
	}

	@Override
	public Project[] queryProjects(Repository repository, ReturnValue out) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("repository_id", repository.getId());
			List<Project> list = adapter.query2List(true, params, Project.class);
			if (list == null || list.isEmpty()) {
				out.setMessageCode(MessageCode.NODATA);
				return new Project[0];
			}
			for (Project p : list) {
				p.setType(DSObjectType.PROJECT.value());
			}
			out.setMessageCode(MessageCode.SUCCESS);
			return list.toArray(new Project[list.size()]);
		} catch (Exception e) {
			logger.error("queryProjects error", e);
			out.setMessageCode(MessageCode.ERR_GETALLPROJECT);
			return new Project[0];
		} finally {
			adapter.closeSession();
		}
	}

	/**
	 * Renames one project. The request is a project object, bare or under "Project"; the reply
	 * map carries the stored project under "Project".
	 */
	public Map<String, Object> updProject(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		Map<String, Object> map = JsonUtil.toHashMap(info);
		// If the parsed request has a "Project" key, the string form of its value is parsed;
		// otherwise the whole request text is read as the project.
		Object body = map != null && map.containsKey("Project") ? map.get("Project") : info;
		Project project = body == null ? null : JsonUtil.toGsonBean(body.toString(), Project.class);
		// A missing project or a non-positive id is reported as DESERIALIZATION_FAILED before any
		// session opens.
		if (project == null || project.getId() <= 0) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			Project stored = updateOne(adapter, project, out);
			if (stored == null) {
				adapter.rollback();
				return outputMap;
			}
			outputMap.put("Project", stored);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updProject error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	private static InfoPacket packet(Project project) {
		InfoPacket infoPacket = new InfoPacket();
		infoPacket.setId(project.getId());
		infoPacket.setKey(project.getKey());
		infoPacket.setType(DSObjectType.PROJECT);
		// Every packet carries the SUCCESS code, since packets are built only for projects that
		// were written.
		infoPacket.setCode(MessageCode.SUCCESS.value());
		return infoPacket;
	}

	/**
	 * Rollback failures are logged as fatal and swallowed, so the caller's own error code stays in
	 * out.
	 */
	private static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e1) {
			logger.fatal("rollback err!", e1);
		}
	}
}
