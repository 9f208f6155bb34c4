/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils.jdbc;

import java.sql.Statement;

/**
 * Work done with a JDBC Statement; implementations handle SQLException themselves.
 */
public interface StatementCallback<T> {

    T doSomething(Statement statement);
}
