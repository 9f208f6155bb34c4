/*
 * Manages index definitions stored for squids: it reads and edits their repository rows, and
 * creates or drops the matching physical index on the table a persisted squid writes to. Create
 * and drop first reload the squid as its concrete entity to get its table name, persistence flag
 * and destination squid id. They then choose a target: a relational connection squid (DBSOURCE,
 * CLOUDDB or TRAININGDBSQUID), a MONGODB connection squid, or, when there is no destination, an
 * HBase Phoenix connection built from the hbase.host and hbase.port settings. Overloads without an
 * adapter argument open a session on the inherited adapter, delegate to the overload taking an
 * explicit adapter, and roll back and close the session on failure. Index column lists are
 * assembled from up to ten column-name fields, quoted per dialect for relational and Phoenix
 * targets.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.ExceptionSquid;
import com.alveza.datashire.entity.HBaseExtractSquid;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidIndexes;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.StreamStageSquid;
import com.alveza.datashire.entity.operation.TableIndex;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.sprint7.service.squidflow.ManagerSquidFlowProcess;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.SysConf;
import com.alveza.datashire.validator.SquidValidationTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each repository method here works through the inherited adapter and logger, and the
 * index-pushing paths also use the inherited token; the three constructors only differ in which of
 * token and adapter they pass to the base class.
 */
public class SquidIndexsServiceSub extends AbstractRepositoryService {
    
    public SquidIndexsServiceSub(String token) {
        super(token);
    }
    
    public SquidIndexsServiceSub(IRelationalDataManager adapter) {
        super(adapter);
    }
    
    public SquidIndexsServiceSub(String token, IRelationalDataManager adapter) {
        super(token, adapter);
    }
    
    /**
     * 根据SquidId获取SquidIndexs对象列表
     * 
     * @param squidId
     * @return
     */
    public List<SquidIndexes> getSquidIndexsListBySquidId(int squidId) {
        // Single-key filter on the squid_id column, so the result is every index row of that one
        // squid, in whatever order the adapter returns them.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("squid_id", squidId);
        List<SquidIndexes> squidIndexsList = adapter.query2List2(false, paramsMap,
                SquidIndexes.class);
        return squidIndexsList;
    }
    
    /**
     * Collects the index rows of every squid in a flow, optionally limited to one squid type. With
     * type null, only the six extract squid types are considered. Example: flow 12 holds extract
     * squids 5 and 9 with two and zero indexes, so the result holds two rows. The out value is
     * only touched on success.
     */
    public List<SquidIndexes> getAllSquidIndexedList(Integer squidFlowId,Integer type, ReturnValue out) {
        String sql = null;
        // A null type selects the fixed extract-type list; any other value is compared with
        // squid_type_id directly.
        if(StringUtils.isNull(type)){
            sql = "select * from ds_squid where squid_flow_id = " + squidFlowId
            + " and squid_type_id in (" + SquidTypeEnum.EXTRACT.value() + ", " + SquidTypeEnum.DOC_EXTRACT
            .value()
            + ", " + SquidTypeEnum.XML_EXTRACT.value() + ", " + SquidTypeEnum.WEBLOGEXTRACT.value() +
            ", " + SquidTypeEnum.WEIBOEXTRACT.value() + ", " +  SquidTypeEnum.WEBEXTRACT.value() + ")";
        } else {
            sql = "select * from ds_squid where squid_flow_id = " + squidFlowId + " and squid_type_id ="
                    + type;
        }
        
        List<Squid> squidList = adapter.query2List(sql, null, Squid.class);
        // When no squid matches, null is returned and out keeps whatever message code it already
        // had.
        if (StringUtils.isNull(squidList)) {
            return null;
        }

        int squidId = 0;
        List<SquidIndexes> squidIndexesResultList = new ArrayList<SquidIndexes>();
        // One index query per squid; squids with no index rows add nothing to the combined list.
        for (int i = 0; i < squidList.size(); i++) {
            squidId = squidList.get(i).getId();

            List<SquidIndexes> squidIndexsList = getSquidIndexsListBySquidId(squidId);

            if (StringUtils.isNotNull(squidIndexsList)) {
                squidIndexesResultList.addAll(squidIndexsList);
            }
        }

        out.setMessageCode(MessageCode.SUCCESS);

        return squidIndexesResultList;
    }
    
