/*
 * Deletes table columns together with everything downstream that depends on them, and inserts new
 * columns. deleteColumn first collects work for the squid that owns the columns, then walks squid
 * links recursively. The walk gathers column, reference-column, transformation,
 * transformation-link and group ids into one map, keyed by fixed strings or by a destination squid
 * type name. It then hands each key's ids to deleteOrUpdateColumn, which maps the key to a DAO or
 * service call. The search also writes as it goes: it deletes or repoints transformation inputs
 * and deletes transformation links, so when it is called through deleteColumn all of these writes
 * share one transaction.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.server.dao.ColumnDao;
import com.alveza.datashire.server.dao.ReferenceColumnDao;
import com.alveza.datashire.server.dao.ReferenceColumnGroupDao;
import com.alveza.datashire.server.dao.SquidDao;
import com.alveza.datashire.server.dao.SquidLinkDao;
import com.alveza.datashire.server.dao.TransformationDao;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.model.Column;
import com.alveza.datashire.server.model.ReferenceColumn;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Column lookup and delete
 */
@Service
public class ColumnService {

    private static final Logger logger = LoggerFactory.getLogger(ColumnService.class);

    @Autowired
    private ColumnDao columnDao;

    @Autowired
    private ReferenceColumnService refColumnService;

    @Autowired
    private TransformationService transService;

    @Autowired
    private SquidDao squidDao;

    @Autowired
    private TransformationInputsDao inputsDao;

    @Autowired
    private TransformationDao transformationDao;

    @Autowired
    private ReferenceColumnDao referenceColumnDao;

    @Autowired
    private ReferenceColumnGroupDao referenceColumnGroupDao;

    @Autowired
    private SquidLinkDao squidLinkDao;

    /**
     * Used during the search itself, to delete transformation links as soon as they are found.
     */
    @Autowired
    private TransformationLinkService transformationLinkService;


    /**
     * Returns the map of ids it acted on, keyed as in deleteOrUpdateColumn. tag is passed as
     * findCurrentSquidColumn's tag and also as findAllNeedDelColumnId's state; a value of 1 also
     * pulls in the squid's reference columns and their group.
     */
    @Transactional(rollbackFor = Exception.class)
    public Map<String, List<Integer>> deleteColumn(List<Integer> delColumnIds, int tag) throws Exception {
        Map<String, List<Integer>> resultMaps = new HashMap<>();

        try {
            // The list must be non-empty, and the squid comes from the first id alone, so all ids
            // are taken to belong to that squid. findCurrentSquidColumn has to run before
            // findAllNeedDelColumnId because it stores its lists with put, which would replace
            // anything the downstream search had already appended.
            int squidId = columnDao.findSquidByColumnId(delColumnIds.get(0));//要处理字段所属squid id

            //由于当前squid的字段变化后无法调用saveSquidColumn方法，需要单独处理当前squid的字段信息(包括当前squid有右连接的线)
            findCurrentSquidColumn(squidId, delColumnIds, resultMaps, tag);

            //找出所有关联字段 包括直接关联(即下一squid)和间接关联(即left join right)
            findAllNeedDelColumnId(squidId, delColumnIds, resultMaps, tag);

            // Keys come from a HashMap, so the order in which columns, links, transformations and
            // reference columns are removed is not defined; each key is handled on its own.
            for (Map.Entry<String,List<Integer>> resultMap:resultMaps.entrySet()){
                deleteOrUpdateColumn(resultMap.getValue(),resultMap.getKey());
            }

        } catch (SQLException e1) {
            // A SQLException is printed and rethrown so the transaction rolls back.
            e1.printStackTrace();
            throw e1;
        } catch (Exception e) {
            // Any other failure is also rethrown, and rollbackFor = Exception makes checked
            // exceptions undo every DAO write made so far as well.
            e.printStackTrace();
            throw e;
        }
        return resultMaps;
    }

