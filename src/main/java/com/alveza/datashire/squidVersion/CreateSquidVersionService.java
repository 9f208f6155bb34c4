/*
 * Takes a history snapshot of a squid flow. For each squid type the caller lists, every squid of
 * that type in the flow is loaded with its variables, columns, reference column groups,
 * transformations and links. Each kind is serialized to JSON and written through the adapter as
 * HistoryData rows. createSquidVersionProcess drives the loop, and the create* helpers each take
 * the running batch for their kind, sometimes write it out first, append the current squid's data
 * and return the same list. Batches are made fresh for each squid type, so a record holds one type
 * only, and what is left is written after that type's last squid. A failure rolls the adapter
 * back, sets ERR on out and is rethrown.
 */
package com.alveza.datashire.squidVersion;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.IReferenceColumnDao;
import com.alveza.datashire.dao.ISourceTableDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.ITransformationDao;
import com.alveza.datashire.dao.ITransformationInputsDao;
import com.alveza.datashire.dao.ITransformationLinkDao;
import com.alveza.datashire.dao.IUrlDao;
import com.alveza.datashire.dao.IVariableDao;
import com.alveza.datashire.dao.dest.IEsColumnDao;
import com.alveza.datashire.dao.dest.IHdfsColumnDao;
import com.alveza.datashire.dao.dest.ImpalaColumnDao;
import com.alveza.datashire.dao.dest.impl.EsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.HdfsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.ImpalaColumnDaoImpl;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.ReferenceColumnDaoImpl;
import com.alveza.datashire.dao.impl.SourceTableDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.dao.impl.TransformationDaoImpl;
import com.alveza.datashire.dao.impl.TransformationInputsDaoImpl;
import com.alveza.datashire.dao.impl.TransformationLinkDaoImpl;
import com.alveza.datashire.dao.impl.UrlDaoImpl;
import com.alveza.datashire.dao.impl.VariableDaoImpl;
import com.alveza.datashire.entity.AnnotationSquid;
import com.alveza.datashire.entity.CassandraConnectionSquid;
import com.alveza.datashire.entity.CassandraExtractSquid;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DBDestinationSquid;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.DataMiningSquid;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.ExceptionSquid;
import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.FtpSquid;
import com.alveza.datashire.entity.GISMapSquid;
import com.alveza.datashire.entity.GroupTaggingSquid;
import com.alveza.datashire.entity.HBaseConnectionSquid;
import com.alveza.datashire.entity.HBaseExtractSquid;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.HttpExtractSquid;
import com.alveza.datashire.entity.HttpSquid;
import com.alveza.datashire.entity.JobSchedule;
import com.alveza.datashire.entity.KafkaSquid;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.ReportSquid;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.StatisticsDataMapColumn;
import com.alveza.datashire.entity.StatisticsParameterColumn;
import com.alveza.datashire.entity.StatisticsSquid;
import com.alveza.datashire.entity.StreamSquid;
import com.alveza.datashire.entity.SystemHiveConnectionSquid;
import com.alveza.datashire.entity.SystemHiveExtractSquid;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.Url;
import com.alveza.datashire.entity.UserDefinedMappingColumn;
import com.alveza.datashire.entity.UserDefinedParameterColumn;
import com.alveza.datashire.entity.UserDefinedSquid;
import com.alveza.datashire.entity.WebSquid;
import com.alveza.datashire.entity.WebserviceExtractSquid;
import com.alveza.datashire.entity.WebserviceSquid;
import com.alveza.datashire.entity.WeiboSquid;
import com.alveza.datashire.entity.dest.DestCassandraColumn;
import com.alveza.datashire.entity.dest.DestHDFSColumn;
import com.alveza.datashire.entity.dest.DestHiveColumn;
import com.alveza.datashire.entity.dest.DestImpalaColumn;
import com.alveza.datashire.entity.dest.EsColumn;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.model.SamplingSquid;
import com.alveza.datashire.sprint7.service.squidflow.JobScheduleProcess;
import com.alveza.datashire.sprint7.service.squidflow.subservice.SquidFlowServicesub;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only the adapter. Each call builds its DAOs from it, so all reads and history inserts go
 * through the same adapter that is rolled back on failure.
 */
public class CreateSquidVersionService {

