/*
 * Keeps the lock state of squid flows in status rows and tells connected clients when it changes.
 * Locking inserts or updates a row with the new status and the owner token from
 * TokenUtil.getToken(), while unlocking resets the row through the DAO. After each change, the
 * lock state is pushed to the clients whose tokens are keys of SocketUtil.TOKEN2CHANNEL. Methods
 * that take an adapter work inside that caller's session, and the rest open and close their own.
 * Failures set a MessageCode on the ReturnValue; the lock and query methods also throw, while
 * getStatus and unLockSquidFlow do not.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.dao.impl.SquidFlowStatusDaoImpl;
import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * SquidFlow 加锁/解锁处理
 */
public class LockSquidFlowProcess {
	
	private static Logger logger = Logger.getLogger(LockSquidFlowProcess.class);
	
	/**
	 * Used only by unLockSquidFlows to find rows owned by this token, and in log lines; the owner
	 * written when locking comes from TokenUtil.getToken() instead.
	 */
	private String token;
	
	public LockSquidFlowProcess() {}
	public LockSquidFlowProcess(String token) {
		this.token = token;
	}
	
    /**
     * 获取SquiFlow的锁
     */
    public void getLockOnSquidFlow(int squid_flow_id,int project_id,int repository_id,int squid_flow_status, ReturnValue out, IRelationalDataManager adapter) throws Exception {
    	// Set to true only when this method opened the session itself, so finally closes only its
    	// own session and leaves a caller's session open for the caller.
    	boolean closeSession = false;//标识是否需要关闭Session
        IRelationalDataManager  newAdapter  = null;
        try {
        	if(null != adapter){//adapter已经打开Session
        		newAdapter = adapter;
        	}else {//自己打开session
        		newAdapter = DataAdapterFactory.getDefaultDataManager();
        		newAdapter.openSession();
        		closeSession = true;
        	}
			ISquidFlowStatusDao squidFlowStatusDao = new SquidFlowStatusDaoImpl(newAdapter);
			SquidFlowStatus status = squidFlowStatusDao.getOneSquidFlowStatus(repository_id,squid_flow_id);
			// A null result and an id of 0 both mean no row exists, so a new row is inserted;
			// otherwise the found row is updated, so locking the same flow again does not add
			// another row.
			if(null == status || 0==status.getId()){//id = 0 表示没有记录
				SquidFlowStatus flowStatus=new SquidFlowStatus();
				flowStatus.setProject_id(project_id);
				flowStatus.setRepository_id(repository_id);
				flowStatus.setSquid_flow_id(squid_flow_id);
				flowStatus.setSquid_flow_status(squid_flow_status);
				flowStatus.setOwner_client_token(TokenUtil.getToken());
				squidFlowStatusDao.insert2(flowStatus);
			}else{//如果有记录则更新该记录的状态squid_flow_status
				// An existing row takes the current owner token along with the new status value.
				status.setSquid_flow_status(squid_flow_status);
				status.setOwner_client_token(TokenUtil.getToken());
				squidFlowStatusDao.update(status);
			}
            // 加锁后通知所有的客户端（包括自己）更新状态
			sendAllClientWithSelf(repository_id, squid_flow_id, squid_flow_status);
        } catch (Exception e) {
            e.printStackTrace();
            // The code is set before the rollback so the caller still sees it; the new Exception
            // carries only a message, and the original cause is just printed.
            out.setMessageCode(MessageCode.ERR_ISSQUIDFLOWLOCKED);
			try {
				// Rolls back even when the adapter belongs to the caller, so the caller's pending
				// work in that session is undone too.
				newAdapter.rollback();
			} catch (SQLException e1) {
	            logger.error("rollback err!", e1);
			}
            throw new Exception("加锁仓库id："+repository_id+", squidflowId: "+squid_flow_id+"异常");
        }finally{
        	if(closeSession){
        		newAdapter.closeSession();
        	}
        }
    }

