/*
 * Walks a Phoenix parse tree bottom-up and builds one HBase Filter from it. Each visit or
 * visitLeave returns an Object: a ColumnRef for a column, the raw value for a literal, and a
 * Filter for every condition node. Condition filters are built from the already-converted children
 * in l, using compare for leaf comparisons and list for FilterLists. The root node's result is the
 * filter for the whole condition. Any node kind overridden to call unsupported stops the walk with
 * SQLFeatureNotSupportedException.
 */
package com.alveza.datashire.utility.objectsql;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.phoenix.parse.AddParseNode;
import org.apache.phoenix.parse.AndParseNode;
import org.apache.phoenix.parse.ArrayAllComparisonNode;
import org.apache.phoenix.parse.ArrayAnyComparisonNode;
import org.apache.phoenix.parse.ArrayConstructorNode;
import org.apache.phoenix.parse.ArrayElemRefNode;
import org.apache.phoenix.parse.BetweenParseNode;
import org.apache.phoenix.parse.CaseParseNode;
import org.apache.phoenix.parse.CastParseNode;
import org.apache.phoenix.parse.ColumnParseNode;
import org.apache.phoenix.parse.ComparisonParseNode;
import org.apache.phoenix.parse.DivideParseNode;
import org.apache.phoenix.parse.ExistsParseNode;
import org.apache.phoenix.parse.FunctionParseNode;
import org.apache.phoenix.parse.InListParseNode;
import org.apache.phoenix.parse.InParseNode;
import org.apache.phoenix.parse.IsNullParseNode;
import org.apache.phoenix.parse.LikeParseNode;
import org.apache.phoenix.parse.LiteralParseNode;
import org.apache.phoenix.parse.ModulusParseNode;
import org.apache.phoenix.parse.MultiplyParseNode;
import org.apache.phoenix.parse.NotParseNode;
import org.apache.phoenix.parse.OrParseNode;
import org.apache.phoenix.parse.ParseNode;
import org.apache.phoenix.parse.RowValueConstructorParseNode;
import org.apache.phoenix.parse.StringConcatParseNode;
import org.apache.phoenix.parse.SubtractParseNode;
import org.apache.phoenix.parse.TraverseAllParseNodeVisitor;

/**
 * Turns a parsed condition into HBase filters: "family.qualifier op literal" becomes a
 * SingleColumnValueFilter, a column without a family is the row key (RowFilter), AND/OR become
 * FilterLists, LIKE a regex comparison, IN and BETWEEN their OR/AND forms. Anything else is
 * refused with SQLFeatureNotSupportedException.
 */
public class FilterListParseNodeVisitor extends TraverseAllParseNodeVisitor<Object> {

    /** A column reference: family (null for the row key) and qualifier. */
    private static class ColumnRef {
        /**
         * Null when the column had no family prefix; compare and the LIKE case then filter on the
         * row key instead.
         */
        final String family;
        final String qualifier;

        ColumnRef(String family, String qualifier) {
            this.family = family;
            this.qualifier = qualifier;
        }
    }

    /**
     * Nothing happens on entering a node; all the work is done in visit and visitLeave once a
     * node's children are converted.
     */
    @Override
    protected void enterParseNode(ParseNode node) throws SQLException {
    }

    /**
     * For cf.age, the table-name part cf is taken as the column family and age as the qualifier; a
     * bare name has no table part.
     */
    @Override
    public Object visit(ColumnParseNode node) throws SQLException {
        return new ColumnRef(node.getTableName(), node.getName());
    }

    /**
     * The literal's Java value, e.g. a String or a number, which compare turns into bytes later.
     */
    @Override
    public Object visit(LiteralParseNode node) throws SQLException {
        return node.getValue();
    }

    /**
     * Builds the filter for column op value, accepting the operands in either order.
     */
    private static Filter compare(Object left, CompareOp op, Object right) throws SQLException {
        // A literal on the left is moved to the right and the operator mirrored: 5 < cf.age
        // becomes cf.age > 5.
        if (!(left instanceof ColumnRef) && right instanceof ColumnRef) {
            Object t = left;
            left = right;
            right = t;
            op = invert(op);
        }
        // Two literals, or anything else without a column, cannot become a filter.
        if (!(left instanceof ColumnRef)) {
            throw new SQLFeatureNotSupportedException("condition must compare a column with a value");
        }
        ColumnRef col = (ColumnRef) left;
        // The value is compared as the UTF-8 bytes of its text form, e.g. the number 42 as the
        // bytes of "42"; a null literal becomes no bytes.
        byte[] value = Bytes.toBytes(right == null ? "" : right.toString());
        if (col.family == null) {
            return new RowFilter(op, new BinaryComparator(value));
        }
        SingleColumnValueFilter filter = new SingleColumnValueFilter(Bytes.toBytes(col.family),
                Bytes.toBytes(col.qualifier), op, value);
        // Rows that lack the column are dropped instead of passing the filter.
        filter.setFilterIfMissing(true);
        return filter;
    }

    /**
     * Only the ordering operators change; EQUAL and NOT_EQUAL read the same from either side.
     */
    private static CompareOp invert(CompareOp op) {
        switch (op) {
        case LESS:
            return CompareOp.GREATER;
        case LESS_OR_EQUAL:
            return CompareOp.GREATER_OR_EQUAL;
        case GREATER:
            return CompareOp.LESS;
        case GREATER_OR_EQUAL:
            return CompareOp.LESS_OR_EQUAL;
        default:
            return op;
        }
    }

