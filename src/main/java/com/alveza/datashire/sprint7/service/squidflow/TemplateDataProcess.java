/*
 * Reads template sample data through a session opened from DataAdapterFactory's default manager
 * and returns it in maps. getAllTemplateDataTypes lists every template type under "TemplateTypes".
 * getTemplateDataByTypes takes a JSON request naming types plus a count and returns each type's
 * data values under "TemplateData". Each call opens its own adapter and closes the session in
 * finally, so nothing is shared between calls. The static helpers only print INSERT statements for
 * ds_sys_template_data to standard output.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITemplateTypeDao;
import com.alveza.datashire.dao.impl.TemplateTypeDaoImpl;
import com.alveza.datashire.entity.TemplateDataInfo;
import com.alveza.datashire.entity.TemplateTypeInfo;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class TemplateDataProcess {

    static Logger logger = Logger.getLogger(TemplateDataProcess.class);

    /**
     * Expects info to be a JSON object whose "TemplateParms" member holds "TemplateTypes" (a list
     * of type objects) and "TemplateDataCount" (an integer). The result maps "TemplateData" to a
     * map from each type's column name, or its id when the name is null, to that type's data_value
     * strings; a type with no rows maps to an empty list. A missing or empty TemplateParms returns
     * an empty map and leaves out unchanged. An empty type list sets NODATA, and any exception
     * sets SQL_ERROR and returns an empty map.
     */
    public Map<String,Object> getTemplateDataByTypes(String info, ReturnValue out){
        Map<String,Object> outputMap = new HashMap<String,Object>();
        IRelationalDataManager adapter = null;
        try{
            //将字符串转换成json数据对象
            Map<String,Object> infoMap = JsonUtil.toHashMap(info);
            Map<String,Object> parms = JsonUtil.toHashMap(infoMap.get("TemplateParms"));
            Map<String,Object> map = new HashMap<String,Object>();
            if(parms != null && parms.size() >0){
                 // The value is turned into its string form with +"" before Gson parses it as a
                 // list.
                 List<TemplateTypeInfo> templateTypes = JsonUtil.<TemplateTypeInfo>toGsonList(parms.get("TemplateTypes")+"", TemplateTypeInfo.class);
                 // The cast works only when the parsed JSON number is an Integer; any other type
                 // throws and lands in the catch block with SQL_ERROR.
                 int templateCount = (Integer)parms.get("TemplateDataCount");
                 // The session is opened only once the request has parameters, which is why the
                 // catch and finally blocks check adapter for null.
                 adapter = DataAdapterFactory.getDefaultDataManager();
                 adapter.openSession();
                 ITemplateTypeDao templateDao = new TemplateTypeDaoImpl(adapter);
                 if(templateTypes != null && templateTypes.size() >0){
                        for(TemplateTypeInfo typeInfo : templateTypes){
                            List<TemplateDataInfo> tempList = templateDao.getTemplateDataListByType(typeInfo.getId(), templateCount);
                            List<String> dataList = new ArrayList<String>();
                            if(tempList != null && tempList.size() >0){
                                for(TemplateDataInfo templateDataInfo : tempList){
                                    dataList.add(templateDataInfo.getData_value());
                                }
                            }
                            // Two types with the same column name share one key, and the later
                            // type's list replaces the earlier one.
                            String key = typeInfo.getTemplateColumnName() != null? typeInfo.getTemplateColumnName()+"":typeInfo.getId()+"";
                            map.put(key, dataList);
                        }
                    outputMap.put("TemplateData", map);
                    }else{
                    out.setMessageCode(MessageCode.NODATA);
                 }
            }
        }catch (Exception e) {
            logger.error("[删除getTemplateDataByTypes=========================================exception]", e);
            try {
                if (adapter != null) {
                    adapter.rollback();
                }
            } catch (SQLException e1) {
                logger.error("rollback err!", e1);
            }
            logger.error(MessageFormat.format("删除getTemplateDataByTypes异常",0), e);
            out.setMessageCode(MessageCode.SQL_ERROR);
        }finally {
            if (adapter != null) {
                adapter.closeSession();
            }
        }
        return outputMap;
    }

    /**
     * Returns a map holding the full template type list under "TemplateTypes". On an exception
     * that key is absent and out is set to SQL_ERROR, and the session is still closed.
     */
    public Map<String,Object> getAllTemplateDataTypes(ReturnValue out){
        Map<String,Object> outputMap = new HashMap<String,Object>();
        List<TemplateTypeInfo> list = null;
        IRelationalDataManager adapter = null;
        try{
            adapter = DataAdapterFactory.getDefaultDataManager();
            adapter.openSession();
            ITemplateTypeDao tempDao = new TemplateTypeDaoImpl(adapter);
            list = tempDao.getTemplateTypeList();
            outputMap.put("TemplateTypes", list);


        }catch (Exception e) {
            logger.error("[删除getAllTemplateDataTypes=========================================exception]", e);
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.error("rollback err!", e1);
            }
            logger.error(MessageFormat.format("删除getAllTemplateDataTypes异常",0), e);
            out.setMessageCode(MessageCode.SQL_ERROR);
        }finally {
            adapter.closeSession();
        }
        return outputMap;
    }
    /**
     * Running the class prints only the timestamp statements; getDataForDouble is not called here.
     */
    public static void main(String[] args) {
        getDataForTimestamp();
    }

    /**
     * Prints 100 INSERT statements for type_id 6. Each value is a random int in 0..99 plus a
     * random fraction in [0,1), rounded half-up to two decimals; for example 42 + 0.3456 becomes
     * 42.35, and 99.999 rounds up to 100.0.
     */
    private static void getDataForDouble(){
        for(int  j = 0;j<100;j++){
            Random  random = new Random();
            double d = random.nextDouble();
            int I = random.nextInt(100);
            d += I;
            BigDecimal decimal = new BigDecimal(d);
            double  value = decimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
            String sql = "insert into ds_sys_template_data(type_id,data_value) values(6,"+value+");";
            System.out.println(sql);
        }
    }
    /**
     * Prints 100 INSERT statements for type_id 7 whose values step one day at a time from the
     * current time, formatted in the JVM's default time zone.
     */
    private static void getDataForTimestamp(){
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tsStr = "";
        for(int i = 0;i<100;i++){
            // The 1000L literal keeps the product in long arithmetic: for i = 99 it is
            // 8,553,600,000 ms, beyond the int maximum of 2,147,483,647.
            long time = new Date().getTime() + i*1000L*3600*24;
            Timestamp value = new Timestamp(time);
            tsStr = sdf.format(value);
            String sql = "insert into ds_sys_template_data(type_id,data_value) values(7,'"+tsStr+"');";
            System.out.println(sql);
        }
    }
}