    private IRelationalDataManager adapter;
    public CreateSquidVersionService(IRelationalDataManager adapter){
        this.adapter = adapter;
    }
    /**
     * Writes the history for one commit of a flow. Each map in squidTypeMaps needs a SQUID_TYPE_ID
     * entry. For each type, the squids are loaded and passed one at a time through the helpers in
     * a fixed order. The leftover batches are then written with kind codes 1 (squids), 4
     * (columns), 5 (reference groups), 6 (transformations) and 7 (links). A null or empty list
     * writes one placeholder record instead. Exceptions are not swallowed: they trigger rollback,
     * set ERR on out and are rethrown.
     */
    public void createSquidVersionProcess(List<Map<String,Object>> squidTypeMaps,int repositoryId,int squidFlowId,int squidFlowType,String commit_time,int squidHistoryId,ReturnValue out) throws Exception {
        ISquidDao squidDao = new SquidDaoImpl(adapter);
        IVariableDao variableDao = new VariableDaoImpl(adapter);
        // Used only after a type's squids are done, to attach reference columns to each collected
        // group before that batch is written.
        IReferenceColumnDao referenceColumnDao = new ReferenceColumnDaoImpl(adapter);
        try {
            if (squidTypeMaps != null && squidTypeMaps.size() > 0) {
                for (Map<String,Object> squidTypeMap : squidTypeMaps) {
                    //清空数据
                    List returnSquidLists = new ArrayList<>();
                    List<Column> columnList = new ArrayList<>();
                    List<ReferenceColumnGroup> referenceColumnGroupList = new ArrayList<>();
                    List<Transformation> transformationList = new ArrayList<>();
                    List<TransformationLink> transformationLinkList = new ArrayList<>();
                    // The value is turned into text and then parsed, so an Integer or a numeric
                    // String both work. A missing key yields "null", which throws
                    // NumberFormatException and goes down the rollback path below.
                    int squidTypeId = Integer.valueOf(squidTypeMap.get("SQUID_TYPE_ID") + "");
                    // The entity class mapped to this type id, passed to the generic DAO query for
                    // this type.
                    Class<?> className = SquidTypeEnum.classOfValue(squidTypeId);
                    List<?> squidLists = new ArrayList<>();
                    // Exception squids come from a separate loader in SquidFlowServicesub, which
                    // also receives out. Every other type uses the generic DAO query with an empty
                    // filter string.
                    if (squidTypeId == SquidTypeEnum.EXCEPTION.value()){
                        SquidFlowServicesub SquidFlowServicesub = new SquidFlowServicesub(adapter);
                        squidLists = SquidFlowServicesub.getExceptionSquidListLimit(adapter,squidFlowId,"",out);
                    }else {
                        squidLists = squidDao.getSquidListForParams(squidTypeId,squidFlowId,"",className);
                    }
                    // Each squid passes through the helpers in the order squid, column, reference
                    // group, transformation, link. Any helper may write its batch before adding,
                    // so records can be written partway through this loop, not only after it.
                    for (int j=0;j<squidLists.size();j++){
                        Squid squid = (Squid) squidLists.get(j);
                        //获取当前squid的variable
                        List<DSVariable> squidVariable = variableDao.getDSVariableByScope(2,squid.getId());
                        // Variables are attached only when some exist for this squid id at scope
                        // 2. Otherwise the squid keeps the variables it was loaded with, and
                        // either way they are serialized inside the kind-1 record.
                        if(squidVariable != null && squidVariable.size() > 0){
                            squid.setVariables(squidVariable);
                        }
                        //构造squid
                        returnSquidLists = createSquidVersion(squidTypeId,repositoryId,squidFlowId,squidFlowType,squidHistoryId,commit_time,returnSquidLists,squid,out);
                        //构造column
                        columnList = createColumnVersion(squidTypeId,repositoryId,squidFlowId,squidFlowType,squidHistoryId,commit_time,columnList,squid);
                        //构造referenceColumn
                        referenceColumnGroupList = createReferenceColumn(squidTypeId,repositoryId,squidFlowId,commit_time,referenceColumnGroupList,squid);
                        //构造transformation
                        transformationList = createTransformation(squidTypeId,repositoryId,squidFlowId,squidFlowType,squidHistoryId,commit_time,transformationList,squid);
                        //构造transformationLink
                        transformationLinkList = createTransformationLink(squidTypeId,repositoryId,squidFlowId,squidFlowType,squidHistoryId,commit_time,transformationLinkList,squid);
                    }
                    //将squid写进数据库
                    if(returnSquidLists.size() > 0 ){
                        // Final write for this type: whatever the squid helper has not yet written
                        // goes out as one kind-1 record. The list is cleared so nothing is written
                        // twice.
                        HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(returnSquidLists),squidTypeId,1,squidFlowType);
                        adapter.insert2(historyData);
                        returnSquidLists.clear();
                    }
                    //将column写进数据库
                    if(columnList.size() >  0) {
                        // Holds only ordinary columns. Destination columns were already written as
                        // their own kind-4 records inside createColumnVersion.
                        HistoryData historyData = new HistoryData(repositoryId, squidHistoryId, squidFlowId, commit_time, JsonUtil.toJSONString(columnList), squidTypeId, 4, squidFlowType);
                        adapter.insert2(historyData);
                        columnList.clear();
                    }
                    //将referenceColumn写进数据库
                    if(referenceColumnGroupList.size() > 0) {
                        // Groups are collected without their columns. Each group's reference
                        // columns are loaded by group id here, just before serializing, so the
                        // kind-5 record nests them. This batch has no size limit, so all groups of
                        // the type end up in a single record.
                        for (ReferenceColumnGroup referenceColumnGroup: referenceColumnGroupList) {
                            referenceColumnGroup.setReferenceColumnList(referenceColumnDao.getRefColumnListByGroupId(referenceColumnGroup.getId()));
                        }
                        HistoryData historyData = new HistoryData(repositoryId, squidHistoryId, squidFlowId, commit_time, JsonUtil.toJSONString(referenceColumnGroupList), squidTypeId, 5, squidFlowType);
                        adapter.insert2(historyData);
                        referenceColumnGroupList.clear();
                    }
                    //将transformation写进数据库
                    if(transformationList.size() > 0) {
                        // Transformations already carry their inputs, attached in
                        // createTransformation.
                        HistoryData historyData = new HistoryData(repositoryId, squidHistoryId, squidFlowId, commit_time, JsonUtil.toJSONString(transformationList), squidTypeId, 6, squidFlowType);
                        adapter.insert2(historyData);
                        transformationList.clear();
                    }
                    //将transformationLink写进数据库
                    if(transformationLinkList.size() > 0) {
                        // Links left from the last squids of the type are written as one kind-7
                        // record.
                        HistoryData historyData = new HistoryData(repositoryId, squidHistoryId, squidFlowId, commit_time, JsonUtil.toJSONString(transformationLinkList), squidTypeId, 7, squidFlowType);
                        adapter.insert2(historyData);
                        transformationLinkList.clear();
                    }
                    // The lists were cleared when written. Clearing and nulling them again drops
                    // them before the next type creates new ones.
                    returnSquidLists.clear();
                    returnSquidLists = null;
                    columnList.clear();
                    columnList = null;
                    referenceColumnGroupList.clear();
                    referenceColumnGroupList = null;
                    transformationList.clear();
                    transformationList = null;
                    transformationLinkList.clear();
                    transformationLinkList = null;
                }
            }else{
                // With no squid types given, one record is still written: an empty JSON array with
                // type id 1 and kind code 1. A commit with nothing to snapshot therefore still
                // leaves a row.
                HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time,"[]",1,1,squidFlowType);
                adapter.insert2(historyData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A rollback failure is only printed, so the exception that reaches the caller is the
            // original one, not the SQLException.
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // out is marked ERR before the rethrow, so callers that read out and callers that
            // catch both see the failure.
            out.setMessageCode(MessageCode.ERR);
            throw e;
        }
    }

