/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils.jdbc;

import java.sql.PreparedStatement;

/**
 * Work done with a JDBC PreparedStatement; implementations handle SQLException themselves.
 */
public interface PreparedStatementCallback<T> {

    T doSomething(PreparedStatement preparedStatement);
}
