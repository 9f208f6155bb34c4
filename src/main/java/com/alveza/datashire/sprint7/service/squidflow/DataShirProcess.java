/*
 * Handles squidflow requests that arrive as JSON strings: deleting repository objects or a whole
 * squidflow, querying and dragging squids and links, previewing rows of a source table, and
 * reading runtime data. The delete, query and drag calls parse the JSON and hand off to a
 * DataShirServiceplug built in the constructor with the same token and key. The preview methods
 * open a session on the default metadata manager and load the source table and its connection
 * squid. They then build a DBConnectionInfo, run a select capped at 100 rows, and close both the
 * session and the source adapter in finally. Errors in the preview and squidflow-delete paths are
 * caught and turned into a message code on the ReturnValue.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.adapter.CassandraAdapter;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.dao.ISourceTableDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SourceTableDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.CassandraConnectionSquid;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SystemHiveConnectionSquid;
import com.alveza.datashire.entity.operation.SquidDataSet;
import com.alveza.datashire.entity.operation.SquidRunTimeProperties;
import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.server.service.NewRepositoryService;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoNewMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoNewPacket;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.SysConf;
import com.alveza.datashire.utility.objectsql.SelectSQL;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class DataShirProcess implements IDataShirProcess {

	/**
	 * Used only by queryDatas, to look up the database URL stored for a repository.
	 */
	@Autowired
	private NewRepositoryService repositoryService;

	static Logger logger = Logger.getLogger(DataShirProcess.class);
	/**
	 * Passed to repositoryPlug at construction. Reassigning this field later, as
	 * deleteAllSquidsInSquidflow does, does not change the plug, which already holds the original
	 * string.
	 */
	private String token;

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

	private String key;
	

	/**
	 * Delegate for the delete, query and drag operations. It is created once per instance, so
	 * every call on this object shares it.
	 */
	DataShirServiceplug repositoryPlug;
	
	public DataShirProcess(String token){
		this.token = token;
		repositoryPlug = new DataShirServiceplug(token);
	}
	
	/**
	 * Gives the plug both token and key, unlike the single-argument constructor.
	 */
	public DataShirProcess(String token,String key){
		this.token = token;
		this.key = key;
		repositoryPlug = new DataShirServiceplug(token,key);
	}
	
	/**
	 * 删除repository下面所有对象 
	 * @param info
	 * @param out
	 * @return boolean
	 */
	@Override
	public boolean deleteRepositoryObject(String info, ReturnValue out) {
			logger.debug(String.format("deleteRepositoryObject-info=%s",info));
			List<InfoNewPacket> infoPackets = null;
			boolean delete = false;
			// The input must be a JSON array whose elements map to InfoNewPacket.
			infoPackets = JsonUtil.toGsonList(info,InfoNewPacket.class);
			delete = repositoryPlug.deleteRepositoryObject(infoPackets,out);
			logger.debug(String.format("deleteRepositoryObject-return=%s",info));
			return delete;
	}
	
	/**
	 * 删除项目下面squidflow所有squid 
	 */
	@Override
	public String deleteAllSquidsInSquidflow(String info) {
		ReturnValue out = new ReturnValue();
		IRelationalDataManager adapter = null;
		// Fixed payload sent with every progress push. The push carries no deletion state.
		Map<String, Object> returnMap = new HashMap<String, Object>() ;
		returnMap.put("1", 1);
		// new Timer() starts a non-daemon thread, so it is cancelled in finally on every path.
		Timer timer = new Timer();
		// Key and token are taken from TokenUtil and stored in the fields. The timer task reads
		// these fields each time it runs.
		key = TokenUtil.getKey();
	 	token = TokenUtil.getToken();
		try {
			// push a progress message every 25 seconds while the deletion runs
			timer.schedule(new TimerTask() {
				@Override
				 public void run() {
					PushMessagePacket.pushMap(returnMap, DSObjectType.SQUID_FLOW, "0001", "0026", key, token, MessageCode.BATCH_CODE.value());  
				}  
			}, 25000, 25000);  
			Map<String, Object> param = JsonUtil.toHashMap(info);
			// A missing RepositoryId or SquidFlowId throws here. The catch block turns that into
			// UPDATE_ERROR.
			int repositoryId = Integer.valueOf(param.get("RepositoryId").toString());
			int squidFlowId = Integer.valueOf(param.get("SquidFlowId").toString());
			adapter = DataAdapterFactory.getDefaultDataManager();
			adapter.openSession();
			repositoryPlug.deleteSquidFlow(adapter, squidFlowId, repositoryId, true, out,0);
		} catch (Exception e) {
			// Stops the pushes before logging and rollback. Calling cancel again in finally has no
			// effect.
			timer.cancel();
			timer.purge();
			logger.error("delete all squids in squidflow error", e);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			try {
				if (adapter != null) {
					// Rollback is only possible once the adapter was obtained. A failure inside
					// the factory call leaves it null.
					adapter.rollback();
				}
			} catch (SQLException e1) {
				logger.fatal("rollback err !", e1);
			}
		} finally {
			timer.cancel();
			timer.purge();
			if (adapter != null) {
				adapter.closeSession();
			}
		}
		// The reply carries an empty data map. The caller learns the outcome only from the message
		// code.
		InfoNewMessagePacket infoNewMessagePacket = new InfoNewMessagePacket(
				new HashMap<String,Object>(), out.getMessageCode().value());
		return infoNewMessagePacket.toJsonString();
	}

	

	/**
	 * 查询squidflow所有的squid和squidlink
	 */
	@Override
	public int queryAllSquidAndSquidLink(String info, ReturnValue out) {
		logger.debug(String.format("queryAllSquidAndSquidLink-info=%s",info));
		int query = 0;
		InfoPacket infoPacket = JsonUtil.toGsonBean(info, InfoPacket.class);
		// A zero id or a missing key returns 0 without calling the plug and without setting any
		// message code.
		if(infoPacket.getId() == 0 || infoPacket.getKey() == null ){
			return query;
		}
		query = repositoryPlug.queryAllSquidAndSquidLink(infoPacket, out);
		logger.debug(String.format("queryAllSquidAndSquidLink-return=%s",query));
		return query;
	}
	
	/**
	 * 拖拽squid和squidlink到stage
	 */
	@Override
	public StageSquidAndSquidLink drag2StageSquid(String info,
			ReturnValue out) {
		StageSquidAndSquidLink squidAndSquidLinks = JsonUtil.toGsonBean(info, StageSquidAndSquidLink.class);
		// The plug works on this same deserialized object, which is then returned to the caller.
		repositoryPlug.drag2StageSquid(squidAndSquidLinks, out);
		// Set after the plug returns, so the code is SUCCESS whatever the plug stored in out.
		out.setMessageCode(MessageCode.SUCCESS);
		return  squidAndSquidLinks;
	}

	@Override
	public Map<String,Object> queryDatas(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		// Obtained outside the try, so the finally block can always close its session.
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		INewDBAdapter iNewDBAdapter = null;
		try {
			HashMap<String, Object> data = JsonUtil.toHashMap(info);
			int sourceTableId = Integer.parseInt(data.get("SourceTableId").toString());
			adapter.openSession();
			ISourceTableDao sourceTableDao = new SourceTableDaoImpl(adapter);
			DBSourceTable dbSourceTable = sourceTableDao.getObjectById(sourceTableId, DBSourceTable.class);
			// An unknown source table id is reported as Extract_IS_Connection_break rather than as
			// an exception.
			if (dbSourceTable != null) {
				ISquidDao squidDao = new SquidDaoImpl(adapter);
				DBSourceSquid dbSourceSquid = squidDao.getSquidForCond(dbSourceTable.getSource_squid_id(), DBSourceSquid.class);
				// Applies only to training or cloud DB squids whose host is the configured train
				// host or the cloud host with ":3306". For these, the host is replaced with the
				// URL stored for the repository that owns the squid's squidflow.
				if((dbSourceSquid.getSquid_type() == SquidTypeEnum.TRAININGDBSQUID.value() || dbSourceSquid.getSquid_type() == SquidTypeEnum.CLOUDDB.value() )&& (dbSourceSquid.getHost().equals(SysConf.getValue("train_db_host")) || dbSourceSquid.getHost().equals(SysConf.getValue("cloud_host")+":3306"))){
					int squidFlowId = dbSourceSquid.getSquidflow_id();
					// Joins repository, project and squidflow to find the repository for this
					// squidflow id.
					String sql ="select dsr.* from ds_sys_repository dsr,ds_project dp,ds_squid_flow dsf where dsr.id = dp.REPOSITORY_ID and dp.id = dsf.project_id  and dsf.id="+squidFlowId;
					Map<String, Object> map = adapter.query2Object(true, sql, null);
					Integer repositoryId = (Integer) map.get("ID");
					String dbUrl = null;
					dbUrl = repositoryService.getDbUrlByRepositoryId(repositoryId);
					dbSourceSquid.setHost(dbUrl);
				}
				// a table never extracted has no stored columns yet: they are read from the source and stored
				List<SourceColumn> sourceColumns = ExtractService.getOrLoadSourceColumns(adapter, dbSourceSquid, dbSourceTable, out);
				DBConnectionInfo dbs = new DBConnectionInfo();
				// Maps each column name to "type&length&dbType". For example, a column "name" with
				// data_type 1, length 50 and db type 2 gives "1&50&2".
				Map<String, String> tempMap = getNameAndType(sourceColumns, dbSourceSquid.getDb_type());
				setDBInfo(dbSourceSquid, dbs);
				iNewDBAdapter = AdapterDataSourceManager.getAdapter(dbs);
				String tableName = dbSourceTable.getTable_name();
				// For MySQL the name is wrapped in single quotes, then every single quote becomes
				// a backtick. So orders becomes 'orders' and then `orders`. Any single quotes
				// already in names of other database types are also turned into backticks.
				if(dbSourceSquid.getDb_type() == DataBaseType.MYSQL.value()){
					tableName = "'"+tableName+"'";
				}
				SelectSQL sql = new SelectSQL(tableName.replaceAll("'", "`"));
				// Caps the preview at 100 rows.
				sql.setMaxCount(100);
				List<Map<String, Object>> dataList = iNewDBAdapter.queryForList(sql, tempMap);
				// An empty table sets ERR_VALUEEMPTY and leaves DataList out of the result.
				if (dataList.size() < 1) {
					out.setMessageCode(MessageCode.ERR_VALUEEMPTY);
				} else {
					outputMap.put("DataList", dataList);
				}
			} else {
				out.setMessageCode(MessageCode.Extract_IS_Connection_break);
			}
		} catch (Exception e) {
			if(e instanceof SystemErrorException){
				SystemErrorException sysError = (SystemErrorException)e;
				// Only a null-connection SystemErrorException is reported as a connection failure.
				// Any other SystemErrorException becomes ERR_UNSUPPORTDATATYPE.
				if(sysError.getCode()== MessageCode.ERR_CONNECTION_NULL){
					out.setMessageCode(MessageCode.ERR_DATABASE_CONNECT);
				}else{
					out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				}
			}else{
				String msg = e.getMessage();
				if(msg != null && msg.contains("ErrorCode")){
					// Takes the text from index 15 up to the first comma as the error code. Only
					// "1146" maps to TABLE_NOT_EXIST.
					String errorCode = msg.substring(15, msg.indexOf(","));
					if("1146".equals(errorCode)){
						out.setMessageCode(MessageCode.TABLE_NOT_EXIST);
					}else{
						out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
					}
				}else{
					out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				}
			}
			logger.error("预览数据表信息异常", e);

		} finally {
			// Runs on success and failure alike. The source adapter is closed only if it was
			// created.
			adapter.closeSession();
			if (iNewDBAdapter != null) {
				iNewDBAdapter.close();
			}
		}
		return outputMap;
	}
	
	public Map<String,Object> queryHiveData(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		INewDBAdapter iNewDBAdapter = null;
		try {
			HashMap<String, Object> data = JsonUtil.toHashMap(info);
			int sourceTableId = Integer.parseInt(data.get("SourceTableId").toString());
			adapter.openSession();
			ISourceTableDao sourceTableDao = new SourceTableDaoImpl(adapter);
			DBSourceTable dbSourceTable = sourceTableDao.getObjectById(sourceTableId, DBSourceTable.class);
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			// Unlike queryDatas, there is no null check on the table. An unknown id fails here and
			// is reported as ERR_UNSUPPORTDATATYPE.
			SystemHiveConnectionSquid dbSourceSquid = squidDao.getSquidForCond(dbSourceTable.getSource_squid_id(), SystemHiveConnectionSquid.class);
		
			DBConnectionInfo dbs = new DBConnectionInfo();
			// Host and user name come from SysConf hive settings and override the values stored on
			// the squid. The port, password and database name are still copied from the squid.
			dbSourceSquid.setHost(SysConf.getValue("hive.host") + ":" + SysConf.getValue("hive.port"));
			dbSourceSquid.setUser_name(SysConf.getValue("hive.username"));
			setHiveInfo(dbSourceSquid, dbs);
			iNewDBAdapter = AdapterDataSourceManager.getAdapter(dbs);
			SelectSQL sql = new SelectSQL(dbSourceTable.getTable_name());
			sql.setDatabase(DataBaseType.HIVE);
			sql.setMaxCount(100);
			// Runs the generated SQL string directly, without the column-type map used by the
			// relational preview.
			List<Map<String, Object>> dataList = iNewDBAdapter.queryForList(sql.createSQL());
			if (dataList.size() < 1) {
				out.setMessageCode(MessageCode.ERR_VALUEEMPTY);
			} else {
				outputMap.put("DataList", dataList);
			}
		} catch (Exception e) {
			if(e instanceof SystemErrorException){
				SystemErrorException sysError = (SystemErrorException)e;
				if(sysError.getCode()== MessageCode.ERR_CONNECTION_NULL){
					out.setMessageCode(MessageCode.ERR_DATABASE_CONNECT);
				}else{
					out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				}
			}else{
				String msg = e.getMessage();
				// Same message-code mapping as queryDatas, including the check for error 1146.
				if(msg != null && msg.contains("ErrorCode")){
					String errorCode = msg.substring(15, msg.indexOf(","));
					if("1146".equals(errorCode)){
						out.setMessageCode(MessageCode.TABLE_NOT_EXIST);
					}else{
						out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
					}
				}else{
					out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				}
			}
			logger.error("预览数据表信息异常", e);

		} finally {
			adapter.closeSession();
			if (iNewDBAdapter != null) {
				iNewDBAdapter.close();
			}
		}
		return outputMap;
	}
	
	public Map<String,Object> queryCassandraData(String info, ReturnValue out) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		INewDBAdapter cassandraAdapter = null;
		try {
			HashMap<String, Object> data = JsonUtil.toHashMap(info);
			int sourceTableId = Integer.parseInt(data.get("SourceTableId").toString());
			adapter.openSession();
			ISourceTableDao sourceTableDao = new SourceTableDaoImpl(adapter);
			DBSourceTable dbSourceTable = sourceTableDao.getObjectById(sourceTableId, DBSourceTable.class);
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			CassandraConnectionSquid connectionSquid = squidDao.getSquidForCond(dbSourceTable.getSource_squid_id(), CassandraConnectionSquid.class);
			// Connection settings are built from the squid by CassandraAdapter rather than by the
			// setDBInfo or setHiveInfo copy.
			DBConnectionInfo dbs = CassandraAdapter.getCassandraConnection(connectionSquid);
			cassandraAdapter = AdapterDataSourceManager.getAdapter(dbs);
			// Qualifies the table with its keyspace. A char added to a String concatenates, so
			// keyspace ks and table t give "ks.t".
			SelectSQL sql = new SelectSQL(connectionSquid.getKeyspace()+'.'+dbSourceTable.getTable_name());
			sql.setDatabase(DataBaseType.CASSANDRA);
			sql.setMaxCount(100);
			List<Map<String, Object>> dataList = cassandraAdapter.queryForList(sql.createSQL());
			if (dataList.size() < 1) {
				out.setMessageCode(MessageCode.ERR_VALUEEMPTY);
			} else {
				outputMap.put("DataList", dataList);
			}
		} catch (Exception e) {
			if(e instanceof SystemErrorException){
				SystemErrorException sysError = (SystemErrorException)e;
				if(sysError.getCode()== MessageCode.ERR_CONNECTION_NULL){
					out.setMessageCode(MessageCode.ERR_DATABASE_CONNECT);
				}else{
					out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				}
			}else{
				String msg = e.getMessage();
				if(msg != null && msg.contains("ErrorCode")){
					String errorCode = msg.substring(15, msg.indexOf(","));
					if("1146".equals(errorCode)){
						out.setMessageCode(MessageCode.TABLE_NOT_EXIST);
					}else{
						out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
					}
				}else{
					out.setMessageCode(MessageCode.ERR_UNSUPPORTDATATYPE);
				}
			}
			logger.error("预览数据表信息异常", e);

		} finally {
			adapter.closeSession();
			if (cassandraAdapter != null) {
				cassandraAdapter.close();
			}
		}
		return outputMap;
	}
	
	/**
	 * Copies the connection fields as they are. Callers must adjust the host before calling, as
	 * queryDatas does for training and cloud squids.
	 */
	public void setDBInfo(DBSourceSquid dbSourceSquid,DBConnectionInfo dbs){
		dbs.setDbType(DataBaseType.parse(dbSourceSquid.getDb_type()));
		dbs.setUserName(dbSourceSquid.getUser_name());
		dbs.setPassword(dbSourceSquid.getPassword());
		dbs.setHost(dbSourceSquid.getHost());
		dbs.setDbName(dbSourceSquid.getDb_name());
		dbs.setPort(dbSourceSquid.getPort());
	}
	
