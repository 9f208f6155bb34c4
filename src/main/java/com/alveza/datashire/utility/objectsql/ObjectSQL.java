/*
 * Shared base for the SQL builders. It holds the table name, the target database type and a list
 * of conditions, turns Java values into SQL literals, and joins the conditions into a WHERE clause
 * that each subclass adds to its statement in generateSQL. createSQL and toString both return that
 * statement text.
 */
package com.alveza.datashire.utility.objectsql;

import com.alveza.datashire.enumeration.DataBaseType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the SQL builders: a table, its conditions and the target database type.
 */
public abstract class ObjectSQL {
	protected String tableName;

	/**
	 * Null until setDatabase is called; SelectSQL then falls back to MySQL syntax.
	 */
	protected DataBaseType database;

	protected List<SQLCondition> conditions = new ArrayList<SQLCondition>();

	public ObjectSQL(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public DataBaseType getDatabase() {
		return database;
	}

	public void setDatabase(DataBaseType database) {
		this.database = database;
	}

	/**
	 * Null conditions are dropped, so generateConditionSQL never meets a null element.
	 */
	public void addCondition(SQLCondition condition) {
		if (condition != null) {
			conditions.add(condition);
		}
	}

	/**
	 * Turns a value into an SQL literal: null, numbers and booleans as they are, dates as
	 * 'yyyy-MM-dd HH:mm:ss', everything else as a quoted string with quotes doubled.
	 */
	public static String convertVal(Object val) {
		if (val == null) {
			return "null";
		}
		if (val instanceof Number || val instanceof Boolean) {
			return val.toString();
		}
		if (val instanceof Date) {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// The time is written in the JVM's default time zone.
			return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) val) + "'";
		}
		// Doubling quotes keeps the literal closed, e.g. O'Brien becomes 'O''Brien'.
		return "'" + val.toString().replace("'", "''") + "'";
	}

	/**
	 * " where a and b", or "" when there is no condition.
	 */
	public String generateConditionSQL() {
		if (conditions.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" where ");
		for (int i = 0; i < conditions.size(); i++) {
			if (i > 0) {
				sb.append(" and ");
			}
			sb.append(conditions.get(i).generateConditionSql());
		}
		return sb.toString();
	}

	public abstract String generateSQL();

	public String createSQL() {
		return generateSQL();
	}

	@Override
	public String toString() {
		return createSQL();
	}
}
