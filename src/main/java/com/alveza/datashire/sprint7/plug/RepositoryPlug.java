/*
 * Reads and writes rows of the DS_SYS_REPOSITORY system table through the IDBAdapter held by
 * Support. Each lookup builds a one-element WhereCondition list (ID, TEAM_ID or KEY with EQ) and
 * passes it to the adapter's query, queryRecord or delete call. Outcomes go back through the
 * caller's ReturnValue message code, with null, 0 or false as the return value. getRepostory is
 * the single row-to-Repository mapper shared by the list and single-record readers. Creating the
 * table structure in a separate repository database goes through a DataAdapterFactory, which only
 * the IDBAdapter constructor sets up.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.MatchTypeEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RepositoryPlug  extends Support {
	static Logger logger = Logger.getLogger(RepositoryPlug.class);
	/**
	 * Set only by the IDBAdapter constructor; with the no-argument constructor it stays null.
	 */
	protected DataAdapterFactory adapterFactory;
	
	public RepositoryPlug(){}

	public RepositoryPlug(IDBAdapter adapter) {
		super(adapter);
		adapterFactory = DataAdapterFactory.newInstance();
	}
	
	/**
	 * 创建 RepositoryDB的表结构
	 */
	public boolean createNewRepository(Repository repository, ReturnValue out){
		boolean create = false;
		IDBAdapter adaoterSource = null;
		try{
			//通过连接查找RepositoryDB，并创建Repositroy表结构
			 adaoterSource = adapterFactory.getAdapter(repository.getRepository_db_name());
			 create = adaoterSource.createRepository(out);
		}
		catch (Exception e) {
			out.setMessageCode(MessageCode.ERR_SYSDBLINK);
		}
		finally{
			if(adaoterSource != null){
				adaoterSource.commitAdapter();
			}
		}
		return create;
	}
	
	/**
	 * Builds one column list per repository and inserts them all in a single createBatch call, so
	 * the returned flag covers the whole batch.
	 */
	public boolean createRepository(List<Repository> repositories,ReturnValue out){
		logger.debug(String.format("createRepository-repositoriesList.size()=%s", repositories.size()));
		boolean create = false;
		List<List<DataEntity>> paramList = new ArrayList<List<DataEntity>>();
		GetParam getParam = new GetParam();
		for (Repository repository : repositories) {	
			List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
			getParam.getRepository(repository, dataEntitys);
			// The timestamp is taken per repository inside the loop, so rows in one batch can
			// differ slightly. Its toString form (yyyy-mm-dd hh:mm:ss.fffffffff) is wrapped in
			// single quotes as a literal.
			Timestamp date = new Timestamp(System.currentTimeMillis());
			DataEntity dataEntity = new DataEntity("CREATION_DATE", DataStatusEnum.DATE, "'" + date + "'");
			dataEntitys.add(dataEntity);
			paramList.add(dataEntitys);
		}
		create=adapter.createBatch(SystemTableEnum.DS_SYS_REPOSITORY.toString(), paramList,out);
		logger.debug(String.format("createRepository-return=%s", create));
		return create;
	}
	

	/** 
	 * 得到Repository_ID
	 * @param key Repository的Key
	 */
	public int getRepositoryId(String key,ReturnValue out) {
		logger.debug(String.format("getRepositoryId-guid=%s", key));
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("KEY");
        condition.setDataType(DataStatusEnum.STRING);
		condition.setMatchType(MatchTypeEnum.EQ);
		if(key != null)
			key = "'" + key.replace("'", "''") +"'" ;
		condition.setValue(key);
		whereCondList.add(condition);
		Map<String,Object> columnsValue = adapter.queryRecord(null,SystemTableEnum.DS_SYS_REPOSITORY.toString(), whereCondList,out);
		if (columnsValue == null) {
			out.setMessageCode(MessageCode.NODATA);
			return 0;
		}
		int id = 0;
		if (columnsValue.get("ID") != null)
			id = Integer.parseInt(columnsValue.get("ID").toString());
		out.setMessageCode(MessageCode.SUCCESS);
		logger.debug(String.format("getRepositoryId  by Repository_ID(%s)...", id));
		return id;
	}
	

	/**
	 * Despite the parameter name, this matches on TEAM_ID and returns every repository of that
	 * team. It returns null with NODATA for a null or empty result; on success the message code is
	 * left as the adapter set it.
	 */
	public Repository[] getRepository(int id, ReturnValue out) {
		logger.debug(String.format("getRepository=%s", id));
		// 参数定义
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("TEAM_ID");
		condition.setDataType(DataStatusEnum.INT);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(id);
		whereCondList.add(condition);		
		
		List<Map<String,Object>> columnsValue = adapter.query(null,SystemTableEnum.DS_SYS_REPOSITORY.toString(), whereCondList,out);
		if(columnsValue==null||columnsValue.size()==0){
			out.setMessageCode(MessageCode.NODATA);
			return null;
		}
		Repository[] projectInfos=new Repository[columnsValue.size()];		
		int i=0;
		// Array slots follow the order in which the adapter returned the rows.
		for (Map<String,Object> column : columnsValue) {
			projectInfos[i]=getRepostory(column);
			i++;
		}		
		logger.debug(String.format("getTransformationLinks_result-size()=%s", projectInfos.length));			
		return projectInfos;
	}

	/**
	 * ID must come back as an Integer and KEY must be non-null, otherwise a ClassCastException or
	 * NullPointerException propagates to the caller. Other columns tolerate null: strings stay
	 * null, TYPE is left unset, and TEAM_ID becomes 0.
	 */
	private Repository getRepostory(Map<String,Object> columnsValue) {
		Repository repository = null;
		int id = (Integer)columnsValue.get("ID");
		repository = new Repository();
		repository.setId(id);
		repository.setName((columnsValue.get("NAME") == null) ? null : columnsValue.get("NAME").toString());
		repository.setDescription((columnsValue.get("DESCRIPTION") == null) ? null : columnsValue.get("DESCRIPTION").toString());
		repository.setRepository_db_name((columnsValue.get("REPOSITORY_DB_NAME") == null) ? null : columnsValue.get("REPOSITORY_DB_NAME").toString());
		if(columnsValue.get("TYPE")!= null){
			int type=Integer.parseInt(columnsValue.get("TYPE").toString());
			repository.setRepository_type(type);
		}
		repository.setRepository_path((columnsValue.get("DB_PATH") == null) ? null : columnsValue.get("DB_PATH").toString());
		repository.setTeam_id((columnsValue.get("TEAM_ID") == null) ? 0 : Integer.parseInt(columnsValue.get("TEAM_ID").toString()));
		repository.setKey(columnsValue.get("KEY").toString());
		// This sets the object-type marker, separate from the numeric repository type read from
		// the TYPE column above.
		repository.setType(DSObjectType.REPOSITORY.value());	
		return repository;
	}

	/**
	 * 获取Repository名
	 */
	public String queryRepostroyName(int id, ReturnValue out) {
		logger.debug(String.format("queryRepostroyName-id=%s", id));
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("ID");
        condition.setDataType(DataStatusEnum.STRING);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(id);
		whereCondList.add(condition); 
		Map<String,Object> columnsValue = adapter.queryRecord(null,SystemTableEnum.DS_SYS_REPOSITORY.toString(), whereCondList,out);
		if (columnsValue == null) {
			out.setMessageCode(MessageCode.NODATA);
			return null;
		}
		// A matching row whose NAME is null throws a NullPointerException here instead of
		// returning null.
		String name = columnsValue.get("NAME").toString();
		out.setMessageCode(MessageCode.SUCCESS);
		logger.debug(String.format("queryRepostroyName  by id(%s)...", name));
		return name;
	}
	
	//by id
	public Repository queryRepository(int id, ReturnValue out) {
		logger.debug(String.format("queryRepostroy-id=%s", id));
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("ID");
        condition.setDataType(DataStatusEnum.STRING);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(id);
		whereCondList.add(condition);
		Map<String,Object> columnsValue = adapter.queryRecord(null,SystemTableEnum.DS_SYS_REPOSITORY.toString(), whereCondList,out);
		if (columnsValue == null) {
			out.setMessageCode(MessageCode.NODATA);
			return null;
		}
		Repository repository = getRepostory(columnsValue);
		out.setMessageCode(MessageCode.SUCCESS);
		logger.debug(String.format("queryRepostroyName  by id(%s)...", repository));
		return repository;
	}

	/**
	 * Creates the repository structure through the Support adapter itself rather than one looked
	 * up by database name.
	 */
	public boolean createNewRepository(ReturnValue out) {
		
		boolean create = false;
		create =adapter.createRepository(out);
		return create;
	}

	public boolean deleteRepositoryById(int id, ReturnValue out) {
		logger.debug(String.format("deleteProject-id=%d", id));
		boolean delete = false;
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("ID");
        condition.setDataType(DataStatusEnum.INT);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(id);
		whereCondList.add(condition);		
		delete = adapter.delete(SystemTableEnum.DS_SYS_REPOSITORY.toString(), whereCondList, out);
		logger.debug(String.format("deleteRepository-id=%d,result=%s", id, delete));
		return delete;
	}

	/**
	 * Deletes every repository row belonging to the given team, not a single repository.
	 */
	public boolean deleteRepositoryByTeamId(int id, ReturnValue out) {
		logger.debug(String.format("deleteProject-id=%d", id));
		boolean delete = false;
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("TEAM_ID");
        condition.setDataType(DataStatusEnum.INT);
		condition.setMatchType(MatchTypeEnum.EQ);
		condition.setValue(id);
		whereCondList.add(condition);		
		delete = adapter.delete(SystemTableEnum.DS_SYS_REPOSITORY.toString(), whereCondList, out);
		logger.debug(String.format("deleteRepository-id=%d,result=%s", id, delete));
		return delete;
	}
}