    /**
     * 更改squidIndexs
     * 
     * @param squidIndexsList
     *            要更改的squidIndexs列表
     * @return 更改成功的SquidIndexs的ID列表
     */
    public List<Integer> updateSquidIndexs(List<SquidIndexes> squidIndexsList) {
        // A missing list returns null, not an empty list, so callers must handle both.
        if (StringUtils.isNull(squidIndexsList)) {
            return null;
        }
        List<Integer> squidIndexsIdList = new ArrayList<>();
        try {
            // All updates share one session, so one failing row rolls back the whole batch.
            adapter.openSession();
            SquidIndexes squidIndexs = null;
            for (int i = 0; i < squidIndexsList.size(); i++) {
                squidIndexs = squidIndexsList.get(i);
                // Each id is added only after its update2 call returns, so the id list follows the
                // input order.
                adapter.update2(squidIndexs);
                squidIndexsIdList.add(squidIndexs.getId());
            }
        } catch (SQLException e) {
            logger.error("更新SquidIndexs异常", e);
            squidIndexsIdList.clear();
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.fatal("rollback err!", e1);
            }
        } finally {
            // The session is closed on every path, including after a rollback.
            adapter.closeSession();
        }

        return squidIndexsIdList;
    }

    /**
     * 根据indexId删除一个SquidIndexs
     * 
     * @param indexId
     *            要删除的SquidIndexs的ID
     */
    public Boolean deleteSquidIndexs(int indexId, ReturnValue out) {
        // Returns true only when the row exists and the delete reports at least one affected row;
        // an unknown id gives false with no exception.
        Boolean deleteFlag = false;
        try {
            adapter.openSession();
            Map<String, String> paramMap = new HashMap<String, String>();
            // The filter map is typed with String values, so the id is converted to decimal text
            // first.
            paramMap.put("id", Integer.toString(indexId, 10));
            // The row is looked up before deleting so that a missing id skips the delete call
            // entirely.
            SquidIndexes squidIndexs = adapter.query2Object2(true, paramMap, SquidIndexes.class);
            if (squidIndexs != null) {
                deleteFlag = adapter.delete(paramMap, SquidIndexes.class) > 0;
            }
        } catch (Exception e) {
            logger.error("删除SquidIndexs异常", e);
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
     * 创建索引到数据库 
     */
    public List<Integer> createSquidIndexsToDB(List<SquidIndexes> squidIndexsList, ReturnValue out) {
        // A missing list returns null before any session is opened.
        if (StringUtils.isNull(squidIndexsList)) {
            return null;
        }
        List<Integer> squidIndexsIdList = new ArrayList<>();
        try {
            adapter.openSession();
            // The delegate's result is returned as is, including null when it stops on a
            // non-persisted squid or a missing table; those cases set out themselves.
            return createSquidIndexsToDB(adapter, squidIndexsList, out);
        } catch (Exception e) {
            logger.error("更新SquidIndexs异常", e);
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.fatal("rollback err!", e1);
            }
            out.setMessageCode(MessageCode.SQL_ERROR);
        } finally {
            adapter.closeSession();
        }

        return squidIndexsIdList;
    } 
    /**
     * 创建索引到数据库 
     */
    public List<Integer> createSquidIndexsToDB(IRelationalDataManager adapter, List<SquidIndexes> squidIndexsList,
            ReturnValue out) throws Exception {
        // Pushes each index definition to the physical table of its squid and returns the ids
        // handled. Throws on failures the caller must roll back, so it suits use inside an open
        // session.
        if (StringUtils.isNull(squidIndexsList)) {
            return null;
        }
        List<Integer> squidIndexsIdList = new ArrayList<>();
        SquidIndexes squidIndexs = null;
        int squidId = 0;
        String tableName = null;
        // Processing is sequential and stops on the first squid that is not persisted or whose
        // table is missing, discarding the ids collected so far by returning null.
        for (int i = 0; i < squidIndexsList.size(); i++) {
            squidIndexs = squidIndexsList.get(i);
            squidId = squidIndexs.getSquid_id();
            tableName = null;
            String sql = "select * from ds_squid where id=" + squidId;
            // A squid id with no repository row is skipped without any message.
            Squid squid = adapter.query2Object(true, sql, null, Squid.class);
            if (squid != null) {
                // The generic row only supplies the type; the squid is then reloaded as its
                // concrete entity class, because only those entities expose is_persisted,
                // destination_squid_id and table_name.
                Class c = SquidTypeEnum.classOfValue(squid.getSquid_type());

                boolean is_persisted = false;
                int destination_squid_id = 0;
                if (c == DataSquid.class || c == StageSquid.class || c == ExceptionSquid.class
                        || c == StreamStageSquid.class) {
                    sql = "select * from ds_squid where id=" + squidId;
                    DataSquid dataSquid = adapter.query2Object(true, sql, null, DataSquid.class);
                    if (dataSquid != null) {
                        is_persisted = dataSquid.isIs_persisted();
                        destination_squid_id = dataSquid.getDestination_squid_id();
                        tableName = dataSquid.getTable_name();
                    }
                } else if (c == DocExtractSquid.class) {
                    sql = "select * from ds_squid where id=" + squidId;
                    DocExtractSquid docSquid = adapter.query2Object(true, sql, null,
                            DocExtractSquid.class);
                    if (docSquid != null) {
                        is_persisted = docSquid.isIs_persisted();
                        destination_squid_id = docSquid.getDestination_squid_id();
                        tableName = docSquid.getTable_name();
                    }
                } else if (c == HBaseExtractSquid.class) {
                    sql = "select * from ds_squid where id=" + squidId;
                    HBaseExtractSquid HBaseSquid = adapter.query2Object(true, sql, null, HBaseExtractSquid.class);
                    if (HBaseSquid != null) {
                        is_persisted = HBaseSquid.isIs_persisted();
                        destination_squid_id = HBaseSquid.getDestination_squid_id();
                        tableName = HBaseSquid.getTable_name();
                    }
                }

                // Squid types outside the three handled branches leave tableName null and are
                // skipped, as are handled squids with no table name.
                if (StringUtils.isNull(tableName)) {
                    continue;
                }

                // An index can only be created on a table that is persisted; the first unpersisted
                // squid aborts the whole batch.
                if (!is_persisted) {
                    out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_CHECKED);
                    return null;
                }

                // A positive destination id means the table lives in another connection squid;
                // zero or less means it lives in the HBase Phoenix store.
                if (destination_squid_id > 0) { // 普通增量入库或者远程推送
                    sql = "select * from ds_squid ds where ds.id=" + destination_squid_id;
                    // The destination is first read as a plain Squid only to check its type; it is
                    // then read again as the entity type that type needs.
                    Squid dbSquid = adapter.query2Object(true, sql, null, DbSquid.class);
                    INewDBAdapter adaoterSource = null;
                    DBConnectionInfo dbs = null;
                    if (dbSquid.getSquid_type() == SquidTypeEnum.DBSOURCE.value()
                            || dbSquid.getSquid_type() == SquidTypeEnum.CLOUDDB.value()
                            || dbSquid.getSquid_type() == SquidTypeEnum.TRAININGDBSQUID.value()) {
                        sql = "select * from ds_squid where id=" + destination_squid_id;
                        DbSquid db = adapter.query2Object(true, sql, null, DbSquid.class);
                        if (db != null) {
                            dbs = DBConnectionInfo.fromDBSquid(db);
                            adaoterSource = AdapterDataSourceManager.getAdapter(dbs);
                            // HANA tables are qualified with the database name unless already
                            // qualified, so "orders" in database "SALES" becomes "SALES.orders".
                            if (dbs.getDbType() == DataBaseType.HANA && !tableName.contains(".")) {
                                tableName = dbs.getDbName() + "." + tableName;
                            }

                            // Existence is tested by a record count, so an empty but existing
                            // table passes.
                            boolean isExists = isExistsSquidTableByTbName(tableName, adaoterSource);
                            if (!isExists) {
                                out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_TABLENAME);
                                adaoterSource.close();
                                return null;
                            }
                            // Column names are quoted for the destination dialect before the index
                            // definition is built.
                            TableIndex index = getColumnNameByIndex(adapter, dbs.getDbType().value(), squidIndexs);
                            if (index != null) {
                                try {
                                    // The old index is dropped by name before adding, so running
                                    // this again replaces the index; a drop failure, as when the
                                    // index does not exist yet, is only logged.
                                    adaoterSource.deleteIndex(tableName, index.getIndexName());
                                } catch (Exception e) {
                                    logger.error("删除未存在的index：" + index.getIndexName());
                                }
                                try {
                                    adaoterSource.addIndex(tableName, index);
                                } catch (Exception e) {
                                    // The connection is closed before rethrowing so the add
                                    // failure reaches the wrapper, which rolls back.
                                    adaoterSource.close();
                                    throw e;
                                }
                            }

                            // The id is recorded even when no index was built because all ten
                            // column fields were empty.
                            squidIndexsIdList.add(squidIndexs.getId());

                            adaoterSource.close();
                        }
                    } else if (dbSquid.getSquid_type() == SquidTypeEnum.MONGODB.value()) {
                        sql = "select * from ds_squid where id=" + destination_squid_id;
                        NOSQLConnectionSquid nosql = adapter.query2Object(true, sql, null, NOSQLConnectionSquid.class);
                        if (nosql != null) {
                            dbs = DBConnectionInfo.fromNOSQLSquid(nosql);
                            adaoterSource = AdapterDataSourceManager.getAdapter(dbs);

                            // Here a zero record count is treated as a missing collection, so an
                            // existing but empty collection also aborts the batch.
                            int cnt = adaoterSource.getRecordCount(tableName);
                            if (cnt == 0) {
                                out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_TABLENAME);
                                adaoterSource.close();
                                return null;
                            }
                            // This overload joins the column names without dialect quoting.
                            TableIndex index = getColumnNameByIndex(adapter, squidIndexs, 1);
                            if (index != null) {
                                try {
                                    // On this target the drop takes the whole TableIndex, not only
                                    // its name.
                                    adaoterSource.deleteIndex(tableName, index);
                                } catch (Exception e) {
                                    logger.error("删除未存在的index：" + index.getIndexName());
                                }

                                try {
                                    adaoterSource.addIndex(tableName, index);
                                } catch (Exception e) {
                                    adaoterSource.close();
                                    throw e;
                                }
                            }

                            squidIndexsIdList.add(squidIndexs.getId());
                            adaoterSource.close();
                        }
                    }
                } else { // 写入hbase
                    // Phoenix connection details come from configuration; a non-numeric hbase.port
                    // makes parseInt throw, which the wrapper turns into a rollback.
                    DBConnectionInfo dbs = new DBConnectionInfo();
                    dbs.setHost(SysConf.getValue("hbase.host"));
                    dbs.setPort(Integer.parseInt(SysConf.getValue("hbase.port")));
                    dbs.setDbType(DataBaseType.HBASE_PHOENIX);
                    INewDBAdapter adaoterSource = AdapterDataSourceManager.getAdapter(dbs);
                    boolean isExists = isExistsSquidTableByTbName(tableName, adaoterSource);
                    if (!isExists) {
                        out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_TABLENAME);
                        adaoterSource.close();
                        return null;
                    }
                    TableIndex index = getColumnNameByIndex(adapter, dbs.getDbType().value(), squidIndexs);
                    if (index != null) {
                        try {
                            adaoterSource.deleteIndex(tableName, index.getIndexName());
                        } catch (Exception e) {
                            logger.error("删除未存在的index：" + index.getIndexName());
                        }
                        try {
                            adaoterSource.addIndex(tableName, index);
                        } catch (Exception e) {
                            adaoterSource.close();
                            throw e;
                        }
                    }
                    
                    squidIndexsIdList.add(squidIndexs.getId());
                    adaoterSource.close();
                }
                
                // Runs for every persisted squid with a table whose batch did not abort, whichever
                // target branch ran. It queues a SquidValidationTask carrying a message bubble
                // with code ERROR_INDEXES_NOT_SYNCHRONIZED for this squid, with the squid id in
                // both id positions.
                CommonConsts.addValidationTask(new SquidValidationTask(token, MessageBubbleService.setMessageBubble(
                        squidId, squidId, null, MessageBubbleCode.ERROR_INDEXES_NOT_SYNCHRONIZED.value()),
                        true, "索引未同步"));
                
            }
        }
        return squidIndexsIdList;
    }
    
    /**
     * Builds the index definition for relational and Phoenix targets. setColumnName runs on the
     * same object before any column getter is read. Up to ten non-empty columns are joined in
     * field order, each quoted for dbType, and empty fields are skipped. Example for MySQL with
     * columns 1 and 3 set to id and name: "`id`,`name`". Returns null when no column is set, and
     * callers then skip the add or drop.
     */
    public TableIndex getColumnNameByIndex(IRelationalDataManager adapter, int dbType, SquidIndexes squidIndexs) {
        TableIndex index = new TableIndex();
        String indexName = squidIndexs.getIndex_name();
        ManagerSquidFlowProcess.setColumnName(adapter, squidIndexs);
        String columnName = "";
        StringBuffer colName = new StringBuffer();

        String tempName = null;
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_1())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_1());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_2())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_2());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_3())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_3());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_4())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_4());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_5())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_5());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_6())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_6());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_7())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_7());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_8())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_8());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_9())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_9());
            colName.append(",").append(tempName);
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_10())) {
            tempName = initColumnNameByDbType(dbType, squidIndexs.getColumn_name_10());
            colName.append(",").append(tempName);
        }

        // Every appended name carries a leading comma, so the first character is cut off to leave
        // a plain comma-separated list.
        if (colName.length() > 0) {
            columnName = colName.toString().substring(1);
            index.setColumnName(columnName);
            index.setIndexName(indexName);
            return index;
        } else {
            return null;
        }
    }
    
    /**
     * Same assembly as the dialect version but without quoting, for the MongoDB target; columns a
     * and b give "a,b".
     */
    public TableIndex getColumnNameByIndex(IRelationalDataManager adapter, SquidIndexes squidIndexs, int isnosql) {
        TableIndex index = new TableIndex();
        String indexName = squidIndexs.getIndex_name();
        ManagerSquidFlowProcess.setColumnName(adapter, squidIndexs);
        String columnName = "";
        StringBuffer colName = new StringBuffer();

        String tempName = null;
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_1())) {
            colName.append(",").append(squidIndexs.getColumn_name_1());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_2())) {
            colName.append(",").append(squidIndexs.getColumn_name_2());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_3())) {
            colName.append(",").append(squidIndexs.getColumn_name_3());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_4())) {
            colName.append(",").append(squidIndexs.getColumn_name_4());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_5())) {
            colName.append(",").append(squidIndexs.getColumn_name_5());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_6())) {
            colName.append(",").append(squidIndexs.getColumn_name_6());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_7())) {
            colName.append(",").append(squidIndexs.getColumn_name_7());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_8())) {
            colName.append(",").append(squidIndexs.getColumn_name_8());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_9())) {
            colName.append(",").append(squidIndexs.getColumn_name_9());
        }
        if (StringUtils.isNotNull(squidIndexs.getColumn_name_10())) {
            colName.append(",").append(squidIndexs.getColumn_name_10());
        }

        if (colName.length() > 0) {
            columnName = colName.toString().substring(1);
            index.setColumnName(columnName);
            index.setIndexName(indexName);
            return index;
        } else {
            return null;
        }
    }
    
    /**
     * Any exception from the record count is taken to mean the table is missing; the message is
     * logged and the count itself is ignored.
     */
    private boolean isExistsSquidTableByTbName(String tableName, INewDBAdapter adaoterSource) {
        boolean is_exists = true;
        try {
            adaoterSource.getRecordCount(tableName);
        } catch (Exception e) {
            logger.error(e.getMessage());
            is_exists = false;
        }
        return is_exists;
    }
    
    /**
     * 删除数据库索引
     * 
     * @param squidIndexs
     * @return
     */
    public Boolean dropSquidIndexsFromDB(SquidIndexes squidIndexs, ReturnValue out) {
        // Runs the drop in its own session; any exception is logged and rolled back, and false is
        // returned without setting out.
        Boolean deleteFlag = false;
        try {
            adapter.openSession();
            deleteFlag = dropSquidIndexsFromDB(adapter, squidIndexs, out);
        } catch (Exception e) {
            logger.error("删除SquidIndexs异常", e);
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
     * 执行删除索引
     * 
     * @param squidIndexs
     * @return
     */
    public Boolean dropSquidIndexsFromDB(IRelationalDataManager adapter, SquidIndexes squidIndexs, ReturnValue out)
            throws Exception {
        // Drops the physical index of one definition, following the same squid lookup and target
        // choice as the create path. It returns true only when deleteIndex completed, and unlike
        // creation a failed drop is logged and not rethrown.
        Boolean dropFlag = false;
        int squidId = squidIndexs.getSquid_id();
        String sql = "select * from ds_squid where id=" + squidId;
        Squid squid = adapter.query2Object(true, sql, null, Squid.class);
        // A missing squid sets NODATA and ends the drop at once.
        if (squid == null) {
            out.setMessageCode(MessageCode.NODATA);
            return false;
        }
        // The name starts empty rather than null and stays empty for squid types outside the three
        // branches.
        String tableName = "";
        Class c = SquidTypeEnum.classOfValue(squid.getSquid_type());

        boolean is_persisted = false;
        int destination_squid_id = 0;
        if (c == DataSquid.class || c == StageSquid.class || c == ExceptionSquid.class
                || c == StreamStageSquid.class) {
            sql = "select * from ds_squid where id=" + squidId;
            DataSquid dataSquid = adapter.query2Object(true, sql, null, DataSquid.class);
            if (dataSquid != null) {
                is_persisted = dataSquid.isIs_persisted();
                destination_squid_id = dataSquid.getDestination_squid_id();
                tableName = dataSquid.getTable_name();
            }
        } else if (c == DocExtractSquid.class) {
            sql = "select * from ds_squid where id=" + squidId;
            DocExtractSquid docSquid = adapter.query2Object(true, sql, null, DocExtractSquid.class);
            if (docSquid != null) {
                is_persisted = docSquid.isIs_persisted();
                destination_squid_id = docSquid.getDestination_squid_id();
                tableName = docSquid.getTable_name();
            }
        } else if (c == HBaseExtractSquid.class) {
            sql = "select * from ds_squid where id=" + squidId;
            HBaseExtractSquid HBaseSquid = adapter.query2Object(true, sql, null, HBaseExtractSquid.class);
            if (HBaseSquid != null) {
                is_persisted = HBaseSquid.isIs_persisted();
                destination_squid_id = HBaseSquid.getDestination_squid_id();
                tableName = HBaseSquid.getTable_name();
            }
        }

        // A squid without a table name sets NODATA, so the caller can tell it apart from a table
        // missing in the target store.
        if (StringUtils.isNull(tableName)) {
            out.setMessageCode(MessageCode.NODATA);
            return false;
        }

        // An unpersisted squid has no physical table, so there is nothing to drop.
        if (!is_persisted) {
            out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_CHECKED);
            return false;
        }

        if (destination_squid_id > 0) {
            sql = "select * from ds_squid ds where ds.id=" + destination_squid_id;
            Squid dbSquid = adapter.query2Object(true, sql, null, DbSquid.class);
            INewDBAdapter adaoterSource = null;
            DBConnectionInfo dbs = null;
            // Destinations of any type other than these and MONGODB fall through, returning false
            // with out unchanged.
            if (dbSquid.getSquid_type() == SquidTypeEnum.DBSOURCE.value()
                    || dbSquid.getSquid_type() == SquidTypeEnum.CLOUDDB.value()
                    || dbSquid.getSquid_type() == SquidTypeEnum.TRAININGDBSQUID.value()) {
                sql = "select * from ds_squid where id=" + destination_squid_id;
                DbSquid db = adapter.query2Object(true, sql, null, DbSquid.class);
                if (db != null) {
                    dbs = DBConnectionInfo.fromDBSquid(db);
                    adaoterSource = AdapterDataSourceManager.getAdapter(dbs);
                    // Same HANA qualification as on creation, so the drop targets the same
                    // schema-qualified table.
                    if (dbs.getDbType() == DataBaseType.HANA && !tableName.contains(".")) {
                        tableName = dbs.getDbName() + "." + tableName;
                    }
                    boolean isExists = isExistsSquidTableByTbName(tableName, adaoterSource);
                    if (!isExists) {
                        out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_TABLENAME);
                        adaoterSource.close();
                        return false;
                    }
                    TableIndex index = getColumnNameByIndex(adapter, dbs.getDbType().value(), squidIndexs);
                    if (index != null) {
                        try {
                            // The flag is set only after the drop call returns; a failure leaves
                            // it false and is only logged.
                            adaoterSource.deleteIndex(tableName, index.getIndexName());
                            dropFlag = true;
                        } catch (Exception e) {
                            logger.error("删除失败index：" + e.getMessage());
                        }
                    }
                    adaoterSource.close();
                }
            } else if (dbSquid.getSquid_type() == SquidTypeEnum.MONGODB.value()) {
                sql = "select * from ds_squid where id=" + destination_squid_id;
                NOSQLConnectionSquid nosql = adapter.query2Object(true, sql, null, NOSQLConnectionSquid.class);
                if (nosql != null) {
                    dbs = DBConnectionInfo.fromNOSQLSquid(nosql);
                    adaoterSource = AdapterDataSourceManager.getAdapter(dbs);

                    // As on creation, a zero count is treated as a missing collection.
                    int cnt = adaoterSource.getRecordCount(tableName);
                    if (cnt == 0) {
                        out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_TABLENAME);
                        adaoterSource.close();
                        return false;
                    }
                    TableIndex index = getColumnNameByIndex(adapter, squidIndexs, 1);
                    if (index != null) {
                        try {
                            // The MongoDB drop takes the whole TableIndex built from the unquoted
                            // column names.
                            adaoterSource.deleteIndex(tableName, index);
                            dropFlag = true;
                        } catch (Exception e) {
                            logger.error("删除未存在的index：" + index.getIndexName());
                        }
                    }
                    adaoterSource.close();
                }
            }
        } else {
            // A destination id of zero or less means the table lives in the HBase Phoenix store
            // configured by hbase.host and hbase.port.
            DBConnectionInfo dbs = new DBConnectionInfo();
            dbs.setHost(SysConf.getValue("hbase.host"));
            dbs.setPort(Integer.parseInt(SysConf.getValue("hbase.port")));
            dbs.setDbType(DataBaseType.HBASE_PHOENIX);
            INewDBAdapter adaoterSource = AdapterDataSourceManager.getAdapter(dbs);
            boolean isExists = isExistsSquidTableByTbName(tableName, adaoterSource);
            if (!isExists) {
                out.setMessageCode(MessageCode.ERR_PERSISTTABLE_NOT_TABLENAME);
                adaoterSource.close();
                return false;
            }
            TableIndex index = getColumnNameByIndex(adapter, dbs.getDbType().value(), squidIndexs);
            if (index != null) {
                try {
                    adaoterSource.deleteIndex(tableName, index.getIndexName());
                    dropFlag = true;
                } catch (Exception e) {
                    logger.error("删除失败index：" + e.getMessage());
                }
            }
            adaoterSource.close();
        }
        return dropFlag;
    }
    
    /**
     * Wraps one column name in the quoting of the given dialect: brackets for SQL Server,
     * backticks for MySQL, double quotes for Oracle and DB2. Phoenix, HANA and every other type
     * get the name unchanged. Example: column order on SQL Server becomes "[order]".
     */
    private String initColumnNameByDbType(int dbType, String columnName) {
        String temp = "";
        DataBaseType dataBaseType = DataBaseType.parse(dbType);
        switch (dataBaseType) {
        case SQLSERVER:
            temp = "[" + columnName + "]";
            break;

        case MYSQL:
            temp = "`" + columnName + "`";
            break;

        case ORACLE:
        case DB2:
            temp = "\"" + columnName + "\"";
            break;
        case HBASE_PHOENIX:
        case HANA:
        default:
            temp = columnName;
            break;
        }
        return temp;
    }
}
