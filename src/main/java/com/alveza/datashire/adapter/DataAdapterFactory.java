/*
 * Builds database adapters and relational data managers for the system HyperSQL store or for a
 * named database, and keeps shared registries of adapters keyed by token and by repository. Each
 * builder method fills a fresh DbSquid from CommonConsts settings and picks the host by comparing
 * the configured type with MYSQL. It then either wraps the DbSquid in a HyperSQLManager or passes
 * it to makeAdapter, which picks the adapter class by type. The registries are static maps created
 * by the constructor, which runs once at class load for the singleton returned by newInstance.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.sprint7.socket.SocketRequestContext;
import com.alveza.datashire.utility.CommonConsts;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataAdapterFactory {
    private static final Logger logger = Logger.getLogger(DataAdapterFactory.class);
    /**
     * Static initialisers run in textual order, so this constructor call creates the two static
     * maps before any other static use; the map fields have no initialiser that would reset them
     * afterward.
     */
    private static DataAdapterFactory dataAdapterFactory = new DataAdapterFactory();

    /**
     * Shared by all instances; a later put for the same token replaces the earlier adapter.
     */
    private static Map<String, IDBAdapter> tokenAdapterMap;
    private static Map<String, IDBAdapter> repositoryAdapterMap;

    private static final IRelationalDataManager dataManager;

    static {
        //hyper连接
        DbSquid dataSource = new DbSquid();
        // The type is fixed to MYSQL and the host to HSQL_HOST here, while the builder methods
        // below read CommonConsts.HSQL_SYS_DB_TYPE instead.
        dataSource.setDb_type(DataBaseType.MYSQL.value());
        dataSource.setDb_name(CommonConsts.HSQL_SYS_DB_NAME);
        dataSource.setHost(CommonConsts.HSQL_HOST);
        dataSource.setUser_name(CommonConsts.HSQL_USER_NAME);
        dataSource.setPassword(CommonConsts.HSQL_PASSWORD);
        dataManager = new HyperSQLManager(dataSource);
    }
    

    /**
     * Every call replaces both static maps with empty ones, so constructing another instance
     * discards adapters registered through the singleton.
     */
    public DataAdapterFactory() {
        tokenAdapterMap = new HashMap<String, IDBAdapter>();
        repositoryAdapterMap = new HashMap<String, IDBAdapter>();
    }

    /**
     * Only SQLSERVER, MYSQL and HSQLDB get an adapter; MYSQL and HSQLDB map to HsqlDbAdapter. Any other
     * type returns null, so callers must check.
     */
    public IDBAdapter makeAdapter(DbSquid dataSoure) {
        logger.info(MessageFormat.format("[外部数据源adapter] Type: {0}, Connection:{1}:{2}, userName:{3}",
                    DataBaseType.parse(dataSoure.getDb_type()),
                    dataSoure.getHost(), dataSoure.getPort(), dataSoure.getUser_name()));
        switch (DataBaseType.parse(dataSoure.getDb_type())) {
            case SQLSERVER:
                return new SqlServerAdapter(dataSoure);
            case MYSQL:
            case HSQLDB:
                return new HsqlDbAdapter(dataSoure);
            default:
                return null;
        }
    }

    /**
     * Returns the instance created at class load rather than a new object.
     */
    public static DataAdapterFactory newInstance() {
        return dataAdapterFactory;
    }

    /**
     * 获得HsqlDb的连接rdm
     */
    public static IRelationalDataManager getDefaultDataManager() {
        DbSquid dataSource = new DbSquid();
        dataSource.setDb_type(CommonConsts.HSQL_SYS_DB_TYPE);
        dataSource.setDb_name(CommonConsts.HSQL_SYS_DB_NAME);
        // MYSQL uses HSQL_HOST and any other configured type uses HSQL_HOST_ADDRESS; the rest of
        // the setup is the same either way.
        if (dataSource.getDb_type() == DataBaseType.MYSQL.value()) {
            dataSource.setHost(CommonConsts.HSQL_HOST);
        } else {
            dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS);
        }
        dataSource.setUser_name(CommonConsts.HSQL_USER_NAME);
        dataSource.setPassword(CommonConsts.HSQL_PASSWORD);

        // A new manager is built on every call; nothing is cached.
        return new HyperSQLManager(dataSource);
    }

    /**
     * 通过token获得指定数据库连接
     */
    public IRelationalDataManager getDataManagerByToken(String token) {
        // A null token returns null before the session map is consulted.
        if (token == null) {
            return null;
        }

        // The session lookup uses the token passed in; the request-context token read below
        // replaces the variable only afterward, so it reaches just the warning log.
        User user = SocketUtil.SESSION.get(token);

        // 有请求上下文时使用其中的token
        if (SocketRequestContext.getCurrentRequestContext() != null) {
            token = SocketRequestContext.getCurrentRequestContext().getToken();
        }

        // Any user found in the session gets the same system-database manager; no field of the
        // user is read.
        if (user != null) {
            DbSquid dataSource = new DbSquid();
            dataSource.setDb_type(CommonConsts.HSQL_SYS_DB_TYPE);
            dataSource.setDb_name(CommonConsts.HSQL_SYS_DB_NAME);
            if (dataSource.getDb_type() == DataBaseType.MYSQL.value()) {
                dataSource.setHost(CommonConsts.HSQL_HOST);
            } else {
                dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS);
            }
            dataSource.setUser_name(CommonConsts.HSQL_USER_NAME);
            dataSource.setPassword(CommonConsts.HSQL_PASSWORD);

            return new HyperSQLManager(dataSource);
        } else {
            // Logs the token and the session count to help trace why no user matched.
            logger.warn("[获取adapter失败] "+token + "\r\n" + SocketUtil.SESSION.size());
            return null;
        }
    }

    public IDBAdapter getDefaultAdapter() {
        DbSquid dataSource = new DbSquid();
        dataSource.setDb_type(CommonConsts.HSQL_SYS_DB_TYPE);
        dataSource.setDb_name(CommonConsts.HSQL_SYS_DB_NAME);
        if (dataSource.getDb_type() == DataBaseType.MYSQL.value()) {
            dataSource.setHost(CommonConsts.HSQL_HOST);
        } else {
            dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS);
        }
        dataSource.setUser_name(CommonConsts.HSQL_USER_NAME);
        dataSource.setPassword(CommonConsts.HSQL_PASSWORD);

        // Because this goes through makeAdapter, a configured type other than SQLSERVER, MYSQL or
        // HSQLDB yields null here.
        IDBAdapter adapter = makeAdapter(dataSource);

        return adapter;
    }

    public IDBAdapter getAdapter(String dbName) {
        DbSquid dataSource = new DbSquid();
        dataSource.setDb_type(CommonConsts.HSQL_SYS_DB_TYPE);
        dataSource.setDb_name(dbName);
        if (dataSource.getDb_type() == DataBaseType.MYSQL.value()) {
            // For MYSQL the database name becomes a path segment of the host, so dbName "sales"
            // gives HSQL_HOST_ADDRESS followed by "sales/". Other types keep the bare address and
            // carry the name only in db_name.
            dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS + dbName + "/");
        } else {
            dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS);
        }
        dataSource.setUser_name(CommonConsts.HSQL_USER_NAME);
        dataSource.setPassword(CommonConsts.HSQL_PASSWORD);

        return makeAdapter(dataSource);
    }

    /**
     * 通过数据库名获取数据库管理类
     * @param dbName 数据库名称
     * @return 数据库管理类
     */
    public IRelationalDataManager getDataManagerByDbName(final String dbName) {
        // dbName is set as db_name. For the MYSQL type it also becomes part of the host.
        DbSquid dataSource = new DbSquid();
        dataSource.setDb_type(CommonConsts.HSQL_SYS_DB_TYPE);
        dataSource.setDb_name(dbName);
        if (dataSource.getDb_type() == DataBaseType.MYSQL.value()) {
            dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS + dbName + "/");
        } else {
            dataSource.setHost(CommonConsts.HSQL_HOST_ADDRESS);
        }
        dataSource.setUser_name(CommonConsts.HSQL_USER_NAME);
        dataSource.setPassword(CommonConsts.HSQL_PASSWORD);
        // Always a HyperSQLManager, whatever the configured type, unlike getAdapter, which can
        // return null.
        return new HyperSQLManager(dataSource);
    }

    public void addTokenAdapter(String token, IDBAdapter dataAdapterBase) {
        tokenAdapterMap.put(token, dataAdapterBase);
    }

    public IDBAdapter getTokenAdapter(String token) {
        IDBAdapter adapterBase = tokenAdapterMap.get(token);
        if (adapterBase != null) {
            // Each lookup resets the stored adapter before handing it out; an unknown token
            // returns null without a reset.
            adapterBase.resetAdapter();
        }
        // Dumps the whole token map, so this is only practical at trace level.
        logger.trace("[adapter map]\ttoken=" + token + ", adapter=" + adapterBase + "\r\n" + tokenAdapterMap);
        return adapterBase;
    }

    public void removeTokenAdapter(String token) {
        if (tokenAdapterMap.containsKey(token)) {
            tokenAdapterMap.remove(token);
        }
    }

    public void addRepositoryAdapter(String repository, IDBAdapter dataAdapterBase) {
        // Acts as put-if-absent: a repository already present keeps its first adapter.
        if (!repositoryAdapterMap.containsKey(repository)) {
            repositoryAdapterMap.put(repository, dataAdapterBase);
        }
    }

    public void removeRepositoryAdapter(String repository) {
        if (repositoryAdapterMap.containsKey(repository)) {
            repositoryAdapterMap.remove(repository);
        }
    }

}
