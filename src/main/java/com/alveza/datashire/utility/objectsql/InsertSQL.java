/*
 * Builds an INSERT statement for tableName from a map of column names to values, filled through
 * addField or setInsertFields. generateSQL lists the keys as columns, converts each value with
 * ObjectSQL.convertVal, then appends the condition SQL from the ObjectSQL base.
 */
package com.alveza.datashire.utility.objectsql;

import cn.com.jsoft.jframe.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertSQL extends ObjectSQL {

	/**
	 * HashMap has no set order, but one keySet pass fills both lists, so columns and values stay
	 * aligned.
	 */
	private Map<String, Object> insertFields = new HashMap<String, Object>();

	public InsertSQL(String tableName) {
		super(tableName);
	}

	public Map<String, Object> getInsertFields() {
		return insertFields;
	}

	public void setInsertFields(Map<String, Object> insertFields) {
		// Replaces the map itself, so later addField calls write into the map passed in.
		this.insertFields = insertFields;
	}

	/**
	 * Null names are ignored, and a repeated name replaces its earlier value.
	 */
	public void addField(String fieldName, Object value) {
		if (fieldName != null) {
			this.insertFields.put(fieldName, value);
		}
	}

	@Override
	public String generateSQL() {
		List<String> fieldList = new ArrayList<String>();
		List<String> valueList = new ArrayList<String>();
		for (String field : insertFields.keySet()) {
			fieldList.add(field);
			valueList.add(ObjectSQL.convertVal(insertFields.get(field)));
		}
		String sql = "insert into " + tableName + " (" + CollectionUtils.join(fieldList) + ")";
		sql += " values (" + CollectionUtils.join(valueList) + ") ";

		sql += super.generateConditionSQL();

		return sql;
	}
	
	public static InsertSQL fromEntity(Class entity) {
		return null;
	}
	
	
}
