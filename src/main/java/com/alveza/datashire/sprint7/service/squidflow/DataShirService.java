/*
 * A Spring service acts as a facade: each public method takes a JSON request string, creates a
 * fresh ReturnValue for status, and hands the work to a process, service or helper object built
 * with the current TokenUtil token. It then wraps the result and the ReturnValue's message code
 * into a packet and serializes it to JSON for the caller. Some methods open a session on the
 * default IRelationalDataManager themselves. These roll back on failure and close the session in a
 * finally block. The token, key and out fields are shared by all calls on the bean.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.ISquidFlowDao;
import com.alveza.datashire.dao.ISquidFlowStatusDao;
import com.alveza.datashire.dao.ISquidLinkDao;
import com.alveza.datashire.dao.IVariableDao;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowDaoImpl;
import com.alveza.datashire.dao.impl.SquidFlowStatusDaoImpl;
import com.alveza.datashire.dao.impl.SquidLinkDaoImpl;
import com.alveza.datashire.dao.impl.VariableDaoImpl;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.CommonSocketPacket;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.Dbconnection;
import com.alveza.datashire.entity.PkgRunSquidFlow;
import com.alveza.datashire.entity.Project;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.SpecialSquidJoin;
import com.alveza.datashire.entity.SpecialTransformationAndLinks;
import com.alveza.datashire.entity.SquidFlowStatus;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.entity.operation.SquidDataSet;
import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;
import com.alveza.datashire.entity.operation.TransformationAndCloumn;
import com.alveza.datashire.enumeration.DMLType;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.BasicMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoNewMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoNewPacket;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.packet.ListMessagePacket;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.subservice.MessageBubbleService;
import com.alveza.datashire.sprint7.service.squidflow.subservice.SquidFlowServicesub;
import com.alveza.datashire.sprint7.service.squidflow.subservice.SquidServicesub;
import com.alveza.datashire.sprint7.service.squidflow.subservice.StageSquidServicesub;
import com.alveza.datashire.sprint7.service.workspace.RepositoryProcess;
import com.alveza.datashire.utility.CalcSquidFlowStatus;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.FastJson;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.validator.SquidValidationTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import weibo4j.Timeline;
import weibo4j.Users;
import weibo4j.model.StatusWapper;
import weibo4j.model.User;
import weibo4j.model.WeiboException;

@Service
public class DataShirService implements IDataShirService {
    private static Logger logger = Logger.getLogger(DataShirService.class);
	/**
	 * Written only by createConnect, which also copies it into a final local for its keep-alive
	 * task. Other methods read the token from TokenUtil directly.
	 */
	private String token;
	/**
	 * Written by createConnect from TokenUtil and by drag2EmptyExtractSquid from the
	 * ExtractDBSquidService's key after its call.
	 */
	private String key;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Each entry point replaces this with a new ReturnValue, so it holds the status object of the
	 * latest call. Methods such as updateProjects, updateSquidFlows and handleSinaWeibo then work
	 * on a different local instance, so this field never sees their result code.
	 */
	ReturnValue out = null;

	@Override
	public String createProjects(String info) {
		// The local and the field point to the same object here, so the code set by ProjectProcess
		// is visible through both.
		ReturnValue out = this.out = new ReturnValue();
		ProjectProcess process = new ProjectProcess(TokenUtil.getToken());
        Map<String, Object> map = process.createProjects(info, out);
        return infoNewMessagePacket(map, DSObjectType.PROJECT, out);
	}

	@Override
	public String createSquidFlows(String info) {
		ReturnValue out = this.out = new ReturnValue();
		SquidFlowProcess process = new SquidFlowProcess(TokenUtil.getToken());
		Map<String, Object> map= process.createSquidFlows(info, out);
        return infoNewMessagePacket(map, DSObjectType.SQUID_FLOW, out);
	}
	
	@Override
	public String createTransformations(String info) {
		ReturnValue out = this.out = new ReturnValue();
		TransformationProcess process = new TransformationProcess(TokenUtil.getToken());
		List<InfoPacket> infoPacket = process.createTransformations(info, out);
		return listMessagePacket(infoPacket, DSObjectType.TRANSFORMATION, out);
	}
	
	@Override
	public String createTransformationLinks(String info) {
		ReturnValue out = this.out = new ReturnValue();
		// Missing keys turn into the string "null" through the string concatenation below, and
		// that string is then passed to the Gson conversion.
		Map<String,Object> infoMap = JsonUtil.toHashMap(info);
		TransformationLink transLink = JsonUtil.toGsonBean(infoMap.get("TransLink")+"", TransformationLink.class);
		TransformationInputs currentInput = JsonUtil.toGsonBean(infoMap.get("Input")+"", TransformationInputs.class);
        Map<String, Object> map = new HashMap<>();
        // Only the link is checked. The Input bean goes to addTransLink even when it failed to
        // deserialize.
        if(transLink!=null) {
            RepositoryServiceHelper helper =new RepositoryServiceHelper(TokenUtil.getToken());
            map = helper.addTransLink(currentInput, transLink, out);

        } else {
            out.setMessageCode(MessageCode.NODATA);
        }
		return infoNewMessagePacket(map, DSObjectType.TRANSFORMATIONLINK, out);
	}

	@Override
	public String createColumns(String info) {
		// The response code is set directly on the packet, so this ReturnValue is never read by
		// this method.
		out = new ReturnValue();
		List<Column> list = JsonUtil.toGsonList(info, Column.class);
		ListMessagePacket<InfoPacket> packet = new ListMessagePacket<InfoPacket>();
		
		// A null or empty list gives DESERIALIZATION_FAILED without touching the repository. Any
		// exception from createColumns gives ERR and leaves the packet's data list unset.
		if (list != null && !list.isEmpty()) {
			try {
				packet.setDataList(new RepositoryServiceHelper(
						TokenUtil.getToken()).createColumns(list));
				packet.setCode(MessageCode.SUCCESS.value());
			} catch (Exception e) {
				packet.setCode(MessageCode.ERR.value());
				e.printStackTrace();
			}
		} else {
			packet.setCode(MessageCode.DESERIALIZATION_FAILED.value());
		}
		packet.setType(DSObjectType.COLUMN);
		return JsonUtil.object2Json(packet);
	}
	
	@Override
	public String createDBsourceSquid(String info) {
		ReturnValue out = this.out = new ReturnValue();
        Map<String, Object> map = new HashMap<String, Object>();
        // The adapter is taken before the try block, so the catch and finally blocks can use it
        // without a null check. Contrast createStageSquids, which obtains it lazily.
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {

            HashMap<String,Object> data = JsonUtil.toHashMap(info);
            // If the "DbSourceSquid" key is absent, toString() throws a NullPointerException. The
            // generic catch below handles it, and the reply carries INSERT_ERROR.
            DBSourceSquid dbSourceSquid = JsonUtil.toGsonBean(data.get("DbSourceSquid").toString(), DBSourceSquid.class);
            if (null != dbSourceSquid) {
                /**
                 * 通过外部存入对应的数据库连接
                 */
                adapter.openSession();
                ISquidDao squidDao = new SquidDaoImpl(adapter);
                // The generated id returned by insert2 is used both as the bubble's squid id and
                // as its second argument. The same id goes back to the client under
                // DbSourceSquidId.
                int squidId = squidDao.insert2(dbSourceSquid);
                //添加squid没有连接的提示
                CommonConsts.addValidationTask(new SquidValidationTask(TokenUtil.getToken(),adapter, MessageBubbleService.setMessageBubble(squidId, squidId, dbSourceSquid.getName(), MessageBubbleCode.WARN_SQUID_NO_LINK.value())));
                CommonConsts.addValidationTask(new SquidValidationTask(TokenUtil.getToken(),adapter, MessageBubbleService.setMessageBubble(squidId, squidId, dbSourceSquid.getName(), MessageBubbleCode.ERROR_SQL_SYNTAX_FILTER.value())));
                map.put("DbSourceSquidId", squidId);
            } else {
                out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
            }
		}catch (BeyondSquidException e) {
            try {
				if (adapter != null) {
					adapter.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
            logger.error("创建DBsourcesquid异常", e);
        }catch (Exception e) {
            try {
				adapter.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			out.setMessageCode(MessageCode.INSERT_ERROR);
            logger.error("创建DBsourcesquid出错",e);
        }finally{
        	// Runs on every path, including the deserialization-failure branch where no insert
        	// happened.
        	adapter.closeSession();
        }
		return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
	}

	/**
	 * Saves the squids in one batch, then walks them in the same order as the returned packets, so
	 * packet i carries the id of squid i. Each squid's connection fields are copied into both a
	 * Dbconnection and a DbSquid that share that id.
	 */
	public List<InfoPacket> createDBsourcesquids(List<DBSourceSquid> dbSourceSquids, IRelationalDataManager adapter2) {
		ReturnValue out = this.out = new ReturnValue();
		List<InfoPacket> infoPacket=null;
		// This list is never cleared, so on the nth iteration getConnect2 receives n DbSquids. For
		// example, with three squids the third call gets all three connections.
		List<DbSquid> dbSquids=new ArrayList<DbSquid>();
		infoPacket=new RepositoryServiceHelper(TokenUtil.getToken()).save(dbSourceSquids, DMLType.INSERT.value());
		DBSquidService dbSquidService=new DBSquidService(TokenUtil.getToken());
		int i=0;
		for (DBSourceSquid dbSourceSquid : dbSourceSquids) {
			int id=infoPacket.get(i).getId();
			Dbconnection dbconnection=new Dbconnection();
			DbSquid dbSquid=new DbSquid();
			dbconnection.setConnectionString(dbSourceSquid.getConnectionString());
			dbconnection.setDb_name(dbSourceSquid.getDb_name());
			dbconnection.setDb_type(dbSourceSquid.getDb_type());
			dbconnection.setHost(dbSourceSquid.getHost());
			dbconnection.setPort(dbSourceSquid.getPort());
			dbconnection.setPassword(dbSourceSquid.getPassword());
			dbconnection.setUser_name(dbSourceSquid.getUser_name());
			dbconnection.setId(id);
			
			dbSquid.setConnectionString(dbSourceSquid.getConnectionString());
			dbSquid.setDb_name(dbSourceSquid.getDb_name());
			dbSquid.setDb_type(dbSourceSquid.getDb_type());
			dbSquid.setHost(dbSourceSquid.getHost());
			dbSquid.setPort(dbSourceSquid.getPort());
			dbSquid.setPassword(dbSourceSquid.getPassword());
			dbSquid.setUser_name(dbSourceSquid.getUser_name());
			dbSquid.setId(id);
			
			dbSquids.add(dbSquid);
			dbSquidService.add(dbconnection);
			ConnectProcess connectProcess=new ConnectProcess(TokenUtil.getToken());
			List<SourceTable> sourceTables=connectProcess.getConnect2(dbSquids,adapter2,out);
			// The source tables are written back into the caller's DBSourceSquid objects. Those
			// input beans come back enriched, while the returned list holds only the save packets.
			dbSourceSquid.setSourceTableList(sourceTables);
			i++;
		}
		// The code is set to SUCCESS unconditionally after the loop, overwriting any code
		// getConnect2 left in out.
		out.setMessageCode(MessageCode.SUCCESS);
		return infoPacket;
	}
	
	@Override
	public String createStageSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
        Map<String, Object> map = new HashMap<String, Object>();
        // The adapter stays null until the StageSquid bean deserializes, which is why every
        // rollback and close below checks for null first.
        IRelationalDataManager adapter = null;
        try {

            HashMap<String,Object> data = JsonUtil.toHashMap(info);
            // A missing "StageSquid" key throws a NullPointerException here, before any adapter
            // exists. It ends as INSERT_ERROR with nothing to roll back.
            StageSquid stageSquid = JsonUtil.toGsonBean(data.get("StageSquid").toString(), StageSquid.class);
            if (null != stageSquid) {
                /**
                 * 通过外部存入对应的数据库连接
                 */
                adapter = DataAdapterFactory.getDefaultDataManager();
                adapter.openSession();
                ISquidDao squidDao = new SquidDaoImpl(adapter);
                int squidId = squidDao.insert2(stageSquid);
                // Queues the same pair of validation bubbles as createDBsourceSquid: a "no link"
                // warning and a SQL-syntax-filter check for the new squid.
                CommonConsts.addValidationTask(new SquidValidationTask(TokenUtil.getToken(),adapter, MessageBubbleService.setMessageBubble(squidId, squidId, stageSquid.getName(), MessageBubbleCode.WARN_SQUID_NO_LINK.value())));
                CommonConsts.addValidationTask(new SquidValidationTask(TokenUtil.getToken(),adapter, MessageBubbleService.setMessageBubble(squidId, squidId, stageSquid.getName(), MessageBubbleCode.ERROR_SQL_SYNTAX_FILTER.value())));
                map.put("StageSquidId", squidId);
            } else {
                out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
            }
        }catch (BeyondSquidException e) {
            try {
                if (adapter != null) {
                    adapter.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
            logger.error("创建StageSquids异常", e);
        } catch (Exception e) {
            try {
                if (adapter != null) {
                    adapter.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            out.setMessageCode(MessageCode.INSERT_ERROR);
            logger.error("创建StageSquids异常",e);
        }finally{
            if (adapter != null) {
                adapter.closeSession();
            }
        }
		return infoNewMessagePacket(map, DSObjectType.STAGE, out);
	}
	
	@Override
	public String createExtractSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
		List<InfoPacket> infoPacket=null;
		List<TableExtractSquid> squidList = JsonUtil.toGsonList(info, TableExtractSquid.class);
		if(squidList != null && !squidList.isEmpty()) {
            // Every non-null entry is forced to the EXTRACT squid type before saving, whatever
            // type the client sent. Null entries are skipped here but remain in the list passed to
            // save.
            for (TableExtractSquid e : squidList) {
                if (e != null) {
                    e.setSquid_type(SquidTypeEnum.EXTRACT.value());
                }
            }
            infoPacket=new SquidServicesub(TokenUtil.getToken()).save(squidList, DMLType.INSERT.value());
			out.setMessageCode(MessageCode.SUCCESS);
		} else {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
		}
		// infoPacket stays null on the DESERIALIZATION_FAILED path, so the response carries only
		// the type and code.
		return JsonUtil.toString(infoPacket, DSObjectType.EXTRACT, out);
	}
	
	
	/**
	 * Parses the table ids, flow id, connection squid id and X/Y position from the request and
	 * passes them on with fixed "1001"/"0039" codes and the current key. This method returns null
	 * whatever the outcome.
	 */
	public String createTableExtractSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
		SquidService server = new SquidService(TokenUtil.getToken());
		List<InfoPacket> infoPacket=null;
		Map<String,Object> map = JsonUtil.toHashMap(info);
		List<Integer> sourceTableIds = JsonUtil.toGsonList(map.get("SourceTableIds")+"", Integer.class);
		// Missing or non-numeric fields throw here from parseInt or toString. Nothing catches the
		// exception, so it reaches the caller.
		Integer squidFlowId = Integer.parseInt(map.get("SquidFlowId").toString());
		Integer connectionSquidId = Integer.parseInt(map.get("ConnectionSquidId").toString());
		Integer x = Integer.parseInt(map.get("X").toString());
        Integer y = Integer.parseInt(map.get("Y").toString());
        server.createTableExtractSquids(sourceTableIds,connectionSquidId,squidFlowId,out,"1001","0039", TokenUtil.getKey(), x, y);
		return null;
	}

	@Override
	public String createDestinationSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
		List<InfoPacket> infoPacket=new ArrayList<InfoPacket>();
		SquidProcess process=new SquidProcess(TokenUtil.getToken());
		infoPacket=process.createDestinationSquids(info, out);
		return JsonUtil.toString(infoPacket, DSObjectType.DBSOURCE, out);
	}
	
	@Override
	public String createRepositorys(String info) {
		ReturnValue out = this.out = new ReturnValue();
		// RepositoryProcess is built with a null token here, unlike updateRepositorys and
		// createRegisterRepositorys, which pass the current token.
		return JsonUtil.toString(new RepositoryProcess(null).createRepositorys(info, out), DSObjectType.REPOSITORY, out);
	}


	@Override
	public String updateProjects(String info) {
		// The field gets one ReturnValue and the process gets another. The code written by
		// updateProjects is read only from the local object.
		this.out = new ReturnValue();
		ReturnValue out = new ReturnValue();
		ProjectProcess process = new ProjectProcess(TokenUtil.getToken());
		List<InfoPacket> infoPacket = new ArrayList<InfoPacket>();
		infoPacket=process.updateProjects(info, out);
		return listMessagePacket(infoPacket, DSObjectType.PROJECT, out);
	}


	@Override
	public String updateSquidLinks(String info) {
		out = new ReturnValue();
		List<SquidLink> list = JsonUtil.toGsonList(info, SquidLink.class);
		if (list != null && !list.isEmpty()) {
            // Nothing is returned to the caller in any case, including an empty or
            // undeserializable list.
            new RepositoryServiceHelper(TokenUtil.getToken()).save(list, DMLType.UPDATE
                    .value());
		}
		return null;
	}

	@Override
	public String createRegisterRepositorys(String info) {
		ReturnValue out = this.out = new ReturnValue();
		RepositoryProcess process=new RepositoryProcess(TokenUtil.getToken());
		process.createRegisterRepositorys(info, out);
		return null;
	}

	@Override
	public String updateSquidFlows(String info) {
		this.out = new ReturnValue();
		ReturnValue out = new ReturnValue();
		SquidFlowProcess process = new SquidFlowProcess(TokenUtil.getToken());
		List<InfoPacket> infoPacket = new ArrayList<InfoPacket>();
		infoPacket=process.updateSquidFlows(info, out);
		return listMessagePacket(infoPacket, DSObjectType.SQUID_FLOW, out);
	}
	
	@Override
	public String updateTransLocations(String info) {
		ReturnValue out = this.out = new ReturnValue();
		TransformationService service = new TransformationService(TokenUtil.getToken());
		// The response uses the SQUID_FLOW type even though the locations belong to
		// transformations.
		Map<String,Object> map = service.updateTransLocations(info, out);
		return JsonUtil.infoNewMessagePacket(map, DSObjectType.SQUID_FLOW, out);

	}
	
	@Override
	public String updateTransformationLinks(String info) {
		ReturnValue out = this.out = new ReturnValue();
		TransformationLinkProcess process = new TransformationLinkProcess(TokenUtil.getToken());
		List<InfoPacket> infoPacket = new ArrayList<InfoPacket>();
		infoPacket = process.updateTransformationLinks(info, out);
		return listMessagePacket(infoPacket, DSObjectType.TRANSFORMATIONLINK, out);
	}

	@Override
	public String updateColumns(String info) {

		ReturnValue out = this.out = new ReturnValue();
		Map<String,Object> infoMap = JsonUtil.toHashMap(info);
		// An absent flag becomes the string "null" through concatenation, which
		// Boolean.parseBoolean reads as false. For example, {"Columns":[...]} without
		// IsNeedNameCheck skips the name check.
		boolean IsNeedNameCheck = Boolean.parseBoolean(infoMap.get("IsNeedNameCheck") + "");
		List<Column> list = JsonUtil.toGsonList(infoMap.get("Columns")+"", Column.class);

        logger.debug(String.format("updateColumns============================", list));
		ListMessagePacket<InfoPacket> packet = new ListMessagePacket<InfoPacket>();
		
		if (list != null && !list.isEmpty()) {
			List<InfoPacket> infos = new RepositoryServiceHelper(
					TokenUtil.getToken()).updateColumns(list, IsNeedNameCheck, out);
			// A null or empty result gives ERR_COLUMN_DATA_INCOMPLETE with no data. Otherwise the
			// packet takes whatever code updateColumns left in out, which may be a non-success
			// code even when some packets came back.
			if(infos!=null&&infos.size()>0){
				packet.setDataList(infos);
				packet.setCode(out.getMessageCode().value());
			}else{
				packet.setDataList(null);
				packet.setCode(MessageCode.ERR_COLUMN_DATA_INCOMPLETE.value());
			}
		} else {
			packet.setCode(MessageCode.DESERIALIZATION_FAILED.value());
		}
		packet.setType(DSObjectType.COLUMN);
		return JsonUtil.object2Json(packet);
	}

	public String updateReferedColumn(String info) {
		out = new ReturnValue();
		List<ReferenceColumn> list = JsonUtil.toGsonList(info, ReferenceColumn.class);

        logger.debug(String.format("updateColumns============================", list));
		ListMessagePacket<InfoPacket> packet = new ListMessagePacket<InfoPacket>();
		
		// Unlike updateColumns, the result is reported as SUCCESS without inspecting what
		// updateReferedColumn returned.
		if (list != null && !list.isEmpty()) {
			packet.setDataList(new RepositoryServiceHelper(
					TokenUtil.getToken()).updateReferedColumn(list));
			packet.setCode(MessageCode.SUCCESS.value());
		} else {
			packet.setCode(MessageCode.DESERIALIZATION_FAILED.value());
		}
		packet.setType(DSObjectType.COLUMN);
		return JsonUtil.object2Json(packet);
	}

	@Override
	public String updateSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
		// Returns null, so any outcome of the update is available only through the out field.
		new SquidProcess(TokenUtil.getToken()).updateSquid(info, out);
		return null;
	}

	@Override
	public String updateDBsourcesquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess(TokenUtil.getToken());
        process.updateDbSourceSquid(info, out);
        return infoNewMessagePacket(null, DSObjectType.DBSOURCE, out);
	}
	
	@Override
	public String updateExtractSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
		// Uses SquidProcess's no-argument constructor, so no token is handed to the process for
		// this update. The same holds for updateStageSquids.
		SquidProcess process=new SquidProcess();
		process.updateExtractSquids(info, out);
		return infoNewMessagePacket(null, DSObjectType.EXTRACT, out);
	}

	@Override
	public String updateStageSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
		SquidProcess process=new SquidProcess();
		process.updateStageSquids(info, out);
		return infoNewMessagePacket(null, DSObjectType.STAGE, out);
	}
	
	@Override
	public String updateDestinationSquids(String info) {
		ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess(TokenUtil.getToken());
        List<InfoPacket> infoPacket = new ArrayList<InfoPacket>();
        infoPacket = process.updateDestinationSquids(info, out);
        return listMessagePacket(infoPacket, DSObjectType.DBSOURCE, out);
	}

	@Override
	public String updateRepositorys(String info) {
		ReturnValue out = this.out = new ReturnValue();
		RepositoryProcess process = new RepositoryProcess(TokenUtil.getToken());
		List<InfoPacket> infoPacket = new ArrayList<InfoPacket>();
		infoPacket = process.updateRepositorys(info, out);
		return listMessagePacket(infoPacket, DSObjectType.REPOSITORY, out);
	}

	@Override
	public synchronized String deleteRepositoryObject(String info) {
		ReturnValue out = this.out = new ReturnValue();
		logger.debug("deleteRepositoryObject:=%s"+info);
		DataShirProcess repositoryProcess = new DataShirProcess(
				TokenUtil.getToken());
		repositoryProcess.deleteRepositoryObject(info, out);
		BasicMessagePacket infoMessagePacket = new BasicMessagePacket();
		infoMessagePacket.setCode(out.getMessageCode().value());
		return JsonUtil.object2Json(infoMessagePacket);
	}
	@Override
	public synchronized String cloudDeleteRepositoryObject(String info) {
		ReturnValue out = this.out = new ReturnValue();
		logger.debug("deleteRepositoryObject:=%s"+info);
		DataShirProcess repositoryProcess = new DataShirProcess(
				TokenUtil.getToken());
		List<InfoNewPacket> infoPackets = JsonUtil.toGsonList(info,
				InfoNewPacket.class);
		// The first packet's id is treated as a project id. An empty list or a failed
		// deserialization throws at get(0) before the try block, so the exception reaches the
		// caller.
		int projectId = infoPackets.get(0).getId();
		IRelationalDataManager adapter=DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			// The project id is concatenated straight into the SQL text. The lookup result
			// supplies the repository id that deleteRepositoryObject needs but the client did not
			// send.
			String sql = "select repository_id from ds_project where id=" + projectId;
			Project project = adapter.query2Object(true, sql, null, Project.class);
			int repositoryId = project.getRepository_id();
			infoPackets.get(0).setRepositoryId(repositoryId);
			
			// The request is re-serialized with the repository id filled in, so the delegate sees
			// the same shape of input as a direct deleteRepositoryObject call.
			info = JsonUtil.toJSONString(infoPackets);
			repositoryProcess.deleteRepositoryObject(info, out);
			BasicMessagePacket infoMessagePacket = new BasicMessagePacket();
			infoMessagePacket.setCode(out.getMessageCode().value());
			return JsonUtil.object2Json(infoMessagePacket);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				adapter.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			out.setMessageCode(MessageCode.ERR);
		} finally {
			adapter.closeSession();
		}
		BasicMessagePacket errorPacket = new BasicMessagePacket();
		errorPacket.setCode(out.getMessageCode().value());
		return JsonUtil.object2Json(errorPacket);
	}
	@Override
	public String queryAllSquidFlows(String info) {
		ReturnValue out = this.out = new ReturnValue();
		SquidFlowProcess squidFlowProcess = new SquidFlowProcess(
				TokenUtil.getToken());
		Map<String, Object> map = squidFlowProcess.queryAllSquidFlows(info, out);
        return infoNewMessagePacket(map, DSObjectType.SQUID_FLOW, out);
	}

	@Override
	public String queryAllProjects(String info) {
		ReturnValue out = this.out = new ReturnValue();
		ProjectProcess projectProcess = new ProjectProcess(TokenUtil.getToken());
		Map<String,Object> map = projectProcess.queryAllProjects(info, out);
		return infoNewMessagePacket(map, DSObjectType.PROJECT, out);
	}

	@Override
	public String querylAllRepositorys(String info) {
		ReturnValue out = this.out = new ReturnValue();
		RepositoryProcess repositoryProcess = new RepositoryProcess(
				TokenUtil.getToken());
		Repository[] repositories = repositoryProcess.querylAllRepositorys(
				info, out);
		// The repository array is turned into a list so the generic list serializer can be reused.
		return JsonUtil.toString(StringUtils.asList(repositories),
				DSObjectType.REPOSITORY, out);
	}

	@Override
	public String createMoreExtractSquid(String info) {
		ReturnValue out = this.out = new ReturnValue();
		return new ExtractDBSquidService(TokenUtil.getToken(), TokenUtil.getKey()).dragTableName2NewExtractSquid(info, out);
	}

	@Override
	public String createMoreStageColumn(String info) {
		ReturnValue out = this.out = new ReturnValue();
		ListMessagePacket<InfoPacket> packet = new ListMessagePacket<InfoPacket>();
		
		List<TransformationAndCloumn> list = JsonUtil.toGsonList(info, TransformationAndCloumn.class);

		if (list != null && !list.isEmpty()) {
			List<InfoPacket> infos = new RepositoryServiceHelper(
					TokenUtil.getToken()).dragColumns(list, out);
			// Only a null result counts as incomplete. An empty list is still reported as SUCCESS,
			// unlike updateColumns, which rejects empty results.
			if(infos!=null){
				packet.setDataList(infos);
				packet.setCode(MessageCode.SUCCESS.value());
			}else{
				packet.setCode(MessageCode.ERR_COLUMN_DATA_INCOMPLETE.value());
			}
			
		} else {
			packet.setCode(MessageCode.DESERIALIZATION_FAILED.value());
		}
		packet.setType(DSObjectType.TRANSFORMATION);
		return JsonUtil.object2Json(packet);
	}
	public String reloadColumnsBySquidId(String info) {
		ReturnValue out = this.out = new ReturnValue();
		Map<String,Object> infoMap = JsonUtil.toHashMap(info);
		// Parses SquidId as base 10. A missing key throws a NullPointerException that nothing
		// catches.
		int squidId = Integer.parseInt(infoMap.get("SquidId").toString(),10);
		InfoNewMessagePacket<Map<String, Object>> infoMessage = new InfoNewMessagePacket<Map<String, Object>>();
		Map<String, Object> resultMap = new RepositoryServiceHelper(TokenUtil.getToken()).reloadColumnsBySquidId(squidId, out);
		// The reloaded column map is attached only on SUCCESS. The code and description are set on
		// every path, so failures still return a packet without data.
		if (out.getMessageCode() == MessageCode.SUCCESS) {
			infoMessage.setInfo(resultMap);
		}
		infoMessage.setCode(out.getMessageCode().value());
		infoMessage.setDesc("Reload SquidModelBase Column的信息");
		
		
		return JsonUtil.object2Json(infoMessage);
	}

	
	@Override
	public String createMoreStageSquidLink(String info) {
		ReturnValue out = this.out = new ReturnValue();
		StageSquidAndSquidLink squidAndSquidLink=JsonUtil.toGsonBean(info, StageSquidAndSquidLink.class);
		// The same bean passed to link2StageSquid is serialized below, so any fields that call
		// sets on it appear in the response.
		new StageSquidServicesub(TokenUtil.getToken()).link2StageSquid(squidAndSquidLink);
		return infoMessagePacket(squidAndSquidLink, DSObjectType.SQUIDLINK, out);
	}

	@Override
	public String drag2StageSquid(String info) {
		out = new ReturnValue();
		StageSquidAndSquidLink vo=JsonUtil.toGsonBean(info,
				StageSquidAndSquidLink.class);
		InfoMessagePacket<StageSquidAndSquidLink> packet = new InfoMessagePacket<StageSquidAndSquidLink>();
		packet.setType(DSObjectType.STAGE);
		// On success only the type and info are set on the packet. The code is set only in the
		// DESERIALIZATION_FAILED branch.
		if (vo != null) {
			new StageSquidServicesub(TokenUtil.getToken()).drag2StageSquid(vo);
			packet.setInfo(vo);
		} else {
			packet.setCode(MessageCode.DESERIALIZATION_FAILED.value());
		}
		return JsonUtil.object2Json(packet);
	}

	@Override
	public String querySquidAndSquidLink(String info) {
		ReturnValue out = this.out = new ReturnValue();
		DataShirProcess repositoryProcess = new DataShirProcess(TokenUtil.getToken(), TokenUtil.getKey());
		int count = repositoryProcess.queryAllSquidAndSquidLink(info, out);
		// The reply carries only the count returned by queryAllSquidAndSquidLink, not the squids
		// or links themselves.
		return JsonUtil.toString(count, DSObjectType.SQUID, out);
	}

	@Override
	public String queryRuntimeData(String info) {
		ReturnValue out = this.out = new ReturnValue();
		DataShirProcess repositoryProcess = new DataShirProcess(TokenUtil.getToken());
		SquidDataSet squidDataSet=repositoryProcess.queryRuntimeData(info, out);
		InfoMessagePacket<SquidDataSet> infoMessagePacket=new InfoMessagePacket<SquidDataSet>();
		infoMessagePacket.setCode(out.getMessageCode().value());
		infoMessagePacket.setInfo(squidDataSet);
		// The type is always UNKNOWN, and the info is whatever queryRuntimeData returned,
		// including null on failure.
		infoMessagePacket.setType(DSObjectType.UNKNOWN);
		return JsonUtil.object2Json(infoMessagePacket);
	}

	@Override
	public String queryData(String info) {
		ReturnValue out = this.out = new ReturnValue();
		DataShirProcess repositoryProcess = new DataShirProcess(TokenUtil.getToken());
		Map<String, Object> map=repositoryProcess.queryDatas(info, out);
        return infoNewMessagePacket(map, DSObjectType.SQUID, out);
	}
	
	@Override
	public String runSquidFlow(String info) {
		out = new ReturnValue();
		PkgRunSquidFlow pkgRunSquidFlow=JsonUtil.toGsonBean(info, PkgRunSquidFlow.class);
		// A request that does not deserialize makes getSquidFlowId throw a NullPointerException
		// here. Ids of zero or below are only logged, and the method always returns the empty
		// taskId.
		int squidFlowId = pkgRunSquidFlow.getSquidFlowId();
		int repositoryId = pkgRunSquidFlow.getRepositoryId();
		String taskId="";
		if(squidFlowId<=0 || repositoryId<=0){
            logger.error("运行squid flow反序列化失败！"+info);
		}
		return taskId;
	}

	@Override
	public String createSquidJoin(String info) {
		ReturnValue out = this.out = new ReturnValue();
		JoinProcess joinProcess = new JoinProcess(TokenUtil.getToken());
		List<SpecialSquidJoin> squidJoins = joinProcess.createSquidJoin(info, out);
		return listMessagePacket(squidJoins, DSObjectType.SQUIDJOIN, out);
	}

	@Override
	public String updateSquidJoin(String info) {
		ReturnValue out = this.out = new ReturnValue();
		JoinProcess joinProcess = new JoinProcess(TokenUtil.getToken());
		List<SpecialSquidJoin> squidJoins = joinProcess.updateSquidJoin(info, out);
		return listMessagePacket(squidJoins, DSObjectType.SQUIDJOIN, out);
	}

	@Override
	public String createSquidLinks(String info) {
		ReturnValue out = this.out = new ReturnValue();
		SquidLinkProcess squidLinkProcess = new SquidLinkProcess(TokenUtil.getToken());
		List<InfoPacket> infoPackets = squidLinkProcess.createSquidLinksJoin(info, out);
		return listMessagePacket(infoPackets, DSObjectType.SQUIDLINK, out);
	}

	@Override
	public String createConnect(String info) throws Exception {

		// The timer is created outside the try block so the finally block can always cancel it,
		// even when getConnect throws.
		Timer timer = new Timer();
		try {
			ReturnValue out = this.out = new ReturnValue();
			// The key and token are saved into the fields and also captured in final locals,
			// because the anonymous TimerTask can only read effectively final variables.
			final String key = this.key = TokenUtil.getKey();
			final String token = this.token = TokenUtil.getToken();

			final Map<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("1", 1);

			// 连接过程中每25秒推送一次保活消息
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					PushMessagePacket.pushMap(returnMap, DSObjectType.SQUID_FLOW, "0001", "0102",key, token, MessageCode.BATCH_CODE.value());
				}
			}, 25000, 25000);

			ConnectProcess connectProcess = new ConnectProcess(TokenUtil.getToken(), TokenUtil.getKey());
			List<SourceTable> sourceTables = connectProcess.getConnect(info, 1, out);
			ListMessagePacket<SourceTable> listMessage=new ListMessagePacket<SourceTable>();
			listMessage.setCode(out.getMessageCode().value());
			// A null table list is replaced by an empty one, so the client always receives a
			// dataList array alongside the code.
			if(sourceTables == null ){
				sourceTables  =new ArrayList<SourceTable>();
			}
			listMessage.setDataList(sourceTables);
			return JsonUtil.object2Json(listMessage);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			// purge drops cancelled tasks and cancel stops the timer thread. Without this, the
			// 25-second pushes would continue after the reply.
			timer.purge();
			timer.cancel();
		}
	}

	@Override
	public String drag2EmptyExtractSquid(String info) {
		ReturnValue out = this.out = new ReturnValue();
		ExtractDBSquidService service = new ExtractDBSquidService(TokenUtil.getToken(), TokenUtil.getKey());
        String ret =  service.drag2EmptyExtractSquid(info, out);
        // The service may change the key during the drag, so its value is copied back into this
        // bean's key field after the call.
        setKey(service.getKey());
		return ret;
	}

	@Override
	public String drag2NewExtractSquid(String info) {
		ReturnValue out = this.out = new ReturnValue();
		return new ExtractDBSquidService(TokenUtil.getToken(), TokenUtil.getKey()).drag2NewExtractSquid(info, out);
	}

	/**
	 * Serializes a single object with the full ReturnValue, using the same JsonUtil.toString path
	 * as listMessagePacket.
	 */
	private <T> String infoMessagePacket(T object, DSObjectType type,
			ReturnValue out) {
		return JsonUtil.toString(object, type, out);
	}

	private <T> String listMessagePacket(List<T> dataList, DSObjectType type,
			ReturnValue out) {
		return JsonUtil.toString(dataList, type, out);
	}

	/**
	 * Unlike the two helpers above, only the MessageCode is passed on, through
	 * JsonUtil.toJsonString, which produces the newer info packet format.
	 */
	private <T> String infoNewMessagePacket(T object, DSObjectType type,
			ReturnValue out) {
		return JsonUtil.toJsonString(object, type, out.getMessageCode());
	}

	@Override
	public String drapTransformationAndLink(String info) {
		ReturnValue out = this.out = new ReturnValue();
		TransAndLinkspProcess transAndLinkspProcess = new TransAndLinkspProcess(TokenUtil.getToken());
		List<SpecialTransformationAndLinks> specialTransformationAndLinks = transAndLinkspProcess.drapTransformationAndLink(info, out);
		return listMessagePacket(specialTransformationAndLinks, DSObjectType.TRANSFORMATION, out);
	}

	@Override
	public String updateReferenceColumnGroup(String info) {
		ReturnValue out = this.out = new ReturnValue();
		ReferenceColumnGroupProcess columnGroupProcess = new ReferenceColumnGroupProcess(TokenUtil.getToken());
		List<InfoPacket> infoPackets = columnGroupProcess.updateReferenceColumnGroup(info, out);
		return listMessagePacket(infoPackets, DSObjectType.COLUMNGROUP, out);
	}

	/**
	 * Loads the counts, links and variables of a squid flow and, if no one has it checked out or
	 * scheduled, tries to lock it for this token and notify all clients. The three ids are parsed
	 * before the try block, so a missing key throws straight to the caller.
	 */
	public String getAllSquidKey(String info) throws  Exception{
		ReturnValue out = this.out = new ReturnValue();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		Map<String, Object> map = JsonUtil.toHashMap(info);
		int squidFlowId = Integer.parseInt(map.get("SquidFlowId").toString());
        int project_id = Integer.parseInt(map.get("ProjectId").toString());
        int repository_id = Integer.parseInt(map.get("RepositoryId").toString());
		Map<String, Object> countMap = new HashMap<>();
		try {
			
			if (squidFlowId > 0) {
				// The session is opened only for a positive flow id. closeSession in the finally
				// block still runs when the id is zero or below.
				adapter.openSession();
				ISquidFlowDao squidFlowDao = new SquidFlowDaoImpl(adapter);
				ISquidLinkDao squidLinkDao = new SquidLinkDaoImpl(adapter);
				ISquidFlowStatusDao squidFlowStatusDao = new SquidFlowStatusDaoImpl(adapter);
				IVariableDao variableDao = new VariableDaoImpl(adapter);
				
				int count = squidFlowDao.getSquidCountBySquidFlow(squidFlowId);
                logger.info("SquidFlow:" + squidFlowId + ", squidCount:" + count);
				countMap.put("Count", count);
				List<SquidLink> lists = squidLinkDao.getSquidLinkListBySquidFlow(squidFlowId);
				// Null DAO results are replaced by empty lists so the client always receives
				// SquidLinks and Variables arrays.
				if(lists == null) {
					lists = new ArrayList<SquidLink>();
				}
				countMap.put("SquidLinks", lists);
				// Scope 1 selects the flow-level variables for this squid flow id.
				List<DSVariable> variables = variableDao.getDSVariableByScope(1, squidFlowId);
				if (variables == null) {

					variables = new ArrayList<DSVariable>();
				}
				countMap.put("Variables", variables);
				
				List<SquidFlowStatus> list = squidFlowStatusDao.getSquidFlowStatusBySquidFlow(repository_id, squidFlowId);
				// If any status row shows a checkout or a schedule, the method returns
				// WARN_GETSQUIDFLOW with the data already gathered and does not try to lock. For
				// example, calcStatus giving checkout=0 and schedule=2 takes this branch.
				if (StringUtils.isNotNull(list) && !list.isEmpty()) {
					Map<String, Object> calcMap = CalcSquidFlowStatus.calcStatus(list);
					if (Integer.parseInt(calcMap.get("checkout").toString()) > 0 ||
							Integer.parseInt(calcMap.get("schedule").toString()) > 0) {
						// 当前操作正在修改或者正在运行或者在排程中
						out.setMessageCode(MessageCode.WARN_GETSQUIDFLOW);
                        logger.info("getAllSquidKey: " + JsonUtil.infoNewMessagePacket(countMap,
								DSObjectType.SQUID_FLOW, out));
						return JsonUtil.infoNewMessagePacket(countMap, DSObjectType.SQUID_FLOW, out);
					}
				}
				// The lock is taken only after the status check passes. sendAllClient broadcasts
				// for this repository and flow only when getLockOnSquidFlow reports success.
				boolean flag = squidFlowDao.getLockOnSquidFlow(squidFlowId, project_id, repository_id, 1, TokenUtil.getToken());
				if (flag){
					//锁定场景！
					LockSquidFlowProcess lockSquidFlowProcess = new LockSquidFlowProcess(TokenUtil.getToken());
                    lockSquidFlowProcess.sendAllClient(repository_id,squidFlowId,1);
				}

				return JsonUtil.infoNewMessagePacket(countMap, DSObjectType.SQUID_FLOW, out);
			} else {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
                logger.error("getAllSquidKey反序列化失败！"+info);
			}
		} catch (Exception e) {
			adapter.rollback();
			e.printStackTrace();
			out.setMessageCode(MessageCode.SQL_ERROR);
            logger.error("getAllSquidKey异常！", e);
        } finally {
			adapter.closeSession();
		}
        // This point is reached only on the deserialization-failure and exception paths. countMap
        // may then be empty or only partly filled, and it is sent with the code set above.
        logger.info("getAllSquidKey： " + JsonUtil.infoNewMessagePacket(countMap,
				DSObjectType.SQUID_FLOW, out));
		return JsonUtil.infoNewMessagePacket(countMap, DSObjectType.SQUID_FLOW, out);
	}
	
	

	public String pushAllSquid(String info) throws Exception{
		out = new ReturnValue();
		Map<String , Object> map = JsonUtil.toHashMap(info);
		int squidFlowId = Integer.parseInt(map.get("SquidFlowId").toString());
        int repository_id = Integer.parseInt(map.get("RepositoryId").toString());
		// A flow id of zero or below is only logged. Either way the method returns null, so any
		// data the service produces does not come back through this return value.
		if(squidFlowId > 0) {
			SquidFlowServicesub service = new SquidFlowServicesub(TokenUtil.getToken());
			service.pushAllSquid(TokenUtil.getKey(), squidFlowId, repository_id);
		} else {
			logger.error("加载squid flow反序列化失败！"+info);
		}
		return null;
	}

	public String handleSinaWeibo(String info) {
		ReturnValue out = this.out = new ReturnValue();
		CommonSocketPacket p = FastJson.json2Object(info,
				CommonSocketPacket.class);
		// A packet that fails to parse leaves map null, which leads to the NODATA error reply at
		// the end.
		Map<String, String> map = p == null ? null : p.getMap();
		// out is reassigned to a second ReturnValue here, so the field set on the line above no
		// longer refers to the object this method uses.
		out = new ReturnValue();
		if (map != null && !map.isEmpty()) {
			String access_token = "YOUR_WEIBO_ACCESS_TOKEN";

			// The commands are checked in a fixed order, UID lookup, then domain lookup, then home
			// timeline, so only the first matching key in the map is handled.
			if (map.containsKey("QUERYUSER_BY_UID")) {// 通过新浪微博id查询微博账户信息
				Users um = new Users();
				um.client.setToken(access_token);
				try {
					User user = um.showUserById(map.get("QUERYUSER_BY_UID"));
					// The caller's packet key is copied onto the result so the reply can be
					// matched to its request.
					user.setKey(p.getKey());
                    logger.debug("QUERYUSER_BY_UID = "+map.get("QUERYUSER_BY_UID")+"\r\n"+user);
					return FastJson.toString(user, DSObjectType.WEIBO_USER,
							out);
				} catch (WeiboException e) {
                    logger.error("handleSinaWeibo" + info, e);
				}
			} else if (map.containsKey("QUERYUSER_BY_DOMAIN")) {
				Users um = new Users();
				um.client.setToken(access_token);
				try {
					User user = um
							.showUserByDomain(map.get("QUERYUSER_BY_DOMAIN"));
					user.setKey(p.getKey());
					return FastJson.toString(user, DSObjectType.WEIBO_USER,
							out);
				} catch (WeiboException e) {
                    logger.error("handleSinaWeibo" + info, e);
				}
			} else if (map.containsKey("GET_HOMEWEIBO")) {
				Timeline tm = new Timeline();
				tm.client.setToken(access_token);
				StatusWapper status = null;
				try {
					// Each status on the home timeline is stamped with the request key. This
					// branch passes SUCCESS directly instead of using out.
					status = tm.getHomeTimeline();
					if (status != null && status.getStatuses() != null
							&& !status.getStatuses().isEmpty()) {
						for (int i = 0; i < status.getStatuses().size(); i++) {
							status.getStatuses().get(i).setKey(p.getKey());
						}
					}
					return FastJson.toString(status.getStatuses(),
							DSObjectType.WEIBO_LIST, MessageCode.SUCCESS);
				} catch (WeiboException e) {
                    logger.error("handleSinaWeibo" + info, e);
				}
			}
		} else {
			logger.error("handleSinaWeibo反序列化失败！"+info);
		}
		out.setMessageCode(MessageCode.NODATA);
		return FastJson.toString(null, DSObjectType.WEIBO_ERROR, out);

	}

	public String updateLocation(String info) {
		ReturnValue out = this.out = new ReturnValue();

		SquidFlowServicesub servicesub=new SquidFlowServicesub(TokenUtil.getToken());
		servicesub.updateLocation(info, out);
		return infoNewMessagePacket(null, DSObjectType.SQUID_FLOW, out);
	}
	
	/*
     * info 中需包含 SquidFlowId
     */
	public String updateSquidFlowCompilationStatus(String info) {
		// A missing SquidFlowId key throws a NullPointerException that nothing catches.
		Map<String, Object> infoMap = JsonUtil.toHashMap(info);
        int squidFlowId = Integer.parseInt(infoMap.get("SquidFlowId").toString(),10);
		SquidFlowService squidFlowService = new SquidFlowService(TokenUtil.getToken());
		ReturnValue out = new ReturnValue();
		Boolean updateFlag = squidFlowService.updateSquidFlowCompilationStatus(squidFlowId, out);
		// Only UpdateFlag and the description are put in the packet. The code in out is not copied
		// into it.
		InfoNewMessagePacket<Map<String, Object>> infoMessage = new InfoNewMessagePacket<Map<String, Object>>();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("UpdateFlag", updateFlag);
		infoMessage.setInfo(resultMap);
		infoMessage.setDesc("更新编译状态");
		return JsonUtil.object2Json(infoMessage);
	}
	
	public String createColumnAndLinkByTrans(String info) {
		TransformationService transformationService = new TransformationService(TokenUtil.getToken());
		ReturnValue out = new ReturnValue();
		Map<String, Object> map = transformationService.createColumnAndLinkByTrans(info, out);
		
		return JsonUtil.infoNewMessagePacket(map, DSObjectType.COLUMN, out);
	}

	public String createIDColumn(String info) {
		TransformationService transformationService = new TransformationService(TokenUtil.getToken());
		ReturnValue out = new ReturnValue();

		Map<String, Object> map = null;
		// An exception here is printed and swallowed. map stays null, and the packet is built with
		// whatever code createIDColumn had put in out before failing.
		try {
			map = transformationService.createIDColumn(info, out);
		} catch (Exception e) {
			e.printStackTrace();
		}

		InfoNewMessagePacket infoPacket = new InfoNewMessagePacket(map, out.getMessageCode().value());
		return infoPacket.toJsonString();
	}

	public String createExtractionDateColumn(String info) {
		TransformationService transformationService = new TransformationService(TokenUtil.getToken());
		ReturnValue out = new ReturnValue();
		
		Map<String, Object> map = transformationService.createExtractionDateColumn(info, out);
		InfoNewMessagePacket infoPacket = new InfoNewMessagePacket(map, out.getMessageCode().value());
		return infoPacket.toJsonString();
	}

	public String autoMatchColumnByNameAndType(String info) {
		ColumnService columnService = new ColumnService(TokenUtil.getToken());
		ReturnValue out = new ReturnValue();		
		
		List<TransformationLink> links  = columnService.autoMatchColumnByNameAndType(info, out);
		
		// The matched links are wrapped under the NewLinkList key instead of being sent as a bare
		// list.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("NewLinkList",links);
		
		return JsonUtil.infoNewMessagePacket(map, DSObjectType.TRANSFORMATIONLINK, out);
	}

	public String copySquidColumns(String info) {
		ColumnService columnService = new ColumnService(TokenUtil.getToken());
		ReturnValue out = new ReturnValue();
		Map<String, Object> map = columnService.copySquidColumns(info, out);		
		return JsonUtil.infoNewMessagePacket(map, DSObjectType.COLUMN, out);
	}
	
	public static void main(String[] args) {
		String ss = "a";
		// With the literal "a", ss receives the same interned String instance, so the == and !=
		// checks take the else branch. The UnsupportedOperationException it throws is logged, and
		// "a" is printed.
		try {
			DataShirService.ss(ss);
		} catch (UnsupportedOperationException e) {
			logger.error("", e);
			System.out.println("a");
		} catch (Exception e) {
			
		}
	}
	
	private static void ss(String ss) throws SQLException {
		// These comparisons use reference identity, not String.equals, so the result depends on
		// whether the argument is the same String instance as the literal.
		if(ss=="") 
			return;
		else if(ss!="a") {
			return ;
		}else {
			throw new UnsupportedOperationException("");
		}
	}

	@Override
	public String deleteAllSquidsInSquidflow(String info) {
		// The process's string is returned unchanged. No ReturnValue or packet wrapping happens
		// here, unlike the other entry points.
		DataShirProcess process = new DataShirProcess(TokenUtil.getToken());
        return process.deleteAllSquidsInSquidflow(info);
	}

}