    /**
     * Every child must already be a Filter. A bare column or literal here, as in WHERE cf.flag AND
     * cf.x = 1, ends in a ClassCastException.
     */
    private static FilterList list(FilterList.Operator operator, List<Object> children) {
        List<Filter> filters = new ArrayList<Filter>();
        for (Object child : children) {
            filters.add((Filter) child);
        }
        return new FilterList(operator, filters);
    }

    /**
     * l holds the two converted operands in source order.
     */
    @Override
    public Object visitLeave(ComparisonParseNode node, List<Object> l) throws SQLException {
        return compare(l.get(0), node.getFilterOp(), l.get(1));
    }

    /**
     * Nested ANDs and ORs give nested FilterLists that follow the shape of the tree.
     */
    @Override
    public Object visitLeave(AndParseNode node, List<Object> l) throws SQLException {
        return list(FilterList.Operator.MUST_PASS_ALL, l);
    }

    @Override
    public Object visitLeave(OrParseNode node, List<Object> l) throws SQLException {
        return list(FilterList.Operator.MUST_PASS_ONE, l);
    }

    @Override
    public Object visitLeave(LikeParseNode node, List<Object> l) throws SQLException {
        if (!(l.get(0) instanceof ColumnRef)) {
            throw new SQLFeatureNotSupportedException("LIKE needs a column on the left");
        }
        ColumnRef col = (ColumnRef) l.get(0);
        String pattern = String.valueOf(l.get(1));
        StringBuilder regex = new StringBuilder("^");
        // SQL wildcards map to regex: % becomes .* and _ becomes one character. Every other
        // character is quoted, so a.b% matches only values starting with the literal text a.b. The
        // ^ and $ make the pattern cover the whole value.
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        regex.append('$');
        // NOT LIKE keeps the same regex and uses NOT_EQUAL, so rows whose value does not match
        // pass.
        CompareOp op = node.isNegate() ? CompareOp.NOT_EQUAL : CompareOp.EQUAL;
        RegexStringComparator comparator = new RegexStringComparator(regex.toString());
        if (col.family == null) {
            return new RowFilter(op, comparator);
        }
        SingleColumnValueFilter filter = new SingleColumnValueFilter(Bytes.toBytes(col.family),
                Bytes.toBytes(col.qualifier), op, comparator);
        filter.setFilterIfMissing(true);
        return filter;
    }

    @Override
    public Object visitLeave(InListParseNode node, List<Object> l) throws SQLException {
        List<Object> filters = new ArrayList<Object>();
        CompareOp op = node.isNegate() ? CompareOp.NOT_EQUAL : CompareOp.EQUAL;
        // l.get(0) is the column and each later entry a listed value. cf.c IN ('a','b') becomes c
        // = a OR c = b; NOT IN gives c <> a AND c <> b.
        for (int i = 1; i < l.size(); i++) {
            filters.add(compare(l.get(0), op, l.get(i)));
        }
        return list(node.isNegate() ? FilterList.Operator.MUST_PASS_ALL : FilterList.Operator.MUST_PASS_ONE, filters);
    }

    @Override
    public Object visitLeave(BetweenParseNode node, List<Object> l) throws SQLException {
        List<Object> filters = new ArrayList<Object>();
        // l holds column, low and high. NOT BETWEEN 18 AND 30 keeps values below 18 or above 30.
        if (node.isNegate()) {
            filters.add(compare(l.get(0), CompareOp.LESS, l.get(1)));
            filters.add(compare(l.get(0), CompareOp.GREATER, l.get(2)));
            return list(FilterList.Operator.MUST_PASS_ONE, filters);
        }
        // Both bounds are inclusive: BETWEEN 18 AND 30 keeps both 18 and 30.
        filters.add(compare(l.get(0), CompareOp.GREATER_OR_EQUAL, l.get(1)));
        filters.add(compare(l.get(0), CompareOp.LESS_OR_EQUAL, l.get(2)));
        return list(FilterList.Operator.MUST_PASS_ALL, filters);
    }

    /**
     * Always throws; the Object return type lets the overrides below write return
     * unsupported(node).
     */
    private static Object unsupported(ParseNode node) throws SQLException {
        throw new SQLFeatureNotSupportedException("unsupported in a filter condition: " + node);
    }

    @Override
    public Object visitLeave(IsNullParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(FunctionParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(CaseParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    /**
     * A NOT around an expression is refused; NOT LIKE, NOT IN and NOT BETWEEN arrive through their
     * own node's isNegate flag instead.
     */
    @Override
    public Object visitLeave(NotParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(ExistsParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(CastParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    /**
     * IN with a subquery arrives here and is refused; IN with a literal list is an
     * InListParseNode, handled above.
     */
    @Override
    public Object visitLeave(InParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    /**
     * Arithmetic is refused because compare needs a bare column on one side and a literal on the
     * other.
     */
    @Override
    public Object visitLeave(MultiplyParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(SubtractParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(AddParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(DivideParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(ModulusParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(StringConcatParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    /**
     * Row value constructors such as (a, b) = (1, 2) are refused.
     */
    @Override
    public Object visitLeave(RowValueConstructorParseNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    /**
     * Array constructors, array comparisons and element references are all refused.
     */
    @Override
    public Object visitLeave(ArrayConstructorNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(ArrayAllComparisonNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(ArrayAnyComparisonNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }

    @Override
    public Object visitLeave(ArrayElemRefNode node, List<Object> l) throws SQLException {
        return unsupported(node);
    }
}