/**
 * Same six-field copy as setDBInfo, for a Hive connection squid whose host and user have already
 * been set from configuration.
 */
public void setHiveInfo(SystemHiveConnectionSquid dbSourceSquid,DBConnectionInfo dbs){
		
		dbs.setDbType(DataBaseType.parse(dbSourceSquid.getDb_type()));
		dbs.setUserName(dbSourceSquid.getUser_name());
		dbs.setPassword(dbSourceSquid.getPassword());
		dbs.setHost(dbSourceSquid.getHost());
		dbs.setDbName(dbSourceSquid.getDb_name());
		dbs.setPort(dbSourceSquid.getPort());
	}


	private Map<String, String> getNameAndType(List<SourceColumn> sourceColumns,
			int dbType) {
		Map<String, String> map = new HashMap<String, String>();
		// If two columns share a name, the later one replaces the earlier entry.
		for (SourceColumn sourceColumn : sourceColumns) {
			map.put(sourceColumn.getName(), sourceColumn.getData_type() + "&" + sourceColumn.getLength() + "&"
					+ dbType);
		}
		return map;
	}
	
	/**
	 * Same encoding as getNameAndType, but each key is prefixed with the table name. For example,
	 * table t and column c give the key "t.c".
	 */
	private Map<String, String> getHiveNameAndType(
			List<SourceColumn> sourceColumns,
			int dbType,
			DBSourceTable hive) {
		Map<String, String> map = new HashMap<String, String>();
		for (SourceColumn sourceColumn : sourceColumns) {
			map.put(hive.getTable_name()+ "." +sourceColumn.getName(), sourceColumn.getData_type() + "&" + sourceColumn.getLength() + "&"
					+ dbType);
		}
		return map;
	}

	@Override
	public SquidDataSet queryRuntimeData(String info, ReturnValue out) {
		logger.debug(String.format("queryRuntimeData-info=%s",info));
		SquidRunTimeProperties request =JsonUtil.toGsonBean(info, SquidRunTimeProperties.class);
		SquidDataSet squidDataSet = null;
		if(request != null){
			// Uses a new helper built from the current TokenUtil token, not this instance's token
			// field or plug.
			squidDataSet = new RepositoryServiceHelper(TokenUtil.getToken()).queryRuntimeData(request, out);
		}else{
			// Input that deserializes to null gets DESERIALIZATION_FAILED, and the method returns
			// null.
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
		}
		return squidDataSet;
	}

}
