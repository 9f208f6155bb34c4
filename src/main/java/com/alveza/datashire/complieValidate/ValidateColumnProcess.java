/*
 * Runs compile-time checks on a squid's columns and records each failure as a BuildInfo.
 * getColumnListBySquidId chooses where columns come from by squid type: stage squids through their
 * transformations, exception squids from their upstream squids, and every other type directly.
 * validateColumnLink checks extract, stage and stream-stage squids for missing or unlinked
 * columns, destination squids for selected destination columns, and group-tagging squids for an
 * empty column list. It appends to the caller's BuildInfo list and returns that same list. Every
 * DAO is built per call over the given adapter, so nothing is shared between calls.
 */
package com.alveza.datashire.complieValidate;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.dest.IEsColumnDao;
import com.alveza.datashire.dao.dest.IHdfsColumnDao;
import com.alveza.datashire.dao.dest.ImpalaColumnDao;
import com.alveza.datashire.dao.dest.impl.EsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.HdfsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.ImpalaColumnDaoImpl;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.BuildInfo;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.dest.DestHDFSColumn;
import com.alveza.datashire.entity.dest.DestImpalaColumn;
import com.alveza.datashire.entity.dest.EsColumn;
import com.alveza.datashire.enumeration.SchedulerLogStatus;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.utility.MessageCode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 编译检查Column实现类
 *
 */
public class ValidateColumnProcess {

    private static Logger logger = Logger.getLogger(ValidateColumnProcess.class);

    /**
     * 根据squid的ID查相应的Column
     */
    public static List<Column> getColumnListBySquidId(Squid squid, IRelationalDataManager adapter) {
        // Both DAOs are built afresh over the caller's adapter on each call.
        IColumnDao columnDao = new ColumnDaoImpl(adapter);
        ISquidDao squidDao = new SquidDaoImpl(adapter);
        // Stays empty and is returned as is when an exception squid has no upstream squids or the
        // upstream lookup throws.
        List<Column> columnList = new ArrayList<>();
        if (squid.getSquid_type() == SquidTypeEnum.STAGE.value()) {
            // Stage columns come through the transformation-aware lookup rather than the plain
            // per-squid one.
            columnList = columnDao.getColumnByTransAndSquidId(squid.getId());
        } else if (squid.getSquid_type() == SquidTypeEnum.EXCEPTION.value()) {
            try {
                List<Squid> squidList = squidDao.getUpSquidIdsById(squid.getId());
                // Each upstream squid overwrites columnList, so with two upstream squids only the
                // second one's columns are returned.
                for (Squid upSquid : squidList) {
                    if(upSquid.getSquid_type() == SquidTypeEnum.STAGE.value()) {
                        columnList = columnDao.getColumnByTransAndSquidId(upSquid.getId());
                    }else{
                        columnList = columnDao.getColumnListBySquidId(upSquid.getId());
                    }
                }
            } catch (SQLException e) {
                // The SQLException is printed and swallowed; the method still returns normally
                // with whatever list it holds.
                e.printStackTrace();
            }
        } else {
            columnList = columnDao.getColumnListBySquidId(squid.getId());
        }
        return columnList;
    }

