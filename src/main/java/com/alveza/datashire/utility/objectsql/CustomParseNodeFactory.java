/*
 * Subclasses Phoenix's ParseNodeFactory without changes, so the parser builds its standard parse
 * nodes.
 */
package com.alveza.datashire.utility.objectsql;

import org.apache.phoenix.parse.ParseNodeFactory;

/**
 * The node factory ConditionParser hands to the Phoenix parser; it builds the plain Phoenix
 * parse nodes, which FilterListParseNodeVisitor then turns into HBase filters.
 */
public class CustomParseNodeFactory extends ParseNodeFactory {

    public CustomParseNodeFactory() {
        super();
    }
}
