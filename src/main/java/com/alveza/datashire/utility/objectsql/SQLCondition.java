/*
 * Abstract term of a WHERE clause; subclasses render field, operator and value, and toString
 * returns the same text.
 */
package com.alveza.datashire.utility.objectsql;

/**
 * One condition of a WHERE clause: field, operator and value.
 */
public abstract class SQLCondition {
	String fieldName;
	String operator;
	Object value;

	public abstract String generateConditionSql();

	@Override
	public String toString() {
		return generateConditionSql();
	}
}
