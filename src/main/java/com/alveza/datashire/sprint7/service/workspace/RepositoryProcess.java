/*
 * Serves JSON repository requests. Each public method parses its info string, opens a session on
 * the default relational data manager, works through DAOs or the manager, writes a message code
 * into the caller's ReturnValue and closes the session in finally. Inserts and updates stop at the
 * first bad entry or exception, roll the session back and return an empty list, so callers never
 * get ids of discarded rows. Reads build project, squid flow and variable trees and turn null DAO
 * results into empty lists. The token and key given at construction are used only when pushing
 * registration results.
 */
package com.alveza.datashire.sprint7.service.workspace;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IRepositoryDao;
import com.alveza.datashire.dao.ISquidFlowDao;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.dao.IVariableDao;
import com.alveza.datashire.dao.impl.RepositoryDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowStatusDaoImpl;
import com.alveza.datashire.dao.impl.VariableDaoImpl;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.FindModel;
import com.alveza.datashire.entity.FindResult;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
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
 * Repository requests: create, register, rename and list repositories (DS_SYS_REPOSITORY), browse
 * the repository tree and find objects in it.
 */
public class RepositoryProcess {

	/**
	 * Static so that the static rollback helper can log through it too.
	 */
	static Logger logger = Logger.getLogger(RepositoryProcess.class);

	/**
	 * Null when built with the one-argument constructor, in which case pushes fall back to
	 * TokenUtil.getToken().
	 */
	private String token;

	/**
	 * Null unless given to the two-argument constructor, in which case pushes fall back to
	 * TokenUtil.getKey().
	 */
	private String key;

	public RepositoryProcess(String token) {
		this.token = token;
	}

	public RepositoryProcess(String token, String key) {
		this.token = token;
		this.key = key;
	}

	/** Request: a list of repositories. Each gets a key if it has none; reply: id and key of each. */
	public List<InfoPacket> createRepositorys(String info, ReturnValue out) {
		// The parsed list may be null or empty; insertRepositories reports both as
		// ERR_RESITORY_DATA_ISNULL.
		List<Repository> repositories = JsonUtil.toGsonList(info, Repository.class);
		return insertRepositories(repositories, out);
	}

	/**
	 * Registers repositories that already exist (same rows as createRepositorys) and pushes the
	 * id/key list to the client under command 0001/0014.
	 */
	public void createRegisterRepositorys(String info, ReturnValue out) {
		List<Repository> repositories = JsonUtil.toGsonList(info, Repository.class);
		List<InfoPacket> infoPackets = insertRepositories(repositories, out);
		// Uses the constructor values when present, otherwise TokenUtil's current key and token.
		String pushKey = key != null ? key : TokenUtil.getKey();
		String pushToken = token != null ? token : TokenUtil.getToken();
		// insertRepositories returns an empty list only on failure, since success adds one packet
		// per entry. In that case an empty "Repositories" map is pushed with the failure code so
		// the client still receives the error.
		if (infoPackets.isEmpty()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Repositories", infoPackets);
			PushMessagePacket.pushMap(map, DSObjectType.REPOSITORY, "0001", "0014", pushKey, pushToken,
					out.getMessageCode().value());
		} else {
			PushMessagePacket.push(infoPackets, DSObjectType.REPOSITORY, "0001", "0014", pushKey, pushToken);
		}
	}