    /**
     * 查找所有需要删除或更新的关联字段、trans及连线
     * @param fromSquid 字段所属Squid
     * @param columnId 最外层要删除字段的column_id集合
     * @return key： table，value：table id集合
     * @throws Exception
     */
    public Map<String, List<Integer>> findAllNeedDelColumnId(int fromSquid, List columnId, Map<String, List<Integer>> resultMap,int state) throws Exception {
        // An empty list is the normal end of the recursion: each deeper call receives
        // needRegecive, which stays empty when nothing more depends on the deletion, and the error
        // is logged in that case too.
        if(columnId == null || columnId.size() == 0) {
            logger.error("存在column为空");
            return resultMap;
        }

        // Each row describes one squid linked from fromSquid; its id and squid_type_id are read
        // below.
        List<Map<String, Object>> squidMaps = squidDao.findNextSquidByFromSquid(fromSquid);
        if(squidMaps != null) {
            for(Map<String, Object> squidMap : squidMaps) {
                List<Integer> columnIds = new ArrayList<>();
                List<Integer> needRegecive = new ArrayList<>();

                // Appending an empty string lets the value be parsed whatever numeric type the row
                // holds; for example, a Long 42 becomes "42" and then 42.
                int toSquidId = Integer.parseInt(squidMap.get("id") + "");
                int squidType = Integer.parseInt(squidMap.get("squid_type_id") + "");
                // Destination, user-defined and statistics squids end the chain. Their ids are
                // filed under the enum constant name, so deleteOrUpdateColumn can choose the
                // matching per-type DAO call. Nothing is added to needRegecive here, so the
                // recursion stops at them.
                if(SquidTypeEnum.isDestSquid(squidType) || SquidTypeEnum.USERDEFINED.value() == squidType || SquidTypeEnum.STATISTICS.value() == squidType) {
                    //将删除的字段id按照squitType分开
                    if(resultMap.containsKey(SquidTypeEnum.valueOf(squidType).name())) {
                        //如果包含相同squidType的集合,添加并去重
                        resultMap.get(SquidTypeEnum.valueOf(squidType).name()).addAll(columnId);
                        // Merging through a HashSet drops duplicates; for example, [3,5] merged
                        // with [5,7] ends as 3, 5 and 7, in no fixed order.
                        List<Integer> integerList = resultMap.get(SquidTypeEnum.valueOf(squidType).name());
                        integerList.addAll(columnId);
                        HashSet h = new HashSet(integerList);
                        integerList.clear();
                        integerList.addAll(h);
                        resultMap.remove(SquidTypeEnum.valueOf(squidType).name());
                        //重置集合
                        resultMap.put(SquidTypeEnum.valueOf(squidType).name(),integerList);
                    }else {
                        // The incoming list itself is stored, not a copy, so a later addAll on
                        // this key changes that same list object, which may also be held under
                        // other keys.
                        resultMap.put(SquidTypeEnum.valueOf(squidType).name(), columnId);
                    }
                    if(resultMap.get("refColumn") == null ) {
                        resultMap.put("refColumn", columnId);
                    }else {
                        resultMap.get("refColumn").addAll(columnId);
                    }
                } else if(SquidTypeEnum.EXCEPTION.value() == squidType) {
                    // For an exception squid, the path depends on the type of the source squid. If
                    // it is not an extract type, the exception squid's transformations that use
                    // the deleted columns are removed, together with the transformations they link
                    // to. If it is an extract type and state is not 0, the source squid's
                    // reference columns are matched instead of the deleted ids.
                    Map<String, Object> fromSquidMap = squidDao.findSquidBySquidId(fromSquid);
                    List<Integer> exceTransIds = new ArrayList<>();
                    List<Integer> exceTransLinks = new ArrayList<>();
                    if(!SquidTypeEnum.isExtractBySquidType((Integer)fromSquidMap.get("squid_type_id"))) {
                        //找出本squid所有引用left join中含有deleteColumn的trans
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("SquidId", toSquidId);
                        paramMap.put("ColumnIds", columnId);
                        List<Integer> currentSquidTransId = columnDao.findTransByColumnId(paramMap);
                        if(currentSquidTransId != null && currentSquidTransId.size() > 0) {
                            exceTransIds.addAll(currentSquidTransId);
                            //找出currentSquidTransId左连接的trans
                            List<Map<String, Object>> squidLeftTransMaps = columnDao.findLeftTransAndLinkAndColumn(currentSquidTransId);
                            //过滤出trans的集合
                            List<Integer> leftTransIds = new ArrayList<>();
                            if(squidLeftTransMaps != null) {
                                for(Map<String, Object> leftTransMap : squidLeftTransMaps) {
                                    // Each row pairs a linked transformation with the id of the
                                    // link to it, and both are scheduled for deletion.
                                    leftTransIds.add((Integer) leftTransMap.get("to_transformation_id"));
                                    exceTransLinks.add((Integer) leftTransMap.get("transLinkId"));
                                }
                            }
                            exceTransIds.addAll(leftTransIds);
                            //去trans表中找column_id，添加到columnIds集合中
                            List<Map<String, Object>> refColumnMaps = columnDao.findTransformationById(leftTransIds);
                            List<Integer> currentColumnIds = new ArrayList<>();
                            for(Map<String, Object> refColumnMap : refColumnMaps) {
                                currentColumnIds.add((Integer) refColumnMap.get("column_id"));
                            }

                            // The linked transformations' columns are deleted and are also fed to
                            // the next recursion level through needRegecive.
                            if(currentColumnIds.size() > 0) {
                                columnIds.addAll(currentColumnIds);
                                needRegecive.addAll(currentColumnIds);
                            }
                        }
                    } else {
                        // With state 0, nothing is collected for an exception squid fed by an
                        // extract squid.
                        if(state == 0) {
                            //待删除
                        }else {
                            // Every reference column of fromSquid takes the place of the deleted
                            // ids here, so the whole referenced set is matched against the
                            // exception squid's transformations.
                            List<ReferenceColumn> formReferenceColumnList = referenceColumnDao.selectByReferenceSquidId(fromSquid);
                            List<Integer> referenceColumnId = new ArrayList<>();
                            if(formReferenceColumnList!=null && formReferenceColumnList.size()>0){
                                for(ReferenceColumn referenceColumn : formReferenceColumnList){
                                    referenceColumnId.add(referenceColumn.getColumn_id());
                                }
                            }
                            if(referenceColumnId.size()>0){
                                //exist reference column(is join squid id)
                                Map<String, Object> paramMap = new HashMap<>();
                                paramMap.put("SquidId", toSquidId);
                                paramMap.put("ColumnIds", referenceColumnId);
                                List<Integer> currentSquidTransId = columnDao.findTransByColumnId(paramMap);
                                if(currentSquidTransId != null && currentSquidTransId.size() > 0) {
                                    exceTransIds.addAll(currentSquidTransId);
                                    //找出currentSquidTransId左连接的trans
                                    List<Map<String, Object>> squidLeftTransMaps = columnDao.findLeftTransAndLinkAndColumn(currentSquidTransId);
                                    //过滤出trans的集合
                                    List<Integer> leftTransIds = new ArrayList<>();
                                    if(squidLeftTransMaps != null) {
                                        for(Map<String, Object> leftTransMap : squidLeftTransMaps) {
                                            leftTransIds.add((Integer) leftTransMap.get("to_transformation_id"));
                                            exceTransLinks.add((Integer) leftTransMap.get("transLinkId"));
                                        }
                                    }
                                    exceTransIds.addAll(leftTransIds);
                                    //去trans表中找column_id，添加到columnIds集合中
                                    List<Map<String, Object>> refColumnMaps = columnDao.findTransformationById(leftTransIds);
                                    List<Integer> currentColumnIds = new ArrayList<>();
                                    for(Map<String, Object> refColumnMap : refColumnMaps) {
                                        currentColumnIds.add((Integer) refColumnMap.get("column_id"));
                                    }

                                    if(currentColumnIds.size() > 0) {
                                        columnIds.addAll(currentColumnIds);
                                        needRegecive.addAll(currentColumnIds);
                                    }
                                }

                            }
                        }
                    }

                    // Expects a "column" key to be present already; findCurrentSquidColumn puts it
                    // there whenever deleteColumn was given ids.
                    if(columnIds.size() > 0) {
                        resultMap.get("column").addAll(columnIds);
                    }
                    // Ids are appended when the key exists; otherwise the local list itself
                    // becomes the map value.
                    if(exceTransIds.size() > 0) {
                        if(resultMap.containsKey("transformation")) {
                            resultMap.get("transformation").addAll(exceTransIds);
                        } else {
                            resultMap.put("transformation", exceTransIds);
                        }
                    }
                    if(exceTransLinks.size() > 0) {
                        if(resultMap.containsKey("transLink")) {
                            resultMap.get("transLink").addAll(exceTransLinks);
                        } else {
                            resultMap.put("transLink", exceTransLinks);
                        }
                    }
                }
                else {
                    // Any other squid type: the deleted columns are treated as reference columns
                    // there, and the transformations that use them are traced.
                    if(resultMap.containsKey("refColumn")) {
                        resultMap.get("refColumn").addAll(columnId);
                    }else {
                        resultMap.put("refColumn", columnId);
                    }

                    //left join删除字段时，判断该字段关联的left squid 是否与exception相连，若相连对应转换组件的column_id也需要删除
                    if(squidMaps!=null && squidMaps.size()>0){
                        for(Map<String, Object> nextSquidMap : squidMaps) {
                            int squid = (Integer) nextSquidMap.get("id");
                            List<Integer> toSquidIds = squidLinkDao.selectSquidByFromSquId(squid);
                            if(toSquidIds!=null && toSquidIds.size()>0){
                                List<Integer> toSquidTypes = squidDao.selectSquidTypesByIds(toSquidIds);
                                for(Integer type : toSquidTypes){
                                    if(SquidTypeEnum.parse(type)==SquidTypeEnum.EXCEPTION && columnId.size()>0){
                                        needRegecive.addAll(columnId);
                                    }
                                }
                            }
                        }
                    }

                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("SquidId", toSquidId);
                    paramMap.put("ColumnIds", columnId);
                    List<Integer> otherTransIds = columnDao.findTransByColumnId(paramMap);

                    List<Integer> otherTranLinkIds=new ArrayList<>();
                    List<Map<String, Object>> linkColumnMaps = null;
                    // Linked transformations are looked up only when some transformation uses the
                    // deleted columns; otherwise linkColumnMaps stays null, and only the
                    // reference-column step applies.
                    if(otherTransIds != null && otherTransIds.size() != 0) {
                        //查找要去重的字段的trans,若有trans连线的trans,则从trans表中找到所有的to_transformationd_id和所有的transLinkId作为要去处理的目标
                        linkColumnMaps = columnDao.findLeftTransAndLinkAndColumn(otherTransIds);
                    }
                    if(linkColumnMaps != null) {    //有trans，并且有trans连线，需要连线下面的trans也执行删除
                        List<Integer> leftTransIds = new ArrayList<>();
                        List<Map<String,Integer>> updateInputs = new ArrayList<>();
                        for(Map<String, Object> linkColumnMap : linkColumnMaps) {
                            // A row may lack to_transformation_id or transLinkId, so each is
                            // checked before it is read.
                            if(linkColumnMap.containsKey("to_transformation_id")) {//若找到实际trans.
                                leftTransIds.add((Integer)linkColumnMap.get("to_transformation_id"));

                                //记录需要更新输入源的trans
                                if((linkColumnMap.containsKey("transformation_type_id")) && ((Integer)linkColumnMap.get("transformation_type_id")>=0)){
                                    // Only rows whose transformation type id is 0 or more get an
                                    // input update; each map holds the downstream transformation,
                                    // its source transformation and its type.
                                    Map<String,Integer> inputMap=new HashMap<>();
                                    inputMap.put("id", (Integer)linkColumnMap.get("to_transformation_id"));
                                    inputMap.put("source_transform_id", (Integer)linkColumnMap.get("from_transformation_id"));
                                    inputMap.put("transformation_type_id", (Integer)linkColumnMap.get("transformation_type_id"));

                                    updateInputs.add(inputMap);
                                }
                            }
                            if(linkColumnMap.containsKey("transLinkId")) {
                                otherTranLinkIds.add((Integer)linkColumnMap.get("transLinkId"));
                            }
                        }

                        //判断squid的类型是否是tag和抽样，若是删除左边trans，否则更改输入或转换类型
                        if(SquidTypeEnum.GROUPTAGGING.value() == squidType || SquidTypeEnum.SAMPLINGSQUID.value() == squidType){
                            //标记 和 抽样
                            if(leftTransIds.size()>0){
                                //是tag抽样，左边trans也需删除
                                otherTransIds.addAll(leftTransIds);
                            }
                        }else{
                            //聚合,判断聚合trans的类型是否是tag和抽样，若不是更改转换类型，不删除
                            if(updateInputs.size() >0){
                                // Inputs whose target has one of the listed combining types are
                                // deleted outright and dropped from updateInputs, while the rest
                                // keep their row and have their source repointed. For example, a
                                // CONCATENATE target loses its input, and any other type keeps it
                                // with a changed source.
                                List<Map<String, Integer>> delInputTrans = new ArrayList<>();   //记录删除输入数据
                                Iterator<Map<String, Integer>> it = updateInputs.iterator();
                                while(it.hasNext()) {
                                    Map<String, Integer> updateInput = it.next();
                                    int typeId = updateInput.get("transformation_type_id");
                                    if((typeId == TransformationTypeEnum.CONCATENATE.value()) ||(typeId == TransformationTypeEnum.CHOICE.value())
                                            ||(typeId == TransformationTypeEnum.NUMASSEMBLE.value()) ||(typeId == TransformationTypeEnum.CSVASSEMBLE.value())
                                            ||(typeId == TransformationTypeEnum.NULLPERCENTAGE.value())){
                                        Map<String, Integer> delInputs = new HashMap<>();
                                        delInputs.put("source_transform_id", updateInput.get("source_transform_id"));
                                        delInputs.put("transformation_id", updateInput.get("id"));

                                        delInputTrans.add(delInputs);
                                        // Removal must go through the iterator; calling
                                        // updateInputs.remove inside this loop would throw
                                        // ConcurrentModificationException.
                                        it.remove();
                                    }
                                }

                                if(delInputTrans.size()>0){
                                    // These input writes happen at once during the search, not
                                    // later in deleteOrUpdateColumn.
                                    inputsDao.deleteInputsByTransId(delInputTrans);
                                }

                                if(updateInputs.size()>0){
                                    //map的key和sql相应id对照
                                    inputsDao.updateInputSourceByTransIdAndSource(updateInputs);
                                }

                                //找到转换中input为0的trans,设置转换类型为“列输出”
                                List<Integer> updateTransLikeChice = new ArrayList<>();
                                if(delInputTrans.size()>0){
                                    // Only transformations that lost an input are checked. Those
                                    // left with a count of 0 and a non-empty transformation_id are
                                    // queued for the output type change; both values are read
                                    // through toString, so any numeric type from the row works.
                                    List<Map<String, Object>> transInputCounts = inputsDao.findTransInputCount(delInputTrans);
                                    if(transInputCounts!=null){
                                        for(Map<String, Object> transInputCount:transInputCounts){
                                            if(Integer.valueOf(transInputCount.get("count").toString())==0 && transInputCount.get("transformation_id")!=null && !transInputCount.get("transformation_id").equals("")){
                                                updateTransLikeChice.add(Integer.valueOf(transInputCount.get("transformation_id").toString()));
                                            }
                                        }
                                    }
                                }

                                // The key is created even when the list is empty;
                                // deleteOrUpdateColumn skips empty lists.
                                if(resultMap.containsKey("updateTransOutType")) {
                                    resultMap.get("updateTransOutType").addAll(updateTransLikeChice);
                                } else {
                                    resultMap.put("updateTransOutType", updateTransLikeChice);
                                }
                            }
                        }
                        //去trans表中找column_id，若不为0把column_id添加到columnIds集合中
                        if(SquidTypeEnum.GROUPTAGGING.value() == squidType || SquidTypeEnum.SAMPLINGSQUID.value() == squidType){
                            if(leftTransIds.size()>0){
                                // A column_id of 0 means the transformation has no column and is
                                // skipped. Any other column id goes both to deletion through
                                // columnIds and to the next recursion step through needRegecive.
                                List<Map<String, Object>> columnMaps = columnDao.findTransformationById(leftTransIds);
                                if(columnMaps != null) {
                                    for(Map<String, Object> columnMap : columnMaps) {
                                        if((Integer) columnMap.get("column_id")!=0){
                                            needRegecive.add(((Integer) columnMap.get("column_id")));
                                        }
                                        if(SquidTypeEnum.GROUPTAGGING.value() == squidType || SquidTypeEnum.SAMPLINGSQUID.value() == squidType){
                                            //number (tag,抽样 )用到的左边trans column_id
                                            if((Integer) columnMap.get("column_id")!=0){
                                                columnIds.add(((Integer) columnMap.get("column_id")));
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    }


                    // Column ids from this squid join the "column" list, which again has to exist
                    // already.
                    if(columnIds.size() > 0) {
                        resultMap.get("column").addAll(columnIds);
                    }

                    if(otherTransIds.size() > 0) {
                        if(resultMap.containsKey("transformation")) {
                            resultMap.get("transformation").addAll(otherTransIds);
                        } else {
                            resultMap.put("transformation", otherTransIds);
                        }
                    }

                    if(otherTranLinkIds.size() > 0) {
                        if(resultMap.containsKey("transLink")) {
                            resultMap.get("transLink").addAll(otherTranLinkIds);
                        } else {
                            resultMap.put("transLink", otherTranLinkIds);
                        }

                        //删除trans的连线
                        if(resultMap.get("transLink")!=null && resultMap.get("transLink").size()>0){
                            // Every link id collected so far, not only this squid's, is deleted
                            // right away through TransformationLinkService. The "transLink" key is
                            // still passed to deleteOrUpdateColumn at the end.
                            transformationLinkService.deleteTransformationLinkIds(resultMap.get("transLink"),null,1,false);
                        }
                    }
                }
                // The recursion moves one squid downstream with the ids found to depend on the
                // deletion. The shared resultMap gathers the ids from every level, so they are all
                // processed together by deleteColumn.
                findAllNeedDelColumnId(toSquidId, needRegecive,resultMap,state);
            }
        }
        return resultMap;
    }

    /**
     * 添加当前squid需要处理的集合
     * @param squidId
     * @param ids
     * @param tag
     */
    public void findCurrentSquidColumn(int squidId, List<Integer> ids, Map<String, List<Integer>> resultMaps,int tag){
        // Records the work for the squid that owns the deleted columns: the transformations using
        // them, the links from those transformations, the columns themselves and, when tag is 1,
        // the squid's reference columns and their group. Values are stored with put, so they
        // replace anything already under the same keys.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("SquidId", squidId);
        paramsMap.put("ColumnIds", ids);
        List<Integer> transIds = columnDao.findTransByColumnId(paramsMap);
        List<Integer> transLinkIds = new ArrayList<>();
        List<Integer> groupIds = new ArrayList<>();
        List<Integer> referenceColumnIds=new ArrayList<>();
        if(tag==1){
            // Every reference column of the squid is included, not only the deleted ones.
            List<ReferenceColumn> referenceColumns = referenceColumnDao.selectByReferenceSquidId(squidId);
            for(ReferenceColumn referenceColumn :referenceColumns){
                referenceColumnIds.add(referenceColumn.getColumn_id());
            }
            if(referenceColumns!=null && referenceColumns.size()>0){
                //get group id
                paramsMap.clear();
                // The host squid is taken from the first reference column, and the group row is
                // looked up for that host and this squid.
                paramsMap.put("hostSquidId", referenceColumns.get(0).getHost_squid_id());
                paramsMap.put("referenceSquidId",squidId);
                Map<String, Object> groupIdMap = referenceColumnDao.selectReferenceColumnById(paramsMap);
                int groupId = 0;
                if(StringUtils.isNotNull(groupIdMap) && !groupIdMap.isEmpty()) {
                    // group_id is parsed from its text in base 10; a missing row or a group id of
                    // 0 leaves no group to delete.
                    groupId = Integer.parseInt(groupIdMap.get("group_id").toString(), 10);
                }
                if(groupId !=0){
                    groupIds.add(groupId);
                }
            }
        }
        if(transIds != null && transIds.size() > 0) {
            // Only the link ids are kept from these rows.
            List<Map<String, Object>> linkMapIds = columnDao.findRightTransAndLinkAndRefColumn(transIds);
            if(linkMapIds != null) {
                for(Map<String, Object> linkMap : linkMapIds) {
                    transLinkIds.add((Integer) linkMap.get("transLinkId"));
                }
            }
        }
        if(transIds.size() > 0) {
            resultMaps.put("transformation", transIds);
        }

        if(transLinkIds.size() > 0) {
            resultMaps.put("transLink", transLinkIds);
        }

        // ids is the caller's own list, stored without copying, so later additions to "column"
        // also show up in the list deleteColumn was given.
        if (ids.size() > 0){
            resultMaps.put("column", ids);
        }

        if(referenceColumnIds.size()>0){
            resultMaps.put("refColumn",referenceColumnIds);
        }

        if(groupIds.size()>0){
            resultMaps.put("group",groupIds);
        }
    }

    /**
     * Maps one result key to its action. Destination type names go to a per-type columnDao update
     * or delete; "column", "transLink", "group", "refColumn", "transformation" and
     * "updateTransOutType" go to their DAO or service; any other key is ignored. An empty list
     * does nothing.
     */
    public void deleteOrUpdateColumn(List<Integer> ids,String key) throws Exception {
        if (ids.size() > 0){
            if(key.equals(SquidTypeEnum.DEST_CASSANDRA.name())) {
                columnDao.updateCassandraColumn(ids);
            } else if(key.equals(SquidTypeEnum.DEST_HDFS.name())||key.equals(SquidTypeEnum.DESTCLOUDFILE.name())) {
                columnDao.deleteDestHdfsColumn(ids);
            } else if(key.equals(SquidTypeEnum.DEST_HIVE.name())) {
                columnDao.updateHiveColumn(ids);
            } else if(key.equals(SquidTypeEnum.DEST_IMPALA.name())) {
                columnDao.deleteDestImpalaColumn(ids);
            } else if(key.equals(SquidTypeEnum.DESTES.name())) {
                columnDao.deleteESColumn(ids);
            } else if(key.equals(SquidTypeEnum.USERDEFINED.name())) {
                columnDao.updateUserDefinedColumn(ids);
            } else if(key.equals(SquidTypeEnum.STATISTICS.name())) {
                columnDao.updateStatisticColumn(ids);
            } else if (key.equals("column")){
                columnDao.deleteBatch(ids);
            } else if (key.equals("transLink")) {
                columnDao.deleteTransLink(ids);
            } else if (key.equals("group")){//引用字段分组 当时也存在联动
                referenceColumnGroupDao.deleteGroupByIds(ids);//删除引用字段组
            } else if (key.equals("refColumn")) {
                try {
                    refColumnService.deleteReferenceColumn(ids);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } else if (key.equals("transformation")){
                try{
                    transService.deleteTransformation(ids);
                }catch(Exception e){
                    e.printStackTrace();
                    throw e;
                }
            }else if(key.equals("updateTransOutType")){//修改转换输出类型
                Map<String, Object> paramMap = new HashMap<>();
                // Every listed transformation is given output data type 21.
                paramMap.put("type", 21);
                paramMap.put("idsList", ids);
                transformationDao.updateTransOutDataType(paramMap);
            }
        }
    }

    /**
     * 新增字段
     * @param columnList
     * @param squid
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public int insertColumn(List<Column> columnList, Integer squid) throws Exception {
        try {
            // A squid id of 0 or an empty list is rejected; a null squid or a null list throws
            // NullPointerException here.
            if (squid == 0 || columnList.size() == 0) {
                throw new Exception("数据不完整");
            }
            if (null != columnList && columnList.size() > 0) {
                // Each column is moved to the given squid before the single batch insert,
                // replacing any squid_id it carried.
                for (Column column : columnList) {
                    column.setSquid_id(squid);
                }
                columnDao.insert(columnList);
            }
        }catch(Exception e){
            e.printStackTrace();
            // Rethrowing keeps rollbackFor in effect, so the batch insert is undone.
            throw e;
        }
        // The method either throws or returns 0; the value never reflects how many columns were
        // inserted.
        return 0;
    }

    /**
     * 新增字段
     * @param columnList
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public int insertColumn(List<Column> columnList) throws Exception{
        try {
            // Columns keep the squid_id they already carry; only an empty list is rejected.
            if (columnList.size() == 0) {
                throw new Exception("数据不完整");
            }
            if (null != columnList && columnList.size() > 0) {
                columnDao.insert(columnList);
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return 0;
    }

    public void synchronousDeleteTransLink(List<Integer> transLink) {
    }
}
