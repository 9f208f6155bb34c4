/*
 * Turns a SQL boolean expression into an HBase Filter using Phoenix's parser. SQLParser builds a
 * parse tree with CustomParseNodeFactory, and FilterListParseNodeVisitor walks that tree to
 * produce the Filter. parseConditionToScan puts that filter on a new Scan that has no other
 * settings.
 */
package com.alveza.datashire.utility.objectsql;

import java.sql.SQLException;

import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.phoenix.parse.ParseNode;
import org.apache.phoenix.parse.SQLParser;

public class ConditionParser {

    public static Filter parseCondition(String condition) throws SQLException {
        SQLParser parser = new SQLParser(condition, new CustomParseNodeFactory());
        ParseNode parseNode =  parser.parseExpression();

        // The visitor's result is cast to Filter, so the tree's root must produce one.
        Filter filter = (Filter)parseNode.accept(new FilterListParseNodeVisitor());
        
        return filter;
    }

    public static Scan parseConditionToScan(String condition) throws SQLException {
        Scan scan = new Scan();
        scan.setFilter(parseCondition(condition));

        return scan;
    }
}
