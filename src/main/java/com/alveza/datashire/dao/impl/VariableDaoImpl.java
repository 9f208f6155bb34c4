/*
 * Manages ds_variable rows: checking whether a variable name is already taken, building a
 * variable's location path, loading variables by scope, copying them under a free name, and
 * finding where a variable is referenced. Scope 0 means project, 1 means squid flow, and any other
 * value is treated as squid. Scope decides which id columns limit each query. A reference search
 * loads the variable, then calls getObjectForMap once per searched table to fetch the text columns
 * of rows inside its scope. filterListForVariable masks quoted literals with toSingleQuotes, tests
 * each value with isExistsForVariable and emits "id&COLUMN" keys. getFindResultForType,
 * createVariableSqlStrByType and getFilterForList turn those keys into repository-to-object paths.
 */
package com.alveza.datashire.dao.impl;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.dao.IVariableDao;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.FindResult;
import com.alveza.datashire.entity.PathItem;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.ThirdPartyParams;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * vairable数据操作类
 */
public class VariableDaoImpl extends BaseDaoImpl implements IVariableDao {

    /**
     * Sets nothing itself; every query below goes through the inherited adapter field, so that
     * field must hold a manager before any method here runs.
     */
    public VariableDaoImpl(){}

    /**
     * Binds this DAO to the given manager, which runs every query and insert in this class.
     */
    public VariableDaoImpl(IRelationalDataManager manager) {
        this.adapter = manager;
    }

    /**
     * Returns true when a row with the same name is visible where this variable would live. Scope
     * 0 matches any row in the same project, whatever that row's own scope is. Scope 1 matches the
     * same flow or project-level rows of the project. Other scopes also match the same squid and
     * flow-level rows of the flow. Example: scope 1, flow 7, project 3 matches rows with
     * squid_flow_id=7, or with project_id=3 and variable_scope=0.
     */
    @Override
    public boolean getExistsNameByObject(DSVariable dsv) throws SQLException {
        String sql = "select * from ds_variable where 1=1 and variable_name=?";

        if(dsv.getVariable_scope() == 0){  //项目范围
            sql += " and project_id="+dsv.getProject_id();
        }else if(dsv.getVariable_scope() == 1){ //squid_flow 范围
            sql += " and (squid_flow_id="+dsv.getSquid_flow_id()
                    +" or (project_id="+dsv.getProject_id()+" and variable_scope=0))";

        }else{   //squid 范围
            sql += " and (squid_id="+dsv.getSquid_id()
                    +" or (squid_flow_id="+dsv.getSquid_flow_id()+" and variable_scope=1)"
                    +" or (project_id="+dsv.getProject_id()+" and variable_scope=0))";
        }
        // Only the name is bound as a parameter; the ids are appended to the SQL as plain numbers.
        List<Object> params = new ArrayList<Object>();
        params.add(dsv.getVariable_name());
        List<Map<String, Object>> list= adapter.query2List(true,sql,params);
        // A null or empty result means no clash.
        if(list!=null && list.size()>0){
            return true;
        }
        return false;
    }

    /**
     * Same visibility rules as the overload above, with one more condition: the row with the given
     * id is excluded. A variable being renamed therefore does not clash with its own stored row.
     */
    @Override
    public boolean getExistsNameByObject(DSVariable dsv,int id) throws SQLException {
        String sql = "select * from ds_variable where 1=1 and variable_name=? and id!=?";
        if(dsv.getVariable_scope() == 0){  //项目范围
            sql += " and project_id="+dsv.getProject_id();
        }else if(dsv.getVariable_scope() == 1){ //squid_flow 范围

            sql += " and (squid_flow_id="+dsv.getSquid_flow_id()
                    +" or (project_id="+dsv.getProject_id()+" and variable_scope=0))";
        }else{   //squid 范围
            sql += " and (squid_id="+dsv.getSquid_id()
                    +" or (squid_flow_id="+dsv.getSquid_flow_id()+" and variable_scope=1)"
                    +" or (project_id="+dsv.getProject_id()+" and variable_scope=0))";
        }
        List<Object> params = new ArrayList<Object>();
        params.add(dsv.getVariable_name());
        params.add(id);

        List<Map<String, Object>> list= adapter.query2List(true,sql,params);
        if(list!=null && list.size()>0){
            return true;
        }
        return false;
    }

