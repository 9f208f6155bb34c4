package com.alveza.datashire.complieValidate;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.BuildInfo;
import com.alveza.datashire.entity.CassandraConnectionSquid;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DataMiningSquid;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.FtpSquid;
import com.alveza.datashire.entity.HBaseConnectionSquid;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.UserDefinedMappingColumn;
import com.alveza.datashire.entity.UserDefinedParameterColumn;
import com.alveza.datashire.entity.StatisticsDataMapColumn;
import com.alveza.datashire.entity.StatisticsParameterColumn;
import com.alveza.datashire.entity.dest.DestESSquid;
import com.alveza.datashire.entity.dest.DestHDFSSquid;
import com.alveza.datashire.entity.dest.DestHiveSquid;
import com.alveza.datashire.entity.dest.DestImpalaSquid;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.SchedulerLogStatus;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.model.PivotSquid;
import com.alveza.datashire.server.model.SamplingSquid;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.SysConf;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.Logger;
import org.bson.Document;

/**
 * Compile checks of one squid's own settings, its place in the flow, and its source connection.
 * Each check appends BuildInfo messages to the list it is given and returns that list.
 */
public class ValidateSquidProcess {

    private static Logger logger = Logger.getLogger(ValidateSquidProcess.class);

    /** Milliseconds a connection test may wait. */
    private static final int TIMEOUT = 5000;

    // ---------------------------------------------------------------- place in the flow

    /** 单独的squid: a squid (not an annotation) with no link in or out (warning SINGLE_SQUID). */
    public static List<BuildInfo> validateSingleSquid(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                      Squid squid, IRelationalDataManager adapter) {
        int links = count(adapter, "select count(*) CNT from ds_squid_link where from_squid_id=? or to_squid_id=?",
                squid.getId(), squid.getId());
        if (links == 0) {
            add(buildInfoList, squid, map, MessageCode.SINGLE_SQUID, SchedulerLogStatus.WARNING);
        }
        return buildInfoList;
    }

    /**
     * 验证squid是否被使用: an extract or stage squid whose data is neither passed on (no outgoing
     * link) nor persisted produces nothing (warning NOT_AVAIL_SQUID).
     */
    public static List<BuildInfo> validateSquidIsAvail(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                       Squid squid, IRelationalDataManager adapter) {
        int type = squid.getSquid_type();
        if (!SquidTypeEnum.isExtractBySquidType(type) && type != SquidTypeEnum.STAGE.value()
                && type != SquidTypeEnum.STREAM_STAGE.value()) {
            return buildInfoList;
        }
        int out = count(adapter, "select count(*) CNT from ds_squid_link where from_squid_id=?", squid.getId());
        if (out == 0) {
            DataSquid dataSquid = load(adapter, squid, DataSquid.class);
            if (dataSquid == null || !dataSquid.isIs_persisted()) {
                add(buildInfoList, squid, map, MessageCode.NOT_AVAIL_SQUID, SchedulerLogStatus.WARNING);
            }
        }
        return buildInfoList;
    }

    // ---------------------------------------------------------------- source connections

