/*
 * Renders a condition as field, operator and value joined with no spaces, formatting the value
 * through ObjectSQL.convertVal.
 */
package com.alveza.datashire.utility.objectsql;

/**
 * 简单一元或二元运算条件
 */
public class SimpleCondation extends SQLCondition {

    @Override
    public String generateConditionSql() {
        String sql = this.fieldName + this.operator;
        sql = sql + ObjectSQL.convertVal(this.value);
        return sql;
    }
}
