/*
 * Renders a parenthesized SQL between condition on fieldName, with both bounds converted through
 * ObjectSQL.convertVal.
 */
package com.alveza.datashire.utility.objectsql;

public class BetweenCondation extends SimpleCondation {
	Object leftValue;
	Object rightValue;
	@Override
	public String generateConditionSql() {
		// The outer parentheses keep the range grouped when a LogicCondation nests it.
		String ret = "(" + fieldName + " between " + ObjectSQL.convertVal(leftValue) + " and " 
				+ ObjectSQL.convertVal(rightValue) + ")";
		return ret;
	}
	@Override
	public String toString(){
		return generateConditionSql();
	}
}
