/*
 * Assembles repository data for callers. One method builds a Repository holding the requested
 * projects, each carrying its squid flows with their run statuses and its variables. Another finds
 * the database address that holds a repository's data, starting from a squid flow id.
 * getDBUrlBySquidFlowId chains the repository lookup with a remainder split over the databases
 * configured in SysConf.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.server.dao.ProjectDao;
import com.alveza.datashire.server.dao.RepositoryDao;
import com.alveza.datashire.server.dao.SquidFlowDao;
import com.alveza.datashire.server.dao.SquidFlowStatusDao;
import com.alveza.datashire.server.dao.VariableDao;
import com.alveza.datashire.server.model.DSVariable;
import com.alveza.datashire.server.model.Project;
import com.alveza.datashire.server.model.Repository;
import com.alveza.datashire.server.model.SquidFlow;
import com.alveza.datashire.server.model.SquidFlowStatus;
import com.alveza.datashire.utility.SysConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NewRepositoryService {

    @Autowired
    private RepositoryDao repositoryDao;
    @Autowired
    private ProjectDao projectDao;
    @Autowired
    private SquidFlowDao squidFlowDao;
    @Autowired
    private VariableDao variableDao;
    @Autowired
    private SquidFlowStatusDao squidFlowStatusDao;


    /**
     * 根据仓库id和项目ids获取 仓库信息
     * @param repositoryId
     * @param projectIds
     * @return
     */
    public Repository getRepositoryWithSquidFlows(int repositoryId, List<Integer> projectIds){
        // Projects are added in the order of projectIds, and duplicate ids produce duplicate
        // entries. Nothing checks that a project belongs to repositoryId.
        Repository repository = repositoryDao.getRepositoryById(repositoryId);
        List<Project> projectList = new ArrayList<>();
        for (Integer projectId : projectIds) {
            Project project = projectDao.getProjectById(projectId);
            List<SquidFlow> squidFlowList = squidFlowDao.getSquidFlowsByProjectId(projectId);
            List<DSVariable> variables = variableDao.getVariablesByProjectId(projectId);
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The status query is keyed by the project's own repository_id, not the repositoryId
            // argument, with both values passed as base-10 strings.
            paramsMap.put("repository_id", Integer.toString(project.getRepository_id(), 10));
            paramsMap.put("project_id", Integer.toString(projectId, 10));
            List<SquidFlowStatus> squidFlowStatus = squidFlowStatusDao.getSquidFlowStatus(paramsMap);
            if (squidFlowStatus != null) {
                // Each flow takes the status of the first status row carrying its id, and flows
                // with no matching row keep their current status. The cost is flows × statuses
                // comparisons per project.
                for (int i = 0; i < squidFlowList.size(); i++) {
                    for (int j = 0; j < squidFlowStatus.size(); j++) {
                        if (squidFlowList.get(i).getId() == squidFlowStatus.get(j).getSquid_flow_id()) {
                            squidFlowList.get(i).setSquid_flow_status(squidFlowStatus.get(j).getSquid_flow_status());
                            break;
                        }
                    }
                }
            }
            // Null lists are skipped, so the project keeps whatever it already held.
            if (squidFlowList != null) {
                project.setSquidFlowList(squidFlowList);
            }

            if (variables != null) {
                project.setVariables(variables);
            }

            projectList.add(project);
        }

        repository.setProjectList(projectList);

        return repository;
    }

    /**
     * 根据squidflowId获取仓库id
     * @param squidFlowId
     * @return
     */
    public Integer getRepositoryIdBySquidFlowId(int squidFlowId){
        Repository repository = repositoryDao.getRepositoryBySquidFlowId(squidFlowId);
        // 0 is returned when no repository holds the flow.
        int repositoryId = 0;
        if(repository != null){
            repositoryId = repository.getId();
        }
        return repositoryId;
    }

    /**
     * 根据仓库id获取db的url
     * @param repositoryId
     * @return
     */
    public String getDbUrlByRepositoryId(int repositoryId){
        String dbUrl = "";
        // Repository ids are spread over cloud_db_num databases by remainder. For example, id 7
        // with cloud_db_num 3 gives 1 and reads the key cloud_db_ip_port1, and id 0 always reads
        // suffix 0. A cloud_db_num of 0 throws ArithmeticException, and a non-numeric value throws
        // NumberFormatException.
        int p_num =repositoryId % Integer.parseInt(SysConf.getValue("cloud_db_num"));
        dbUrl = SysConf.getValue("cloud_db_ip_port"+ p_num );
        return dbUrl;
    }

    /**
     * 根据squidflowId获取db的url
     * @param squidFlowId 数据流id
     * @return
     */
    public String getDBUrlBySquidFlowId(int squidFlowId){
        // An unknown flow resolves to repository 0 and so to the URL configured under suffix 0.
        int repositoryId = getRepositoryIdBySquidFlowId(squidFlowId);
        return getDbUrlByRepositoryId(repositoryId);
    }

}
