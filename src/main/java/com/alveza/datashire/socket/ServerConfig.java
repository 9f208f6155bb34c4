/*
 * Spring setup of the context that ServerEndPoint builds. The system database source, the MyBatis
 * session factory and the transaction manager share one DataSource bean, so @Transactional methods
 * cover mapper calls on the system database. cloudTemplate has its own data source outside that
 * manager. Class proxies (proxyTargetClass) are subclasses of the bean class, which is why
 * CommandRegistrar reads annotations from the target class.
 */
package com.alveza.datashire.socket;

import com.alveza.datashire.utility.SysConf;

import java.io.IOException;

import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Spring configuration of the server: component scan, class proxies for aspects, transactions, MyBatis
 * mappers on the system database, and the cloud database template.
 */
@Configuration
@ComponentScan("com.alveza.datashire")
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableTransactionManagement
@MapperScan(basePackages = "com.alveza.datashire.server.dao", annotationClass = Repository.class)
public class ServerConfig {

    /** The system database (HSQL_* settings). */
    @Bean
    public DataSource dataSource() {
        // Built from ServerEndPoint.systemDbUrl, the same URL that ensureSystemDatabase checks
        // before the context starts; DriverManagerDataSource opens a new JDBC connection for every
        // request, with no pool.
        DriverManagerDataSource ds = new DriverManagerDataSource(ServerEndPoint.systemDbUrl(),
                SysConf.getValue("HSQL_USER_NAME"), SysConf.getValue("HSQL_PASSWORD"));
        ds.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
        return ds;
    }

    @Bean
    public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) throws IOException {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/*.xml"));
        return factory;
    }

    @Bean
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    /** The cloud database (settings cloud.jdbc.driver, cloud.jdbc.url, cloud.username, cloud.password). */
    @Bean(name = "cloudTemplate")
    public JdbcTemplate cloudTemplate() {
        // Like the system source, a plain DriverManagerDataSource; the driver class name comes
        // from settings, so its jar must be on the class path.
        DriverManagerDataSource ds = new DriverManagerDataSource(SysConf.getValue("cloud.jdbc.url"),
                SysConf.getValue("cloud.username"), SysConf.getValue("cloud.password"));
        ds.setDriverClassName(SysConf.getValue("cloud.jdbc.driver"));
        return new JdbcTemplate(ds);
    }
}