    /**
     * 数据源squid: checks the connection settings of a source squid, then opens a live connection
     * (database, MongoDB, HDFS, FTP, folder or share, HBase and Kafka by socket, Hive, Cassandra).
     * Missing settings and a failed connection are errors. map "DbType" gives the relational type.
     * Returns true when the source could be reached.
     */
    public static boolean validateConnect(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                          Squid squid, IRelationalDataManager adapter) {
        int type = squid.getSquid_type();
        List<MessageCode> missing = new ArrayList<MessageCode>();
        boolean connected = false;
        try {
            if (type == SquidTypeEnum.DBSOURCE.value() || type == SquidTypeEnum.CLOUDDB.value()) {
                DbSquid db = load(adapter, squid, DbSquid.class);
                int dbType = map.get("DbType") == null ? -1 : Integer.parseInt(map.get("DbType") + "");
                if (db != null && dbType > 0) {
                    db.setDb_type(dbType);
                }
                if (db == null || DataBaseType.parse(db.getDb_type()) == null) {
                    missing.add(MessageCode.ERR_DBSOURCE_TYPE_ISNULL);
                } else {
                    checkHost(missing, db.getHost(), MessageCode.ERR_DBSOURCE_IP_NULL, MessageCode.ERR_DBSOURCE_IP_ILLEGAL);
                    if (StringUtils.isBlank(db.getUser_name()) && db.getDb_type() != DataBaseType.MSACCESS.value()) {
                        missing.add(MessageCode.ERR_DBSOURCE_USERNAME_NULL);
                    }
                    if (StringUtils.isBlank(db.getDb_name())) {
                        missing.add(MessageCode.ERR_DBSOURCE_DBNAME_NULL);
                    }
                    if (missing.isEmpty()) {
                        connected = jdbc(DBConnectionInfo.fromDBSquid(db));
                    }
                }
            } else if (type == SquidTypeEnum.MONGODB.value()) {
                NOSQLConnectionSquid nosql = load(adapter, squid, NOSQLConnectionSquid.class);
                checkHost(missing, nosql == null ? null : nosql.getHost(), MessageCode.ERR_MONGODB_IP_NULL, MessageCode.ERR_MONGODB_IP_ILLEGAL);
                if (nosql != null && StringUtils.isBlank(nosql.getDb_name())) {
                    missing.add(MessageCode.ERR_MONGODB_DBNAME_NULL);
                }
                if (missing.isEmpty()) {
                    connected = mongo(nosql);
                }
            } else if (type == SquidTypeEnum.HDFS.value()) {
                HdfsSquid hdfs = load(adapter, squid, HdfsSquid.class);
                checkHost(missing, hdfs == null ? null : hdfs.getHost(), MessageCode.ERR_HDFS_IP_NULL, MessageCode.ERR_HDFS_IP_ILLEGAL);
                if (hdfs != null && StringUtils.isBlank(hdfs.getFile_path())) {
                    missing.add(MessageCode.ERR_HDFS_FILEPATH_NULL);
                }
                if (missing.isEmpty()) {
                    connected = hdfs(hdfs);
                }
            } else if (type == SquidTypeEnum.FTP.value()) {
                FtpSquid ftp = load(adapter, squid, FtpSquid.class);
                checkHost(missing, ftp == null ? null : ftp.getHost(), MessageCode.ERR_FTP_IP_NULL, MessageCode.ERR_FTP_IP_ILLEGAL);
                if (ftp != null && StringUtils.isBlank(ftp.getFile_path())) {
                    missing.add(MessageCode.ERR_FTP_FILEPATH_NULL);
                }
                if (missing.isEmpty()) {
                    connected = ftp(ftp);
                }
            } else if (type == SquidTypeEnum.FILEFOLDER.value()) {
                FileFolderSquid folder = load(adapter, squid, FileFolderSquid.class);
                if (folder == null || StringUtils.isBlank(folder.getFile_path())) {
                    missing.add(MessageCode.ERR_FILE_FILEPATH_NULL);
                } else if (StringUtils.isNotBlank(folder.getHost()) && !validHost(folder.getHost())) {
                    missing.add(MessageCode.ERR_FILE_IP_ILLEGAL);
                }
                if (missing.isEmpty()) {
                    connected = folder(folder);
                }
            } else if (type == SquidTypeEnum.HBASE.value()) {
                HBaseConnectionSquid hbase = load(adapter, squid, HBaseConnectionSquid.class);
                checkHost(missing, hbase == null ? null : hbase.getUrl(), MessageCode.ERR_HABSE_IP_NULL, MessageCode.ERR_HABSE_IP_ILLEGAL);
                if (missing.isEmpty()) {
                    connected = anyReachable(hbase.getUrl(), 2181);
                }
            } else if (type == SquidTypeEnum.KAFKA.value()) {
                Map<String, Object> row = first(adapter, "select host from ds_squid where id=?", squid.getId());
                String host = row == null || row.get("HOST") == null ? null : row.get("HOST").toString();
                checkHost(missing, host, MessageCode.ERR_KAFKA_IP_ISNULL, MessageCode.ERR_KAFKA_IP_ISLEEGAL);
                if (missing.isEmpty()) {
                    connected = anyReachable(host, 2181);
                }
            } else if (type == SquidTypeEnum.HIVE.value()) {
                DbSquid hive = load(adapter, squid, DbSquid.class);
                if (hive == null || StringUtils.isBlank(hive.getDb_name())) {
                    missing.add(MessageCode.ERR_HIVE_DATABASENAME_ISNULL);
                } else {
                    // The system Hive: host, port and user come from the settings.
                    hive.setHost(SysConf.getValue("hive.host") + ":" + SysConf.getValue("hive.port"));
                    hive.setUser_name(SysConf.getValue("hive.username"));
                    hive.setDb_type(DataBaseType.HIVE.value());
                    connected = jdbc(DBConnectionInfo.fromDBSquid(hive));
                }
            } else if (type == SquidTypeEnum.CASSANDRA.value()) {
                CassandraConnectionSquid cassandra = load(adapter, squid, CassandraConnectionSquid.class);
                if (cassandra == null || StringUtils.isBlank(cassandra.getHost())) {
                    missing.add(MessageCode.ERR_CASSANDRA_HOST_ISNULL);
                } else {
                    if (StringUtils.isBlank(cassandra.getKeyspace())) {
                        missing.add(MessageCode.ERR_CASSANDRA_KEYSPACE_ISNULL);
                    }
                    if (cassandra.getPort() <= 0 && !cassandra.getHost().contains(":")) {
                        missing.add(MessageCode.ERR_CASSANDRA_PORT_ISNULL);
                    }
                }
                if (missing.isEmpty()) {
                    connected = anyReachable(cassandra.getHost(), cassandra.getPort());
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            logger.error("validateConnect squidId=" + squid.getId(), e);
            connected = false;
        }
        for (MessageCode code : missing) {
            add(buildInfoList, squid, map, code, SchedulerLogStatus.ERROR);
        }
        if (missing.isEmpty() && !connected) {
            add(buildInfoList, squid, map, MessageCode.ERR_CONNECTION, SchedulerLogStatus.ERROR);
        }
        return missing.isEmpty() && connected;
    }

    // ---------------------------------------------------------------- squid settings

    /** Data-mining squids: an upstream squid and sound parameters. */
    public static List<BuildInfo> validateDataMiningSquidIsCorrect(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                                   Squid squid, IRelationalDataManager adapter) {
        if (upCount(adapter, squid) == 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_DATAMINGFROMSQUID_ISNULL, SchedulerLogStatus.ERROR);
        }
        if (SquidTypeEnum.classOfValue(squid.getSquid_type()) != DataMiningSquid.class) {
            return buildInfoList;
        }
        DataMiningSquid dm = load(adapter, squid, DataMiningSquid.class);
        if (dm == null) {
            return buildInfoList;
        }
        int type = squid.getSquid_type();
        if (type == SquidTypeEnum.KMEANS.value() && dm.getK() <= 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_K_IS_GreaterThanZero, SchedulerLogStatus.ERROR);
        }
        if (type == SquidTypeEnum.BISECTINGKMEANSSQUID.value() && dm.getK() < 2) {
            add(buildInfoList, squid, map, MessageCode.ERR_K_IS_GreaterThan2, SchedulerLogStatus.ERROR);
        }
        if ((type == SquidTypeEnum.DECISIONTREE.value() || type == SquidTypeEnum.DECISIONTREEREGRESSION.value()
                || type == SquidTypeEnum.DECISIONTREECLASSIFICATION.value())
                && (dm.getMax_depth() < 0 || dm.getMax_depth() > 30)) {
            add(buildInfoList, squid, map, MessageCode.ERR_Max_Depth_IS_Between_0and30, SchedulerLogStatus.ERROR);
        }
        if (type == SquidTypeEnum.MULTILAYERPERCEPERONCLASSIFIER.value() && StringUtils.isBlank(dm.getLayers())) {
            add(buildInfoList, squid, map, MessageCode.ERR_MultilayerPerceptron_Layers_ISNULL, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /** 自定义squid: a class chosen, every mapping column bound, every parameter valued. */
    public static List<BuildInfo> validateUserDefinedSquidIsCorrect(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                                    Squid squid, IRelationalDataManager adapter) {
        if (squid.getSquid_type() != SquidTypeEnum.USERDEFINED.value()) {
            return buildInfoList;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("squid_id", squid.getId());
        List<UserDefinedMappingColumn> mapping = adapter.query2List2(true, params, UserDefinedMappingColumn.class);
        List<UserDefinedParameterColumn> parameters = adapter.query2List2(true, params, UserDefinedParameterColumn.class);
        if (mapping == null || mapping.isEmpty()) {
            add(buildInfoList, squid, map, MessageCode.USERDEFINED_CLASSNAME_ISNOT_SELECT, SchedulerLogStatus.ERROR);
        }
        List<String> unbound = new ArrayList<String>();
        if (mapping != null) {
            for (UserDefinedMappingColumn column : mapping) {
                if (column.getColumn_id() <= 0) {
                    unbound.add(column.getName());
                }
            }
        }
        addNamed(buildInfoList, squid, map, MessageCode.USERDEFINED_DATAMAPCOLUMN_NOT_HAVE_COLUMNID, unbound);
        List<String> empty = new ArrayList<String>();
        if (parameters != null) {
            for (UserDefinedParameterColumn parameter : parameters) {
                if (StringUtils.isBlank(parameter.getValue())) {
                    empty.add(parameter.getName());
                }
            }
        }
        addNamed(buildInfoList, squid, map, MessageCode.USERDEFINED_PARAMETER_VALUE_ISNULL, empty);
        return buildInfoList;
    }

    /** 统计squid: a statistic chosen, every mapping column bound, every parameter valued. */
    public static List<BuildInfo> validateStatisticSquidIsCorrect(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                                  Squid squid, IRelationalDataManager adapter) {
        if (squid.getSquid_type() != SquidTypeEnum.STATISTICS.value()) {
            return buildInfoList;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("squid_id", squid.getId());
        List<StatisticsDataMapColumn> mapping = adapter.query2List2(true, params, StatisticsDataMapColumn.class);
        List<StatisticsParameterColumn> parameters = adapter.query2List2(true, params, StatisticsParameterColumn.class);
        if (mapping == null || mapping.isEmpty()) {
            add(buildInfoList, squid, map, MessageCode.ERR_STATISTIC_NAME_IS_NULL, SchedulerLogStatus.ERROR);
        }
        List<String> unbound = new ArrayList<String>();
        if (mapping != null) {
            for (StatisticsDataMapColumn column : mapping) {
                if (column.getColumn_id() <= 0) {
                    unbound.add(column.getName());
                }
            }
        }
        addNamed(buildInfoList, squid, map, MessageCode.STATTISTICS_DATAMAPCOLUMN_NOT_HAVE_COLUMNID, unbound);
        List<String> empty = new ArrayList<String>();
        if (parameters != null) {
            for (StatisticsParameterColumn parameter : parameters) {
                if (StringUtils.isBlank(parameter.getValue())) {
                    empty.add(parameter.getName());
                }
            }
        }
        addNamed(buildInfoList, squid, map, MessageCode.STATISTICS_PARAMETER_VALUE_ISNULL, empty);
        return buildInfoList;
    }

    /** 组合成员: a tagging squid needs an upstream squid. */
    public static List<BuildInfo> validateGroupTagIsExist(boolean flag, List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                          Squid squid, IRelationalDataManager adapter) {
        if (squid.getSquid_type() == SquidTypeEnum.GROUPTAGGING.value() && upCount(adapter, squid) == 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_STAGEFORMSQUID_ISNULL, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /** 取样squid: an upstream squid and a percentage above 0. */
    public static List<BuildInfo> validateSamplingSquid(boolean flag, List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                        Squid squid, IRelationalDataManager adapter) {
        if (squid.getSquid_type() != SquidTypeEnum.SAMPLINGSQUID.value()) {
            return buildInfoList;
        }
        if (upCount(adapter, squid) == 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_STAGEFORMSQUID_ISNULL, SchedulerLogStatus.ERROR);
        }
        SamplingSquid sampling = load(adapter, squid, SamplingSquid.class);
        if (sampling != null && sampling.getSamplingPercent() <= 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_SAMPLINGSQUID_Percent_GreaterThanZero, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /**
     * Extract squids: a link from their source, a source table that still exists, and for
     * document extracts the delimiter, field length or row delimiter their format needs.
     */
    public static List<BuildInfo> validateExtractName(boolean flag, List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                      Squid squid, IRelationalDataManager adapter) {
        if (!SquidTypeEnum.isExtractBySquidType(squid.getSquid_type())) {
            return buildInfoList;
        }
        if (upCount(adapter, squid) == 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_EXTRACTSQUID_NOLINK, SchedulerLogStatus.ERROR);
        }
        DataSquid dataSquid = load(adapter, squid, DataSquid.class);
        if (dataSquid != null && dataSquid.getSource_table_id() > 0
                && count(adapter, "select count(*) CNT from ds_source_table where id=?", dataSquid.getSource_table_id()) == 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_EXTRACTSQUID_TABLE_NULL, SchedulerLogStatus.ERROR);
        }
        if (squid.getSquid_type() == SquidTypeEnum.DOC_EXTRACT.value()) {
            DocExtractSquid doc = load(adapter, squid, DocExtractSquid.class);
            if (doc != null) {
                // row_format 0: delimited fields, 1: fixed-length fields.
                if (doc.getRow_format() == 0 && StringUtils.isEmpty(doc.getDelimiter())) {
                    add(buildInfoList, squid, map, MessageCode.ERR_DELIMITED_NULL, SchedulerLogStatus.ERROR);
                } else if (doc.getRow_format() == 1 && doc.getField_length() <= 0) {
                    add(buildInfoList, squid, map, MessageCode.ERR_FIXEDLENGTH_null, SchedulerLogStatus.ERROR);
                }
                if (StringUtils.isEmpty(doc.getRow_delimiter())) {
                    add(buildInfoList, squid, map, MessageCode.ERR_ROW_DELIMITED_NULL, SchedulerLogStatus.WARNING);
                }
            }
        }
        return buildInfoList;
    }

    /**
     * Destinations: an upstream squid and the settings each kind needs. A persisted data squid
     * needs a table name.
     */
    public static List<BuildInfo> validateDestSquid(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                    Squid squid, IRelationalDataManager adapter) {
        int type = squid.getSquid_type();
        if (SquidTypeEnum.isDestSquid(type)) {
            if (upCount(adapter, squid) == 0) {
                add(buildInfoList, squid, map, MessageCode.ERR_DESTSFROMSQUID_ISNULL, SchedulerLogStatus.ERROR);
            }
            if (type == SquidTypeEnum.DESTES.value()) {
                DestESSquid es = load(adapter, squid, DestESSquid.class);
                if (es != null) {
                    if (StringUtils.isBlank(es.getHost())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DEST_IPANDPORT_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (StringUtils.isBlank(es.getEsindex())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DESTSINDEX_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (StringUtils.isBlank(es.getEstype())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DESTTYPE_ISNULL, SchedulerLogStatus.ERROR);
                    }
                }
            } else if (type == SquidTypeEnum.DEST_HDFS.value() || type == SquidTypeEnum.DESTCLOUDFILE.value()) {
                DestHDFSSquid hdfs = load(adapter, squid, DestHDFSSquid.class);
                if (hdfs != null) {
                    if (StringUtils.isBlank(hdfs.getHost()) || StringUtils.isBlank(hdfs.getHdfs_path())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DESTHDFS_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (StringUtils.isEmpty(hdfs.getColumn_delimiter())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DESTHDFS_DELIMITER_ISNULL, SchedulerLogStatus.ERROR);
                    }
                }
            } else if (type == SquidTypeEnum.DEST_IMPALA.value()) {
                DestImpalaSquid impala = load(adapter, squid, DestImpalaSquid.class);
                if (impala != null) {
                    if (StringUtils.isBlank(impala.getHost())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DEST_IPANDPORT_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (StringUtils.isBlank(impala.getStore_name())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_IMPALA_STORENAME_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (StringUtils.isBlank(impala.getImpala_table_name())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_IMPALA_TABLENAME_ISNULL, SchedulerLogStatus.ERROR);
                    }
                }
            } else if (type == SquidTypeEnum.DEST_HIVE.value()) {
                DestHiveSquid hive = load(adapter, squid, DestHiveSquid.class);
                if (hive != null) {
                    if (StringUtils.isBlank(hive.getTable_name())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DEST_HIVE_TABLENAME_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (StringUtils.isBlank(hive.getDb_name())) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DATABASENAME_ISNULL, SchedulerLogStatus.ERROR);
                    }
                    if (count(adapter, "select count(*) CNT from ds_dest_hive_column where squid_id=?", squid.getId()) == 0) {
                        add(buildInfoList, squid, map, MessageCode.ERR_DEST_HIVE_COLUMN_ISNOT_SET, SchedulerLogStatus.ERROR);
                    }
                }
            } else if (type == SquidTypeEnum.DEST_CASSANDRA.value()) {
                if (StringUtils.isBlank(squid.getTable_name())) {
                    add(buildInfoList, squid, map, MessageCode.ERR_DEST_CASSANDRA_TABLENAME_ISNULL, SchedulerLogStatus.ERROR);
                }
                if (count(adapter, "select count(*) CNT from ds_dest_cassandra_column where squid_id=?", squid.getId()) == 0) {
                    add(buildInfoList, squid, map, MessageCode.ERR_DEST_CASSANDRA_COLUMN_ISNOT_SET, SchedulerLogStatus.ERROR);
                }
            }
        } else if (SquidTypeEnum.isExtractBySquidType(type) || type == SquidTypeEnum.STAGE.value()) {
            DataSquid dataSquid = load(adapter, squid, DataSquid.class);
            if (dataSquid != null && dataSquid.isIs_persisted() && StringUtils.isBlank(squid.getTable_name())) {
                add(buildInfoList, squid, map, MessageCode.ERR_DATASQUID_TABLENAME_NULL, SchedulerLogStatus.ERROR);
            }
        }
        return buildInfoList;
    }

    /** 增量条件: an incremental squid needs its incremental expression. */
    public static List<BuildInfo> validateIncrementalCondition(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                               Squid squid, IRelationalDataManager adapter) {
        DataSquid dataSquid = dataSquid(adapter, squid);
        if (dataSquid != null && dataSquid.isIs_incremental() && StringUtils.isBlank(dataSquid.getIncremental_expression())) {
            add(buildInfoList, squid, map, MessageCode.ERR_INCREMENTAL_NULL, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /** Training data: a data-mining squid's training percentage must be above 0 and at most 1 (100%). */
    public static List<BuildInfo> validateDataMinTrain(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                       Squid squid, IRelationalDataManager adapter) {
        if (SquidTypeEnum.classOfValue(squid.getSquid_type()) != DataMiningSquid.class) {
            return buildInfoList;
        }
        DataMiningSquid dm = load(adapter, squid, DataMiningSquid.class);
        if (dm != null && (dm.getTraining_percentage() <= 0 || dm.getTraining_percentage() > 1)) {
            add(buildInfoList, squid, map, MessageCode.ERR_TRAINPERC_LT, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /** 取样squid之和: the sampling squids fed by this squid may take 100 percent at most. */
    public static List<BuildInfo> validateToSquidSamplingSquidPercent(boolean flag, List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                                      Squid squid, IRelationalDataManager adapter) {
        List<Map<String, Object>> rows = query(adapter, "select s.id from ds_squid s join ds_squid_link l on l.to_squid_id=s.id "
                + "where l.from_squid_id=? and s.squid_type_id=?", squid.getId(), SquidTypeEnum.SAMPLINGSQUID.value());
        if (rows.size() < 2) {
            return buildInfoList;
        }
        double sum = 0;
        for (Map<String, Object> row : rows) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", ((Number) row.get("ID")).intValue());
            SamplingSquid sampling = adapter.query2Object(true, params, SamplingSquid.class);
            if (sampling != null) {
                sum += sampling.getSamplingPercent();
            }
        }
        if (sum > 100) {
            add(buildInfoList, squid, map, MessageCode.ERR_SAMPLINGSQUID_SumPercent_Greater100, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /** 透视squid: pivot and value columns set and distinct, group-by columns set and apart, pivot values given. */
    public static List<BuildInfo> validateToSquidPivotSquid(boolean flag, List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                            Squid squid, IRelationalDataManager adapter) {
        if (squid.getSquid_type() != SquidTypeEnum.PIVOTSQUID.value()) {
            return buildInfoList;
        }
        PivotSquid pivot = load(adapter, squid, PivotSquid.class);
        if (pivot == null) {
            return buildInfoList;
        }
        if (pivot.getPivotColumnId() <= 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_PIVOT_COLUMN_ID_IS_NULL, SchedulerLogStatus.ERROR);
        }
        if (pivot.getValueColumnId() <= 0) {
            add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_VALUE_COLUMN_ID_IS_NULL, SchedulerLogStatus.ERROR);
        }
        if (pivot.getPivotColumnId() > 0 && pivot.getPivotColumnId() == pivot.getValueColumnId()) {
            add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_PIVOTCOLUMNID_EQUALS_VALUECOLUMNID, SchedulerLogStatus.ERROR);
        }
        if (StringUtils.isBlank(pivot.getGroupByColumnIds())) {
            add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_GROUP_BY_IDS_IS_NULL, SchedulerLogStatus.ERROR);
        } else {
            List<String> groupBy = Arrays.asList(pivot.getGroupByColumnIds().replace(" ", "").split(","));
            if (groupBy.contains(String.valueOf(pivot.getPivotColumnId()))) {
                add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_GROUPBYIDS_CONTAIN_PIVOTCOLUMNID, SchedulerLogStatus.ERROR);
            }
            if (groupBy.contains(String.valueOf(pivot.getValueColumnId()))) {
                add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_GROUPBYIDS_CONTAIN_VALUECOLUMNID, SchedulerLogStatus.ERROR);
            }
        }
        if (StringUtils.isBlank(pivot.getPivotColumnValue())) {
            add(buildInfoList, squid, map, MessageCode.ERR_PIVOTSQUID_PIVOT_VALUES_IS_NULL, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /**
     * 拆分: a transformation with several outputs (a split) must feed as many links as it
     * produces columns (ERR_SPLIT_COL_ISNULL).
     */
    public static List<BuildInfo> validateSpitCol(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                  Squid squid, IRelationalDataManager adapter) {
        List<Map<String, Object>> rows = query(adapter, "select t.name, t.output_number, "
                + "(select count(*) from ds_transformation_link l where l.from_transformation_id=t.id) links "
                + "from ds_transformation t where t.squid_id=? and t.output_number>1", squid.getId());
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            if (((Number) row.get("LINKS")).intValue() != ((Number) row.get("OUTPUT_NUMBER")).intValue()) {
                names.add(row.get("NAME") == null ? "" : row.get("NAME").toString());
            }
        }
        addNamed(buildInfoList, squid, map, MessageCode.ERR_SPLIT_COL_ISNULL, names);
        return buildInfoList;
    }

    /** 时间列format: the last value of a time-based increment must read as a date or a timestamp. */
    public static List<BuildInfo> validateTimeFormat(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                     Squid squid, IRelationalDataManager adapter) {
        Map<String, Object> row = first(adapter, "select is_incremental, last_value from ds_squid where id=?", squid.getId());
        if (row == null || !Boolean.TRUE.equals(row.get("IS_INCREMENTAL")) || row.get("LAST_VALUE") == null) {
            return buildInfoList;
        }
        String last = row.get("LAST_VALUE").toString().trim();
        if (last.length() == 0 || !(last.contains("-") || last.contains(":")) || last.matches("-?\\d+(\\.\\d+)?")) {
            return buildInfoList;
        }
        boolean parsed = false;
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd", "HH:mm:ss"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                format.parse(last);
                parsed = format.format(format.parse(last)).length() == last.length() || pattern.endsWith("SSS");
                if (parsed) {
                    break;
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        if (!parsed) {
            add(buildInfoList, squid, map, MessageCode.ERR_INCREMENT_TIMEFORMAT_ERROR, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    /** 训练输入: a training database squid needs host and database, a training file squid a path. */
    public static List<BuildInfo> validateTrainFileorDBIsValid(List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                               Squid squid, IRelationalDataManager adapter) {
        int type = squid.getSquid_type();
        boolean valid = true;
        if (type == SquidTypeEnum.TRAININGDBSQUID.value()) {
            DbSquid db = load(adapter, squid, DbSquid.class);
            valid = db != null && StringUtils.isNotBlank(db.getHost()) && StringUtils.isNotBlank(db.getDb_name());
        } else if (type == SquidTypeEnum.TRAINNINGFILESQUID.value()) {
            HdfsSquid file = load(adapter, squid, HdfsSquid.class);
            valid = file != null && StringUtils.isNotBlank(file.getFile_path());
        }
        if (!valid) {
            add(buildInfoList, squid, map, MessageCode.ERR_TRAINSQUID_IS_VALID, SchedulerLogStatus.ERROR);
        }
        return buildInfoList;
    }

    // ---------------------------------------------------------------- connection tests

    private static boolean jdbc(DBConnectionInfo info) throws Exception {
        Connection conn = AdapterDataSourceManager.createConnection(info);
        if (conn == null) {
            return false;
        }
        try {
            return conn.isValid(TIMEOUT / 1000);
        } finally {
            conn.close();
        }
    }

    private static boolean mongo(NOSQLConnectionSquid nosql) {
        String host = nosql.getHost();
        int port = nosql.getPort() > 0 ? nosql.getPort() : 27017;
        if (host.contains(":")) {
            port = Integer.parseInt(host.substring(host.indexOf(':') + 1).trim());
            host = host.substring(0, host.indexOf(':'));
        }
        MongoClientOptions options = MongoClientOptions.builder().serverSelectionTimeout(TIMEOUT)
                .connectTimeout(TIMEOUT).build();
        MongoClient client;
        if (StringUtils.isNotBlank(nosql.getUser_name())) {
            MongoCredential credential = MongoCredential.createCredential(nosql.getUser_name(), nosql.getDb_name(),
                    (nosql.getPassword() == null ? "" : nosql.getPassword()).toCharArray());
            client = new MongoClient(new ServerAddress(host, port), credential, options);
        } else {
            client = new MongoClient(new ServerAddress(host, port), options);
        }
        try {
            client.getDatabase(nosql.getDb_name()).runCommand(new Document("ping", 1));
            return true;
        } finally {
            client.close();
        }
    }

    private static boolean hdfs(HdfsSquid hdfs) throws Exception {
        String uri = SysConf.getValue("hdfs.uri");
        if (StringUtils.isBlank(uri)) {
            uri = hdfs.getHost().contains("://") ? hdfs.getHost() : "hdfs://" + hdfs.getHost();
        }
        Configuration conf = new Configuration();
        conf.set("ipc.client.connect.max.retries", "1");
        conf.set("ipc.client.connect.timeout", String.valueOf(TIMEOUT));
        FileSystem fs = FileSystem.newInstance(new URI(uri), conf);
        try {
            return fs.exists(new Path(hdfs.getFile_path()));
        } finally {
            fs.close();
        }
    }

    private static boolean ftp(FtpSquid ftp) throws Exception {
        String host = ftp.getHost();
        int port = ftp.getPort() > 0 ? ftp.getPort() : 21;
        if (host.contains(":")) {
            port = Integer.parseInt(host.substring(host.indexOf(':') + 1).trim());
            host = host.substring(0, host.indexOf(':'));
        }
        FTPClient client = new FTPClient();
        client.setConnectTimeout(TIMEOUT);
        try {
            client.connect(host, port);
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                return false;
            }
            String user = StringUtils.isBlank(ftp.getUser_name()) ? "anonymous" : ftp.getUser_name();
            if (!client.login(user, ftp.getPassword() == null ? "" : ftp.getPassword())) {
                return false;
            }
            client.enterLocalPassiveMode();
            return client.changeWorkingDirectory(ftp.getFile_path());
        } finally {
            if (client.isConnected()) {
                try {
                    client.logout();
                } catch (Exception e) {
                    // closing anyway
                }
                client.disconnect();
            }
        }
    }

    private static boolean folder(FileFolderSquid folder) throws Exception {
        String host = folder.getHost();
        if (StringUtils.isBlank(host) || "localhost".equalsIgnoreCase(host.trim()) || "127.0.0.1".equals(host.trim())) {
            return new File(folder.getFile_path()).exists();
        }
        String path = folder.getFile_path().replace('\\', '/');
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, folder.getUser_name(), folder.getPassword());
        return new SmbFile("smb://" + host.trim() + path, auth).exists();
    }

    /** True when a socket reaches one of the "host[:port]" entries of a comma-separated list. */
    private static boolean anyReachable(String hosts, int defaultPort) {
        for (String entry : hosts.split(",")) {
            String host = entry.trim();
            int port = defaultPort > 0 ? defaultPort : 2181;
            if (host.contains(":")) {
                port = Integer.parseInt(host.substring(host.indexOf(':') + 1).trim());
                host = host.substring(0, host.indexOf(':'));
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT);
                return true;
            } catch (Exception e) {
                logger.debug("unreachable " + host + ":" + port);
            } finally {
                try {
                    socket.close();
                } catch (Exception e) {
                    // nothing to close
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    /** Null or blank host: nullCode; a host that is no name, address or "host:port" list: illegalCode. */
    private static void checkHost(List<MessageCode> missing, String host, MessageCode nullCode, MessageCode illegalCode) {
        if (StringUtils.isBlank(host)) {
            missing.add(nullCode);
        } else if (!validHost(host)) {
            missing.add(illegalCode);
        }
    }

    private static boolean validHost(String host) {
        for (String entry : host.split(",")) {
            if (!entry.trim().matches("([A-Za-z]+://)?[A-Za-z0-9._\\-]+(:\\d{1,5})?(/.*)?")) {
                return false;
            }
        }
        return true;
    }

    /** The squid reloaded as the given class, or null. */
    private static <T> T load(IRelationalDataManager adapter, Squid squid, Class<T> c) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", squid.getId());
            return adapter.query2Object(true, params, c);
        } catch (Exception e) {
            logger.error("load " + c.getSimpleName() + " " + squid.getId(), e);
            return null;
        }
    }

    /** The squid as a DataSquid when its class is one, else null. */
    private static DataSquid dataSquid(IRelationalDataManager adapter, Squid squid) {
        Class<?> c = SquidTypeEnum.parse(squid.getSquid_type()) == null ? null : SquidTypeEnum.classOfValue(squid.getSquid_type());
        if (c == null || !DataSquid.class.isAssignableFrom(c)) {
            return null;
        }
        return load(adapter, squid, DataSquid.class);
    }

    private static int upCount(IRelationalDataManager adapter, Squid squid) {
        ISquidDao squidDao = new SquidDaoImpl(adapter);
        try {
            List<Squid> up = squidDao.getUpSquidIdsById(squid.getId());
            return up == null ? 0 : up.size();
        } catch (Exception e) {
            logger.error("getUpSquidIdsById " + squid.getId(), e);
            return 0;
        }
    }

    private static List<Map<String, Object>> query(IRelationalDataManager adapter, String sql, Object... values) {
        try {
            List<Map<String, Object>> rows = adapter.query2List(true, sql, Arrays.asList(values));
            return rows == null ? new ArrayList<Map<String, Object>>() : rows;
        } catch (Exception e) {
            logger.error(sql, e);
            return new ArrayList<Map<String, Object>>();
        }
    }

    private static Map<String, Object> first(IRelationalDataManager adapter, String sql, Object... values) {
        List<Map<String, Object>> rows = query(adapter, sql, values);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static int count(IRelationalDataManager adapter, String sql, Object... values) {
        Map<String, Object> row = first(adapter, sql, values);
        return row == null || row.get("CNT") == null ? 0 : ((Number) row.get("CNT")).intValue();
    }

    private static void add(List<BuildInfo> buildInfoList, Squid squid, Map<String, Object> map, MessageCode code,
                            SchedulerLogStatus level) {
        BuildInfo buildInfo = new BuildInfo(squid, map);
        buildInfo.setMessageCode(code.value());
        buildInfo.setInfoType(level.getValue());
        buildInfoList.add(buildInfo);
    }

    /** One error naming the items, when there are any. */
    private static void addNamed(List<BuildInfo> buildInfoList, Squid squid, Map<String, Object> map, MessageCode code,
                                 List<String> names) {
        if (names != null && !names.isEmpty()) {
            BuildInfo buildInfo = new BuildInfo(squid, map);
            buildInfo.setMessageCode(code.value());
            buildInfo.setInfoType(SchedulerLogStatus.ERROR.getValue());
            buildInfo.setSubTargetName(names);
            buildInfoList.add(buildInfo);
        }
    }
}
