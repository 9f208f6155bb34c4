/*
 * Builds an UPDATE statement for one table from a map of field names to new values, filled through
 * addModifyField or setModifyFields. The WHERE part is appended from the base class's
 * generateConditionSQL.
 */
package com.alveza.datashire.utility.objectsql;

import cn.com.jsoft.jframe.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateSQL extends ObjectSQL {
    public UpdateSQL(String tableName) {
        super(tableName);
    }

    /**
     * Returns the live map, so entries changed through it appear in the next generateSQL result.
     */
    public Map<String, Object> getModifyFields() {
        return modifyFields;
    }

    public void setModifyFields(Map<String, Object> modifyFields) {
        this.modifyFields = modifyFields;
    }

    /**
     * 修改的字段值
     */
    private Map<String, Object> modifyFields = new HashMap<String, Object>();

    /**
     * Null names are dropped, and adding a name twice keeps the last value.
     */
    public void addModifyField(String fieldName, Object value) {
        if (fieldName != null) {
            modifyFields.put(fieldName, value);
        }
    }

    @Override
    public String generateSQL() {
        List<String> modifyList = new ArrayList<String>();
        String sql = "update " + this.tableName + " set ";
        // Assignments follow HashMap iteration order, so their order in the statement is not
        // fixed.
        for (String field : modifyFields.keySet()) {
            Object val = modifyFields.get(field);
            modifyList.add(field + "=" + ObjectSQL.convertVal(val));
        }
        sql += CollectionUtils.join(modifyList) + " ";
        sql += super.generateConditionSQL();
        return sql;
    }

    public static UpdateSQL fromEntity(Class entity) {
        return null;
    }
}