    /**
     * Adds one squid, prepared for serialization, to the running batch and returns the same list.
     * Before adding, a full batch is written as a kind-1 record: DB source types at exactly 20
     * entries, all others at exactly 40. Every branch adds at most one squid, so the size reaches
     * the limit exactly and a record never holds more. For example, the 41st non-DB squid causes
     * the first 40 to be written and then starts a new batch with itself. The branch cast must
     * match the loaded object's class, or a ClassCastException is thrown.
     */
    public List createSquidVersion(int squidTypeId,int repositoryId,int squidFlowId,int squidFlowType,int squidHistoryId,String commit_time,List returnSquidLists,Squid squid,ReturnValue out) throws Exception {
        ISourceTableDao sourceTableDao = new SourceTableDaoImpl(adapter);
        // Schedules for the whole flow are loaded on every call, whatever the type. Only the WEB
        // and WEIBO branches read this map, looking up by squid id.
        Map<Integer, JobSchedule> scheduleMap = new JobScheduleProcess().getJobSchedules(repositoryId, squidFlowId,
                null, true, out);
        //当类型为dbSource时
        if ((SquidTypeEnum.isDBSourceBySquidType(squidTypeId))) {
            //如果有保存20个以上的squid需要写进数据库中
            if (returnSquidLists.size() == 20) {
                // The write happens before the current squid is added, so the current squid
                // becomes the first entry of the next batch.
                HistoryData historyData = new HistoryData(repositoryId, squidHistoryId, squidFlowId, commit_time, JsonUtil.toJSONString(returnSquidLists), squidTypeId, 1, squidFlowType);
                adapter.insert2(historyData);
                returnSquidLists.clear();
            }
        } else {
            //如果有保存40个以上的squid需要写进数据库中
            if (returnSquidLists.size() == 40) {
                HistoryData historyData = new HistoryData(repositoryId, squidHistoryId, squidFlowId, commit_time, JsonUtil.toJSONString(returnSquidLists), squidTypeId, 1, squidFlowType);
                adapter.insert2(historyData);
                returnSquidLists.clear();
            }
        }
        // Every DB source type gets its source tables loaded by squid id and attached. A DB source
        // type matched by none of the branches below has its tables loaded but is never added, so
        // it is left out of the record.
        if (SquidTypeEnum.isDBSourceBySquidType(squidTypeId)) {
            //sourceTable
            List<SourceTable> sourceTableList = sourceTableDao.getSourceTableBySquidId(squid.getId());
            // Only the DBSOURCE, HIVE, CASSANDRA, CLOUDDB, TRAININGDBSQUID and MONGODB branches
            // here, and MONGODBEXTRACT below, set a DSObjectType before serializing. The other
            // branches keep the type the loaded object already holds.
            if (squidTypeId == SquidTypeEnum.DBSOURCE.value()) {
                DbSquid dbSquid = (DbSquid) squid;
                dbSquid.setType(DSObjectType.DBSOURCE.value());
                dbSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(dbSquid);
            } else if (squidTypeId == SquidTypeEnum.HIVE.value()) {
                SystemHiveConnectionSquid dbSquid = (SystemHiveConnectionSquid) squid;
                dbSquid.setType(DSObjectType.HIVE.value());
                dbSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(dbSquid);
            } else if (squidTypeId == SquidTypeEnum.CASSANDRA.value()) {
                CassandraConnectionSquid dbSquid = (CassandraConnectionSquid) squid;
                dbSquid.setType(DSObjectType.CASSANDRA.value());
                dbSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(dbSquid);
            } else if (squidTypeId == SquidTypeEnum.CLOUDDB.value()) {
                // CLOUDDB, TRAININGDBSQUID and DBSOURCE all use DbSquid. These three branches
                // differ only in the DSObjectType value they set.
                DbSquid dbSquid = (DbSquid) squid;
                dbSquid.setType(DSObjectType.CLOUDDB.value());
                dbSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(dbSquid);
            } else if (squidTypeId == SquidTypeEnum.TRAININGDBSQUID.value()) {
                DbSquid dbSquid = (DbSquid) squid;
                dbSquid.setType(DSObjectType.TRAININGDBSQUID.value());
                dbSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(dbSquid);
            } else if (squidTypeId == SquidTypeEnum.HTTP.value()) {
                HttpSquid httpSquid = (HttpSquid) squid;
                httpSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(httpSquid);
            } else if (squidTypeId == SquidTypeEnum.WEBSERVICE.value()) {
                WebserviceSquid webserviceSquid = (WebserviceSquid) squid;
                webserviceSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(webserviceSquid);
            } else if (squidTypeId == SquidTypeEnum.DBDESTINATION.value()) {
                DBDestinationSquid dbDestinationSquid = (DBDestinationSquid) squid;
                dbDestinationSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(dbDestinationSquid);
            } else if (squidTypeId == SquidTypeEnum.FILEFOLDER.value()) {
                FileFolderSquid fileFolderSquid = (FileFolderSquid) squid;
                fileFolderSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(fileFolderSquid);
            } else if (squidTypeId == SquidTypeEnum.FTP.value()) {
                FtpSquid ftpSquid = (FtpSquid) squid;
                ftpSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(ftpSquid);
            } else if (squidTypeId == SquidTypeEnum.HDFS.value() || SquidTypeEnum.SOURCECLOUDFILE.value() == squidTypeId || SquidTypeEnum.TRAINNINGFILESQUID.value() == squidTypeId) {
                HdfsSquid hdfsSquid = (HdfsSquid) squid;
                hdfsSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(hdfsSquid);
            } else if (squidTypeId == SquidTypeEnum.WEB.value()) {
                WebSquid webSquid = (WebSquid) squid;
                // The schedule is set only when the flow has one for this squid id. Otherwise the
                // squid keeps its loaded schedule field.
                if (null != scheduleMap.get(webSquid.getId())) {
                    webSquid.setJobSchedule(scheduleMap.get(webSquid.getId()));
                }
                webSquid.setSourceTableList(sourceTableList);
                // Web squids also carry their URL list, queried by squid id on each call, so the
                // kind-1 record includes the URLs.
                IUrlDao urlDao = new UrlDaoImpl(adapter);
                List<Url> webUrls = urlDao.getUrlsBySquidId(webSquid.getId());
                webSquid.setUrlList(webUrls);
                returnSquidLists.add(webSquid);
            } else if (squidTypeId == SquidTypeEnum.WEIBO.value()) {
                WeiboSquid weiboSquid = (WeiboSquid) squid;
                if (null != scheduleMap.get(weiboSquid.getId())) {
                    weiboSquid.setJobSchedule(scheduleMap.get(weiboSquid.getId()));
                }
                weiboSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(weiboSquid);
            } else if (squidTypeId == SquidTypeEnum.MONGODB.value()) {
                NOSQLConnectionSquid nosqlConnectionSquid = (NOSQLConnectionSquid) squid;
                nosqlConnectionSquid.setType(DSObjectType.MONGODB.value());
                nosqlConnectionSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(nosqlConnectionSquid);
            } else if (squidTypeId == SquidTypeEnum.KAFKA.value()) {
                KafkaSquid kafkaSquid = (KafkaSquid) squid;
                kafkaSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(kafkaSquid);
            } else if (squidTypeId == SquidTypeEnum.HBASE.value()) {
                HBaseConnectionSquid hBaseConnectionSquid = (HBaseConnectionSquid) squid;
                hBaseConnectionSquid.setSourceTableList(sourceTableList);
                returnSquidLists.add(hBaseConnectionSquid);
            }
        }
        else if (squidTypeId == SquidTypeEnum.EXTRACT.value() || squidTypeId == SquidTypeEnum.XML_EXTRACT.value() ||
                squidTypeId == SquidTypeEnum.WEBLOGEXTRACT.value() || squidTypeId == SquidTypeEnum.WEBEXTRACT.value() || squidTypeId == SquidTypeEnum.WEIBOEXTRACT.value()) {
            //当类型为dataSquid时
            DataSquid dataSquid = (DataSquid) squid;
            // Five extract type ids share this branch and are added as DataSquid with no related
            // data attached.
            returnSquidLists.add(dataSquid);
        } else if (squidTypeId == SquidTypeEnum.HIVEEXTRACT.value()) {
            //当类型为dataSquid时
            SystemHiveExtractSquid dataSquid = (SystemHiveExtractSquid) squid;
            returnSquidLists.add(dataSquid);
        } else if (squidTypeId == SquidTypeEnum.CASSANDRA_EXTRACT.value()) {
            //当类型为dataSquid时
            CassandraExtractSquid dataSquid = (CassandraExtractSquid) squid;
            returnSquidLists.add(dataSquid);
        } else if (squidTypeId == SquidTypeEnum.HBASEEXTRACT.value()) {
            HBaseExtractSquid hBaseExtractSquid = (HBaseExtractSquid) squid;
            returnSquidLists.add(hBaseExtractSquid);
        } else if (squidTypeId == SquidTypeEnum.DOC_EXTRACT.value()) {
            DocExtractSquid docExtractSquid = (DocExtractSquid) squid;
            returnSquidLists.add(docExtractSquid);
        } else if (squidTypeId == SquidTypeEnum.MONGODBEXTRACT.value()) {
            // Handled as a plain DataSquid like the other extracts, but this branch also sets a
            // DSObjectType before adding.
            DataSquid mongodbExtractSquid = (DataSquid) squid;
            mongodbExtractSquid.setType(DSObjectType.MONGODBEXTRACT.value());
            returnSquidLists.add(mongodbExtractSquid);
        } else if (squidTypeId == SquidTypeEnum.WEBSERVICEEXTRACT.value()) {
            WebserviceExtractSquid webserviceExtractSquid = (WebserviceExtractSquid) squid;
            returnSquidLists.add(webserviceExtractSquid);
        } else if (squidTypeId == SquidTypeEnum.HTTPEXTRACT.value()) {
            HttpExtractSquid httpExtractSquid = (HttpExtractSquid) squid;
            returnSquidLists.add(httpExtractSquid);
        } else if (squidTypeId == SquidTypeEnum.STAGE.value()) {
            StageSquid stageSquid = (StageSquid) squid;
            returnSquidLists.add(stageSquid);
        } else if (squidTypeId == SquidTypeEnum.GROUPTAGGING.value()) {
            GroupTaggingSquid tagSquid = (GroupTaggingSquid) squid;
            returnSquidLists.add(tagSquid);
        } else if (squidTypeId == SquidTypeEnum.SAMPLINGSQUID.value()) {
            SamplingSquid samplingSquidSquid = (SamplingSquid) squid;
            returnSquidLists.add(samplingSquidSquid);
        } else if(squidTypeId == SquidTypeEnum.STREAM_STAGE.value()){
            StreamSquid streamSquid = (StreamSquid)squid;
            returnSquidLists.add(streamSquid);
        } else if (SquidTypeEnum.classOfValue(squidTypeId).getSimpleName().equals("DataMiningSquid")) {//机器学习
            DataMiningSquid dataMiningSquid = (DataMiningSquid) squid;
            returnSquidLists.add(dataMiningSquid);
        } else if (squidTypeId == SquidTypeEnum.REPORT.value()) {
            ReportSquid reportSquid = (ReportSquid) squid;
            // The publishing path is resolved from the folder only when folder_id is positive.
            // With 0 or less, the path stays as loaded.
            if (reportSquid.getFolder_id() > 0) {
                String path = SquidFlowServicesub.getReportNodeName(adapter, reportSquid.getFolder_id());
                reportSquid.setPublishing_path(path);
            }
            returnSquidLists.add(reportSquid);
        } else if (squidTypeId == SquidTypeEnum.GISMAP.value()) {
            GISMapSquid gisMapSquid = (GISMapSquid) squid;
            // Same folder-to-path step as the report branch, applied to map squids.
            if (gisMapSquid.getFolder_id() > 0) {
                String path = SquidFlowServicesub.getReportNodeName(adapter, gisMapSquid.getFolder_id());
                gisMapSquid.setPublishing_path(path);
            }
            returnSquidLists.add(gisMapSquid);
        } else if (squidTypeId == SquidTypeEnum.EXCEPTION.value()) {//异常处理
            ExceptionSquid exceptionSquid = (ExceptionSquid) squid;
            returnSquidLists.add(exceptionSquid);
        } else if (squidTypeId == SquidTypeEnum.USERDEFINED.value()) {
            UserDefinedSquid definedSquid = (UserDefinedSquid) squid;
            // User-defined squids, like statistics squids below, get their mapping and parameter
            // columns from the generic adapter query filtered by squid_id. Both are attached
            // before serializing, so they travel inside the kind-1 record.
            Map<String, Object> params = new HashMap<>();
            params.put("squid_id", squid.getId());
            List<UserDefinedMappingColumn> dataMapList = adapter.query2List2(true, params, UserDefinedMappingColumn.class);
            definedSquid.setUserDefinedMappingColumns(dataMapList);
            List<UserDefinedParameterColumn> parameterColumns = adapter.query2List2(true, params, UserDefinedParameterColumn.class);
            definedSquid.setUserDefinedParameterColumns(parameterColumns);
            returnSquidLists.add(definedSquid);
        } else if (squidTypeId == SquidTypeEnum.STATISTICS.value()) {
            StatisticsSquid statisSquid = (StatisticsSquid) squid;
            Map<String, Object> params = new HashMap<>();
            params.put("squid_id", squid.getId());
            List<StatisticsDataMapColumn> dataMapList = adapter.query2List2(true, params, StatisticsDataMapColumn.class);
            statisSquid.setStatisticsDataMapColumns(dataMapList);
            List<StatisticsParameterColumn> parameterColumns = adapter.query2List2(true, params, StatisticsParameterColumn.class);
            statisSquid.setStatisticsParametersColumns(parameterColumns);
            returnSquidLists.add(statisSquid);
        } else if (squidTypeId == SquidTypeEnum.ANNOTATION.value()) {
            AnnotationSquid annotationSquid = (AnnotationSquid) squid;
            // Added unchanged; no related data is attached for annotations.
            returnSquidLists.add(squid);
        } else {
            // Any other type id is added unchanged, with no cast and no related data.
            returnSquidLists.add(squid);
        }
        return returnSquidLists;
    }