    /**
     * Finds a same-name variable visible in the same scope and returns its location as
     * "repository/project/flow/squid/variable", or "" when none is found. The name is quoted
     * inline with its single quotes doubled. Each level is selected as an id/name/type triple
     * numbered 0 (variable) to 4 (repository). Left joins leave a level's name null when the
     * variable has no owner at that level.
     */
    @Override
    public String getExistsNameForPath(DSVariable dsv) throws SQLException {
        String path = "";
        String sql = "select t1.id id0,t1.variable_name name0,"+DSObjectType.VARIABLE.value()+" type0," +
                "ds.id id1,ds.name name1,"+DSObjectType.SQUID.value()+" type1," +
                "df.id id2,df.name name2,"+DSObjectType.SQUID_FLOW.value()+" type2," +
                "dp.id id3,dp.name name3,"+DSObjectType.PROJECT.value()+" type3," +
                "dsr.id id4,dsr.name name4, "+DSObjectType.REPOSITORY.value()+" type4" +
                " from ds_variable t1" +
                "  left join ds_project dp on t1.project_id=dp.id" +
                "   left join ds_squid_flow df on t1.squid_flow_id=df.id" +
                "   left join ds_squid ds on t1.squid_id=ds.id " +
                " left join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id " +
                "   where t1.variable_name='"+String.valueOf(dsv.getVariable_name()).replace("'", "''")+"' ";
        if(dsv.getVariable_scope() == 0){  //项目范围
            sql += " and t1.project_id="+dsv.getProject_id();
        }else if(dsv.getVariable_scope() == 1){ //squid_flow 范围

            sql += " and (t1.squid_flow_id="+dsv.getSquid_flow_id()
                    +" or (t1.project_id="+dsv.getProject_id()+" and variable_scope=0))";
        }else{   //squid 范围
            sql += " and (t1.squid_id="+dsv.getSquid_id()
                    +" or (t1.squid_flow_id="+dsv.getSquid_flow_id()+" and variable_scope=1)"
                    +" or (t1.project_id="+dsv.getProject_id()+" and variable_scope=0))";
        }

        // Reads one row as a column map; its keys are read back below as upper-case "NAME"+i.
        Map<String, Object> map = adapter.query2Object4(true, sql, null);
        if(map!=null && map.keySet().size()>0){
            // Fifteen columns divided by three gives five levels. Each name is prepended, so level
            // 0 ends up last. Example: names v, sq, f, p, r build "/r/p/f/sq/v". A project
            // variable with null squid and flow names gives "/r/p/v". The leading slash is then
            // cut.
            int cnt = map.keySet().size()/3;
            for(int i =0 ;i<cnt;i++){
                if(StringUtils.isNotNull(map.get("NAME"+i))){
                    path = "/"+map.get("NAME"+i)+path;
                }
            }
            // This is a reference comparison. path still points at the initial empty literal when
            // nothing was prepended, so the first character is only cut after at least one append.
            if(path!=""){
                path = path.substring(1);
            }
        }
        return path;
    }

    /**
     * Loads variables of one scope, with id matched against the column that scope uses:
     * project_id, squid_flow_id or squid_id. For a scope outside 0 to 2 only variable_scope is
     * filtered, so id is ignored. The pairs are handed to the adapter, which builds the DSVariable
     * list from them.
     */
    @Override
    public List<DSVariable> getDSVariableByScope(int scope, int id) throws SQLException {

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("variable_scope",scope);
        if(scope == 0){
            params.put("project_id",id);
        }else if(scope == 1){
            params.put("squid_flow_id",id);
        }else if(scope ==2){
            params.put("squid_id",id);
        }
        List<DSVariable> list = adapter.query2List2(true,params,DSVariable.class);
        return list;
    }

