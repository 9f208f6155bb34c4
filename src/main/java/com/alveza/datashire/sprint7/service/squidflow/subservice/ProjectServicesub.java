/*
 * Deletes a project together with its squid flows. It queries every SquidFlow whose project_id
 * matches and removes each one through a SquidFlowServicesub built on the same token and adapter.
 * Only after that does it remove the Project row itself. Results come back both as the boolean and
 * as the message code in the shared ReturnValue, which the flow deletions also write to.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 操作project的sub服务
 */
public class ProjectServicesub extends AbstractRepositoryService implements IProjectService {

  Logger logger = Logger.getLogger(ProjectServicesub.class);
	/**
	 * 标准构造方法，提供token初始化
	 * @param token
	 */
    public ProjectServicesub(String token) {
		super(token);
	}
    
    public ProjectServicesub(IRelationalDataManager adapter) {
		super(adapter);
	}
    
    /**
     * 标准构造函数，提供token与adapter初始化
     * @param token
     * @param adapter
     */
    public ProjectServicesub(String token,IRelationalDataManager adapter) {
		super(token,adapter);
	}

	 @Override
	public boolean deleteProject(int projectId, int repositoryId,
			ReturnValue out) {
		 boolean delete = true;
		 Map<String,String> paramMap = new HashMap<String,String>();
		 boolean refreshFlag = false;
		 try {
			 	paramMap.put("project_id", String.valueOf(projectId));
			 	List<SquidFlow> squidFlows = adapter.query2List(true, paramMap, SquidFlow.class);
			 	if(null != squidFlows && squidFlows.size()>0){
			 		SquidFlowServicesub flowService = new SquidFlowServicesub(token, adapter);
			 		for(SquidFlow squidFlow:squidFlows){
				    	// The delete flag is overwritten on each pass, so after the loop it holds
				    	// the result of the last flow's deletion. With no flows it stays true, and
				    	// the project row is deleted directly.
				    	delete = flowService.deleteSquidFlow(squidFlow.getId(), repositoryId, out);
					     // 删除squidflow返回警告时，提示并刷新树
					     if(60002 == out.getMessageCode().value()){
					    	 refreshFlag = true;
					     }
			 		}
			 	}
			      // If any flow deletion left code 60002 in out, the project row is kept. The
			      // warning code replaces whatever the last flow wrote, and true is returned.
			      if(delete){
			    	  if(refreshFlag){
			    		  out.setMessageCode(MessageCode.WARN_DELETEPROJECT);
			    		  return true;
			    	  }
			      }else{
			    	  return false;
			      }
			      if(delete && !refreshFlag){
					    	paramMap.clear();
					    	paramMap.put("id", String.valueOf(projectId));
					    	return adapter.delete(paramMap, Project.class)>0?true:false;
			      }else{
			    	  return true;
			      }
			 } catch (Exception e) {
			    	logger.error("[删除deleteProject=========================================exception]", e);
			        try {
			          adapter.rollback();
			        } catch (SQLException e1) {
			          logger.error("rollback err!", e1);
			        }
			        out.setMessageCode(MessageCode.SQL_ERROR);
			        return false;
			 }
	}

}
