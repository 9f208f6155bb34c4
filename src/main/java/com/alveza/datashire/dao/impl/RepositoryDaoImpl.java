/*
 * Repository-side data access that turns squid, project and repository ids into SQL strings and
 * runs them through the shared adapter. Most methods are single lookups. The exceptions are the
 * squid listings, which merge two queries, and the find feature. getFindResultByParams builds a
 * query in three parts: the select list, the from clause, and the join and where fragments from
 * the private helpers. It then passes each result row to getFilterForList, which turns the
 * numbered id, name and type column triples into a path of PathItem objects. The licence methods
 * read and write one named row of the server parameter table.
 */
package com.alveza.datashire.dao.impl;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.dao.IRepositoryDao;
import com.alveza.datashire.entity.FindModel;
import com.alveza.datashire.entity.FindResult;
import com.alveza.datashire.entity.PathItem;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryDaoImpl extends BaseDaoImpl implements IRepositoryDao {
    /**
     * Does not assign adapter, but every query method below dereferences it, so it must be set by
     * other means before any call.
     */
    public RepositoryDaoImpl() {
    }

    /**
     * 带参的构造方法
     *
     * @param adapter 接口
     */
    public RepositoryDaoImpl(IRelationalDataManager adapter) {
        // Stores the adapter that all query and execute calls in this class go through.
        this.adapter = adapter;
    }

    /**
     * Resolves a squid to its repository by walking squid to squid flow to project, and reads
     * repository_id from the project row.
     */
    @Override
    public int getRepositoryIdBySquid(int squidId) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select dp.repository_id from ds_squid ds ");
        sql.append("inner join ds_squid_flow dsf on ds.squid_flow_id=dsf.id ");
        sql.append("inner join ds_project dp on dsf.project_id=dp.id ");
        sql.append("where ds.id = " + squidId);
        // Expects at most one row; a squid id with no matching chain gives a null or keyless map
        // and falls through to return 0.
        Map<String, Object> map = adapter.query2Object(true, sql.toString(), null);
        // The lookup uses the upper-case column key, so the returned map must carry keys in that
        // form. Otherwise the method returns 0 even when a row exists.
        if (map != null && map.containsKey("REPOSITORY_ID")) {
            return Integer.parseInt(map.get("REPOSITORY_ID") + "");
        }
        return 0;
    }

    /**
     * Same squid to flow to project chain as getRepositoryIdBySquid, but it stops at the project
     * and returns its id, or 0 when no row is found.
     */
    @Override
    public int getProjectIdBySquid(int squidId) throws SQLException {
        String sql = "select dp.id as project_id from ds_squid_flow dsf inner join ds_squid ds on dsf.id = ds.squid_flow_id inner join ds_project dp on dsf.project_id = dp.id where ds.id=" + squidId;
        Map<String, Object> map = adapter.query2Object(true, sql, null);
        if (map != null && map.containsKey("PROJECT_ID")) {
            return Integer.parseInt(map.get("PROJECT_ID") + "");
        }
        return 0;
    }

    /**
     * Lists squids of a fixed set of type ids that have a type-70 transformation fed by a link,
     * with a slash-joined repository/project/flow/squid path as the name. When
     * isFromCurrentProject is true, repositoryId is compared with dp.id, so the caller must pass a
     * project id in that mode.
     */
    @Override
    public List<Map<String, Object>> getAllDataMiningSquidInRepository(boolean isFromCurrentProject, int repositoryId, String filterIds) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select dq.id,concat_ws('/',dsr.name,dp.name,dsf.name,dq.name) as name,");
        sql.append("(select output_data_type from ds_transformation where id=dtl.from_transformation_id) inputdatatype,dq.squid_type_id from ds_squid dq ");
        // The inner join on the link table yields one row per incoming link, so a squid with
        // several links appears several times in this list.
        sql.append("inner join ds_squid_flow dsf on dq.squid_flow_id=dsf.id and squid_type_id in (21,22,23,24,25,26,27,28,29,30,48,61,63,64,65,66,67,71,72,75) ");
        sql.append("inner join ds_project dp on dsf.project_id=dp.id ");
        sql.append("inner join ds_sys_repository dsr on dsr.id=dp.repository_id ");
        sql.append("inner join ds_transformation dt on dq.id=dt.squid_id and dt.transformation_type_id=70 ");
        sql.append("inner join ds_transformation_link dtl on dt.id=dtl.to_transformation_id ");
        // Both branches end with a space so the optional not-in clause that follows still forms
        // valid SQL.
        if (isFromCurrentProject) {
            sql.append("where dp.id=" + repositoryId + " ");
        } else {
            sql.append("where dp.repository_id=" + repositoryId + " ");
        }
        // filterIds is normalised to a comma-separated list of parsed numbers. An empty or null
        // string, or one holding only commas and blanks, adds no exclusion.
        String idList = ValidateUtils.isEmpty(filterIds) ? "" : toIdList(filterIds);
        if (!idList.isEmpty()) {
            sql.append("and dq.id not in (" + idList + ")");
        }
        //这里添加一个排序功能
        sql.append(" order by dsr.name,dp.id,dsf.id,dq.id");
        // The first result keeps the database order from the order by clause. Rows from the second
        // query are appended after it.
        List<Map<String, Object>> maps = adapter.query2List(true, sql.toString(), null);
        sql = new StringBuffer();
        sql.append("select dq.id,concat_ws('/',dsr.name,dp.name,dsf.name,dq.name) as name,");
        sql.append("(select output_data_type from ds_transformation where id=dtl.from_transformation_id) inputdatatype,dq.squid_type_id from ds_squid dq ");
        // The second query is identical to the first except that it only matches squid type 68,
        // and its rows are not returned as they stand.
        sql.append("inner join ds_squid_flow dsf on dq.squid_flow_id=dsf.id and squid_type_id in (68) ");
        sql.append("inner join ds_project dp on dsf.project_id=dp.id ");
        sql.append("inner join ds_sys_repository dsr on dsr.id=dp.repository_id ");
        sql.append("inner join ds_transformation dt on dq.id=dt.squid_id and dt.transformation_type_id=70 ");
        sql.append("inner join ds_transformation_link dtl on dt.id=dtl.to_transformation_id ");
        if (isFromCurrentProject) {
            sql.append("where dp.id=" + repositoryId + " ");
        } else {
            sql.append("where dp.repository_id=" + repositoryId + " ");
        }
        if (!idList.isEmpty()) {
            sql.append("and dq.id not in (" + idList + ")");
        }
        //这里添加一个排序功能
        sql.append(" order by dsr.name,dp.id,dsf.id,dq.id");
        // Each row of mapList is one squid and link pair with the same column values, so a type-68
        // squid reached by several links produces several equal maps.
        List<Map<String, Object>> mapList = adapter.query2List(true, sql.toString(), null);
        List<Map<String, Object>> mapArrayList = new ArrayList<>();
        // De-duplicating through a HashSet gives each distinct row once. The appended rows
        // therefore follow hash order, not the order by of the query.
        Set hashSets = new HashSet<>(mapList);
        mapArrayList.addAll(hashSets);
        for (Map<String, Object> objectMap : mapArrayList) {
            // Only rows seen more than once are kept. For mapList [A, A, B], A has frequency 2 and
            // is appended once, while B has frequency 1 and is dropped. A type-68 squid with a
            // single link never reaches the result.
            int i = Collections.frequency(mapList, objectMap);
            if (i > 1) {
                maps.add(objectMap);
            }
        }

        return maps;
    }

    /**
     * Single-query variant of getAllDataMiningSquidInRepository restricted to squid type 28, with
     * the same project or repository switch and the same id exclusion. It does not select
     * squid_type_id.
     */
    @Override
    public List<Map<String, Object>> getAllQuantifySquidInRepository(boolean isFromCurrentProject, int repositoryId, String filterIds) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("select dq.id,concat_ws('/',dsr.name,dp.name,dsf.name,dq.name) as name,");
        sql.append("(select output_data_type from ds_transformation where id=dtl.from_transformation_id) inputdatatype from ds_squid dq ");
        // The condition sits in the join, so squids of other types are dropped before the project
        // and repository joins.
        sql.append("inner join ds_squid_flow dsf on dq.squid_flow_id=dsf.id and squid_type_id = 28 ");
        sql.append("inner join ds_project dp on dsf.project_id=dp.id ");
        sql.append("inner join ds_sys_repository dsr on dsr.id=dp.repository_id ");
        sql.append("inner join ds_transformation dt on dq.id=dt.squid_id and dt.transformation_type_id=70 ");
        sql.append("inner join ds_transformation_link dtl on dt.id=dtl.to_transformation_id ");
        if (isFromCurrentProject) {
            sql.append("where dp.id=" + repositoryId + " ");
        } else {
            sql.append("where dp.repository_id=" + repositoryId + " ");
        }
        String idList = ValidateUtils.isEmpty(filterIds) ? "" : toIdList(filterIds);
        if (!idList.isEmpty()) {
            sql.append("and dq.id not in (" + idList + ")");
        }
        //这里添加一个排序功能
        sql.append(" order by dsr.name,dp.id,dsf.id,dq.id");
        return adapter.query2List(true, sql.toString(), null);
    }

    /**
     * Rebuilds a comma-separated id string from parsed numbers. For example, " 3, ,7" becomes
     * "3,7". A non-numeric entry throws NumberFormatException from Long.parseLong, which
     * propagates to the caller.
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings, and the trim plus isEmpty check below skips blank
        // entries in the middle.
        for (String id : ids.split(",")) {
            String s = id.trim();
            if (s.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Appending the parsed long rather than the raw text means only digits and an optional
            // sign reach the SQL not-in list.
            sb.append(Long.parseLong(s));
        }
        return sb.toString();
    }

    /**
     * Returns every row of the repository table mapped onto Repository through the adapter's
     * class-mapping overload, with no filter or ordering.
     */
    @Override
    public List<Repository> getAllRepository() throws SQLException {
        String sql = "select * from DS_SYS_REPOSITORY";

        return adapter.query2List(true,
                sql, null, Repository.class);
    }

    /**
     * Searches objects of fm's object type by name inside the scope of fm's source item. Each
     * result row becomes one FindResult whose path runs from the found object (triple 0) up to its
     * repository. It returns an empty list when the object type has no mapped class.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List<FindResult> getFindResultByParams(FindModel fm) throws Exception {

        List<FindResult> list = new ArrayList<FindResult>();

        // objType is the kind of object being searched for; itemObjType is the kind of container
        // the search is limited to.
        DSObjectType objType = DSObjectType.parse(fm.getObjectType());
        DSObjectType itemObjType = DSObjectType.parse(fm.getSourceItem().getType());

        // The raw Class is why the method suppresses rawtypes warnings. A null class skips the
        // whole query and the method returns the empty list.
        Class c = DSObjectType.getClassForType(objType);
        if (c != null) {
            String strSql = "";
            //获取表名
            String tableName = "";
            // Instantiates the mapped class only to read its annotation, so the class needs an
            // accessible no-argument constructor. Otherwise newInstance throws and the exception
            // leaves this method.
            MultitableMapping tm = c.newInstance()
                    .getClass().getAnnotation(MultitableMapping.class);
            // The table name is the last entry of the annotation's name array. When that entry is
            // empty, tableName stays empty and the from clause has no table.
            if (tm != null && tm.name() != null && tm.name().length > 0) {
                int i = tm.name().length - 1;
                if (!ValidateUtils.isEmpty(tm.name()[i])) {
                    tableName = tm.name()[i];
                }
            }

            //获取查询内容
            String sql1 = "select t1.id id0 ,t1.name name0," + fm.getObjectType() + " type0,";
            // Variables replace the default select list entirely. They read variable_name and
            // always select the four parent triples, which are filled by the left joins built
            // below.
            if (fm.getObjectType() == DSObjectType.VARIABLE.value()) {
                sql1 = "select t1.id id0,t1.variable_name name0," + fm.getObjectType() + " type0,ds.id id1,ds.name name1," + DSObjectType.SQUID.value() + " type1,"
                        + "df.id id2,df.name name2," + DSObjectType.SQUID_FLOW.value() + " type2,dp.id id3,dp.name name3," +
                        "" + DSObjectType.PROJECT.value() + " type3,dsr.id id4,dsr.name name4, " + DSObjectType.REPOSITORY.value() + " type4 ";
            }

            //获取来自哪个表
            String sql2 = " from " + tableName + " t1 ";
            //获取所有关联的表
            String sql = "";
            // There are three join strategies. Variables use left joins on their own parent
            // columns. Projects, flows and squids join upward from t1's own foreign keys. Every
            // other type reaches its parents through t1.squid_id.
            if (fm.getObjectType() == DSObjectType.VARIABLE.value()) {
                sql = getFilteroinForVariable(itemObjType, fm.getSourceItem().getId());
            } else if (objType == DSObjectType.PROJECT
                    || objType == DSObjectType.SQUID_FLOW
                    || objType == DSObjectType.SQUID) {
                // A project search only adds joins when scoped by repository. The scope id is part
                // of the join condition, so projects of other repositories are dropped by the
                // inner join.
                if (objType == DSObjectType.PROJECT && itemObjType == DSObjectType.REPOSITORY) {
                    sql1 += "dsr.id id1,dsr.name name1," + DSObjectType.REPOSITORY.value() + " type1 ";
                    sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=t1.repository_id and dsr.id=" + fm.getSourceItem().getId();
                } else if (objType == DSObjectType.SQUID_FLOW) {
                    sql1 += " dp.id id1,dp.name name1," + DSObjectType.PROJECT.value() + " type1,dsr.id id2,dsr.name name2," + DSObjectType.REPOSITORY.value() + " type2 ";
                    if (itemObjType == DSObjectType.PROJECT) {
                        sql += " inner join DS_PROJECT dp on dp.id=t1.project_id and dp.id=" + fm.getSourceItem().getId();
                        sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                    } else if (itemObjType == DSObjectType.REPOSITORY) {
                        sql += " inner join DS_PROJECT dp on dp.id=t1.project_id ";
                        sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id and dsr.id=" + fm.getSourceItem().getId();
                    }

                } else if (objType == DSObjectType.SQUID) {
                    sql1 += " df.id id1,df.name name1," + DSObjectType.SQUID_FLOW.value() + " type1,dp.id id2,dp.name name2,"
                            + "" + DSObjectType.PROJECT.value() + " type2,dsr.id id3,dsr.name name3," + DSObjectType.REPOSITORY.value() + " type3 ";
                    if (itemObjType == DSObjectType.REPOSITORY) {
                        // Annotation squids are excluded in every squid scope. The repository
                        // scope filters on dp.repository_id in the project join rather than on the
                        // repository table.
                        sql += " inner join DS_SQUID_FLOW df on df.id=t1.squid_flow_id and t1.squid_type_id != " + SquidTypeEnum.ANNOTATION.value();
                        sql += " inner join DS_PROJECT dp on dp.id=df.project_id and dp.repository_id=" + fm.getSourceItem().getId();
                        sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                    } else if (itemObjType == DSObjectType.PROJECT) {
                        sql += " inner join DS_SQUID_FLOW df on df.id=t1.squid_flow_id and t1.squid_type_id != " + SquidTypeEnum.ANNOTATION.value() + " and df.project_id=" + fm.getSourceItem().getId();
                        sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                        sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                    } else if (itemObjType == DSObjectType.SQUID_FLOW) {
                        sql += " inner join DS_SQUID_FLOW df on df.id=t1.squid_flow_id and t1.squid_type_id != " + SquidTypeEnum.ANNOTATION.value() + " and df.id=" + fm.getSourceItem().getId();
                        sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                        sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                    }

                }
            } else {
                sql1 += " ds.id id1,ds.name name1," + DSObjectType.SQUID.value() + " type1,df.id id2,df.name name2,"
                        + "" + DSObjectType.SQUID_FLOW.value() + " type2,dp.id id3,dp.name name3,"
                        + DSObjectType.PROJECT.value() + " type3,dsr.id id4,dsr.name name4, " + DSObjectType.REPOSITORY.value() + " type4 ";
                // The select list here assumes the full squid, flow, project and repository chain,
                // which getFilterForInnerJoin supplies for these four scope types.
                sql += getFilterForInnerJoin(itemObjType, fm.getSourceItem().getId());
            }

            //获取条件
            if (fm.getObjectType() == DSObjectType.VARIABLE.value()) {
                // The variable condition builder also appends the scope filter to the where
                // clause. This is needed because its left joins do not drop rows on their own.
                sql += getFilterWhereForVariable(fm);
            } else {
                sql += getFilterWhereForOther(fm);
            }

            // The pieces must be joined in this order: select list, from clause, then joins
            // followed by the where and order by text from the condition builder.
            strSql = sql1 + sql2 + sql;
            logger.info(strSql);
            boolean IgnoreCase = fm.isIgnoreCase();
            // Rows from query2List4 are read below with lower-case keys such as id0 and name0,
            // unlike the upper-case keys used by query2Object earlier in this class.
            List<Map<String, Object>> result = adapter.query2List4(true, strSql, null);
            if (result != null) {
                for (Map<String, Object> map : result) {
                    // Every row yields a FindResult, even when getFilterForList rejects it and
                    // leaves its path empty.
                    list.add(getFilterForList(map, IgnoreCase, fm));
                }
            }
        }
        return list;
    }

    /**
     * 非变量查找
     *
     * @param itemObjType
     * @param vid
     * @return
     */
    private String getFilterForInnerJoin(DSObjectType itemObjType, int vid) {

        // Builds inner joins from t1.squid_id up to the repository. The scope id goes into the
        // join at the level matching the scope type, so rows outside the scope are removed by the
        // join itself. Types not listed return an empty string.
        String sql = "";

        // Every case joins the same four tables under the same aliases ds, df, dp and dsr, which
        // the select list built by the caller relies on.
        switch (itemObjType) {
            case REPOSITORY:
                sql += " inner join DS_SQUID ds on ds.id=t1.squid_id ";
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id and dsr.id=" + vid;
                break;
            case PROJECT:
                sql += " inner join DS_SQUID ds on ds.id=t1.squid_id ";
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id and dp.id=" + vid;
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                break;
            case SQUID_FLOW:
                sql += " inner join DS_SQUID ds on ds.id=t1.squid_id and ds.squid_flow_id=" + vid;
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                break;
            case SQUID:
                sql += " inner join DS_SQUID ds on ds.id=t1.squid_id and ds.id=" + vid;
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                break;
            default:
                break;
        }
        return sql;
    }

    /**
     * 获取变量对象的关联表
     *
     * @param itemObjType
     * @param vid
     * @return
     */
    private String getFilteroinForVariable(DSObjectType itemObjType, int vid) {

        // Builds left joins from the variable's own squid, flow and project columns. A variable
        // row is kept even when a parent is missing or fails the scope test; that parent's columns
        // are then null.
        String sql = "";

        // The scope id in the join condition only nulls out the non-matching parent. The actual
        // row restriction is the and clause added in getFilterWhereForVariable.
        switch (itemObjType) {
            case REPOSITORY:
                sql += " left join DS_SQUID ds on ds.id=t1.squid_id ";
                sql += " left join DS_SQUID_FLOW df on df.id=t1.squid_flow_id ";
                sql += " left join DS_PROJECT dp on dp.id=t1.project_id ";
                // The repository is reached through the variable's project, so a variable with no
                // project_id has a null repository triple.
                sql += " left join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id and dsr.id=" + vid;
                break;
            case PROJECT:
                sql += " left join DS_SQUID ds on ds.id=t1.squid_id ";
                sql += " left join DS_SQUID_FLOW df on df.id=t1.squid_flow_id ";
                sql += " left join DS_PROJECT dp on dp.id=t1.project_id and dp.id=" + vid;
                sql += " left join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                break;
            case SQUID_FLOW:
                sql += " left join DS_SQUID ds on ds.id=t1.squid_id and ds.squid_flow_id=" + vid;
                sql += " left join DS_SQUID_FLOW df on df.id=t1.squid_flow_id ";
                sql += " left join DS_PROJECT dp on dp.id=t1.project_id ";
                sql += " left join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                break;
            case SQUID:
                sql += " left join DS_SQUID ds on ds.id=t1.squid_id and ds.id=" + vid;
                sql += " left join DS_SQUID_FLOW df on df.id=t1.squid_flow_id ";
                sql += " left join DS_PROJECT dp on dp.id=t1.project_id ";
                sql += " left join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
                break;
            default:
                break;
        }
        return sql;
    }

    /**
     * 获取除了变量的其他对象的查询条件
     *
     * @param fm
     * @return
     */
    private String getFilterWhereForOther(FindModel fm) {
        // Starts with where 1=1 so every later filter can be appended with a leading and,
        // regardless of which branches run.
        String sql = " where 1=1 ";

        String condition = fm.getCondition();
        // On MySQL a backslash inside a string literal is an escape character, so it is doubled to
        // match a literal backslash. Other database types keep it unchanged.
        if (CommonConsts.HSQL_SYS_DB_TYPE == DataBaseType.MYSQL.value() && condition.contains("\\")) {
            condition = condition.replace("\\", "\\\\");
        }

        //特殊字符转义
        if (condition.contains("_") && !fm.isWholeWord()) {
            // In a like pattern, underscore matches any single character. It is prefixed with the
            // pipe escape so it matches itself; for example, a_b becomes a|_b. Exact-match
            // searches use = and need no escaping.
            condition = condition.replaceAll("_", "|_");
        }
        // Doubling single quotes keeps a quote in the search text from ending the string literal.
        // For example, O'Neil becomes O''Neil.
        if (condition.contains("'")) {
            condition = condition.replaceAll("'", "''");
        }

        // Case-insensitive search upper-cases both the column and the condition. Substring search
        // wraps the condition in % on both sides.
        if (fm.isIgnoreCase()) {
            if (fm.isWholeWord()) {
                sql += " and upper(t1.name) = '" + condition.toUpperCase() + "'";
            } else {
                sql += " and upper(t1.name) like '%" + condition.toUpperCase() + "%'";
            }
        } else {
            if (fm.isWholeWord()) {
                sql += " and t1.name = '" + condition + "'";
            } else {
                sql += " and t1.name like '%" + condition + "%'";
            }
        }
        // The escape clause must follow the like predicate directly. It is added only when the
        // underscore step above inserted pipe escapes.
        if (condition.contains("_") && !fm.isWholeWord()) {
            sql += " escape '|'";
        }

        // Ordering by t1.id keeps results stable, with the found object's id as the sort key.
        sql += " order by t1.id";
        return sql;
    }

    /**
     * 获取变量的条件
     *
     * @param fm
     * @return
     */
    private String getFilterWhereForVariable(FindModel fm) {
        // Same escaping and matching rules as getFilterWhereForOther, applied to variable_name
        // instead of name, followed by a scope filter on one of the joined parent aliases.
        String sql = " where 1=1 ";

        String condition = fm.getCondition();
        if (CommonConsts.HSQL_SYS_DB_TYPE == DataBaseType.MYSQL.value() && condition.contains("\\")) {
            condition = condition.replace("\\", "\\\\");
        }

        //特殊字符转义
        if (condition.contains("_") && !fm.isWholeWord()) {
            condition = condition.replaceAll("_", "|_");
        }
        if (condition.contains("'")) {
            condition = condition.replaceAll("'", "''");
        }

        if (fm.isIgnoreCase()) {
            if (fm.isWholeWord()) {
                sql += " and upper(t1.variable_name) = '" + condition.toUpperCase() + "'";
            } else {
                sql += " and upper(t1.variable_name) like '%" + condition.toUpperCase() + "%'";
            }
        } else {
            if (fm.isWholeWord()) {
                sql += " and t1.variable_name = '" + condition + "'";
            } else {
                sql += " and t1.variable_name like '%" + condition + "%'";
            }
        }
        if (condition.contains("_") && !fm.isWholeWord()) {
            sql += " escape '|'";
        }

        // Filtering on the parent alias here removes variables whose left-joined parent did not
        // match the scope, because that alias's id is null for them.
        switch (DSObjectType.parse(fm.getSourceItem().getType())) {
            case REPOSITORY:
                sql += " and dsr.id=" + fm.getSourceItem().getId();
                break;
            case PROJECT:
                sql += " and dp.id=" + fm.getSourceItem().getId();
                break;
            case SQUID_FLOW:
                sql += " and df.id=" + fm.getSourceItem().getId();
                break;
            case SQUID:
                sql += " and ds.id=" + fm.getSourceItem().getId();
                break;
            default:
                break;
        }

        sql += " order by t1.id";

        return sql;
    }

    /**
     * Turns one result row into a path. The keys are read as numbered triples id0/name0/type0,
     * id1/name1/type1 and so on. A triple is skipped when any of its three values is null
     * according to StringUtils.isNotNull.
     */
    public FindResult getFilterForList(Map<String, Object> map, boolean ignoreCase, FindModel fm) {

        FindResult rs = new FindResult();
        List<PathItem> list = new ArrayList<>();

        if (map != null && map.keySet().size() > 0) {
            // The number of triples is taken from the key count. For example, a variable row with
            // 15 keys gives cnt = 5 (variable, squid, flow, project, repository). Any extra column
            // would make the division drop or miscount triples.
            int cnt = map.keySet().size() / 3;
            int i = 0;

            PathItem item = null;

            // In case-insensitive mode, every complete triple is added as returned by the
            // database, with no further check on the name.
            if (ignoreCase) {

                for (; i < cnt; i++) {
                    item = new PathItem();
                    if (StringUtils.isNotNull(map.get("id" + i)) &&
                            StringUtils.isNotNull(map.get("name" + i)) &&
                            StringUtils.isNotNull(map.get("type" + i))) {
                        item.setId(Integer.parseInt(map.get("id" + i) + ""));
                        item.setName(map.get("name" + i) + "");
                        int type = Integer.parseInt(map.get("type" + i) + "");
                        item.setType(type);
                        list.add(item);
                    }
                }

            } else {
                item = new PathItem();
                // In case-sensitive mode, triple 0 is checked again in Java. Its name must contain
                // the raw condition with exact case, and its type must equal the searched object
                // type. Otherwise the path stays empty. For example, searching Foo rejects a row
                // named foo.
                if (StringUtils.isNotNull(map.get("id" + i)) &&
                        StringUtils.isNotNull(map.get("name" + i)) &&
                        StringUtils.isNotNull(map.get("type" + i)) &&
                        map.get("name" + i).toString().contains(fm.getCondition()) &&
                        map.get("type" + i).toString().equals(fm.getObjectType() + "")) {
                    item.setId(Integer.parseInt(map.get("id" + i) + ""));
                    item.setName(map.get("name" + i) + "");
                    item.setType(Integer.parseInt(map.get("type" + i) + ""));
                    list.add(item);
                    // Once triple 0 is accepted, i moves to 1 and the remaining complete parent
                    // triples are appended in column order, building the path upward to the
                    // repository.
                    i++;
                    for (; i < cnt; i++) {
                        if (StringUtils.isNotNull(map.get("id" + i)) &&
                                StringUtils.isNotNull(map.get("name" + i)) &&
                                StringUtils.isNotNull(map.get("type" + i))) {
                            item = new PathItem();
                            item.setId(Integer.parseInt(map.get("id" + i) + ""));
                            item.setName(map.get("name" + i) + "");
                            item.setType(Integer.parseInt(map.get("type" + i) + ""));
                            list.add(item);
                        }
                    }
                }
            }
            // The path list is set even when empty. A null or empty map leaves pathItems at
            // whatever FindResult defaults to.
            rs.setPathItems(list);
        }


        return rs;

    }

    /**
     * Overwrites the value of the LicenseKey row with a bound parameter. If that row does not
     * exist, the update changes nothing and no row is created.
     */
    @Override
    public void saveLicenseKey(String info) throws Exception {
        // The key text is passed as a parameter, so it needs none of the quote escaping used by
        // the find queries.
        String sql = "update DS_SYS_SERVER_PARAMETER set value=? where name='LicenseKey'";
        List<Object> params = new ArrayList<>();
        params.add(info);
        adapter.execute(sql, params);
    }

    /**
     * Reads the LicenseKey row. It returns an empty string when no row or no upper-case VALUE key
     * comes back.
     */
    @Override
    public String getLicenseKey() throws Exception {
        String value = "";
        String sql = "select value from DS_SYS_SERVER_PARAMETER where name='LicenseKey'";
        Map<String, Object> map = adapter.query2Object(true, sql, null);
        // String.valueOf on a null column value yields the text null, not an empty string.
        if (map != null && map.containsKey("VALUE")) {
            value = String.valueOf(map.get("VALUE"));
        }
        return value;
    }
}