    /**
     * Same scope filter built as SQL, plus an optional squid_id IN list taken from a
     * comma-separated string. An empty string skips that list. A null string is not equal to "",
     * so toIdList turns it into "in (null)".
     */
    @Override
    public List<DSVariable> getDSVariableByScope(int scope, int id,String ids) throws SQLException {
        String sql = "select * from ds_variable where variable_scope="+scope;
        if(scope == 0){
            sql+=" and project_id="+id;
        }else if(scope == 1){
            sql+=" and squid_flow_id="+id;
        }else if(scope ==2){
            sql+=" and squid_id="+id;
        }
        if(!"".equals(ids)){
            sql+=" and squid_id in ("+toIdList(ids)+")";
        }

        List<DSVariable> list = adapter.query2List(true,sql,null,DSVariable.class);
        return list;
    }

    /**
     * Returns null when no variable has this id. Otherwise it returns every reference found,
     * grouped in the order squid filters, transformations, transformation inputs, joins, then
     * third-party params. Each group fetches in-scope rows, tests their text columns, and converts
     * the hits into path results.
     */
    @Override
    public List<FindResult> findVariableById(int variableId) throws Exception {
        List<FindResult> list = new ArrayList<FindResult>();
        Map<String,Object> paramsMap =  new HashMap<String, Object>();
        paramsMap.put("id",variableId);
        DSVariable variable = adapter.query2Object(true,paramsMap, DSVariable.class);

        if(variable == null){
            return null;
        } else {
            // DSVariable存在，遍历所有的表进行查询
            // DSVariable所在的范围：
            // 1. 当variableScope = 0，表示在Project范围内有效，需要查找对应Project下面的所有Squids、SquidFlows，
            // 2. 当variableScope = 1，表示在SquidFlow范围内有效，需要查找对应SquidFlow下面的所有Squids，
            // 3. 当variableScope = 2，表示仅在Squid范围内有效，只需要进行对应Squid的匹配即可，

            //1、进行Squid匹配
            List<String> squids = new ArrayList<String>();
            // This column list serves two uses: it is the SELECT list passed to getObjectForMap
            // and the set of columns scanned by filterListForVariable. It is cleared and refilled
            // before each group. "id" stays first so each row carries the ID used in the result
            // key. Its numeric value contains no '@', so it never matches.
            List<String> filterLists = new ArrayList<String>();
            filterLists.add("id");
            filterLists.add("filter");
            // Rows are already limited to the variable's scope by the joins and the WHERE clause
            // in getObjectForMap.
            List<Map<String, Object>> squidList = getObjectForMap(Squid.class,filterLists, variable);
            if(squidList!=null && squidList.size()>0){
                for(Map<String,Object> map:squidList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids)){
                        squids.addAll(ids);
                    }
                }
            }
            // Each "id&COLUMN" key becomes one FindResult with its path; keys whose lookup fails
            // are dropped inside getFindResultForType.
            list.addAll(getFindResultForType(DSObjectType.SQUID,squids));

