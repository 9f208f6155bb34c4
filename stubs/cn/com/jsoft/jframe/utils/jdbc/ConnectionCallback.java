/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils.jdbc;

import java.sql.Connection;

/**
 * Work done with a JDBC Connection; implementations handle SQLException themselves.
 */
public interface ConnectionCallback<T> {

    T doSomething(Connection connection);
}