    /**
     * Collects ordinary columns into the running column batch, which is written and cleared when
     * it holds 50 or more before this squid is processed. Destination column types are not batched: each
     * such squid's columns are written right away as their own kind-4 record, and the batch is
     * returned unchanged.
     */
    public List<Column> createColumnVersion(int squidTypeId,int repositoryId,int squidFlowId,int squidFlowType,int squidHistoryId,String commit_time,List<Column> columnList,Squid squid) throws Exception{
        IColumnDao columnDao = new ColumnDaoImpl(adapter);
        //如果有保存50个以上的column需要写进数据库中
        if(columnList.size() >= 50) {
            // The check is >= rather than an exact size because a squid adds all its columns at
            // once and can push the batch past 50. With 48 in the batch, a squid with 10 columns
            // makes 58, and the next call writes all 58 as one record.
            HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(columnList),squidTypeId,4,squidFlowType);
            adapter.insert2(historyData);
            columnList.clear();
        }
        // Each destination branch loads its own column class by squid id and writes it at once as
        // a separate kind-4 record. A null or empty result writes nothing. The shared columnList
        // is not touched in these branches.
        if (squidTypeId == SquidTypeEnum.DEST_IMPALA.value()) {
            ImpalaColumnDao impalaColumnDao = new ImpalaColumnDaoImpl(adapter);
            List<DestImpalaColumn> destImpalaColumnList = impalaColumnDao.getImpalaColumnBySquidId(true,squid.getId());
            if (destImpalaColumnList != null && destImpalaColumnList.size() > 0) {
                HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(destImpalaColumnList),squidTypeId,4,squidFlowType);
                adapter.insert2(historyData);
                destImpalaColumnList.clear();
                destImpalaColumnList = null;
            }
        }else if(squidTypeId == SquidTypeEnum.DEST_HDFS.value() || squid.getSquid_type() == SquidTypeEnum.DESTCLOUDFILE.value()){
            // Reached for the DEST_HDFS type id, or when the squid's own squid_type is
            // DESTCLOUDFILE. That is the one test in this chain that reads the squid instead of
            // squidTypeId.
            IHdfsColumnDao hdfsColumnDao = new HdfsColumnDaoImpl(adapter);
            List<DestHDFSColumn> destHDFSColumnList = hdfsColumnDao.getHdfsColumnBySquidId(true,squid.getId());
            if(destHDFSColumnList != null && destHDFSColumnList.size() > 0){
                HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(destHDFSColumnList),squidTypeId,4,squidFlowType);
                adapter.insert2(historyData);
                destHDFSColumnList.clear();
                destHDFSColumnList = null;
            }
        }else if(squidTypeId == SquidTypeEnum.DESTES.value()){
            IEsColumnDao esColumnDao = new EsColumnDaoImpl(adapter);
            List<EsColumn> esColumnList = esColumnDao.getEsColumnsBySquidId(true,squid.getId());
            if (esColumnList != null && esColumnList.size() > 0) {
                HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(esColumnList),squidTypeId,4,squidFlowType);
                adapter.insert2(historyData);
                esColumnList.clear();
                esColumnList = null;
            }
        }else if(squidTypeId == SquidTypeEnum.DEST_HIVE.value()){
            // DEST_HIVE and DEST_CASSANDRA columns come from the generic adapter query filtered by
            // squid_id rather than from a dedicated DAO.
            Map<String,Object> paramMap = new HashMap<>();
            paramMap.put("squid_id",squid.getId());
            List<DestHiveColumn> esColumnList = adapter.query2List2(true,paramMap,DestHiveColumn.class);
            if (esColumnList != null && esColumnList.size() > 0) {
                HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(esColumnList),squidTypeId,4,squidFlowType);
                adapter.insert2(historyData);
                esColumnList.clear();
                esColumnList = null;
            }
        }else if(squidTypeId == SquidTypeEnum.DEST_CASSANDRA.value()){
            Map<String,Object> paramMap = new HashMap<>();
            paramMap.put("squid_id",squid.getId());
            List<DestCassandraColumn> esColumnList = adapter.query2List2(true,paramMap,DestCassandraColumn.class);
            if (esColumnList != null && esColumnList.size() > 0) {
                HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(esColumnList),squidTypeId,4,squidFlowType);
                adapter.insert2(historyData);
                esColumnList.clear();
                esColumnList = null;
            }
        }else {
            //column
            List<Column> columns = columnDao.getColumnListBySquidId(squid.getId());
            // Ordinary columns are appended whole and any write happened before this, so one
            // squid's columns are never split across two records.
            if(columns != null && columns.size() > 0){
                columnList.addAll(columns);
            }
        }
        return columnList;
    }

    /**
     * Appends all reference column groups of the squid to the batch and returns it. Unlike the
     * other helpers it never writes. The batch therefore grows across every squid of the type, and
     * createSquidVersionProcess writes it once after filling in each group's reference columns.
     */
    public List<ReferenceColumnGroup> createReferenceColumn(int squidTypeId,int repositoryId,int squidFlowId,String commit_time,List<ReferenceColumnGroup> referenceColumnGroupList,Squid squid) throws Exception{
            IReferenceColumnDao referenceColumnDao = new ReferenceColumnDaoImpl(adapter);
            //referenceColumn
            List<ReferenceColumnGroup> referenceColumnGroups = referenceColumnDao.getRefColumnGroupListBySquidId(squid.getId());
            if(referenceColumnGroups !=null && referenceColumnGroups.size() > 0){
                referenceColumnGroupList.addAll(referenceColumnGroups);
            }
        return referenceColumnGroupList;
    }

    /**
     * Collects the squid's transformations into the running batch, which is written and cleared
     * when it holds 50 or more before this squid is processed. Each transformation gets its inputs
     * attached here, so the JSON record carries them.
     */
    public List<Transformation> createTransformation(int squidTypeId,int repositoryId,int squidFlowId,int squidFlowType,int squidHistoryId,String commit_time,List<Transformation> transformationList,Squid squid) throws Exception{
        ITransformationDao transformationDao = new TransformationDaoImpl(adapter);
        ITransformationInputsDao transformationInputsDao  = new TransformationInputsDaoImpl(adapter);
        //如果有保存50个以上的transformation需要写进数据库中
        if(transformationList.size() >= 50) {
            // Same rule as columns: a squid's transformations are added together, so the batch can
            // pass 50. For example, 45 plus a squid with 8 gives 53, which is written whole on the
            // next call.
            HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(transformationList),squidTypeId,6,squidFlowType);
            adapter.insert2(historyData);
            transformationList.clear();
        }
        //transformation
        List<Transformation> transformations = transformationDao.getTransListBySquidId(squid.getId());
        if(transformations !=null && transformations.size() > 0){
            for (Transformation transformation: transformations) {
                // Inputs are queried separately for each transformation. Only a non-empty result
                // replaces the inputs the transformation was loaded with.
                List<TransformationInputs> inputs = transformationInputsDao.getTransInputListByTransId(transformation.getId());
                if(inputs != null && inputs.size() > 0){
                    transformation.setInputs(inputs);
                }
            }
            transformationList.addAll(transformations);
        }
        return transformationList;
    }

    /**
     * Collects the squid's transformation links into the running batch, which is written and
     * cleared when it holds 50 or more before this squid is processed.
     */
    public List<TransformationLink> createTransformationLink(int squidTypeId,int repositoryId,int squidFlowId,int squidFlowType,int squidHistoryId,String commit_time,List<TransformationLink> transformationLinkList,Squid squid) throws Exception{
        ITransformationLinkDao transformationLinkDao = new TransformationLinkDaoImpl(adapter);
        //如果有保存50个以上的transformationLink需要写进数据库中
        if(transformationLinkList.size() >= 50) {
            // The write happens before the append and uses >=, so a record can hold more than 50
            // links when one squid brings many.
            HistoryData historyData = new HistoryData(repositoryId,squidHistoryId,squidFlowId,commit_time, JsonUtil.toJSONString(transformationLinkList),squidTypeId,7,squidFlowType);
            adapter.insert2(historyData);
            transformationLinkList.clear();
        }
        //transformationLink
        List<TransformationLink> transformationLinks = transformationLinkDao.getTransLinkListBySquidId(squid.getId());
        if(transformationLinks !=null && transformationLinks.size() > 0){
            // A squid's links are appended together, so they always land in the same kind-7
            // record.
            transformationLinkList.addAll(transformationLinks);
        }
        return transformationLinkList;
    }
}
