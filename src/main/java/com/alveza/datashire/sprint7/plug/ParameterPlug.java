/*
 * Loads every row of DS_SYS_SERVER_PARAMETER through the default relational data manager and turns
 * it into a name-to-value map. Rows are read with either upper-case or lower-case column keys. A
 * failed query is logged and yields an empty map, never an exception, so callers cannot tell "no
 * rows" from "query failed".
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ParameterPlug {
  static Logger logger = Logger.getLogger(ParameterPlug.class);
  /**
   * 获取服务器参数 
   */
  public Map<String, Object> getServerParameter(){
      IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
      Map<String,Object> parameterMap = new HashMap<String,Object>();
      try {
          List<Map<String,Object>> columnsValue = adapter.query2List("SELECT * FROM DS_SYS_SERVER_PARAMETER", null);
          if(columnsValue != null && !columnsValue.isEmpty()){
              for(int i=0; i<columnsValue.size(); i++){
                  // Upper-case keys are checked first, so a row with both NAME and name uses NAME.
                  // Rows with neither are skipped. A repeated name overwrites the earlier value.
                  if(columnsValue.get(i).containsKey("NAME")){
                      parameterMap.put(String.valueOf(columnsValue.get(i).get("NAME")), columnsValue.get(i).get("VALUE"));
                  }else if(columnsValue.get(i).containsKey("name")){
                      parameterMap.put(String.valueOf(columnsValue.get(i).get("name")), columnsValue.get(i).get("value"));
                  }
              }
              logger.debug("Load ServerParameter SUCCESS!");
          }else{
              logger.warn("No ServerParameter columnsValue!");
          }
      } catch (SQLException e) {
          logger.error("", e);
      }
      
      return parameterMap;
  }
}