    /**
     * 获取Squiflow的Status
     */
    public List<SquidFlowStatus> getSquidFlowStatus(int repositoryId, int projectId, ReturnValue out,IRelationalDataManager adapter) throws Exception {
    	List<SquidFlowStatus> squidFlowStatus = null;
        try {
			// No session is opened or closed here, so the caller's adapter must already have an
			// open session; unlike getSquidFlowStatus2 there is no rollback on failure.
			ISquidFlowStatusDao squidFlowStatusDao = new SquidFlowStatusDaoImpl(adapter);
			squidFlowStatus = squidFlowStatusDao.getSquidFlowStatusByProject(repositoryId, projectId);
        } catch (Exception e) {
            e.printStackTrace();
            out.setMessageCode(MessageCode.ERR_GETSQUIDFLOWSTATUS);
            throw new Exception("获取仓库id："+repositoryId+", projectid ："+projectId+"错误");
        }
        return squidFlowStatus;
    }
    
    public List<SquidFlowStatus> getSquidFlowStatus2(int repositoryId, int squidflowId, ReturnValue out,IRelationalDataManager adapter) throws Exception {
    	// This empty list is returned only if the DAO call replaces it; on failure the method
    	// throws instead.
    	List<SquidFlowStatus> squidFlowStatus = new ArrayList<>();
        try {
			ISquidFlowStatusDao squidFlowStatusDao = new SquidFlowStatusDaoImpl(adapter);
			squidFlowStatus = squidFlowStatusDao.getSquidFlowStatusBySquidFlow(repositoryId, squidflowId);
        } catch (Exception e) {
            e.printStackTrace();
            out.setMessageCode(MessageCode.ERR_GETSQUIDFLOWSTATUS);
            try {
				adapter.rollback();
			} catch (SQLException e1) {
	            logger.error("rollback err!", e1);
			}
            throw new Exception("获取仓库id："+repositoryId+", squidflowId ："+squidflowId+"错误");
        }
        return squidFlowStatus;
    }

