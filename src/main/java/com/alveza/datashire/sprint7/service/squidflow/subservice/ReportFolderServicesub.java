/*
 * Maintains the report tree. Folders are ReportFolder rows and the reports placed in them are
 * ReportFolderMapping rows, both turned into ReportNode objects whose type id is 0 for a folder
 * and 1 for a report. Most public methods fetch their own adapter from DataAdapterFactory, open a
 * session and close it in finally, rolling back and logging on SQLException.
 * deleteReportFolderMappingById instead uses the inherited adapter and leaves session handling to
 * its caller. setReportFolderData and setReportNodeData convert between nodes and folders for the
 * add, update and lookup paths.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.ReportFolder;
import com.alveza.datashire.entity.ReportFolderMapping;
import com.alveza.datashire.entity.ReportNode;
import com.alveza.datashire.entity.ReportNodeType;
import com.alveza.datashire.entity.ReportSquid;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReportFolderServicesub extends AbstractRepositoryService {

	/**
	 * 提供token初始化
	 * 
	 * @param token
	 */
	public ReportFolderServicesub(String token) {
		super(token);
	}

	public ReportFolderServicesub(IRelationalDataManager adapter) {
		super(adapter);
	}

	/**
	 * 记录日志
	 */
	Logger logger = Logger.getLogger(ReportFolderServicesub.class);

	/**
	 * Scratch state shared by the delete methods: paramsMap is cleared before each use, and the
	 * entity fields are overwritten by each lookup, so they only reflect the latest query.
	 */
	private Map<String, String> paramsMap = new HashMap<>();
	private ReportSquid reportSquid = null;
	private ReportFolder reportFolder = null;
	private List<ReportFolder> reportFolderList = null;
	private ReportFolderMapping reportFolderMapping = null;
	private List<ReportFolderMapping> reportFolderMappingList = null;

	/**
	 * Collects the children of folder id in one session, subfolders first and then reports, so
	 * folders always come before reports in the result. An id of -1 selects the top level: folders
	 * with PID -1 and mappings with no folder. A null parent or folder id is shown as pid -1. On
	 * failure SQL_ERROR is set and any nodes built before the exception are still returned, so the
	 * list is never null. A null id throws on unboxing and takes the same error path.
	 */
	public List<ReportNode> getSubReportNodesById(Integer id, ReturnValue out) {
		Map<String, String> paramMap = new HashMap<>();
		List<ReportFolder> reportFolderList = null;
		IRelationalDataManager adapter = null;
		List<ReportNode> reportNodeList = new ArrayList<>();

		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();

			// 当选中要新增的目录时，id为-1
			if (-1 == id) {
				// 射出目录FOLDER对象
				String reportFoldeSQL = "SELECT * FROM DS_SYS_REPORT_FOLDER WHERE PID=-1";
				reportFolderList = adapter.query2List(true, reportFoldeSQL,
						null, ReportFolder.class);
			} else {
				// 根据输入的ID（目录ID），查询所有子目录Folder信息
				paramMap.put("pid",
						Integer.toString(id.intValue(), 10));
				// 射出目录FOLDER对象
				reportFolderList = adapter.query2List(true, paramMap,
						ReportFolder.class);
			}

			// 为子目录构造实体
			ReportFolder reportFolder = null;
			ReportNode reportNode = null;
			ReportNodeType nodeType = null;
			if (null != reportFolderList) {
				for (int i = 0; i < reportFolderList.size(); i++) {
					reportFolder = reportFolderList.get(i);
					reportNode = new ReportNode();
					reportNode.setId(reportFolder.getId());
					reportNode.setNodeName(reportFolder.getFolder_name());
					reportNode.setCreatedTime(reportFolder.getCreation_date());
					if (null == reportFolder.getPid()) {
						reportNode.setPid(-1);
					} else {
						reportNode.setPid(reportFolder.getPid());
					}
					reportNode.setDisplay_flag(true);
					nodeType = new ReportNodeType();
					// Report Folder的type为0
					nodeType.setId(0);
					nodeType.setTypeName("Report Folder");
					reportNode.setReportNodeType(nodeType);
					// 加入到reportNodeList中
					reportNodeList.add(reportNode);
				}
			}

			// Clearing drops the pid entry, so the mapping query below filters only by folder_id.
			paramMap.clear();

			List<ReportFolderMapping> reportFolderSquidList = null;
			if (-1 == id) {
				// id为-1时，查询最外层（无目录）的报表
				String reportFolderMappingSQL = "SELECT * FROM DS_SYS_REPORT_FOLDER_MAPPING WHERE FOLDER_ID IS NULL";
				reportFolderSquidList = adapter.query2List(true,
						reportFolderMappingSQL, null,
						ReportFolderMapping.class);
			} else {
				// 将目录ID放到参数里面
				paramMap.put("folder_id",
						Integer.toString(id.intValue(), 10));
				// 射出目录下的报表映射对象
				reportFolderSquidList = adapter.query2List(true, paramMap,
						ReportFolderMapping.class);
			}
			adapter.closeSession();

			// 为目录下的报表构造实体
			ReportFolderMapping reportFolderSquid = null;
			if (null != reportFolderSquidList) {
				for (int j = 0; j < reportFolderSquidList.size(); j++) {
					reportFolderSquid = reportFolderSquidList.get(j);
					reportNode = new ReportNode();
					reportNode.setId(reportFolderSquid.getId());
					// 对应与具体的Squid的Report Squid name
					reportNode.setNodeName(reportFolderSquid.getReport_name());
					reportNode.setCreatedTime(reportFolderSquid
							.getCreation_date());

					if (null == reportFolderSquid.getFolder_id()) {
						reportNode.setPid(-1);
					} else {
						reportNode.setPid(reportFolderSquid.getFolder_id());
					}
					reportNode.setDisplay_flag(true);
					// 报表节点，type为1
					nodeType = new ReportNodeType();
					nodeType.setId(1);
					nodeType.setTypeName("Report Form");
					reportNode.setReportNodeType(nodeType);
					// 将reportnode添加到reportNodeList中
					reportNodeList.add(reportNode);
				}
			}

		} catch (Exception e) {
			if (adapter != null) {
				try {
					adapter.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
			logger.error("getSubReportNodesById 错误", e);

		} finally {
			if (adapter != null) {
				adapter.closeSession();

			}
		}

		return reportNodeList;
	}

	/**
	 * Stamps the node with the current Timestamp string, so setReportFolderData keeps that value
	 * instead of formatting its own. The key returned by insert2 becomes both the folder's id and
	 * the node's id. On SQLException the node is returned with the id it came in with.
	 */
	public ReportNode addReportNode(ReportNode reportNode) {

		IRelationalDataManager adapter = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			// 新建一个目录对象，等待存入数据库
			ReportFolder reportFolder = new ReportFolder();
			Timestamp date = new Timestamp(System.currentTimeMillis());
			reportNode.setCreatedTime(date.toString());
			setReportFolderData(reportFolder, reportNode);
			reportFolder.setId(adapter.insert2(reportFolder));
			reportNode.setId(reportFolder.getId());
		} catch (SQLException e) {
			logger.error("创建ReportFolder异常", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
		} finally {
			adapter.closeSession();
		}

		return reportNode;
	}

	/**
	 * Looks up the folder with this id and converts it through setReportNodeData. Only
	 * ReportFolder rows are searched, so a report's mapping id finds nothing. The result is an
	 * empty list when nothing matches, or null with SQL_ERROR set on any exception.
	 */
	public List<ReportNode> getReportNodeById(Integer id, ReturnValue out) {
		IRelationalDataManager adapter = null;
		List<ReportNode> reportNodeList = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			// 查询数据库，并射出目录folder对象
			Map<String, String> paramMap = new HashMap<>();
			paramMap.put("id",
					Integer.toString(id.intValue(), 10));
			List<ReportFolder> reportFolderList = adapter.query2List(true,
					paramMap, ReportFolder.class);
			// 构造节点实体
			ReportNode reportNode = new ReportNode();
			ReportNodeType nodeType = new ReportNodeType();
			reportNodeList = setReportNodeData(reportFolderList, reportNode,
					nodeType);

		} catch (Exception e) {
			if (adapter != null) {
				try {
					adapter.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
			logger.error("getReportNodeById error", e);

		} finally {
			if (adapter != null) {
				adapter.closeSession();
			}
		}
		return reportNodeList;
	}

	/**
	 * The id is tried first as a folder id and, only when no folder has it, as a mapping id; a
	 * mapping is then deleted by its id and folder id together. The flag stays true when neither
	 * table holds the id and turns false only on SQLException. A mapping with a null folder id
	 * throws on intValue, which is not caught here, though finally still closes the session.
	 */
	public Boolean deleteReportNode(Integer id) {
		Boolean deleteFlag = true;
		IRelationalDataManager adapter = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();

			// 删除所对应的Folder目录
			paramsMap.clear();
			// 如果ID在ds_sys_report_folder中找到对应id，则为要删除的目录（因为目录有子目录、文件）
			paramsMap.put("id",
					Integer.toString(id.intValue(), 10));

			reportFolder = adapter.query2Object(paramsMap, ReportFolder.class);
			// 当查询结果非空时，删除目录对象
			if (StringUtils.isNotNull(reportFolder)) {
				adapter.delete(paramsMap, ReportFolder.class);
			} else {
				// 如果找不到，则退而求其次，删除右侧的文件
				paramsMap.clear();
				paramsMap.put("id",
						Integer.toString(id.intValue(), 10));
				reportFolderMapping = adapter.query2Object(paramsMap,
						ReportFolderMapping.class);
				// 当ds_sys_report_folder_mapping中查到对应记录时，执行删除语句
				if (StringUtils.isNotNull(reportFolderMapping)) {
					paramsMap.clear();
					paramsMap.put("id",
							Integer.toString(id.intValue(), 10));
					paramsMap.put(
							"folder_id",
							Integer.toString(reportFolderMapping.getFolder_id()
									.intValue(), 10));
					adapter.delete(paramsMap, ReportFolderMapping.class);

				}
			}

		} catch (SQLException e) {
			deleteFlag = false;
			logger.error("删除ReportFolder", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
		} finally {
			adapter.closeSession();
		}
		return deleteFlag;
	}

	/**
	 * 更新Report Folder对象
	 * 
	 * @param reportNode
	 * @param out
	 * @return
	 */
	public Boolean updateReportNode(ReportNode reportNode, ReturnValue out) {
		// Rewrites the folder row whose id is the node's id from the node's pid and name. If the
		// node has no creation time, setReportFolderData fills in the current time, and that
		// replaces the stored creation date. The result is update2's flag, or false with SQL_ERROR
		// set on SQLException.
		Boolean updateFlag = false;
		IRelationalDataManager adapter = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			// 构造reportFolder对象
			ReportFolder reportFolder = new ReportFolder();
			setReportFolderData(reportFolder, reportNode);
			reportFolder.setId(reportNode.getId());
			updateFlag = adapter.update2(reportFolder);
		} catch (SQLException e) {
			logger.error("更新ReportFolder", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return updateFlag;
	}

	/**
	 * 根据reportnode对象构造reportfolder对象
	 * 
	 * @param reportFolder
	 * @param reportNode
	 */
	public void setReportFolderData(ReportFolder reportFolder,
			ReportNode reportNode) {
		reportFolder.setPid(reportNode.getPid());
		reportFolder.setFolder_name(reportNode.getNodeName());

		// A creation time accepted by StringUtils.isNotNull is kept as given. Otherwise the
		// current time is formatted down to milliseconds. is_display is set to true whatever the
		// node says.
		if (StringUtils.isNotNull(reportNode.getCreatedTime())) {
			reportFolder.setCreation_date(reportNode.getCreatedTime());
		} else {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			reportFolder.setCreation_date(format.format(new Date()));
		}
		reportFolder.setIs_display(true);
	}

	/**
	 * 将ReportFolder对象转换为reportNodeList
	 * 
	 * @param reportFolderList
	 * @param reportNode
	 * @param nodeType
	 * @return
	 */
	public List<ReportNode> setReportNodeData(
			List<ReportFolder> reportFolderList, ReportNode reportNode,
			ReportNodeType nodeType) {
		// Null or empty input gives an empty list. Otherwise each folder's id, name, creation date
		// and pid, with a null pid becoming -1, are copied onto the caller's node, tagged as type
		// 0.
		List<ReportNode> reportNodeList = new ArrayList<>();
		ReportFolder reportFolder = null;
		if (null != reportFolderList && reportFolderList.size() > 0) {
			for (int i = 0; i < reportFolderList.size(); i++) {
				reportFolder = reportFolderList.get(i);
				reportNode.setId(reportFolder.getId());
				reportNode.setNodeName(reportFolder.getFolder_name());
				reportNode.setCreatedTime(reportFolder.getCreation_date());
				if (null == reportFolder.getPid()) {
					reportNode.setPid(-1);
				} else {
					reportNode.setPid(reportFolder.getPid());
				}
				// 目录类型，typeID为0，类型名为Report Folder
				nodeType.setId(0);
				nodeType.setTypeName("Report Folder");
				reportNode.setReportNodeType(nodeType);
				// The same node instance passed in is added on every pass. With two folders, the
				// list holds two references to one node carrying the second folder's values.
				reportNodeList.add(reportNode);
			}
		}
		return reportNodeList;
	}

	/**
	 * Deletes every mapping whose repository_id and squid_id both match. Returns true when at
	 * least one row went, and false when none matched or a SQLException was rolled back.
	 */
	public Boolean deleteReportFolderMappingBySquidId(int repositoryId,
			int squidId) {
		Boolean delFlag = false;
		IRelationalDataManager adapter = null;
		try {
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();

			// 根据repositoryId与squidId删除对应的目录映射
			paramsMap.clear();
			paramsMap.put("repository_id",
					Integer.toString(repositoryId, 10));
			paramsMap.put("squid_id",
					Integer.toString(squidId, 10));
			delFlag = adapter.delete(paramsMap, ReportFolderMapping.class) > 0 ? true
					: false;

		} catch (SQLException e) {
			logger.error("删除ReportFolder", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
		} finally {
			adapter.closeSession();
		}
		return delFlag;
	}

	/**
	 * Uses the inherited adapter and neither opens nor closes a session, so it runs inside
	 * whatever session the caller has open. SQLExceptions are logged and rolled back but not
	 * reported to the caller. If no mapping has this id, nothing is deleted or updated.
	 */
	public void deleteReportFolderMappingById(int id) {

		try {
			paramsMap.clear();
			paramsMap.put("id", Integer.toString(id, 10));
			reportFolderMapping = adapter.query2Object(paramsMap,
					ReportFolderMapping.class);
			if (StringUtils.isNotNull(reportFolderMapping)) {

				paramsMap.clear();
				// The mapping delete matches the mapping's own id plus its folder id. The
				// ReportSquid lookup that follows uses the mapping's squid id with the same folder id.
				paramsMap.put("id", Integer.toString(id, 10));
				paramsMap.put(
						"folder_id",
						Integer.toString(reportFolderMapping.getFolder_id()
								.intValue(), 10));
				adapter.delete(paramsMap, ReportFolderMapping.class);
				// Putting id again replaces the mapping id with the squid id. For mapping 12 of
				// squid 40 in folder 3, the map goes from {id=12, folder_id=3} to {id=40,
				// folder_id=3}.
				paramsMap.put("id",
						Integer.toString(reportFolderMapping.getSquid_id()
								.intValue(), 10));

				reportSquid = adapter.query2Object(paramsMap, ReportSquid.class);

				if (StringUtils.isNotNull(reportSquid)) {
					// A matching ReportSquid is left with folder_id 0, not null, once its mapping
					// is gone.
					reportSquid.setFolder_id(0);
					adapter.update2(reportSquid);
				}

			}

		} catch (SQLException e) {
			logger.error("删除ReportFolder", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
		}
	}

}
