/*
 * Joins two sub-conditions with operator, rendering each one recursively, so nested trees become
 * fully parenthesized SQL.
 */
package com.alveza.datashire.utility.objectsql;

public class LogicCondation extends SQLCondition {
	SQLCondition left;
	SQLCondition right;
	
	@Override
	public String generateConditionSql() {
		String ret = "(";
		// With left a, right b and operator or, this gives (a or b).
		ret += left.generateConditionSql() + " " + operator + " " + right.generateConditionSql() + ")";
		return ret;
	}
	@Override
	public String toString(){
		return generateConditionSql();
	}
}