	/**
	 * Inserts the entries in order in one session. A blank name anywhere rolls back the rows
	 * already inserted for this request and yields an empty list.
	 */
	private List<InfoPacket> insertRepositories(List<Repository> repositories, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		if (repositories == null || repositories.isEmpty()) {
			out.setMessageCode(MessageCode.ERR_RESITORY_DATA_ISNULL);
			return infoPackets;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (Repository repository : repositories) {
				// Blank means null, empty or whitespace-only, so a name of "  " rejects the whole
				// batch.
				if (StringUtils.isBlank(repository.getName())) {
					out.setMessageCode(MessageCode.ERR_RESITORY_DATA_ISNULL);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				if (StringUtils.isEmpty(repository.getKey())) {
					// A client-supplied key is kept; only an empty one is replaced by a fresh
					// GUID.
					repository.setKey(StringUtils.generateGUID());
				}
				if (StringUtils.isEmpty(repository.getRepository_db_name())) {
					// Defaults the database name to the repository name.
					repository.setRepository_db_name(repository.getName());
				}
				// Every row gets the server's local time as a "yyyy-MM-dd HH:mm:ss" string,
				// overwriting any date sent by the client.
				repository.setCreation_date(now());
				// insert2 returns the new row id. It is stored on the entity so the reply packet
				// carries it.
				repository.setId(adapter.insert2(repository));
				infoPackets.add(packet(repository));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createRepositorys error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			// Discards packets built before the failure, because their rows were rolled back.
			infoPackets = new ArrayList<InfoPacket>();
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/** Request: a list of repositories (id, name, description, path). */
	public List<InfoPacket> updateRepositorys(String info, ReturnValue out) {
		List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
		List<Repository> repositories = JsonUtil.toGsonList(info, Repository.class);
		if (repositories == null || repositories.isEmpty()) {
			out.setMessageCode(MessageCode.ERR_RESITORY_DATA_ISNULL);
			return infoPackets;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			IRepositoryDao repositoryDao = new RepositoryDaoImpl(adapter);
			for (Repository repository : repositories) {
				// Both an id of at least 1 and a non-blank name are required. One bad entry rolls
				// back the updates already made in this request.
				if (repository.getId() <= 0 || StringUtils.isBlank(repository.getName())) {
					out.setMessageCode(MessageCode.ERR_RESITORY_DATA_ISNULL);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				// Loads the stored row so that columns not sent keep their current values.
				Repository stored = repositoryDao.getObjectById(repository.getId(), Repository.class);
				if (stored == null) {
					out.setMessageCode(MessageCode.UPDATE_NOTEXISTS);
					adapter.rollback();
					return new ArrayList<InfoPacket>();
				}
				stored.setName(repository.getName());
				// Description is copied as sent, so leaving it out sets it to null. The path, by
				// contrast, changes only when it is present.
				stored.setDescription(repository.getDescription());
				if (repository.getRepository_path() != null) {
					stored.setRepository_path(repository.getRepository_path());
				}
				repositoryDao.update(stored);
				infoPackets.add(packet(stored));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateRepositorys error", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			infoPackets = new ArrayList<InfoPacket>();
		} finally {
			adapter.closeSession();
		}
		return infoPackets;
	}

	/** All repositories; with {"TeamId":n} (n > 0) only those of the team. */
	public Repository[] querylAllRepositorys(String info, ReturnValue out) {
		Map<String, Object> map = JsonUtil.toHashMap(info);
		int teamId = 0;
		// A missing or non-numeric TeamId leaves teamId at 0. For example, {"TeamId":"3"} gives 3
		// and {"TeamId":"x"} gives 0.
		if (map != null && map.get("TeamId") != null) {
			try {
				teamId = Integer.parseInt(map.get("TeamId").toString());
			} catch (NumberFormatException e) {
				teamId = 0;
			}
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<Repository> all = new RepositoryDaoImpl(adapter).getAllRepository();
			List<Repository> list = new ArrayList<Repository>();
			if (all != null) {
				for (Repository repository : all) {
					// A teamId of 0 or less means no filter, so every repository is returned.
					if (teamId <= 0 || repository.getTeam_id() == teamId) {
						repository.setType(DSObjectType.REPOSITORY.value());
						list.add(repository);
					}
				}
			}
			// An empty result is not an exception but is still reported as ERR_REPOSITORYEMPTY,
			// together with an empty array.
			out.setMessageCode(list.isEmpty() ? MessageCode.ERR_REPOSITORYEMPTY : MessageCode.SUCCESS);
			return list.toArray(new Repository[list.size()]);
		} catch (Exception e) {
			logger.error("querylAllRepositorys error", e);
			out.setMessageCode(MessageCode.ERR_REPOSITORYLIST);
			return new Repository[0];
		} finally {
			adapter.closeSession();
		}
	}

	/**
	 * Request: a FindModel, bare or under "FindModel" ({"Condition","IgnoreCase","WholeWord",
	 * "ObjectType","SourceItem":{"Id","Type"}}). Reply map: "FindResults".
	 */
	public Map<String, Object> findObjectsForParams(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		Map<String, Object> map = JsonUtil.toHashMap(info);
		// A request wrapping the model under "FindModel" is parsed from that value's toString();
		// otherwise the whole info string is parsed as the model.
		Object body = map != null && map.containsKey("FindModel") ? map.get("FindModel") : info;
		FindModel fm = body == null ? null : JsonUtil.toGsonBean(body.toString(), FindModel.class);
		// The search needs a SourceItem; without one no query is run.
		if (fm == null || fm.getSourceItem() == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			List<FindResult> results = new RepositoryDaoImpl(adapter).getFindResultByParams(fm);
			// A null DAO result is sent as an empty list so "FindResults" is always present on
			// success.
			outputMap.put("FindResults", results == null ? new ArrayList<FindResult>() : results);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("findObjectsForParams error", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Request: {"RepositoryId":n}. Reply map: "Projects", each with its squid flows (lock status
	 * filled in) and its variables.
	 */
	public Map<String, Object> openSubitemsOfRepository(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		// intParam yields 0 for a missing or non-numeric id, which the check below rejects.
		int repositoryId = intParam(info, "RepositoryId");
		if (repositoryId <= 0) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			Map<String, Object> params = new HashMap<String, Object>();
			// The map key is the column name the manager filters Project rows on.
			params.put("repository_id", repositoryId);
			List<Project> projects = adapter.query2List(true, params, Project.class);
			if (projects == null) {
				projects = new ArrayList<Project>();
			}
			for (Project project : projects) {
				project.setType(DSObjectType.PROJECT.value());
				// Each project costs two more lookups (squid flows with their statuses, then
				// variables), so n projects mean about 2n extra query rounds in the same session.
				project.setSquidFlowList(getSquidFlows(adapter, repositoryId, project.getId()));
				project.setVariables(getVariables(adapter, project.getId()));
			}
			outputMap.put("Projects", projects);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("openSubitemsOfRepository error", e);
			out.setMessageCode(MessageCode.ERR_OPEN_PROJECT);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Request: {"ProjectId":n}. Reply map: "SquidFlows" (lock status filled in) and "Variables".
	 */
	public Map<String, Object> openSubitemsOfProject(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		int projectId = intParam(info, "ProjectId");
		if (projectId <= 0) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return outputMap;
		}
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", projectId);
			// The project is loaded to get its repository id, which the squid flow status lookup
			// needs.
			Project project = adapter.query2Object(true, params, Project.class);
			if (project == null) {
				out.setMessageCode(MessageCode.ERR_DS_PROJECT_NULL);
				// Returning here still runs finally, so the session is closed.
				return outputMap;
			}
			outputMap.put("SquidFlows", getSquidFlows(adapter, project.getRepository_id(), projectId));
			outputMap.put("Variables", getVariables(adapter, projectId));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("openSubitemsOfProject error", e);
			out.setMessageCode(MessageCode.ERR_OPEN_PROJECT);
		} finally {
			adapter.closeSession();
		}
		return outputMap;
	}

	/**
	 * Loads a project's squid flows, tags each with the squid flow type, and copies in its status
	 * from the project's status list.
	 */
	private List<SquidFlow> getSquidFlows(IRelationalDataManager adapter, int repositoryId, int projectId) throws Exception {
		ISquidFlowDao squidFlowDao = new SquidFlowDaoImpl(adapter);
		List<SquidFlow> squidFlows = squidFlowDao.getAllSquidFlows(projectId);
		if (squidFlows == null) {
			return new ArrayList<SquidFlow>();
		}
		ISquidFlowStatusDao statusDao = new SquidFlowStatusDaoImpl(adapter);
		// All statuses of the project are fetched once instead of per flow.
		List<SquidFlowStatus> statuses = statusDao.getSquidFlowStatusByProject(repositoryId, projectId);
		for (SquidFlow squidFlow : squidFlows) {
			squidFlow.setType(DSObjectType.SQUID_FLOW.value());
			if (statuses != null) {
				// Linear scan; the first status whose squid_flow_id matches wins. A flow with no
				// matching status keeps whatever status it was loaded with.
				for (SquidFlowStatus status : statuses) {
					if (status.getSquid_flow_id() == squidFlow.getId()) {
						squidFlow.setSquid_flow_status(status.getSquid_flow_status());
						break;
					}
				}
			}
		}
		return squidFlows;
	}

	private List<DSVariable> getVariables(IRelationalDataManager adapter, int projectId) throws SQLException {
		IVariableDao variableDao = new VariableDaoImpl(adapter);
		// A null DAO result is turned into an empty list so callers can put it straight into the
		// reply.
		List<DSVariable> variables = variableDao.getDSVariableByScope(0, projectId);
		return variables == null ? new ArrayList<DSVariable>() : variables;
	}

	/**
	 * Reads one integer field from a JSON object string. For example, {"ProjectId":"12"} gives 12,
	 * while a missing field, a null value or "abc" gives 0.
	 */
	private static int intParam(String info, String name) {
		Map<String, Object> map = JsonUtil.toHashMap(info);
		if (map == null || map.get(name) == null) {
			return 0;
		}
		try {
			return Integer.parseInt(map.get(name).toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		// A new SimpleDateFormat on each call, because that class is not thread-safe to share.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private static InfoPacket packet(Repository repository) {
		InfoPacket infoPacket = new InfoPacket();
		infoPacket.setId(repository.getId());
		infoPacket.setKey(repository.getKey());
		infoPacket.setType(DSObjectType.REPOSITORY);
		// Each packet reports SUCCESS because packets are built only for rows that were written.
		infoPacket.setCode(MessageCode.SUCCESS.value());
		return infoPacket;
	}

	/**
	 * Logs and swallows a rollback failure, so the caller still sets the message code of the
	 * original error.
	 */
	private static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e1) {
			logger.fatal("rollback err!", e1);
		}
	}
}