    /**
     * 编译检查: Extract/Stage 存在没有link的Column
     */
    public static List<BuildInfo> validateColumnLink(List<Column> columnList, List<BuildInfo> buildInfoList, Map<String, Object> map,
                                                     Squid squid, IRelationalDataManager adapter) {
        logger.info("编译检查: Extract/Stage 存在没有link的Column");
        IColumnDao iColumnDao = new ColumnDaoImpl(adapter);
        Map<String,String> params = new HashMap<String,String>();
        // query2Object receives the squid id as a string under the key id, e.g. id 42 becomes
        // "42".
        params.put("id",squid.getId()+"");
        if (SquidTypeEnum.isExtractBySquidType(squid.getSquid_type())
            || SquidTypeEnum.STAGE.value() == squid.getSquid_type()
            || SquidTypeEnum.STREAM_STAGE.value() == squid.getSquid_type()) {
            // Loaded only to read its cdc flag below; the cast throws ClassCastException if the
            // loaded object is not a DataSquid.
            DataSquid dataSquid = (DataSquid) adapter.query2Object(params,SquidTypeEnum.classOfValue(squid.getSquid_type()));

            // 如果没有设定抽取列属性(添加Table时，没有选择Column)
            if ((columnList == null || columnList.size() == 0)
                && SquidTypeEnum.STAGE.value() != squid.getSquid_type() && SquidTypeEnum.STREAM_STAGE.value() != squid.getSquid_type() ) {
                BuildInfo buildInfo = new BuildInfo(squid,map);
                buildInfo.setMessageCode(MessageCode.ERR_NOTGETDATA.value());
                buildInfo.setInfoType(SchedulerLogStatus.WARNING.getValue());
                buildInfoList.add(buildInfo);
                return buildInfoList;
            }

            if (SquidTypeEnum.STAGE.value() == squid.getSquid_type() || SquidTypeEnum.STREAM_STAGE.value() == squid.getSquid_type() ) {
                // Stage squids ignore the columnList argument and re-read their own columns
                // through the plain per-squid lookup.
                List<Column> columns = iColumnDao.getColumnListBySquidId(squid.getId());
                // Stage 没有任何Column
                if ((columns == null || columns.size() == 0)) {
                    BuildInfo buildInfo = new BuildInfo(squid,map);
                    buildInfo.setMessageCode(MessageCode.ERR_NOT_COLUMN.value());
                    buildInfo.setInfoType(SchedulerLogStatus.WARNING.getValue());
                    buildInfoList.add(buildInfo);
                    return buildInfoList;
                }
            }

            List<Column> lists = iColumnDao.getUnlinkedColumnBySquidId(squid.getId());
            if (lists != null && lists.size() > 0) {
                // Created before filtering but added only if at least one column name survives the
                // filters below.
                BuildInfo buildInfo = new BuildInfo(squid, map);
                List<String> subTargetName = new ArrayList<>();
                for (Column column : lists) {
                    // With CDC on (cdc not 0), columns whose aggregation_type is 0 are not
                    // reported: cdc 1 with aggregation_type 0 is skipped, while cdc 1 with
                    // aggregation_type 2 goes on to the unique check.
                    if(dataSquid != null && dataSquid.getCdc() != 0){
                        if(column.getAggregation_type() == 0){
                            continue;
                        }
                    }
                    // Unique columns are never reported as unlinked.
                    if(column.isIsUnique()){
                        continue;
                    }
                    if("extraction_date".equals(column.getName()) && column.isIsUnique()){
                        continue;
                    }
                    subTargetName.add(column.getName());
                }
                if(subTargetName != null && subTargetName.size() > 0) {
                    // Only STAGE gets the stage code; stream-stage and extract squids both get the
                    // extract code.
                    if (SquidTypeEnum.STAGE.value() != squid.getSquid_type()) {
                        buildInfo.setMessageCode(MessageCode.ERR_EXTRACT_COLUMN_LINK_NULL.value());
                    } else {
                        buildInfo.setMessageCode(MessageCode.ERR_STAGE_COLUMN_LINK_NULL.value());
                    }
                    buildInfo.setSubTargetName(subTargetName);
                    buildInfo.setInfoType(SchedulerLogStatus.WARNING.getValue());
                    buildInfoList.add(buildInfo);
                }
            }
        }

        // Destination squids fail with ERROR severity, not WARNING, when no destination column is
        // found for them.
        if(squid.getSquid_type() == SquidTypeEnum.DESTES.value()
            || squid.getSquid_type() == SquidTypeEnum.DEST_IMPALA.value()
            || squid.getSquid_type() == SquidTypeEnum.DEST_HDFS.value()
            || squid.getSquid_type() == SquidTypeEnum.DESTCLOUDFILE.value()){
            // 查询  目标是否已经选好
            boolean flag = true;
            if (squid.getSquid_type() == SquidTypeEnum.DESTES.value()) {
                IEsColumnDao esColumnDao = new EsColumnDaoImpl(adapter);
                List<EsColumn> esColumnList = esColumnDao.getEsColumnsBySquidId(squid.getId());
                if (esColumnList == null || esColumnList.size() == 0){
                    flag = false;
                }
            } else if (squid.getSquid_type() == SquidTypeEnum.DEST_HDFS.value() || squid.getSquid_type() == SquidTypeEnum.DESTCLOUDFILE.value()) {
                // Cloud-file destinations are checked against the same HDFS column lookup.
                IHdfsColumnDao hdfsColumnDao = new HdfsColumnDaoImpl(adapter);
                List<DestHDFSColumn> destHDFSColumnList = hdfsColumnDao.getHdfsColumnBySquidId(true, squid.getId());
                if (destHDFSColumnList == null || destHDFSColumnList.size() == 0) {
                    flag = false;
                }
            } else if (squid.getSquid_type() == SquidTypeEnum.DEST_IMPALA.value()){
                ImpalaColumnDao impalaColumnDao = new ImpalaColumnDaoImpl(adapter);
                List<DestImpalaColumn> destImpalaColumnList = impalaColumnDao.getImpalaColumnBySquidId(true,squid.getId());
                if (destImpalaColumnList == null || destImpalaColumnList.size() == 0){
                    flag = false;
                }
            }
            if(!flag){
                BuildInfo buildInfo = new BuildInfo(squid,map);
                buildInfo.setMessageCode(MessageCode.ERR_DESTINATION_COLUMN_ISNULL.value());
                buildInfo.setInfoType(SchedulerLogStatus.ERROR.getValue());
                buildInfoList.add(buildInfo);
            }
        }
        // 打标,必须是列
        if (squid.getSquid_type() == SquidTypeEnum.GROUPTAGGING.value()) {
            // Uses the caller's columnList, not a fresh query; a null or empty list gives an
            // ERROR.
            if (columnList == null || columnList.size() == 0) {
                BuildInfo buildInfo = new BuildInfo(squid,map);
                buildInfo.setMessageCode(MessageCode.ERR_TAGSQUID_ISNOTCOLUMN.value());
                buildInfo.setInfoType(SchedulerLogStatus.ERROR.getValue());
                buildInfoList.add(buildInfo);
            }
        }
        // The same list passed in is returned, with zero or more entries appended; a null
        // buildInfoList would throw NullPointerException on the first add.
        return buildInfoList;
    }
}
