/*
 * Handles squid flow requests that arrive as JSON strings: it turns them into database work and
 * writes a status code into the caller's ReturnValue. Creating a flow opens a session on the
 * default data manager, counts the project's existing flows to seed a search for an unused name,
 * and inserts a new SquidFlow. Updates are checked here and then passed to a SquidFlowService
 * built from the same token. Listing flows reads them through DAOs; if the project is missing it
 * inserts a project row under the Cloud repository, and otherwise it merges lock status into each
 * flow. The methods that open a session roll back on failure and close the session in finally.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IProjectDao;
import com.alveza.datashire.dao.ISquidFlowDao;
import com.alveza.datashire.dao.IVariableDao;
import com.alveza.datashire.dao.impl.ProjectDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowDaoImpl;
import com.alveza.datashire.dao.impl.VariableDaoImpl;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.enumeration.SquidFlowType;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SquidFlowProcess implements ISquidFlowProcess {
    static Logger logger = Logger.getLogger(SquidFlowProcess.class);
    /**
     * Does the actual update work for updateSquidFlows; the constructor builds it from the same
     * token stored in the field below.
     */
    private SquidFlowService squidFlowService;

    private String token;

    public SquidFlowProcess(String token) {
        squidFlowService = new SquidFlowService(token);
        this.token = token;
    }

    /**
     * Reads ProjectId, ProjectName, SquidFlowType and DataShireFieldType from info. A missing key
     * becomes the text "null" and fails to parse. That failure, or any failure in the database,
     * lands in the catch, which rolls back, sets DESERIALIZATION_FAILED and returns null. With
     * ProjectId of zero or less nothing is inserted, the code is NODATA and the map holds a null
     * "SquidFlow".
     */
    @Override
    public Map<String, Object> createSquidFlows(String info, ReturnValue out) {

        logger.debug(String.format("createSquidLinks-info=%s", info));

        Map<String, Object> outputMap = new HashMap<>();
        DataAdapterFactory adapterFactory = null;
        IRelationalDataManager adapter = null;
        try {
            Map<String, Object> param = JsonUtil.toHashMap(info);
            int projectId = Integer.parseInt(param.get("ProjectId") + "");
            String projectName = param.get("ProjectName") + "";
            SquidFlowType squidFlowType = SquidFlowType.valueOf(Integer.valueOf(param
                    .get("SquidFlowType") + ""));
            int fieldType = Integer.parseInt(param.get("DataShireFieldType") + "");
            logger.debug("fieldType:" + fieldType);
            adapterFactory = DataAdapterFactory.newInstance();
            adapter = DataAdapterFactory.getDefaultDataManager();
            // The session must be open before the count query and the insert; the finally block
            // closes it on every path.
            adapter.openSession();
            // 当前工程已有的squidflow数量, 作为命名序号的起点
            Map<String, Object> map = adapter.query2Object(true,
                    "select count(id) as id from DS_SQUID_FLOW WHERE PROJECT_ID=" + projectId,
                    null);
            // temp stays 0 when the count row is null or its ID is not numeric; a project that
            // already has 3 flows gives temp 3.
            int temp = 0;
            if (map != null) {
                String mid = map.get("ID") + "";
                if (ValidateUtils.isNumeric(mid)) {
                    temp = Integer.parseInt(map.get("ID") + "");
                }
            }

            SquidFlow squidFlow = null;

            if (projectId > 0) {
                squidFlow = new SquidFlow();
                squidFlow.setKey(StringUtils.generateGUID());
                squidFlow.setProject_id(projectId);
                squidFlow.setDataShireFieldType(fieldType);
                // The creation and modification dates get the same string, at second precision.
                SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateTime = dateFm.format(new Date(System.currentTimeMillis()));
                squidFlow.setCreation_date(dateTime);
                squidFlow.setModification_date(dateTime);
                squidFlow.setSquidflow_type(squidFlowType.value());
                // A new flow always starts with status 0.
                squidFlow.setSquid_flow_status(0);
                String squidFlowName = "SquidFlow";
                // FLOW-type flows get the base name "SquidFlow_FC"; every other type uses
                // "SquidFlow".
                if (squidFlowType == SquidFlowType.FLOW) {
                    squidFlowName = "SquidFlow_FC";
                }
                // For example, with 3 existing flows and "SquidFlow" taken, the search tries
                // SquidFlow3, then SquidFlow4, and so on until no row matches.
                squidFlow.setName(getSquidFlowNameForCreate(adapter, squidFlowName, projectId, temp));

                logger.debug("squidflow入库");
                // The value insert2 returns is stored as the flow's id on the object sent back to
                // the caller.
                squidFlow.setId(adapter.insert2(squidFlow));
            } else {
                out.setMessageCode(MessageCode.NODATA);
            }
            outputMap.put("SquidFlow", squidFlow);
            return outputMap;
        } catch (Exception e) {
            // adapter is still null if the failure came before getDefaultDataManager returned, so
            // there is nothing to roll back.
            if (adapter != null) {
                try {
                    adapter.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
            return null;
        } finally {
            if (adapter != null) {
                adapter.closeSession();
            }
        }

    }

    /**
     * A null or empty list gives ERR_SQUIDFLOW_NULL and an empty result. Each flow must have a
     * nonzero project id, a nonzero id and a non-null key. The first flow that fails stops the
     * method before any update and returns ERR_SQUIDFLOW_DATA_INCOMPLETE.
     */
    @Override
    public List<InfoPacket> updateSquidFlows(String info, ReturnValue out) {
        logger.debug(String.format("updateSquidFlows-info=%s", info));
        List<InfoPacket> infoPackets = new ArrayList<InfoPacket>();
        List<SquidFlow> squidFlows = JsonUtil.toGsonList(info, SquidFlow.class);
        if (squidFlows == null || squidFlows.size() == 0) {
            out.setMessageCode(MessageCode.ERR_SQUIDFLOW_NULL);
        } else {
            for (SquidFlow squidFlow : squidFlows) {
                if (squidFlow.getProject_id() == 0 || squidFlow.getId() == 0
                        || squidFlow.getKey() == null) {
                    out.setMessageCode(MessageCode.ERR_SQUIDFLOW_DATA_INCOMPLETE);
                    return infoPackets;
                }
            }
            // The whole list reaches the service only after every flow has passed the checks; the
            // service sets the code in out.
            infoPackets = squidFlowService.updateSquidFlows(squidFlows, out);
            logger.debug(String.format("updateSquidFlows-return=%s", out.getMessageCode()));
        }
        return infoPackets;
    }

    /**
     * Fills "SquidFlows" and "Variables". On any exception it sets ERR_OPEN_PROJECT and still
     * returns the map, which may be empty or partly filled. A missing ProjectId throws from
     * toString and is caught there.
     */
    @Override
    public Map<String, Object> queryAllSquidFlows(String info, ReturnValue out) {
        Map<String, Object> outputMap = new HashMap<>();
        // The adapter is fetched outside the try, so the catch and finally use it without a null
        // check.
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            Map<String, Object> map = JsonUtil.toHashMap(info);
            int projectId = Integer.parseInt(map.get("ProjectId").toString());
            String projectName = map.get("ProjectName") + "";

            adapter.openSession();
            ISquidFlowDao squidFlowDao = new SquidFlowDaoImpl(adapter);
            IVariableDao variableDao = new VariableDaoImpl(adapter);
            List<SquidFlow> squidFlows = squidFlowDao.getAllSquidFlows(projectId);
            IProjectDao projectDao = new ProjectDaoImpl(adapter);
            Project project = projectDao.getObjectById(projectId, Project.class);
            // A missing project gets a new row; in that branch no lock status is merged and the
            // variable list stays empty.
            if (project == null) {
                // 工程不存在时, 在Cloud仓库下补建工程记录
                String sql = ("select id from ds_sys_repository where name='Cloud' and repository_db_name ='Cloud'");
                Map<String, Object> repostoryMap = adapter.query2Object(sql, null);
                // Needs a repository named Cloud; if the query finds no row, the null map throws
                // and the catch reports ERR_OPEN_PROJECT.
                int repositoryId = Integer.parseInt(repostoryMap.get("ID") + "");
                sql = "insert into ds_project(id,name,repository_id,MODIFICATION_DATE) values (?,?,?,?)";
                List<Object> params = new ArrayList<>();
                params.add(projectId);
                params.add(projectName);
                params.add(repositoryId);
                params.add(new java.util.Date());
                adapter.execute(sql, params);
            } else {
                // Each flow takes the status of the first lock entry whose squid_flow_id equals
                // its id; flows with no match keep the status read from the table.
                LockSquidFlowProcess lockSquidFlowProcess = new LockSquidFlowProcess();
                List<SquidFlowStatus> squidFlowStatus = lockSquidFlowProcess.getSquidFlowStatus(
                        project.getRepository_id(), projectId, out, adapter);
                if (squidFlowStatus != null) {
                    for (int i = 0; i < squidFlows.size(); i++) {
                        for (int j = 0; j < squidFlowStatus.size(); j++) {
                            if (squidFlows.get(i).getId() == squidFlowStatus.get(j)
                                    .getSquid_flow_id()) {
                                squidFlows.get(i).setSquid_flow_status(
                                        squidFlowStatus.get(j).getSquid_flow_status());
                                break;
                            }
                        }
                    }
                }
            }
            // Ensures the response always carries a list, even when the DAO returned null.
            if (squidFlows == null) {
                squidFlows = new ArrayList<>();
            }
            outputMap.put("SquidFlows", squidFlows);
            List<DSVariable> variables = null;
            if (project != null) {
                // Variables are read with scope 0 for this project, and only when the project row
                // already existed.
                variables = variableDao.getDSVariableByScope(0, projectId);
                if (variables == null) {
                    variables = new ArrayList<>();
                }
            } else {
                variables = new ArrayList<>();
            }
            outputMap.put("Variables", variables);
        } catch (Exception e) {
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            out.setMessageCode(MessageCode.ERR_OPEN_PROJECT);
            logger.error("获取所有的squidflow异常", e);
        } finally {
            adapter.closeSession();
        }

        return outputMap;
    }

    /**
     * Tries the base name first, then base_temp, base_(temp+1) and so on. For example, with "Flow"
     * taken and temp 2 it tries "Flow_2", then "Flow_3". The method is synchronized on this
     * instance, so only calls on the same object are serialized. It loops until a free name is
     * found.
     */
    public synchronized String getSquidFlowNameForCopy(IRelationalDataManager adapter,
            String squidFlowName, int projectId, int temp) {
        Map<String, Object> params = new HashMap<>();
        int cnt = temp;
        String tempName = squidFlowName;
        while (true) {
            params.put("name", tempName);
            params.put("project_id", projectId);
            // The same params map is reused; both keys are overwritten each round. A non-null
            // result means the name is already used in this project.
            SquidFlow squidFlow = adapter.query2Object(true, params, SquidFlow.class);
            if (squidFlow == null) {
                return tempName;
            } else {
                tempName = squidFlowName + "_" + (cnt);
                cnt++;
            }
        }
    }

    /**
     * Works like getSquidFlowNameForCopy, but the counter is appended with no underscore and the
     * method is not synchronized. For example, temp 3 on a taken "SquidFlow" yields "SquidFlow3"
     * if that name is free.
     */
    public String getSquidFlowNameForCreate(IRelationalDataManager adapter, String squidFlowName,
            int projectId, int temp) {
        Map<String, Object> params = new HashMap<>();
        int cnt = temp;
        String tempName = squidFlowName;
        while (true) {
            params.put("name", tempName);
            params.put("project_id", projectId);
            SquidFlow squidFlow = adapter.query2Object(true, params, SquidFlow.class);
            if (squidFlow == null) {
                return tempName;
            } else {
                tempName = squidFlowName + (cnt);
                cnt++;
            }
        }
    }

    /**
     * Prints the current time, formatted with the pattern below, to standard output.
     */
    public static void main(String[] args) {
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:ms");
        String dateTime = dateFm.format(new Date(System.currentTimeMillis()));
        System.out.println(dateTime);
    }

}
