/*
 * Renders a LIKE condition, doubling single quotes in the value and placing % by matchRange.
 */
package com.alveza.datashire.utility.objectsql;

public class LikeCondation extends SimpleCondation {
	EMatchRange matchRange; // 匹配方式
	
	@Override
	public String generateConditionSql() {
		// 单引号转义,防止拼接进 SQL 字面量时被截断
		String escaped = String.valueOf(value).replace("'", "''");
		// With value ab, RIGHT gives like 'ab%', LEFT gives like '%ab', and ALL gives '%ab%'.
		switch (matchRange) {
			case RIGHT: return fieldName + " like '" + escaped + "%'";
			case LEFT: return fieldName + " like '%"+ escaped + "'";
			case ALL: 
			default: 
				return fieldName + " like '%" + escaped + "%'";
			
		}
	}
}
