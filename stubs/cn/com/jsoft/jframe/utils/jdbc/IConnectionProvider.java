/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils.jdbc;

import java.sql.Connection;

/**
 * Something that hands out a JDBC connection.
 */
public interface IConnectionProvider {

    Connection getConnection() throws Exception;
}