            //2、进行Transformation匹配
            List<String> trans = new ArrayList<String>();
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("description");
            filterLists.add("constant_value");
            filterLists.add("tran_condition");
            List<Map<String, Object>> transList = getObjectForMap(Transformation.class, filterLists, variable);
            if(transList!=null && transList.size()>0){
                for(Map<String,Object> map:transList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids)){
                        trans.addAll(ids);
                    }
                }
            }
            // Transformation hits can come from the description, the constant value or the
            // condition; one row can yield up to three keys.
            list.addAll(getFindResultForType(DSObjectType.TRANSFORMATION, trans));

            //3、进行Transformation inputs匹配
            List<String> transInputs = new ArrayList<String>();
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("in_condition");
            List<Map<String, Object>> transInputList = getObjectForMap(TransformationInputs.class, filterLists, variable);
            if(transInputList!=null && transInputList.size()>0){
                for(Map<String,Object> map:transInputList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids)){
                        transInputs.addAll(ids);
                    }
                }
            }
            list.addAll(getFindResultForType(DSObjectType.TRANSFORMATIONINPUTS, transInputs));

            //4、进行Join匹配：
            List<String> joins = new ArrayList<String>();
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("join_condition");
            List<Map<String, Object>> joinList = getObjectForMap(SquidJoin.class, filterLists, variable);
            if(joinList!=null && joinList.size()>0){
                for(Map<String,Object> map:joinList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids)){
                        joins.addAll(ids);
                    }
                }
            }
            list.addAll(getFindResultForType(DSObjectType.SQUIDJOIN, joins));


            //5、进行ThirdPartyParams匹配：
            List<String> params = new ArrayList<String>();
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("val");
            List<Map<String, Object>> valList = getObjectForMap(ThirdPartyParams.class, filterLists, variable);
            if(valList!=null && valList.size()>0){
                for(Map<String,Object> map:valList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids)){
                        params.addAll(ids);
                    }
                }
            }
            // Third-party param hits close the list; the order of these five groups is the order
            // callers receive.
            list.addAll(getFindResultForType(DSObjectType.THIRDPARTYPARAMS,  params));

            // Writes the collected results as JSON to standard output before returning them.
            System.out.println(JsonUtil.toGsonString(list));

            return list;
        }
    }

    /**
     * Changes and inserts the passed object itself rather than a new one. A target id above zero
     * replaces the matching owner id; zero or a negative value keeps the old one. The id is reset,
     * add_date gets the current time in Timestamp text form, and the name is made free in the new
     * scope. Returns the same object with its new id, or null when insert2 returns zero or less.
     */
    @Override
    public DSVariable copyVariableById(DSVariable oldVariable, int newSquidId, int newSquidFlowId, int newProjectId)  throws SQLException{
        if(newSquidId > 0){
            oldVariable.setSquid_id(newSquidId);
        }
        if(newSquidFlowId > 0){
            oldVariable.setSquid_flow_id(newSquidFlowId);
        }
        if(newProjectId > 0){
            oldVariable.setProject_id(newProjectId);
        }
        // Cleared so the row is stored as a new record; the id that insert2 returns is written
        // back below.
        oldVariable.setId(0);
        oldVariable.setAdd_date(new Timestamp(new Date().getTime()).toString());

        // Must run after the owner ids change, because the clash check uses the new project, flow
        // and squid.
        resetVariableName(oldVariable);

        int newId = adapter.insert2(oldVariable);
        if(newId > 0 ){
            oldVariable.setId(newId);
            return oldVariable;
        }else{
            return null;
        }
    }

    /**
     * Tries the original name, then name_copy_1, name_copy_2 and so on, until
     * getExistsNameByObject finds no clash. The object is left holding the first free name. The
     * suffix is always added to the original name, not to the last attempt. Example: if "rate" and
     * "rate_copy_1" exist, the result is "rate_copy_2". Each attempt costs one query.
     */
    @Override
    public void resetVariableName(DSVariable oldVariable) throws SQLException {
        String tempName = oldVariable.getVariable_name();
        String variableName = oldVariable.getVariable_name();
        int cnt = 1;
        while(true){
            oldVariable.setVariable_name(tempName);
            boolean flag = getExistsNameByObject(oldVariable);
            if(flag){
                tempName=variableName+"_copy_"+cnt;
                cnt++;
            }else{
                break;
            }
        }
    }

    private List<String> filterListForVariable(String variableName,Map<String,Object> map,List<String> strs){
        List<String> list = new ArrayList<String>();
        if(strs != null && strs.size()>0){
            for(String string:strs){
                if(!map.containsKey(string.toUpperCase())){
                    continue;
                }
                String value = String.valueOf(map.get(string.toUpperCase()));
                if(StringUtils.isNotNull(value)){
                    String val = toSingleQuotes(value);
                    boolean flag = isExistsForVariable(variableName,val);
                    if(flag){
                        list.add(map.get("ID")+"&"+string.toUpperCase());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Splits each key at "&" into an int id and the matched column name, then runs the path query
     * for its type. Example: "12&FILTER" gives id 12 and name FILTER. Blank keys and keys without
     * "&" are skipped. An exception while building or running the query is printed and only that
     * key is dropped.
     */
    private List<FindResult> getFindResultForType(DSObjectType type, List<String> list){
        List<FindResult> rsList = new ArrayList<FindResult>();
        if(list!=null && list.size()>0){
            for(String key:list){
                if(StringUtils.isNull(key) || !key.contains("&")) {
                    continue;
                }
                int id = Integer.parseInt(key.split("&")[0]);
                String name = key.split("&")[1];
                try{
                    String sql = createVariableSqlStrByType(type,name,id);
                    Map<String, Object> map = adapter.query2Object4(true, sql, null);

                    FindResult rs = getFilterForList(map);
                    rsList.add(rs);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return rsList;
    }

    /**
     * Builds the query that lists one found object and its owners as numbered id/name/type
     * triples, ending at the repository. name0 carries the matched column name and type0 the
     * searched type. id0 is 0 for squids and transformations, whose own row sits at level 1; for
     * joins, inputs and params it is the row id. Types without a case return an empty string.
     */
    private String createVariableSqlStrByType(DSObjectType objType,String name,int id) throws Exception{
        Class<?> c = DSObjectType.getClassForType(objType);
        String tableName = "";
        // The table name is the last entry of the class's MultitableMapping names. The class needs
        // a no-argument constructor for newInstance, and a missing annotation leaves the name
        // empty.
        MultitableMapping tm = c.newInstance().getClass().getAnnotation(MultitableMapping.class);
        if(tm!=null && tm.name()!=null && tm.name().length>0){
            int i = tm.name().length -1;
            if(!ValidateUtils.isEmpty(tm.name()[i])){
                tableName = tm.name()[i];
            }
        }
        String sql = "";
        switch (objType){
            case SQUID:
                sql += "select 0 id0,'"+name+"' name0,"+objType.value()+" type0," +
                        "t1.id id1,t1.name name1,"+DSObjectType.SQUID.value()+" type1," +
                        "df.id id2,df.name name2,"+DSObjectType.SQUID_FLOW.value()+" type2," +
                        "dp.id id3,dp.name name3,"+DSObjectType.PROJECT.value()+" type3," +
                        "dsr.id id4,dsr.name name4, "+DSObjectType.REPOSITORY.value()+" type4 ";
                sql += " from "+tableName+" t1 ";
                sql += " inner join DS_SQUID_FLOW df on df.id=t1.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";

                sql += " where t1.id="+id;
                break;

            // Joins are placed under the squid referenced by joined_squid_id.
            case SQUIDJOIN:
                sql += "select t1.id id0,'"+name+"' name0,"+objType.value()+" type0," +
                        "ds.id id1,ds.name name1,"+DSObjectType.SQUID.value()+" type1," +
                        "df.id id2,df.name name2,"+DSObjectType.SQUID_FLOW.value()+" type2," +
                        "dp.id id3,dp.name name3,"+DSObjectType.PROJECT.value()+" type3," +
                        "dsr.id id4,dsr.name name4, "+DSObjectType.REPOSITORY.value()+" type4 ";
                sql += " from "+tableName+" t1 ";
                sql += " inner join DS_SQUID ds on ds.id=t1.joined_squid_id ";
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";

                sql += " where t1.id="+id;
                break;

            // This case reads DS_TRANSFORMATION directly instead of the annotated table, and adds
            // one more level than the squid case.
            case TRANSFORMATION:
                sql += "select 0 id0,'"+name+"' name0,"+objType.value()+" type0," +
                        "dt.id id1,dt.name name1,"+DSObjectType.TRANSFORMATION.value()+" type1," +
                        "ds.id id2,ds.name name2,"+DSObjectType.SQUID.value()+" type2," +
                        "df.id id3,df.name name3,"+DSObjectType.SQUID_FLOW.value()+" type3," +
                        "dp.id id4,dp.name name4,"+DSObjectType.PROJECT.value()+" type4," +
                        "dsr.id id5,dsr.name name5, "+DSObjectType.REPOSITORY.value()+" type5 ";
                sql += " from  DS_TRANSFORMATION dt ";
                sql += " inner join DS_SQUID ds on ds.id=dt.squid_id ";
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";

                sql += " where dt.id="+id;
                break;

            // Inputs climb through their transformation, so the path has six levels, from the
            // input up to the repository.
            case TRANSFORMATIONINPUTS:
                sql += "select t1.id id0,'"+name+"' name0,"+objType.value()+" type0," +
                        "dt.id id1,dt.name name1,"+DSObjectType.TRANSFORMATION.value()+" type1," +
                        "ds.id id2,ds.name name2,"+DSObjectType.SQUID.value()+" type2," +
                        "df.id id3,df.name name3,"+DSObjectType.SQUID_FLOW.value()+" type3," +
                        "dp.id id4,dp.name name4,"+DSObjectType.PROJECT.value()+" type4," +
                        "dsr.id id5,dsr.name name5, "+DSObjectType.REPOSITORY.value()+" type5 ";
                sql += " from "+tableName+" t1 ";
                sql += " inner join DS_TRANSFORMATION dt on dt.id=t1.transformation_id ";
                sql += " inner join DS_SQUID ds on ds.id=dt.squid_id ";
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";

                sql += " where t1.id="+id;
                break;

            case THIRDPARTYPARAMS:
                sql += "select t1.id id0,'"+name+"' name0,"+objType.value()+" type0," +
                        "ds.id id1,ds.name name1,"+DSObjectType.SQUID.value()+" type1," +
                        "df.id id2,df.name name2,"+DSObjectType.SQUID_FLOW.value()+" type2," +
                        "dp.id id3,dp.name name3,"+DSObjectType.PROJECT.value()+" type3," +
                        "dsr.id id4,dsr.name name4, "+DSObjectType.REPOSITORY.value()+" type4 ";
                sql += " from "+tableName+" t1 ";
                sql += " inner join DS_SQUID ds on ds.id=t1.squid_id ";
                sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
                sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
                sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";

                sql += " where t1.id="+id;
                break;
            default:
                break;
        }
        return sql;
    }

    /**
     * Turns a comma-separated string into a list of ints for an IN clause. Parts are trimmed and
     * empty parts skipped; every kept part goes through Integer.parseInt, so a non-numeric part
     * throws NumberFormatException. Example: " 4, ,9" gives "4,9", and "," gives "". Null gives
     * the literal "null".
     */
    private static String toIdList(String ids) {
        if (ids == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            String p = part.trim();
            if (p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Integer.parseInt(p));
        }
        return sb.toString();
    }

    private static String toSingleQuotes (String str) {
        Pattern pattern = Pattern.compile("\\'[^\\']*\\'");
        Matcher m = pattern.matcher(" "+str.toLowerCase()+" ");
        StringBuffer sb = new StringBuffer();

        boolean result = m.find();
        while (result) {
            m.appendReplacement(sb, "_");
            result = m.find();
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static boolean isExistsForVariable(String key,String str) {
        //首先判断是否完全匹配
        String tt = "@"+key.toLowerCase();
        if(tt.equals(str)) {
            return true;
        }

        Pattern pattern = Pattern.compile("\\W@"+key.toLowerCase()+"(?=\\W)");
        Matcher m = pattern.matcher(str);

        boolean result = m.find();
        while (result) {
            String s1 = m.group();
            if(!s1.contains("@@")){
                return true;
            }
            result = m.find();
        }

        return false;
    }

    /**
     * Converts one path row into a FindResult. The row's keys are read in lower case, and there is
     * one triple per three keys. Levels run from 0 upward, so the list goes from the referencing
     * item to the repository. A level is added only when its id, name and type are all present.
     * For a null or empty map, no path items are set.
     */
    private static FindResult getFilterForList(Map<String, Object> map){
        FindResult rs = new FindResult();
        List<PathItem> list = new ArrayList<PathItem>();
        if(map!=null && map.keySet().size()>0){
            int cnt = map.keySet().size()/3;
            for(int i =0 ;i<cnt;i++){
                PathItem item = new PathItem();
                // The inner joins in the path queries mean every level normally has all three
                // values, so this mainly filters the rows produced by the left joins.
                if(StringUtils.isNotNull(map.get("id"+i)) && StringUtils.isNotNull(map.get("name"+i)) && StringUtils.isNotNull(map.get("type"+i))){
                    item.setId(Integer.parseInt(map.get("id"+i)+""));
                    item.setName(map.get("name"+i)+"");
                    int type = Integer.parseInt(map.get("type"+i)+"");
                    item.setType(type);
                    list.add(item);
                }
            }
            rs.setPathItems(list);
        }
        return rs;
    }

    /**
     * Selects the given columns, each prefixed with "t1.", or t1.* when none are given. Rows come
     * from the class's annotated table, joined up to the repository so that the dp, df and ds
     * aliases used by the scope filter exist. Scope 0 filters by project and scope 1 by flow.
     * Scope 2 filters by squid: t1.id for Squid, since t1 is the squid table there, and ds.id
     * otherwise. Any other scope adds no filter.
     */
    public<T> List<Map<String, Object>> getObjectForMap(Class<T> c,List<String> filters,DSVariable ds) throws Exception {

        String tableName = "";
        MultitableMapping tm = c.newInstance().getClass().getAnnotation(MultitableMapping.class);
        if(tm!=null && tm.name()!=null && tm.name().length>0){
            int i = tm.name().length -1;
            if(!ValidateUtils.isEmpty(tm.name()[i])){
                tableName = tm.name()[i];
            }
        }
        String sql = "select  ";
        if(filters!=null && filters.size()>0){
            String temp = "";
            for(String string:filters){
                temp+=",t1."+string;
            }
            if(temp!=""){
                temp = temp.substring(1);
            }
            sql += temp+" ";

        }else{
            sql += " t1.* ";
        }

        sql += " from "+tableName+" t1 ";
        // Squids hang directly off a flow. The other classes climb through a squid, and inputs
        // also climb through their transformation.
        if(c ==Squid.class){
            sql += " inner join DS_SQUID_FLOW df on df.id=t1.squid_flow_id ";
            sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
            sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
        }else if(c ==Transformation.class){
            sql += " inner join DS_SQUID ds on ds.id=t1.squid_id ";
            sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
            sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
            sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
        }else if(c ==TransformationInputs.class){
            sql += " inner join DS_TRANSFORMATION dt on dt.id=t1.transformation_id ";
            sql += " inner join DS_SQUID ds on ds.id=dt.squid_id ";
            sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
            sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
            sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
        }else if(c ==SquidJoin.class){
            sql += " inner join DS_SQUID ds on ds.id=t1.joined_squid_id ";
            sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
            sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
            sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
        }else if(c ==ThirdPartyParams.class){
            sql += " inner join DS_SQUID ds on ds.id=t1.squid_id ";
            sql += " inner join DS_SQUID_FLOW df on df.id=ds.squid_flow_id ";
            sql += " inner join DS_PROJECT dp on dp.id=df.project_id ";
            sql += " inner join DS_SYS_REPOSITORY dsr on dsr.id=dp.repository_id ";
        }

        sql += " where 1=1 ";
        switch (ds.getVariable_scope()){
            case 0:
                sql += " and dp.id="+ds.getProject_id();
                break;
            case 1:
                sql += " and df.id="+ds.getSquid_flow_id();
                break;
            case 2:
                if(c ==Squid.class){
                    sql += " and t1.id="+ds.getSquid_id();
                }else{
                    sql += " and ds.id="+ds.getSquid_id();
                }
                break;

            default:
                break;
        }

        return adapter.query2List(true,sql,null);
    }

    /**
     * Runs the same five searches as findVariableById, but returns true at the first row with any
     * matching column, so later tables are not queried once a match is found. Returns false when
     * no variable has this id, where findVariableById returns null.
     */
    @Override
    public boolean findVariableExistsById(int variableId) throws Exception {
        Map<String,Object> paramsMap =  new HashMap<String, Object>();
        paramsMap.put("id",variableId);
        DSVariable variable = adapter.query2Object(true,paramsMap, DSVariable.class);

        if(variable == null){
            return false;
        } else {
            // DSVariable存在，遍历所有的表进行查询
            // DSVariable所在的范围：
            // 1. 当variableScope = 0，表示在Project范围内有效，需要查找对应Project下面的所有Squids、SquidFlows，
            // 2. 当variableScope = 1，表示在SquidFlow范围内有效，需要查找对应SquidFlow下面的所有Squids，
            // 3. 当variableScope = 2，表示仅在Squid范围内有效，只需要进行对应Squid的匹配即可，

            //1、进行Squid匹配
            List<String> filterLists = new ArrayList<String>();
            filterLists.add("id");
            filterLists.add("filter");
            List<Map<String, Object>> squidList = getObjectForMap(Squid.class,filterLists, variable);
            if(squidList!=null && squidList.size()>0){
                for(Map<String,Object> map:squidList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids) && ids.size()>0){
                        return true;
                    }
                }
            }

            //2、进行Transformation匹配
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("description");
            filterLists.add("constant_value");
            filterLists.add("tran_condition");
            List<Map<String, Object>> transList = getObjectForMap(Transformation.class, filterLists, variable);
            if(transList!=null && transList.size()>0){
                for(Map<String,Object> map:transList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids) && ids.size()>0){
                        return true;
                    }
                }
            }

            //3、进行Transformation inputs匹配
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("in_condition");
            List<Map<String, Object>> transInputList = getObjectForMap(TransformationInputs.class, filterLists, variable);
            if(transInputList!=null && transInputList.size()>0){
                for(Map<String,Object> map:transInputList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids) && ids.size()>0){
                        return true;
                    }
                }
            }

            //4、进行Join匹配：
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("join_condition");
            List<Map<String, Object>> joinList = getObjectForMap(SquidJoin.class, filterLists, variable);
            if(joinList!=null && joinList.size()>0){
                for(Map<String,Object> map:joinList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids) && ids.size()>0){
                        return true;
                    }
                }
            }

            //5、进行ThirdPartyParams匹配：
            filterLists.clear();
            filterLists.add("id");
            filterLists.add("val");
            List<Map<String, Object>> valList = getObjectForMap(ThirdPartyParams.class, filterLists, variable);
            if(valList!=null && valList.size()>0){
                for(Map<String,Object> map:valList){
                    List<String> ids = filterListForVariable(variable.getVariable_name(),map,filterLists);
                    if(StringUtils.isNotNull(ids) && ids.size()>0){
                        return true;
                    }
                }
            }
            // No row in any of the five groups referenced the variable within its scope.
            return false;
        }
    }
}
