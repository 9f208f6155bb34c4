/*
 * Builds a SELECT * statement. The table, the inherited WHERE clause and an ORDER BY are joined
 * into one body, and a positive maxCount wraps that body in the row-limit form of the chosen
 * database.
 */
package com.alveza.datashire.utility.objectsql;

import com.alveza.datashire.enumeration.DataBaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT * from one table, with conditions, order and a row cap written in the target
 * database's own paging syntax.
 */
public class SelectSQL extends ObjectSQL {

	/** Row cap; 0 or less means no cap. */
	private int maxCount = 0;

	private List<SQLOrder> orders = new ArrayList<SQLOrder>();

	public SelectSQL(String tableName) {
		super(tableName);
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void addOrder(SQLOrder order) {
		if (order != null) {
			orders.add(order);
		}
	}

	private String generateOrderSQL() {
		if (orders.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" order by ");
		for (int i = 0; i < orders.size(); i++) {
			if (i > 0) {
				// Orders are joined with bare commas, each in the form its SQLOrder renders, e.g.
				// " order by a,b".
				sb.append(",");
			}
			sb.append(orders.get(i).generateSQL());
		}
		return sb.toString();
	}

	@Override
	public String generateSQL() {
		String body = " * from " + tableName + generateConditionSQL() + generateOrderSQL();
		// Zero or a negative cap skips the database switch, so the same plain text comes out for
		// every database.
		if (maxCount <= 0) {
			return "select" + body;
		}
		// No database set means the MySQL-style limit below.
		DataBaseType db = database == null ? DataBaseType.MYSQL : database;
		switch (db) {
		case SQLSERVER:
		case SYBASE:
		case MSACCESS:
		case TERADATA:
			return "select top " + maxCount + body;
		case INFORMIX:
			return "select first " + maxCount + body;
		case ORACLE:
			// The ordered query is nested so rownum counts rows after sorting. With maxCount 10
			// the statement ends in ") where rownum <= 10".
			return "select * from (select" + body + ") where rownum <= " + maxCount;
		case DB2:
			return "select" + body + " fetch first " + maxCount + " rows only";
		default:
			// MySQL, PostgreSQL, HSQLDB, HANA, Hive, Phoenix, Cassandra (CQL)
			return "select" + body + " limit " + maxCount;
		}
	}
}
