/*
 * Serves two cloud-side requests over one static database adapter shared by every call and
 * instance. cloudProject links a project id to the repository named Cloud by inserting a
 * ds_project row. cloudLogin checks the login token's age and the online user count, then loads a
 * repository with its projects, squid flows and variables. It also registers the user in
 * SocketUtil.SESSION under the current TokenUtil token and writes a login audit record. Each
 * method opens a session before its queries and closes it in finally, because the adapter is
 * shared.
 */
package com.alveza.datashire.cloudService;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.impl.RepositoryDaoImpl;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.model.CloudOperateRecord;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.service.squidflow.SquidFlowProcess;
import com.alveza.datashire.utility.DatabaseException;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.SysConf;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CloudRegisterService {

    /**
     * One adapter is shared by all callers, so every database step must sit between openSession
     * and closeSession.
     */
    private static IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();

    private static String token = null;

    private static String key = null;

    private static final Logger log = LoggerFactory.getLogger(CloudRegisterService.class);

    /**
     * 云项目与本地 项目关联
     *
     * @param info
     * @return
     */
    public String cloudProject(String info) {
        ReturnValue out = new ReturnValue();
        adapter.openSession();
        String result = "error";
        try {
            // info must be a JSON array; only its first element is read.
            List<Map> infoList = JsonUtil.toGsonList(info, Map.class);
            Map<String, Object> infoMap = infoList.get(0);
            // The id goes through Double so that a numeric value rendered as 12.0 still yields the
            // int 12.
            int projectId = (int) Double.parseDouble(infoMap.get("projectId") + "");
            String sql = "select id from ds_sys_repository where name='Cloud' and repository_db_name ='Cloud'";
            Map<String, Object> map = adapter.query2Object(sql, null);
            // The map key is read in upper case as "ID", matching how the query result names the
            // column.
            int repositoryId = Integer.parseInt(map.get("ID") + "");
            sql = "insert into ds_project(id,repository_id) values (" + projectId + ","
                    + repositoryId + ")";
            int n = adapter.execute(sql);
            // The result becomes "success" only when the insert reports at least one affected row;
            // otherwise it stays "error".
            if (n > 0) {
                result = "success";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DatabaseException e) {
            e.printStackTrace();
        } finally {
            adapter.closeSession();
        }

        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("Result", result);
        // out is not changed in this method, so the reply always carries ReturnValue's initial
        // message code.
        return JsonUtil.toJsonString(returnMap, DSObjectType.PROJECT, out.getMessageCode());

    }

    /**
     * 云端登录
     *
     * @param info
     * @return
     */
    public String cloudLogin(String info) {
        ReturnValue out = new ReturnValue();
        // 解析参数
        Map<String, Object> infoMap = JsonUtil.toHashMap(info);

        // 解析云端登录返回的令牌：id^^^email^^^时间戳
        String spacedId = infoMap.get("SpaceId") + "";
        // The token has the form id^^^email^^^timestamp; for "7^^^name^^^1000", id is "7", email
        // is "name" and time is "1000".
        String token = infoMap.get("Token") + "";
        String time = token.split("\\^\\^\\^")[2];
        String id = token.split("\\^\\^\\^")[0];
        String email = token.split("\\^\\^\\^")[1];
        String repositoryId = infoMap.get("RepositoryId") + "";
        List<Integer> projectIds = JsonUtil.toList(infoMap.get("ProjectIds"), Integer.class);


        Map<String, Object> returnMap = new HashMap<String, Object>();

        // 检测token时间戳是否超时 超时即返回 flag=N
        Date nowDate = new Date();
        // Age is in milliseconds: with now 5000 and time 1000, past is 4000, and a SERVER_TIMEOUT
        // of 3000 returns flag N with LOGIN_TIMEOUT. These checks run before openSession, so the
        // early returns need no cleanup.
        long past = nowDate.getTime() - Long.parseLong(time);
        if (past > Integer.parseInt(SysConf.getValue("SERVER_TIMEOUT"))) {
            returnMap.put("flag", "N");
            out.setMessageCode(MessageCode.LOGIN_TIMEOUT);
            return JsonUtil.toJsonString(returnMap, DSObjectType.USER, out.getMessageCode());
        }

        // 检测当前服务在线人数 是否超过服务器设置的最大登录人数
        if (SocketUtil.SESSION.size() > Integer.parseInt(SysConf.getValue("SERVER_MAX_USER"))) {
            log.error("当前系统登录人数:" + SocketUtil.SESSION.size() + " 系统允许人数:"
                    + SysConf.getValue("SERVER_MAX_USER"));
            returnMap.put("flag", "N");
            out.setMessageCode(MessageCode.QUEUE_ISMAX);
            return JsonUtil.toJsonString(returnMap, DSObjectType.USER, out.getMessageCode());
        }

        adapter.openSession();
        try {
            // 查询仓库信息
            new RepositoryDaoImpl(adapter);
            // repositoryId is parsed to int before it is put into the SQL, so a non-numeric value
            // throws and ends in the generic catch with ERR.
            String sql = "select * from ds_sys_repository where id=" + Integer.parseInt(repositoryId);
            Repository repository = adapter.query2Object(true, sql, null, Repository.class);
            // The same TokenUtil token later becomes this user's SESSION key.
            SquidFlowProcess squidFlowProcess = new SquidFlowProcess(TokenUtil.getToken());

            List<Project> projectList = new ArrayList<Project>();
            for (Integer projectId : projectIds) {
                Project project = adapter.query2Object(true,
                        "select * from ds_project where id=" + projectId.intValue(), null, Project.class);
                // Each project's flows and variables are fetched through SquidFlowProcess with
                // this small ProjectId/RepositoryId request. Lists that come back null leave the
                // project's own defaults in place.
                String squidflowInfo = "{ProjectId:" + projectId + ",RepositoryId:" + repositoryId
                        + "}";
                Map<String, Object> squidFlowMap = squidFlowProcess.queryAllSquidFlows(
                        squidflowInfo, out);
                List<SquidFlow> squidFlowList = (List<SquidFlow>) squidFlowMap.get("SquidFlows");
                List<DSVariable> variables = (List<DSVariable>) squidFlowMap.get("Variables");

                if (squidFlowList != null) {
                    project.setSquidFlowList(squidFlowList);
                }
                if (variables != null) {
                    project.setVariables(variables);
                }
                projectList.add(project);
            }
            repository.setProjectList(projectList);
            returnMap.put("repository", repository);

            User user = new User();
            user.setUser_name(email);
            user.setId(Integer.parseInt(id));
            user.setSpaceId(spacedId);

            returnMap.put("User", user);
            returnMap.put("flag", "Y");
            // The session entry is added before the audit insert, so a failing insert leaves the
            // user registered while the message code turns to ERR.
            SocketUtil.SESSION.put(TokenUtil.getToken(), user);

            CloudOperateRecord record = new CloudOperateRecord();
            record.setUser_id(user.getId());
            record.setOperate_time(new Date());
            // The first character of SpaceId is dropped before parsing, so "x12" is stored as
            // space id 12.
            record.setSpace_id(Integer.parseInt(spacedId.substring(1)));
            // Operate type 0 is used together with content describing a login.
            record.setOperate_type(0);
            record.setContent("用户:" + email + ",操作类型:登录,数猎场:" + spacedId);
            adapter.insert2(record);
        } catch (Exception e) {

            // Any failure is reduced to MessageCode.ERR, and returnMap keeps whatever entries were
            // already put into it.
            out.setMessageCode(MessageCode.ERR);
        } finally {
            adapter.closeSession();
        }
        return JsonUtil.toJsonString(returnMap, DSObjectType.USER, out.getMessageCode());
    }

    public static void main(String[] args) {
        String sql = "select";

    }
}
