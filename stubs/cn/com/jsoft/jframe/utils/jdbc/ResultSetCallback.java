/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils.jdbc;

import java.sql.ResultSet;

/**
 * Work done with a JDBC ResultSet; implementations handle SQLException themselves.
 */
public interface ResultSetCallback<T> {

    T doSomething(ResultSet resultSet);
}