    /**
     * 获取SquiFlow的状态
     */
    public Map<String, Object> getStatus(String info, ReturnValue out) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		Map<String, Object> outputMap = new HashMap<>();
        // Stays 0 when no row exists and also on any error, so the caller gets {"Status":0} either
        // way and must check out's message code to tell them apart. Example: info
        // {"RepositoryId":3,"SquidFlowId":7} with a first row of status 1 gives {"Status":1}.
        int status = 0;
		try {
            Map<String, Object> map = JsonUtil.toHashMap(info);
            // A missing key makes toString throw, which the catch below turns into
            // ERR_ISSQUIDFLOWLOCKED.
            int repositoryId = Integer.parseInt(map.get("RepositoryId").toString());
            int squidFlowId = Integer.parseInt(map.get("SquidFlowId").toString());
			adapter.openSession();
            ISquidFlowStatusDao squidFlowStatusDao = new SquidFlowStatusDaoImpl(adapter);
            List<SquidFlowStatus> statusList = squidFlowStatusDao.getSquidFlowStatusBySquidFlow(repositoryId, squidFlowId);
			if(null != statusList && statusList.size()>0) {
				// Only the first row of the list is read.
				status = statusList.get(0).getSquid_flow_status();
			}
        } catch (Exception e) {
            out.setMessageCode(MessageCode.ERR_ISSQUIDFLOWLOCKED);
        	try {
				adapter.rollback();
			} catch (SQLException e1) {
		        logger.error("rollback err!", e1);
			}
        } finally {
        	adapter.closeSession();
		}
        outputMap.put("Status", status);
        return outputMap;
    }

    /**
     * 解锁
     */
    public void unLockSquidFlow(String info, ReturnValue out) {
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        int executResult = 0;
        try {
            Map<String, Object> map = JsonUtil.toHashMap(info);
            int repositoryId = Integer.parseInt(map.get("RepositoryId").toString());
            int squidFlowId = Integer.parseInt(map.get("SquidFlowId").toString());
			adapter.openSession();
            ISquidFlowStatusDao squidFlowStatusDao = new SquidFlowStatusDaoImpl(adapter);
            // The DAO's result is used as a change count: zero or less counts as a failed unlock,
            // and only a positive value notifies the other clients.
            executResult = squidFlowStatusDao.updateSquidFlowStatus(repositoryId, squidFlowId);
            if (executResult <= 0) {
				logger.error("====================管理员解锁仓库id：" + repositoryId+"  squidflowId:"+squidFlowId+"失败======================");
                out.setMessageCode(MessageCode.ERR_UNLOCKSQUIDFLOW);
            }else{
				// Sends lockType 0 (unlocked) to every client except the current one.
				sendAllClient(repositoryId, squidFlowId, 0);
			}
        } catch (Exception e) {
            e.printStackTrace();
            out.setMessageCode(MessageCode.ERR_ISSQUIDFLOWLOCKED);
            try {
				adapter.rollback();
			} catch (SQLException e1) {
	            logger.error("rollback err!", e1);
			}
		}finally {
			adapter.closeSession();
		}
    }
    /**
     * 解锁令牌持有的所有SquidFlow（连接断开或退出时）
     */
    public void unLockSquidFlows() {
        // Selects rows whose owner is this instance's token and whose status is 1; each match goes
        // through unLockSquidFlow, which opens its own session per row.
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("owner_client_token", token);
        where.put("squid_flow_status", 1);
        for (SquidFlowStatus status : DataAdapterFactory.getDefaultDataManager().query2List(false, where, SquidFlowStatus.class)) {
            // Each call gets a fresh ReturnValue, so any error code it records is discarded and
            // the loop carries on.
            unLockSquidFlow("{\"RepositoryId\":" + status.getRepository_id() + ",\"SquidFlowId\":" + status.getSquid_flow_id() + "}", new ReturnValue());
        }
    }
	// 通知除当前客户端以外的所有客户端更新锁状态
	public void sendAllClient(int repositoryId, int squidFlowId, int lockType) throws SQLException {
		// The payload holds the new lock state and identifies the flow, with the same keys as
		// sendAllClientWithSelf.
		Map<String, Object> outputMap = new HashMap<String, Object>();
		outputMap.put("LockedStatus", lockType);
		outputMap.put("RepositoryId", repositoryId);
		outputMap.put("SquidFlowId", squidFlowId);
		for (String oneToken : SocketUtil.TOKEN2CHANNEL.keySet()) {
			// Skips the token equal to the current TokenUtil token; if that token is blank, no
			// client gets a message and each entry is only logged.
			if(StringUtils.isNotBlank(TokenUtil.getToken()) && !(oneToken.equals(TokenUtil.getToken()))){
				// A new GUID is generated for every push, so each client's message gets its own
				// id.
				PushMessagePacket.pushMap(outputMap, DSObjectType.SQUID_FLOW,
						"1017",
						"9002",
						com.alveza.datashire.utility.StringUtils.generateGUID(), oneToken);
				logger.info(">>>>当前客户端为"+token+"<<<<<<===================向客户端   " + oneToken + "  发送消息=====================");
			}else{
				logger.info("===================客户端  "+token+"自己加解锁,客户端总数为: "+SocketUtil.TOKEN2CHANNEL.size()+" =====================");
			}
		}
	}
	/**
	 * Like sendAllClient but also sends to the current client, though a blank current token still
	 * suppresses every push; it declares no checked exception.
	 */
	public void sendAllClientWithSelf(int repositoryId, int squidFlowId, int lockType)  {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		outputMap.put("LockedStatus", lockType);
		outputMap.put("RepositoryId", repositoryId);
		outputMap.put("SquidFlowId", squidFlowId);
		for (String oneToken : SocketUtil.TOKEN2CHANNEL.keySet()) {
			if(StringUtils.isNotBlank(TokenUtil.getToken())){
				PushMessagePacket.pushMap(outputMap, DSObjectType.SQUID_FLOW,
						"1017",
						"9002",
						com.alveza.datashire.utility.StringUtils.generateGUID(), oneToken);
				logger.info(">>>>当前客户端为"+token+"<<<<<<===================向客户端   " + oneToken + "  发送消息=====================");
			}
		}
	}
}
